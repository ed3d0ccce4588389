/*
 * Builds the GPS settings chooser in a Dialog the caller supplies. It has one radio group for the
 * coordinate display format, one for the coordinate system, and two check boxes. On OK, each
 * group's checked id becomes an integer and each box's state is copied. All four values are
 * written into the shared application object, then saved in a single preferences edit before the
 * dialog is dismissed. Cancel closes the dialog and leaves both the object and the preferences
 * untouched.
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
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.ui.util.DialogUtils;
import com.valtarix.AngleCamPro.GlobalVariable;
import com.valtarix.AngleCamPro.R;

public class GpsCoordinatesDialog {
	
	public Resources resources;
    public GlobalVariable globals;
    public Dialog dialog;
	public Activity activity;
	
	public Button okButton;
	public Button cancelButton;
	public RadioGroup formatGroup;
    public RadioButton degreeButton;
    public RadioButton minuteButton;
    public RadioButton secondButton;
    public RadioButton degree2Button;
    public RadioButton minute2Button;
    public RadioButton second2Button;
    public RadioButton utmButton;
    public RadioGroup systemGroup;
    public RadioButton wgs84Button;
    public RadioButton gcj02Button;
    public RadioButton bd09Button;
    public CheckBox detectCheckBox;
    public CheckBox lastKnownCheckBox;

	public GpsCoordinatesDialog(Dialog dialog, Context context, Activity activity)
	{
		this.dialog = dialog;
		this.activity = activity;
		
		resources = context.getResources();
		// The cast throws ClassCastException unless the application class is GlobalVariable;
		// okListener writes all four GPS settings onto this object.
		globals = (GlobalVariable) context.getApplicationContext();
		
		dialog.setTitle(resources.getString(R.string.Setting_Format_GPSCoordinates));
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.dialog_format_gpscoordinates);
		dialog.getWindow().setTitleColor(Color.rgb(54, 182, 229));
		DialogUtils.setWindowBackgroundColor(Color.WHITE, dialog.getWindow());
		
		// Every lookup comes after setContentView. An id that is not in the layout returns null,
		// and the later setOnClickListener, getCheckedRadioButtonId or isChecked call then fails.
		okButton = (Button) dialog.findViewById(R.id.Dlg_ButtonOK);
		cancelButton = (Button) dialog.findViewById(R.id.Dlg_ButtonCancel);
        formatGroup = (RadioGroup) dialog.findViewById(R.id.GPSCoordinates_Format_RadioGroup);
        degreeButton = (RadioButton) dialog.findViewById(R.id.GPSCoordinates_Degree_RadioButton);
        minuteButton = (RadioButton) dialog.findViewById(R.id.GPSCoordinates_Minute_RadioButton);
        secondButton = (RadioButton) dialog.findViewById(R.id.GPSCoordinates_Second_RadioButton);
        degree2Button = (RadioButton) dialog.findViewById(R.id.GPSCoordinates_Degree2_RadioButton);
        minute2Button = (RadioButton) dialog.findViewById(R.id.GPSCoordinates_Minute2_RadioButton);
        second2Button = (RadioButton) dialog.findViewById(R.id.GPSCoordinates_Second2_RadioButton);
        utmButton = (RadioButton) dialog.findViewById(R.id.GPSCoordinates_UTM1_RadioButton);
        systemGroup = (RadioGroup) dialog.findViewById(R.id.GPSCoordinates_System_RadioGroup);
        wgs84Button = (RadioButton) dialog.findViewById(R.id.GPSCoordinates_System_WGS84_RadioButton);
        gcj02Button = (RadioButton) dialog.findViewById(R.id.GPSCoordinates_System_GCJ02_RadioButton);
        bd09Button = (RadioButton) dialog.findViewById(R.id.GPSCoordinates_System_BD09_RadioButton);
        detectCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_DetectGPS_CheckBox);
        lastKnownCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_LastKnownGPS_CheckBox);
		
		// Both listeners are field initializers, so they are assigned before the constructor body
		// runs.
		okButton.setOnClickListener(okListener);
		cancelButton.setOnClickListener(cancelListener);
	}
	
	public View.OnClickListener okListener = new View.OnClickListener() {
		public void onClick(View v) {
            // Format codes run from 0 to 6 in layout order. No selection (-1) or an unknown id
            // falls to the default and gives 0, the same code as the first degree button.
            switch (formatGroup.getCheckedRadioButtonId()) {
	            case R.id.GPSCoordinates_Degree_RadioButton:
	            	globals.gpsFormat = 0;
	                break;
	            case R.id.GPSCoordinates_Minute_RadioButton:
	            	globals.gpsFormat = 1;
	                break;
	            case R.id.GPSCoordinates_Second_RadioButton:
	            	globals.gpsFormat = 2;
	                break;
	            case R.id.GPSCoordinates_Degree2_RadioButton:
	            	globals.gpsFormat = 3;
	                break;
	            case R.id.GPSCoordinates_Minute2_RadioButton:
	            	globals.gpsFormat = 4;
	                break;
	            case R.id.GPSCoordinates_Second2_RadioButton:
	            	globals.gpsFormat = 5;
	                break;
	            case R.id.GPSCoordinates_UTM1_RadioButton:
	            	globals.gpsFormat = 6;
	                break;
	            default:
	            	globals.gpsFormat = 0;
	                break;
	        }
            switch (systemGroup.getCheckedRadioButtonId()) {
                case R.id.GPSCoordinates_System_WGS84_RadioButton:
                	globals.gpsSystem = 0;
                    break;
                case R.id.GPSCoordinates_System_GCJ02_RadioButton:
                	globals.gpsSystem = 1;
                    break;
                case R.id.GPSCoordinates_System_BD09_RadioButton:
                	globals.gpsSystem = 2;
                    break;
                // When no system button matches, gpsSystem is reset to 0 (WGS84).
                default:
                	globals.gpsSystem = 0;
                    break;
            }
        	// Each check box is copied as it is; the two flags do not depend on each other or on
        	// the chosen format.
        	globals.gpsDetect = detectCheckBox.isChecked();
        	globals.gpsLastKnown = lastKnownCheckBox.isChecked();
            SharedPreferences pref = activity.getSharedPreferences("UserDefault", Activity.MODE_PRIVATE);
            // All four values go into one editor, so a single commit() stores them together.
            // Renaming a key leaves the old value stored under the old name.
            pref.edit().putInt("GPS_Format_Spinner1", globals.gpsFormat)
                       .putInt("GPS_System_Spinner1", globals.gpsSystem)
                       .putBoolean("GPS_Detect_CheckBox", globals.gpsDetect)
                       .putBoolean("GPS_LastKnown_CheckBox", globals.gpsLastKnown)
            		   .commit();
			dialog.dismiss();
		}
	};
	
	public View.OnClickListener cancelListener = new View.OnClickListener() {
		public void onClick(View v) {
			dialog.cancel();
		}
	};
}
