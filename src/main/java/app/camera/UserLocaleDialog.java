/*
 * Lets the user pick a display language from a spinner and keeps the chosen list position as an
 * integer. On OK, the position is compared with globals.userLanguage and is written to that field
 * and to the private "UserDefault" preferences only when it differs. The dialog is then dismissed
 * either way. Cancel closes it without changes.
 */
package app.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import app.ui.util.DialogUtils;
import com.valtarix.AngleCamPro.GlobalVariable;
import com.valtarix.AngleCamPro.R;

public class UserLocaleDialog {
	
	public Resources resources;
    public GlobalVariable globals;
    public Dialog dialog;
	public Activity activity;
	
	public Button okButton;
	public Button cancelButton;
	public Spinner localeSpinner;
	
	public UserLocaleDialog(Dialog dialog, Context context, Activity activity)
	{
		this.dialog = dialog;
		this.activity = activity;
		
		resources = context.getResources();
		// This throws ClassCastException unless the application class is GlobalVariable.
		globals = (GlobalVariable) context.getApplicationContext();
		
		dialog.setTitle(resources.getString(R.string.Setting_UserLocale));
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.dialog_userlocale);
		dialog.getWindow().setTitleColor(Color.rgb(54, 182, 229));
		DialogUtils.setWindowBackgroundColor(Color.WHITE, dialog.getWindow());
		okButton = (Button) dialog.findViewById(R.id.Dlg_ButtonOK);
		cancelButton = (Button) dialog.findViewById(R.id.Dlg_ButtonCancel);
		localeSpinner = (Spinner) dialog.findViewById(R.id.Dlg_UserLocale_Spinner1);
		
		// Each entry's array position is the number saved under "UserLanguage", so the order is
		// fixed. Inserting, removing or moving an entry changes what every stored index means.
		// Entry 0 is a localized label from the resources, and the other entries are literal
		// strings shown as they are.
		String[] userLocaleDetail = {resources.getString(R.string.Setting_UserLocale_SystemLanguage), //0
				"Bahasa Indonesia",                                                //1
				"Deutsch",                                                         //2
				"English",                                                         //3
				"Español",                                                         //4
				"Français",                                                        //5
				"Italiano",                                                        //6
				"Nederlands [*]",                                                  //7
				"Português",                                                       //8
				"Svenska [*]",                                                     //9
				"Tiếng Việt [*]",                                                  //10
				"Türkçe [*]",                                                      //11
				"Ελληνικά [*]",                                                    //12
				"Русский",                                                         //13
				"Українська",                                                      //14
				"العربية [*]",                                                     //15
				"मराठी [*]",                                                       //16
				"हिंदी [*]",                                                       //17
				"বাংলা [*]",                                                       //18
				"ไทย",                                                             //19
				"한국어 [*]",                                                      //20
				"中文(繁體)",                                                      //21
				"中文(香港)",                                                      //22
				"中文(简体)",                                                      //23
		        "日本語",                                                          //24
				"Polskie [*]",                                                     //25
				"\u1017\u1019\u102c [*]"                                           //26
		};
		
		// The same item layout is used for the closed spinner and for its drop-down rows.
		ArrayAdapter<String> localeAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, userLocaleDetail);
		localeAdapter.setDropDownViewResource(R.layout.spinner_item);
		localeSpinner.setAdapter(localeAdapter);

		// The listener fields are assigned before this constructor body runs, so neither is null
		// when set.
		okButton.setOnClickListener(okListener);
		cancelButton.setOnClickListener(cancelListener);
	}
	
	public View.OnClickListener okListener = new View.OnClickListener() {
		public void onClick(View v) {
			// getSelectedItemPosition returns a position in the array above. If it equals the
			// current value, the commit is skipped and the dialog only closes.
			if (globals.userLanguage != localeSpinner.getSelectedItemPosition()) {
				globals.userLanguage = localeSpinner.getSelectedItemPosition();
		        SharedPreferences pref = activity.getSharedPreferences("UserDefault", Activity.MODE_PRIVATE);
		        // commit() writes synchronously under "UserLanguage"; its return value is not
		        // checked.
		        pref.edit().putInt("UserLanguage", globals.userLanguage).commit();
			}
			dialog.dismiss();
		}
	};
	
	public View.OnClickListener cancelListener = new View.OnClickListener() {
		public void onClick(View v) {
			dialog.cancel();
		}
	};
}
