/*
 * Wraps a caller-supplied Dialog as the camera-preview settings form: it sets the title, colors
 * and layout, then looks up ten overlay option checkboxes and the OK and Cancel buttons. OK copies
 * every checkbox state into the shared GlobalVariable fields, writes them synchronously to the
 * UserDefault preferences, and dismisses the dialog. Cancel closes the dialog and leaves both
 * globals and preferences untouched. The dialog's content view must be set before any findViewById
 * call, otherwise every lookup returns null.
 */
package app.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.valtarix.AngleCamPro.GlobalVariable;
import com.valtarix.AngleCamPro.R;

import app.ui.util.DialogUtils;

public class CameraPreviewSettingsDialog {

    public Dialog dialog;
    public GlobalVariable globals;
    public Resources resources;
    public Activity activity;
    public Button okButton;
    public Button cancelButton;
    public CheckBox gpsCheckBox;
    public CheckBox galleryCheckBox;
    public CheckBox thumbnailCheckBox;
    public CheckBox shutterCheckBox;
    public CheckBox centralPointCheckBox;
    public CheckBox gridCheckBox;
    public CheckBox horizontalCheckBox;
    public CheckBox azimuthCheckBox;
    public CheckBox pitchLeftCheckBox;
    public CheckBox pitchRightCheckBox;

    /**
     * The dialog is cancelable, so Back or an outside tap behaves like the Cancel button.
     */
    public CameraPreviewSettingsDialog(Dialog inDialog, Context context, Activity inActivity) {
        dialog = inDialog;
        activity = inActivity;
        resources = context.getResources();
        globals = (GlobalVariable) context.getApplicationContext();

        dialog.setTitle(resources.getString(R.string.Setting_CameraPreview));
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_camerapreviewsetting);
        // The title text is given a fixed blue-cyan RGB color, and the window background is set to
        // white below.
        dialog.getWindow().setTitleColor(Color.rgb(54, 182, 229));
        DialogUtils.setWindowBackgroundColor(Color.WHITE, dialog.getWindow());

        okButton = (Button) dialog.findViewById(R.id.Dlg_ButtonOK);
        cancelButton = (Button) dialog.findViewById(R.id.Dlg_ButtonCancel);

        gpsCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_CP_GPS_CheckBox);
        galleryCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_CP_Gallery_CheckBox);
        thumbnailCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_CP_Thumbnail_CheckBox);
        shutterCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_CP_Shutter_CheckBox);
        centralPointCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_CP_CentralPoint_CheckBox);
        gridCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_CP_Grid_CheckBox);
        horizontalCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_CP_Horizontal_CheckBox);
        azimuthCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_CP_Azimuth_CheckBox);
        pitchLeftCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_CP_PitchL_CheckBox);
        pitchRightCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_CP_PitchR_CheckBox);

        // Event handling
        okButton.setOnClickListener(saveListener);
        // The listeners are instance field initializers, which Java runs before the constructor
        // body, so they are already non-null here even though they are declared further down.
        cancelButton.setOnClickListener(cancelListener);
    }


    /**
     * Global fields and preference keys map one to one; the central-point checkbox feeds
     * showCrosshair and is stored under CP_CentralPoint_CheckBox.
     */
    public View.OnClickListener saveListener = new View.OnClickListener() {
        public void onClick(View v) {
            globals.cpGps = gpsCheckBox.isChecked();
            globals.cpGallery = galleryCheckBox.isChecked();
            globals.cpThumbnail = thumbnailCheckBox.isChecked();
            globals.cpShutter = shutterCheckBox.isChecked();
            globals.showCrosshair = centralPointCheckBox.isChecked();
            globals.cpGrid = gridCheckBox.isChecked();
            globals.cpHorizontal = horizontalCheckBox.isChecked();
            globals.cpAzimuth = azimuthCheckBox.isChecked();
            globals.cpPitchL = pitchLeftCheckBox.isChecked();
            globals.cpPitchR = pitchRightCheckBox.isChecked();

            // commit blocks until the values are written, and only then is the dialog dismissed.
            activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit()
                    .putBoolean("CP_GPS_CheckBox", globals.cpGps)
                    .putBoolean("CP_Gallery_CheckBox", globals.cpGallery)
                    .putBoolean("CP_Thumbnail_CheckBox", globals.cpThumbnail)
                    .putBoolean("CP_Shutter_CheckBox", globals.cpShutter)
                    .putBoolean("CP_CentralPoint_CheckBox", globals.showCrosshair)
                    .putBoolean("CP_Grid_CheckBox", globals.cpGrid)
                    .putBoolean("CP_Horizontal_CheckBox", globals.cpHorizontal)
                    .putBoolean("CP_Azimuth_CheckBox", globals.cpAzimuth)
                    .putBoolean("CP_PitchL_CheckBox", globals.cpPitchL)
                    .putBoolean("CP_PitchR_CheckBox", globals.cpPitchR)
                    .commit();
            dialog.dismiss();
        }
    };

    public View.OnClickListener cancelListener = new View.OnClickListener() {
        public void onClick(View v) {
            // cancel, unlike the dismiss used on save, also notifies any cancel listener
            // registered on the Dialog.
            dialog.cancel();
        }
    };
}
