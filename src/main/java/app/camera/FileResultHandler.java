/*
 * Wraps one File and, when accept is called with a DirectoryChangeListener, passes that file to
 * its onDirectoryChanged.
 */
package app.camera;

import java.io.File;

public class FileResultHandler implements ListenerList.Listener<FileBrowser.DirectoryChangeListener> {
    public final File file;
    public FileResultHandler(FileBrowser fileBrowser, File file) {
        this.file = file;
    }

    @Override
    public void accept(FileBrowser.DirectoryChangeListener listener){
        listener.onDirectoryChanged(file);
    }
}
