/*
 * Builds and runs the sensor angle correction dialog. The constructor inflates the layout, looks
 * up its views, fills a ten-entry sensitivity spinner and attaches the OK and Cancel listeners. OK
 * parses four angle fields in turn and range-checks them, stopping at the first bad one. It then
 * writes the values, the sensitivity position and the upload flag into the shared GlobalVariable
 * application object and saves them under "UserDefault". If upload is enabled and a network is
 * available, it starts a VisibleAngleUploader request, then dismisses the dialog.
 */
package app.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import app.ui.util.DialogUtils;

import com.valtarix.AngleCamPro.GlobalVariable;
import com.valtarix.AngleCamPro.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SensorAngleCorrectionDialog {
    public Dialog dialog;
    public Activity activity;
    public Context context;
    public Resources resources;
    public GlobalVariable settings;
    public Spinner sensitivitySpinner;
    public EditText azimuthEditText, pitchEditText, offsetLandscapeEditText, offsetPortraitEditText;
    public CheckBox uploadCheckBox;
    public Button okButton, cancelButton;

    public SensorAngleCorrectionDialog(Dialog dialog, Context context, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
        this.context = context;
        resources = context.getResources();
        // The cast requires the application object to be a GlobalVariable. Any other application
        // class throws ClassCastException here.
        settings = (GlobalVariable) context.getApplicationContext();
        this.dialog.setTitle(resources.getString(R.string.Setting_Format_AngleCorrection_Sensor));
        this.dialog.setCancelable(true);
        // The content view must be set before the findViewById calls below, or those lookups find
        // no views.
        this.dialog.setContentView(R.layout.dialog_sensoranglecorrection);
        okButton = (Button) this.dialog.findViewById(R.id.Dlg_ButtonOK);
        cancelButton = (Button) this.dialog.findViewById(R.id.Dlg_ButtonCancel);
        azimuthEditText = (EditText) this.dialog.findViewById(R.id.Dlg_AngleOffset_Azimuth_EditText);
        pitchEditText = (EditText) this.dialog.findViewById(R.id.Dlg_AngleOffset_Pitch_EditText);
        offsetLandscapeEditText = (EditText) this.dialog.findViewById(R.id.Dlg_AngleOffset_OffsetAngle_Landscape_EditText);
        offsetPortraitEditText = (EditText) this.dialog.findViewById(R.id.Dlg_AngleOffset_OffsetAngle_Portrait_EditText);
        sensitivitySpinner = (Spinner) this.dialog.findViewById(R.id.Dlg_SensorSensitivity_Spinner);
        uploadCheckBox = (CheckBox) this.dialog.findViewById(R.id.Dlg_UploadAngleCorrection_CheckBox);
        // Entry i shows the number i+1. Only the first and last entries get a suffix, for example
        // position 0 shows "1 (…sensitive…)" and position 9 shows "10 (…insensitive…)". The middle
        // entries are plain "2" to "9".
        String[] sensitivity = new String[10];
        for (int i = 0; i < sensitivity.length; i++) {
            sensitivity[i] = String.valueOf(i + 1);
            if (i == 0)
                sensitivity[i] = sensitivity[i] + " (" + resources.getString(R.string.Setting_Sensor_Sensitivity_sensitive) + ")";
            else if (i == sensitivity.length - 1)
                sensitivity[i] = sensitivity[i] + " (" + resources.getString(R.string.Setting_Sensor_Sensitivity_insensitive) + ")";
        }
        // The same item layout serves both the closed spinner and its drop-down rows.
        ArrayAdapter<String> sensitivityAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, sensitivity);
        sensitivityAdapter.setDropDownViewResource(R.layout.spinner_item);
        sensitivitySpinner.setAdapter(sensitivityAdapter);

        // okListener and cancelListener are instance field initializers. They run before this
        // constructor body, so both are non-null here.
        okButton.setOnClickListener(okListener);
        cancelButton.setOnClickListener(cancelListener);
    }

    // OK button: validate the offsets, store them and optionally upload them
    public View.OnClickListener okListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The four fields are parsed in screen order. The first failure shows a toast and an
            // inline error on that field, then returns. No setting is touched and the dialog stays
            // open.
            float azimuth, pitch, offsetAngleLandscape, offsetAnglePortrait;
            try {
                // An empty field throws NumberFormatException, so a blank entry is reported the
                // same way as non-numeric text.
                azimuth = Float.valueOf(azimuthEditText.getText().toString());
            } catch (NumberFormatException e) {
                DialogUtils.showResToast(resources, R.string.ErrorMsg_NonFloat, context, Toast.LENGTH_LONG);
                azimuthEditText.setError(resources.getString(R.string.ErrorMsg_NonFloat));
                return;
            }
            try {
                pitch = Float.valueOf(pitchEditText.getText().toString());
            } catch (NumberFormatException e) {
                DialogUtils.showResToast(resources, R.string.ErrorMsg_NonFloat, context, Toast.LENGTH_LONG);
                pitchEditText.setError(resources.getString(R.string.ErrorMsg_NonFloat));
                return;
            }
            try {
                offsetAngleLandscape = Float.valueOf(offsetLandscapeEditText.getText().toString());
            } catch (NumberFormatException e) {
                DialogUtils.showResToast(resources, R.string.ErrorMsg_NonFloat, context, Toast.LENGTH_LONG);
                offsetLandscapeEditText.setError(resources.getString(R.string.ErrorMsg_NonFloat));
                return;
            }
            try {
                offsetAnglePortrait = Float.valueOf(offsetPortraitEditText.getText().toString());
            } catch (NumberFormatException e) {
                DialogUtils.showResToast(resources, R.string.ErrorMsg_NonFloat, context, Toast.LENGTH_LONG);
                offsetPortraitEditText.setError(resources.getString(R.string.ErrorMsg_NonFloat));
                return;
            }
            // Azimuth must lie in [0, 360). For example 359.9 passes, while 360 and -0.1 are
            // rejected. Range checks run only after all four fields have parsed.
            if (azimuth >= 360 || azimuth < 0) {
                DialogUtils.showResToast(resources, R.string.ErrorMsg_OutOfRange, context, Toast.LENGTH_LONG);
                azimuthEditText.setError(resources.getString(R.string.ErrorMsg_OutOfRange));
                return;
            }
            // Pitch uses the open interval (-90, 90), so 89.9 passes and both 90 and -90 are
            // rejected. The two offset checks below use the same bounds.
            if (pitch >= 90 || pitch <= -90) {
                DialogUtils.showResToast(resources, R.string.ErrorMsg_OutOfRange, context, Toast.LENGTH_LONG);
                pitchEditText.setError(resources.getString(R.string.ErrorMsg_OutOfRange));
                return;
            }
            if (offsetAngleLandscape >= 90 || offsetAngleLandscape <= -90) {
                DialogUtils.showResToast(resources, R.string.ErrorMsg_OutOfRange, context, Toast.LENGTH_LONG);
                offsetLandscapeEditText.setError(resources.getString(R.string.ErrorMsg_OutOfRange));
                return;
            }
            if (offsetAnglePortrait >= 90 || offsetAnglePortrait <= -90) {
                DialogUtils.showResToast(resources, R.string.ErrorMsg_OutOfRange, context, Toast.LENGTH_LONG);
                offsetPortraitEditText.setError(resources.getString(R.string.ErrorMsg_OutOfRange));
                return;
            }
            // Settings change only once every check has passed, so a rejected entry leaves all
            // earlier values in place.
            settings.azimuthOffset = azimuth;
            settings.pitchOffset = pitch;
            settings.offsetAngleLandscape = offsetAngleLandscape;
            settings.offsetAnglePortrait = offsetAnglePortrait;
            // The spinner position, 0 to 9, is stored unchanged as sensorSensitivity. It is also the value
            // saved under "SensorSensitivity", so the order of the entries cannot change without
            // changing the meaning of saved values.
            settings.sensorSensitivity = sensitivitySpinner.getSelectedItemPosition();
            // The sensorInterval is derived from the position, for example position 0 gives 20 and
            // position 9 gives 200. It is not saved and must be derived again wherever sensorSensitivity
            // is loaded.
            settings.sensorInterval = (settings.sensorSensitivity + 1) * 20; // 20 40 60 80 100 120 140 160 180 200
            // The checkbox state is both stored and used just below to decide whether to upload,
            // so an unchecked box skips the upload.
            settings.uploadAngleOffset = uploadCheckBox.isChecked();
            // Save settings to storage
            activity.getSharedPreferences("UserDefault", Activity.MODE_PRIVATE).edit()
                    .putFloat("AngleOffset_Azimuth", settings.azimuthOffset)
                    .putFloat("AngleOffset_Pitch", settings.pitchOffset)
                    .putFloat("AngleOffset_OffsetAngle_Landscape", settings.offsetAngleLandscape)
                    .putFloat("AngleOffset_OffsetAngle_Portrait", settings.offsetAnglePortrait)
                    .putInt("SensorSensitivity", settings.sensorSensitivity)
                    .putBoolean("UploadAngleOffset_bool", settings.uploadAngleOffset)
                    .commit();
            // The upload is skipped without any message when the box is unchecked or no network is
            // available. Saving to preferences has already happened in both cases.
            if (settings.uploadAngleOffset) {
                VisibleAngleUploader uploader = new VisibleAngleUploader(context);
                if (uploader.isNetworkAvailable()) {
                    // Runs before the URL is built, because the query reads the uploader's
                    // androidId, model, serial, brand and manufacturer fields.
                    uploader.collectDeviceInfo();
                    try {
                        // Device strings are URL-encoded as UTF-8. The floats are appended in
                        // Java's default float form, for example 12.5 becomes "12.5". Only the
                        // landscape offset is sent as OffsetAngle.
                        uploader.urlStr = settings.uploadBaseUrl + "AngleCorrection.php?ID="
                                + URLEncoder.encode(uploader.androidId, "UTF-8") + "&DM="
                                + URLEncoder.encode(uploader.model, "UTF-8") + "&DS="
                                + URLEncoder.encode(uploader.serial, "UTF-8") + "&DB="
                                + URLEncoder.encode(uploader.brand, "UTF-8") + "&DF="
                                + URLEncoder.encode(uploader.manufacturer, "UTF-8")
                                + "&Azimuth=" + settings.azimuthOffset + "&Pitch=" + settings.pitchOffset
                                + "&OffsetAngle=" + settings.offsetAngleLandscape;
                        // ConnectCheckTask is an inner class, so it is created through the
                        // uploader instance and receives the URL just stored in uploader.urlStr.
                        uploader.new ConnectCheckTask().execute(new String[]{uploader.urlStr});
                    } catch (UnsupportedEncodingException e) {
                        // upload is skipped
                    }
                }
            }
            // Reached on every path that passes validation, whether or not an upload was started.
            dialog.dismiss();
        }
    };

    public View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // cancel() closes the dialog without reading any field, so nothing is stored or saved.
            dialog.cancel();
        }
    };
}
