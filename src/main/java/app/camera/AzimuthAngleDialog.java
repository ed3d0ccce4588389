/*
 * Builds a format chooser inside a Dialog that the caller supplies, and links the layout's radio
 * group to the OK and Cancel buttons. On OK, the checked button becomes an integer in the shared
 * application object. That value is saved with a synchronous commit() to the private "UserDefault"
 * preferences, and then the dialog is dismissed. Cancel closes the dialog without any change. The
 * caller must pass a Context whose application object is a GlobalVariable, and must show the
 * dialog itself after construction.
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
 * Settings dialog for the azimuth display format; the choice is written to globals.azimuthFormat and
 * persisted under the "UserDefault" preferences.
 */
public class AzimuthAngleDialog {
	
	public Resources resources;
    public GlobalVariable globals;
    public Dialog dialog;
	public Activity activity;
	
	public Button okButton;
	public Button cancelButton;
	public RadioGroup formatGroup;
    public RadioButton degreeDirectionButton;
    public RadioButton degreeButton;
    public RadioButton directionButton;

	public AzimuthAngleDialog(Dialog dialog, Context context, Activity activity)
	{
		this.dialog = dialog;
		this.activity = activity;
		
		resources = context.getResources();
		// The cast throws ClassCastException unless the application class is GlobalVariable; that
		// object receives the result written in okListener.
		globals = (GlobalVariable) context.getApplicationContext();
		
		dialog.setTitle(resources.getString(R.string.Setting_Format_AzimuthAngle));
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.dialog_format_azimuthangle);
		dialog.getWindow().setTitleColor(Color.rgb(54, 182, 229));
		DialogUtils.setWindowBackgroundColor(Color.WHITE, dialog.getWindow());
		okButton = (Button) dialog.findViewById(R.id.Dlg_ButtonOK);
		cancelButton = (Button) dialog.findViewById(R.id.Dlg_ButtonCancel);
        formatGroup = (RadioGroup) dialog.findViewById(R.id.AzimuthAngle_RadioGroup);
        degreeDirectionButton = (RadioButton) dialog.findViewById(R.id.AzimuthAngle_DegreeDirection_RadioButton);
        degreeButton = (RadioButton) dialog.findViewById(R.id.AzimuthAngle_Degree_RadioButton);
        directionButton = (RadioButton) dialog.findViewById(R.id.AzimuthAngle_Direction_RadioButton);
		
		// okListener and cancelListener are field initializers, which run before this constructor
		// body, so both are already non-null here.
		okButton.setOnClickListener(okListener);
		cancelButton.setOnClickListener(cancelListener);
	}
	
	public View.OnClickListener okListener = new View.OnClickListener() {
		public void onClick(View v) {
            // getCheckedRadioButtonId returns -1 when nothing is checked, and -1 falls to the
            // default branch. So the direction button and an empty selection both give 2.
            switch (formatGroup.getCheckedRadioButtonId()) {
                case R.id.AzimuthAngle_DegreeDirection_RadioButton:
                	globals.azimuthFormat = 0;
                    break;
                case R.id.AzimuthAngle_Degree_RadioButton:
                	globals.azimuthFormat = 1;
                    break;
                default:
                	globals.azimuthFormat = 2;
                    break;
            }
            SharedPreferences pref = activity.getSharedPreferences("UserDefault", Activity.MODE_PRIVATE);
            // commit() writes to storage before it returns, and its boolean result is ignored. The
            // stored int is always 0, 1 or 2, the same as globals.azimuthFormat.
            pref.edit().putInt("Azimuth_Format_Spinner1", globals.azimuthFormat).commit();
			dialog.dismiss();
		}
	};
	
	public View.OnClickListener cancelListener = new View.OnClickListener() {
		public void onClick(View v) {
			// cancel() leaves globals.azimuthFormat and the stored preference untouched.
			dialog.cancel();
		}
	};
}
