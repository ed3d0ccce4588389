/*
 * Shows a two-option unit chooser in a Dialog the caller supplies. OK writes 0 for metric or 1
 * otherwise to the shared application object, saves that with commit() under
 * "Unit_Format_Spinner1" in the private "UserDefault" preferences, and dismisses the dialog.
 * Cancel closes it without changing anything.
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

public class UnitTypeDialog{
	
	public Resources resources;
    public GlobalVariable globals;
    public Dialog dialog;
	public Activity activity;
	
	public Button okButton;
	public Button cancelButton;
	public RadioGroup unitGroup;
    public RadioButton metricButton;
    public RadioButton imperialButton;
	
	public UnitTypeDialog(Dialog dialog, Context context, Activity activity)
	{
		this.dialog = dialog;
		this.activity = activity;
		
		resources = context.getResources();
		// This throws ClassCastException unless the application class is GlobalVariable.
		globals = (GlobalVariable) context.getApplicationContext();
		
		dialog.setTitle(resources.getString(R.string.Setting_Format_UnitType));
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.dialog_format_unittype);
		dialog.getWindow().setTitleColor(Color.rgb(54, 182, 229));
		DialogUtils.setWindowBackgroundColor(Color.WHITE, dialog.getWindow());
		
		okButton = (Button) dialog.findViewById(R.id.Dlg_ButtonOK);
		cancelButton = (Button) dialog.findViewById(R.id.Dlg_ButtonCancel);
        unitGroup = (RadioGroup) dialog.findViewById(R.id.UnitType_RadioGroup);
        metricButton = (RadioButton) dialog.findViewById(R.id.UnitType_Metric_RadioButton);
        imperialButton = (RadioButton) dialog.findViewById(R.id.UnitType_Imperial_RadioButton);
		
		okButton.setOnClickListener(okListener);
		// okListener and cancelListener are field initializers, which are already set when this
		// constructor body runs.
		cancelButton.setOnClickListener(cancelListener);
	}
	
	public View.OnClickListener okListener = new View.OnClickListener() {
		public void onClick(View v) {
            // Only the metric button gives 0. The imperial button, and any other id including -1
            // when nothing is checked, gives 1.
            if(unitGroup.getCheckedRadioButtonId() == R.id.UnitType_Metric_RadioButton)
		    	globals.unitFormat = 0;
            else
            	globals.unitFormat = 1;
            SharedPreferences pref = activity.getSharedPreferences("UserDefault", Activity.MODE_PRIVATE);
            // commit() is synchronous. The stored value is always the same as globals.unitFormat,
            // which is always 0 or 1.
            pref.edit().putInt("Unit_Format_Spinner1", globals.unitFormat).commit();
			dialog.dismiss();
		}
	};
	
	public View.OnClickListener cancelListener = new View.OnClickListener() {
		public void onClick(View v) {
			dialog.cancel();
		}
	};
}
