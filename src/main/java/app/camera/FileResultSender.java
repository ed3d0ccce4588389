package app.camera;

import java.io.File;

/**
 * Passes the stored file to a SelectionListener; other listener types will throw
 * ClassCastException.
 */
public class FileResultSender implements EventDispatcher.FileCallback {

    public final File file;

    public FileResultSender(FileBrowser fileBrowser, File file) {
        this.file = file;
    }

    @Override
    public void notifyListener(Object e) {
        ((FileBrowser.SelectionListener) e).onPathChosen(file);
    }
}
