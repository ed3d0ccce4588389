package app.camera;

import java.util.ArrayList;
import java.util.List;

/**
 * A list that stores listeners and calls them in a loop.
 * 
 * @param L The type of listener
 */
public class ListenerList<L> {
	public interface Listener<L> {
		void accept(L listener);
	}

	public List<L> items = new ArrayList<L>();

	/**
	 * Calls {@code callback} for every item in the list.
	 * 
	 * @param callback The function to call
	 */
	public void forEachItem(Listener<L> callback) {
		// Iterating over a copy lets a callback add or remove listeners without a
		// ConcurrentModificationException.
		for (L item : new ArrayList<L>(items)) {
			callback.accept(item);
		}
	}
}
