/*
 * Button handler for a DialogInterface that dismisses the dialog whichever button was pressed.
 */
package app.camera;

import android.content.DialogInterface;

public class DismissListener implements DialogInterface.OnClickListener
{
	public DismissListener(ResourceHolder holder){}
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		dialog.dismiss();
	}

}
