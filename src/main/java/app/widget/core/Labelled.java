package app.widget.core;

// A value that DialogUtils.concatWithLabel joins into a label through its toString
public interface Labelled {
}
