/*
 * Dialog button handler that dismisses the dialog and then ends the whole process; its constructor
 * argument is ignored.
 */
package app.camera;

import android.content.DialogInterface;

public class ExitClickListener implements DialogInterface.OnClickListener {
    public ExitClickListener(ResourcesHolder resourcesHolder) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        System.exit(0);
    }
}
