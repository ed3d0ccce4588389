/*
 * Shows the pitch-format chooser in a Dialog the caller supplies. OK maps the checked radio button
 * to a code, writes it to the shared application object, saves it with commit() to the private
 * "UserDefault" preferences, and then dismisses the dialog. Cancel only cancels the dialog. The
 * Context's application object must be a GlobalVariable.
 */
package app.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.ui.util.DialogUtils;
import com.valtarix.AngleCamPro.GlobalVariable;
import com.valtarix.AngleCamPro.R;

/**
 * Settings dialog for the pitch angle format; the choice goes to globals.pitchFormat under the key
 * "PitchAngle_Format_Spinner1".
 */
public class PitchAngleDialog {
	
	public Resources resources;
    public GlobalVariable globals;
    public Dialog dialog;
	public Activity activity;
	
	public Button okButton;
	public Button cancelButton;
	public RadioGroup formatGroup;
    public RadioButton pitchOffsetButton;
    public RadioButton pitchButton;
    public RadioButton offsetButton;
	
	public PitchAngleDialog(Dialog dialog, Context context, Activity activity){
		this.dialog = dialog;
		this.activity = activity;
		
		resources = context.getResources();
		// This throws ClassCastException if the application class is not GlobalVariable.
		globals = (GlobalVariable) context.getApplicationContext();
		
		dialog.setTitle(resources.getString(R.string.Setting_Format_PitchAngle));
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.dialog_format_pitchangle);
		dialog.getWindow().setTitleColor(Color.rgb(54, 182, 229));
		DialogUtils.setWindowBackgroundColor(Color.WHITE, dialog.getWindow());
		
		okButton = (Button) dialog.findViewById(R.id.Dlg_ButtonOK);
		cancelButton = (Button) dialog.findViewById(R.id.Dlg_ButtonCancel);
        formatGroup = (RadioGroup) dialog.findViewById(R.id.PitchAngle_RadioGroup);
        pitchOffsetButton = (RadioButton) dialog.findViewById(R.id.PitchAngle_PitchOffset_RadioButton);
        pitchButton = (RadioButton) dialog.findViewById(R.id.PitchAngle_Pitch_RadioButton);
        offsetButton = (RadioButton) dialog.findViewById(R.id.PitchAngle_Offset_RadioButton);
		
		// The listener fields are initialized before this constructor body runs, so neither is
		// null here.
		okButton.setOnClickListener(okListener);
		cancelButton.setOnClickListener(cancelListener);

	}
	
	public View.OnClickListener okListener = new View.OnClickListener() {
		public void onClick(View v) {
            // Pitch-and-offset gives 0 and pitch alone gives 1. The offset button, and also no
            // selection (-1), fall to the default and give 2.
            switch (formatGroup.getCheckedRadioButtonId()) {
                case R.id.PitchAngle_PitchOffset_RadioButton:
                	globals.pitchFormat = 0;
                    break;
                case R.id.PitchAngle_Pitch_RadioButton:
                	globals.pitchFormat = 1;
                    break;
                default:
                	globals.pitchFormat = 2;
                    break;
            }
            SharedPreferences pref = activity.getSharedPreferences("UserDefault", Activity.MODE_PRIVATE);
            // commit() blocks until the write finishes, and its success flag is ignored. dismiss()
            // then runs whatever that result was.
            pref.edit().putInt("PitchAngle_Format_Spinner1", globals.pitchFormat).commit();
			dialog.dismiss();
		}
	};
	
	public View.OnClickListener cancelListener = new View.OnClickListener() {
		public void onClick(View v) {
			dialog.cancel();
		}
	};
}
