/*
 * Shows an alert that cannot be cancelled. Its only button closes the alert and ends the whole
 * process through System.exit(0).
 */
package app.camera;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;

import com.valtarix.AngleCamPro.R;

public class VersionExpiredDialog {
	
	public Resources resources = null;
	
	public VersionExpiredDialog(Context context)
	{
		resources = context.getResources();
	}
	
	public void showExpiredDialog(Context context)
	{
		AlertDialog.Builder buider = new AlertDialog.Builder(context);
		// With cancelable set to false, back or a touch outside cannot close the alert, so the
		// positive button is the only way out.
		buider.setCancelable(false);
		buider.setTitle(resources.getString(R.string.Msg_VersionExpired_Title));
		buider.setMessage(resources.getString(R.string.Msg_VersionExpired_Description));
		buider.setPositiveButton(resources.getString(R.string.Submit_Close), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// This ends the VM immediately with status 0, after dismiss() has run on the
				// dialog.
				System.exit(0);
			}
		});
		
		AlertDialog alertDialog = buider.create(); 
		alertDialog.show();
	}
}
