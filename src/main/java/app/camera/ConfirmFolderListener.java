/*
 * When the dialog is confirmed, reads the browser's current directory and passes it, wrapped in a
 * FileResultSender, to forEachItem on the browser's path listeners.
 */
package app.camera;

import android.content.DialogInterface;

import java.io.File;

public class ConfirmFolderListener implements DialogInterface.OnClickListener
{
    public final FileBrowser browser;

    public ConfirmFolderListener(FileBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        File dir = this.browser.currentDir;
        this.browser.pathListeners.forEachItem(new FileResultSender(this.browser, dir));
    }
}
