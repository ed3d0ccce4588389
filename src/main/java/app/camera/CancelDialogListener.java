/*
 * Dialog click handler with an empty body; its constructor discards the browser passed in and
 * keeps no state.
 */
package app.camera;

import android.content.DialogInterface;

public class CancelDialogListener implements DialogInterface.OnClickListener
{

    public CancelDialogListener(FileBrowser fileBrowser)
    {
    }    
    
    public void onClick(DialogInterface dialog, int id)
    {
       // do nothing
    }
}
