package app.camera;

import java.io.File;

/**
 * Passes the stored file to a PathChosenListener; other listener types will throw
 * ClassCastException.
 */
public class FileResultSender implements ListenerList.Listener<FileBrowser.PathChosenListener> {

    public final File file;

    public FileResultSender(FileBrowser fileBrowser, File file) {
        this.file = file;
    }

    @Override
    public void accept(FileBrowser.PathChosenListener listener) {
        listener.onPathChosen(file);
    }
}
