/*
 * Binds a supplied Dialog to the other-settings layout and saves its three check boxes. The
 * constructor must run before the dialog is shown, because it sets the content view, looks up the
 * views and attaches both button listeners. OK copies each check box into the application-wide
 * GlobalVariable, persists the three values to the private UserDefault preferences and dismisses.
 * Cancel only cancels the dialog.
 */
package app.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.valtarix.AngleCamPro.GlobalVariable;
import com.valtarix.AngleCamPro.R;

public class OtherSettingDialog {
    public Dialog dialog;
    public Activity activity;
    public Resources resources;
    public GlobalVariable settings;
    public Button okButton, cancelButton;
    public CheckBox gpsDetectCheckBox;
    public CheckBox lastKnownGpsCheckBox;
    public CheckBox volumeKeyZoomCheckBox;

    public OtherSettingDialog(Dialog dialog, Context context, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
        resources = context.getResources();
        // The cast requires the application object to be a GlobalVariable, otherwise construction
        // throws ClassCastException.
        settings = (GlobalVariable) context.getApplicationContext();
        dialog.setTitle(resources.getString(R.string.Setting_Other));
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_othersetting);

        okButton = (Button) dialog.findViewById(R.id.Dlg_ButtonOK);
        cancelButton = (Button) dialog.findViewById(R.id.Dlg_ButtonCancel);

        gpsDetectCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_DetectGPS_CheckBox2);
        lastKnownGpsCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_LastKnownGPS_CheckBox2);
        volumeKeyZoomCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_VolumeKey2Zoom_CheckBox);

        okButton.setOnClickListener(saveClickListener);
        cancelButton.setOnClickListener(cancelClickListener);
    }

    public View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            settings.gpsDetect = gpsDetectCheckBox.isChecked();
            settings.gpsLastKnown = lastKnownGpsCheckBox.isChecked();
            settings.volumeKeyZoom = volumeKeyZoomCheckBox.isChecked();

            SharedPreferences sharedSettings = activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE);
            // These keys must match wherever the settings are read back. commit() writes
            // synchronously, so the values are on disk before the dialog closes.
            sharedSettings.edit().putBoolean("GPS_Detect_CheckBox", settings.gpsDetect).putBoolean("GPS_LastKnown_CheckBox", settings.gpsLastKnown).putBoolean("Other_VolumeKey2Zoom_bool", settings.volumeKeyZoom).commit();

            dialog.dismiss();
        }
    };

    public View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // cancel() fires any OnCancelListener set on the dialog, whereas OK uses dismiss(),
            // which does not. Cancel also leaves every setting untouched.
            dialog.cancel();
        }
    };

}
