/*
 * Dialog click handler that does nothing on click and keeps no reference to the browser it is
 * given.
 */
package app.camera;

import android.content.DialogInterface;

public class DismissDialogListener implements DialogInterface.OnClickListener {

    public DismissDialogListener(FileBrowser fileBrowser) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
    }
}
