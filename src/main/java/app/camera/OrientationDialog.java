/*
 * Shows the orientation settings dialog. On OK it copies the spinner position and two checkboxes
 * into the shared GlobalVariable and saves them to the UserDefault preferences. When the upload
 * box is ticked, it also sends the rotation-bug choice to a server together with encrypted device
 * details. Cancel closes the dialog without changing any setting.
 */
package app.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.valtarix.AngleCamPro.GlobalVariable;
import com.valtarix.AngleCamPro.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.ui.util.DialogUtils;

public class OrientationDialog {
	public Button okButton,cancelButton;
	public Dialog dialog;
	public Context context;
	public Activity activity;
	public Resources resources;
	public GlobalVariable settings;
	public Spinner orientationSpinner;
	public CheckBox rotationBugCheckBox;
	public CheckBox uploadRotationBugCheckBox;

	public OrientationDialog(Dialog aDialog, Context aContext, Activity aActivity, final CameraPreview cameraPreview) {
		dialog = aDialog;
		context = aContext;
		activity = aActivity;
		resources = context.getResources();
		settings = (GlobalVariable)context.getApplicationContext();
		dialog.setTitle(resources.getString(R.string.Setting_Orientation));
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.dialog_orientationsetting);
		dialog.getWindow().setTitleColor(Color.rgb(54, 182, 229));
		DialogUtils.setWindowBackgroundColor(Color.WHITE, dialog.getWindow());
		okButton = (Button)dialog.findViewById(R.id.Dlg_ButtonOK);
		cancelButton = (Button)dialog.findViewById(R.id.Dlg_ButtonCancel);
		orientationSpinner = (Spinner)dialog.findViewById(R.id.Dlg_Orientation_No_Spinner1);
		rotationBugCheckBox = (CheckBox)dialog.findViewById(R.id.Dlg_Orientation_RotationBug_CheckBox1);
		uploadRotationBugCheckBox = (CheckBox)dialog.findViewById(R.id.Dlg_UploadRotationBug_CheckBox);
		// The selected spinner position is stored directly as orientationSetting, so the order of
		// Array_Orientation_Spinner defines the stored values.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				context, R.array.Array_Orientation_Spinner, R.layout.spinner_item);
		adapter.setDropDownViewResource(R.layout.spinner_item);
		orientationSpinner.setAdapter(adapter);

		okButton.setOnClickListener(okListener);

		cancelButton.setOnClickListener(cancelListener);
	}
	
	public View.OnClickListener okListener = new View.OnClickListener() {
		public void onClick(View v) {
	    	if (settings.orientationSetting != orientationSpinner.getSelectedItemPosition()) {
	    		settings.orientationSetting = orientationSpinner.getSelectedItemPosition();
	    	}

	    	// Both checkboxes overwrite their settings with whatever state they are in when OK is
	    	// pressed.
	    	settings.rotationBug = rotationBugCheckBox.isChecked();
	    	settings.uploadRotationBug = uploadRotationBugCheckBox.isChecked();

			// save preference
	    	activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit()
	    			.putInt("Orientation_No_Spinner", settings.orientationSetting)
	    			.putBoolean("Orientation_RotationBug_CheckBox", settings.rotationBug)
	    			.putBoolean("UploadOrientationRotationBug_bool", settings.uploadRotationBug)
	    			.commit();
	    	
	    	// The upload starts only after the preferences are committed, so a skipped or failed
	    	// upload does not affect the saved settings. collectDeviceInfo must run before
	    	// encryptFields, which reads the fields it sets. When model or serial is empty,
	    	// nothing is sent.
	    	if (settings.uploadRotationBug == true) {
	    		VisibleAngleUploader uploader = new VisibleAngleUploader(context);
	    		if (uploader.collectDeviceInfo()) {
	    			uploader.encryptFields();
					// UTF-8 is a charset every Java platform must support, so this encoding
					// exception is not expected in practice.
					try {
						// Each encrypted value is Base64 text, so URLEncoder turns its '+', '/'
						// and '=' characters into percent escapes. RotationBug is appended as the
						// literal true or false.
						uploader.urlStr = settings.uploadBaseUrl+"OrientationRotationBug.php?ID="+URLEncoder.encode(uploader.androidId, "UTF-8")+"&DM="+URLEncoder.encode(uploader.model, "UTF-8")+"&DS="+URLEncoder.encode(uploader.serial, "UTF-8")+"&DB="+URLEncoder.encode(uploader.brand, "UTF-8")+"&DF="+URLEncoder.encode(uploader.manufacturer, "UTF-8")+"&RotationBug="+settings.rotationBug;
						// The task runs in the background and its Success or Fail result is not
						// read here, so the dialog closes without waiting.
						uploader.new ConnectCheckTask().execute(uploader.urlStr);
					} catch (UnsupportedEncodingException e) {
						// unimportant error
					}
	    		}
	    	}
			dialog.dismiss();
		}
	};

	public View.OnClickListener cancelListener = new View.OnClickListener() {
		public void onClick(View v) {
			// close dialog
			dialog.cancel();			
		}
	};

}
