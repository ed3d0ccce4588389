/*
 * Lets the user enter the camera's horizontal and vertical visible angles in a supplied Dialog.
 * The constructor sets the title and layout, looks up the views and attaches the OK and Cancel
 * listeners. OK parses both fields, checks that each lies from 10 to 180 degrees, and stores the
 * values in the application's GlobalVariable and in the UserDefault preferences. When upload is
 * ticked and a network is available, it also sends them with device details through
 * VisibleAngleUploader; the dialog closes only after valid input.
 */
package app.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.valtarix.AngleCamPro.GlobalVariable;
import com.valtarix.AngleCamPro.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class VisibleAngleDialog {
    /**
     * Cancel just cancels the dialog, saving nothing.
     */
    public View.OnClickListener cancelClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            VisibleAngleDialog.this.dialog.cancel();
        }
    };
    public Activity activity;
    public Button cancelButton;
    public Context context;
    public Dialog dialog;
    public EditText horizontalEdit;
    public View.OnClickListener okClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Parsing stops at the first field that is not a float, flagging that field and
            // showing a toast.
            float angleH;
            float angleV;
            try {
                angleH = Float.valueOf(VisibleAngleDialog.this.horizontalEdit.getText().toString()).floatValue();
            } catch (NumberFormatException e) {
                Toast.makeText(VisibleAngleDialog.this.context, VisibleAngleDialog.this.resources.getString(R.string.ErrorMsg_NonFloat), Toast.LENGTH_LONG).show();
                VisibleAngleDialog.this.horizontalEdit.setError(VisibleAngleDialog.this.resources.getString(R.string.ErrorMsg_NonFloat));
                return;
            }
            try {
                angleV = Float.valueOf(VisibleAngleDialog.this.verticalEdit.getText().toString()).floatValue();
            } catch (NumberFormatException e) {
                Toast.makeText(VisibleAngleDialog.this.context, VisibleAngleDialog.this.resources.getString(R.string.ErrorMsg_NonFloat), Toast.LENGTH_LONG).show();
                VisibleAngleDialog.this.verticalEdit.setError(VisibleAngleDialog.this.resources.getString(R.string.ErrorMsg_NonFloat));
                return;
            }
            // Bounds are inclusive, so 10 and 180 pass and 9.9 fails. Horizontal is checked first,
            // so at most one field is flagged per tap and the dialog stays open.
            if (angleH > 180.0f || angleH < 10.0f) {
                Toast.makeText(VisibleAngleDialog.this.context, VisibleAngleDialog.this.resources.getString(R.string.ErrorMsg_OutOfRange), Toast.LENGTH_LONG).show();
                VisibleAngleDialog.this.horizontalEdit.setError(VisibleAngleDialog.this.resources.getString(R.string.ErrorMsg_OutOfRange));
            } else if (angleV > 180.0f || angleV < 10.0f) {
                Toast.makeText(VisibleAngleDialog.this.context, VisibleAngleDialog.this.resources.getString(R.string.ErrorMsg_OutOfRange), Toast.LENGTH_LONG).show();
                VisibleAngleDialog.this.verticalEdit.setError(VisibleAngleDialog.this.resources.getString(R.string.ErrorMsg_OutOfRange));
            } else {
                // The horizontal and vertical angles are stored in visibleAngleHorizontal and visibleAngleVertical and
                // persisted together with the upload flag before any upload.
                VisibleAngleDialog.this.settings.visibleAngleHorizontal = angleH;
                VisibleAngleDialog.this.settings.visibleAngleVertical = angleV;
                VisibleAngleDialog.this.settings.uploadVisibleAngle = VisibleAngleDialog.this.uploadCheckBox.isChecked();
                // commit writes the three values together and blocks until they are stored.
                VisibleAngleDialog.this.activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit().putFloat("VisibleAngle_Horizontal", VisibleAngleDialog.this.settings.visibleAngleHorizontal).putFloat("VisibleAngle_Vertical", VisibleAngleDialog.this.settings.visibleAngleVertical).putBoolean("UploadVisibleAngle_bool", VisibleAngleDialog.this.settings.uploadVisibleAngle).commit();
                if (VisibleAngleDialog.this.settings.uploadVisibleAngle) {
                    VisibleAngleUploader uploader = new VisibleAngleUploader(VisibleAngleDialog.this.context);
                    // Without a network the upload is skipped, but the values stay saved and the
                    // dialog still closes.
                    if (uploader.isNetworkAvailable()) {
                        // Device details are gathered before their fields are read into the query.
                        uploader.collectDeviceInfo();
                        try {
                            // Text values are URL-encoded, while the angles use Java float text;
                            // e.g. 62.5 gives AngleH=62.5 and 60 gives AngleV=60.0.
                            uploader.urlStr = VisibleAngleDialog.this.settings.uploadBaseUrl + "VisibleAngle.php?ID="
                                    + URLEncoder.encode(uploader.androidId, "UTF-8") + "&DM=" + URLEncoder.encode(uploader.model, "UTF-8")
                                    + "&DS=" + URLEncoder.encode(uploader.serial, "UTF-8") + "&DB="
                                    + URLEncoder.encode(uploader.brand, "UTF-8") + "&DF=" + URLEncoder.encode(uploader.manufacturer, "UTF-8")
                                    + "&AngleH=" + VisibleAngleDialog.this.settings.visibleAngleHorizontal + "&AngleV=" + VisibleAngleDialog.this.settings.visibleAngleVertical;
                            uploader.new ConnectCheckTask().execute(new String[]{uploader.urlStr});
                        } catch (UnsupportedEncodingException ignored) {
                        }
                    }
                }
                VisibleAngleDialog.this.dialog.dismiss();
            }
        }
    };
    public Button okButton;
    public Resources resources;
    public GlobalVariable settings;
    public CheckBox uploadCheckBox;
    public EditText verticalEdit;

    /**
     * setContentView must come before the findViewById calls, which search the dialog's content.
     * The listener fields already exist here, since field initializers run before the constructor
     * body.
     */
    public VisibleAngleDialog(Dialog dialog, Context context, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
        this.context = context;
        this.resources = this.context.getResources();
        this.settings = (GlobalVariable) this.context.getApplicationContext();
        this.dialog.setTitle(this.resources.getString(R.string.Setting_Format_AngleCorrection_CameraVisibleAngle));
        this.dialog.setCancelable(true);
        this.dialog.setContentView(R.layout.dialog_cameravisibleangle);
        this.okButton = (Button) this.dialog.findViewById(R.id.Dlg_ButtonOK);
        this.cancelButton = (Button) this.dialog.findViewById(R.id.Dlg_ButtonCancel);
        this.horizontalEdit = (EditText) this.dialog.findViewById(R.id.Dlg_VisibleAngle_Horizontal_EditText);
        this.verticalEdit = (EditText) this.dialog.findViewById(R.id.Dlg_VisibleAngle_Vertical_EditText);
        this.uploadCheckBox = (CheckBox) this.dialog.findViewById(R.id.Dlg_UploadVisibleAngle_CheckBox);
        this.okButton.setOnClickListener(this.okClickListener);
        this.cancelButton.setOnClickListener(this.cancelClickListener);
    }
}
