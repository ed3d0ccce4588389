/*
 * Builds the photo-settings dialog on a supplied Dialog and saves the user's choices. The
 * constructor sets the layout and finds the ten check boxes and two spinners. It fills the
 * picture-size spinner with one label per entry of the shared pictureSizes array and the
 * central-point spinner with 26 fixed scale labels, then attaches the buttons. OK copies every
 * check box and the central-point position into GlobalVariable, and reapplies the picture size
 * through CameraPreview only when the choice for the current cameraId changed. It then persists
 * everything to UserDefault and dismisses; Cancel only cancels.
 */
package app.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import app.ui.util.DialogUtils;

import com.valtarix.AngleCamPro.GlobalVariable;
import com.valtarix.AngleCamPro.R;

public class PhotoSettingDialog {
    public Dialog dialog;
    public Activity activity;
    public CameraPreview cameraPreview;
    public Resources resources;
    public GlobalVariable settings;
    public Button okButton, cancelButton;
    public CheckBox commentCheckBox;
    public CheckBox keepCommentCheckBox;
    public CheckBox commentTitleCheckBox;
    public CheckBox latitudeCheckBox;
    public CheckBox longitudeCheckBox;
    public CheckBox altitudeCheckBox;
    public CheckBox accuracyCheckBox;
    public CheckBox azimuthCheckBox;
    public CheckBox pitchAngleCheckBox;
    public CheckBox saveTimeCheckBox;
    public Spinner centralPointSpinner, cameraSizeSpinner;

    /**
     * The dialog must not be shown yet, since its content view is replaced here and each view is
     * looked up by id in dialog_photosetting; an id missing from that layout yields null and fails
     * on first use.
     */
    public PhotoSettingDialog(Dialog dialog, Context context, Activity activity, CameraPreview cameraPreview) {
        this.dialog = dialog;
        this.activity = activity;
        this.cameraPreview = cameraPreview;
        resources = context.getResources();
        // The cast requires the application object to be a GlobalVariable, otherwise construction
        // throws ClassCastException.
        settings = (GlobalVariable) context.getApplicationContext();
        dialog.setTitle(resources.getString(R.string.Setting_Photo));
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_photosetting);
        Window window = dialog.getWindow();
        window.setTitleColor(Color.rgb(54, 182, 229));

        DialogUtils.setWindowBackgroundColor(0xFFFFFFFF, window);

        okButton = (Button) dialog.findViewById(R.id.Dlg_ButtonOK);
        cancelButton = (Button) dialog.findViewById(R.id.Dlg_ButtonCancel);

        //提示
        commentCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_Comment_CheckBox1);
        keepCommentCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_Comment_CheckBox2);
        commentTitleCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_Comment_Title_CheckBox1);

        //拍摄信息
        latitudeCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_Latitude_CheckBox1);
        longitudeCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_Longitude_CheckBox1);
        altitudeCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_Altitude_CheckBox1);
        accuracyCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_Accuracy_CheckBox1);
        azimuthCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_Azimuth_CheckBox1);
        pitchAngleCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_PitchAngle_CheckBox1);
        saveTimeCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_SaveTime_CheckBox1);

        //预览中心点
        centralPointSpinner = (Spinner) dialog.findViewById(R.id.Dlg_CentralPoint_Spinner1);
        //拍摄分辨率
        cameraSizeSpinner = (Spinner) dialog.findViewById(R.id.Dlg_Camera_SupportedSizes_Spinner1);

        // One spinner label per preview size, in the same order, so a spinner position is directly
        // an index into pictureSizes.
        String[] sizeLabels = new String[settings.pictureSizes.length];
        // Labels are built in array order with no sorting or filtering, so label i always
        // describes pictureSizes[i].
        for (int i = 0; i < settings.pictureSizes.length; i++) {
            // Each ratio test checks both orientations by cross-multiplying. For 1920x1080 within
            // pictureLimit, 1920*9 = 17280 = 1080*16, so it gets [16:9]. For 640x480, 307200
            // pixels is not below 289920 and 640*3 = 480*4, so it gets [4:3]. For 720x480, 345600
            // pixels passes both limits, but no ratio matches, so the label stays plain "720x480".
            // For 640x360, 230400 pixels is below 289920, so it is marked not recommended.
            sizeLabels[i] = settings.pictureSizes[i].width + "x" + settings.pictureSizes[i].height;
            // Sizes above pictureLimit or below 289920 pixels are marked not recommended
            // and get no aspect-ratio tag.
            if (settings.pictureSizes[i].width * settings.pictureSizes[i].height > settings.pictureLimit)
                sizeLabels[i] = sizeLabels[i] + " (" + resources.getString(R.string.Setting_non_recommended) + ")";
            else if (settings.pictureSizes[i].width * settings.pictureSizes[i].height < 289920)
                sizeLabels[i] = sizeLabels[i] + " (" + resources.getString(R.string.Setting_non_recommended) + ")";
            else if ((settings.pictureSizes[i].width * 1 == settings.pictureSizes[i].height * 2) || (settings.pictureSizes[i].width * 2 == settings.pictureSizes[i].height * 1))
                sizeLabels[i] = sizeLabels[i] + " [2:1]";
            else if ((settings.pictureSizes[i].width * 3 == settings.pictureSizes[i].height * 4) || (settings.pictureSizes[i].width * 4 == settings.pictureSizes[i].height * 3))
                sizeLabels[i] = sizeLabels[i] + " [4:3]";
            else if ((settings.pictureSizes[i].width * 9 == settings.pictureSizes[i].height * 16) || (settings.pictureSizes[i].width * 16 == settings.pictureSizes[i].height * 9))
                sizeLabels[i] = sizeLabels[i] + " [16:9]";
            else if ((settings.pictureSizes[i].width * 9 == settings.pictureSizes[i].height * 21) || (settings.pictureSizes[i].width * 21 == settings.pictureSizes[i].height * 9))
                sizeLabels[i] = sizeLabels[i] + " [21:9]";
        }
        // The raw ArrayAdapter uses spinner_item for the closed spinner and spinner_item2 for
        // dropdown rows; the same pair is reused for the central-point spinner below.
        ArrayAdapter myadapter = new ArrayAdapter(context, R.layout.spinner_item, sizeLabels);
        myadapter.setDropDownViewResource(R.layout.spinner_item2);
        cameraSizeSpinner.setAdapter(myadapter);

        // Position 0 means the point is not displayed, positions 1 to 10 are fixed scales, and
        // positions 11 to 25 are computed as (i - 5), so 11 reads "6.0x" and 25 reads "20.0x", all
        // marked not recommended.
        String[] centralPointLabels = new String[26];
        centralPointLabels[0] = resources.getString(R.string.DoNotDisplay);
        centralPointLabels[1] = "0.25x (" + resources.getString(R.string.Text_Size_Small) + ")";
        centralPointLabels[2] = "0.5x";
        centralPointLabels[3] = "0.75x";
        centralPointLabels[4] = "1.0x (" + resources.getString(R.string.Text_Size_Normal) + ")";
        centralPointLabels[5] = "1.25x";
        centralPointLabels[6] = "1.5x";
        centralPointLabels[7] = "2.0x";
        centralPointLabels[8] = "3.0x";
        centralPointLabels[9] = "4.0x";
        centralPointLabels[10] = "5.0x (" + resources.getString(R.string.Text_Size_Large) + ")";
        for (int i = 11; i <= 25; i++)
            centralPointLabels[i] = (i - 5) + ".0x (" + resources.getString(R.string.Setting_non_recommended) + ")";

        myadapter = new ArrayAdapter(context, R.layout.spinner_item, centralPointLabels);
        myadapter.setDropDownViewResource(R.layout.spinner_item2);
        centralPointSpinner.setAdapter(myadapter);

        okButton.setOnClickListener(saveClickListener);
        cancelButton.setOnClickListener(cancelClickListener);
    }

    /**
     * Only this handler writes to GlobalVariable or preferences; nothing in the constructor reads
     * the current settings back into the views.
     */
    public View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            settings.stampComment = commentCheckBox.isChecked();
            settings.keepComment = keepCommentCheckBox.isChecked();
            settings.stampCommentTitle = commentTitleCheckBox.isChecked();
            settings.stampLatitude = latitudeCheckBox.isChecked();
            settings.stampLongitude = longitudeCheckBox.isChecked();
            settings.stampAltitude = altitudeCheckBox.isChecked();
            settings.stampAccuracy = accuracyCheckBox.isChecked();
            settings.stampAzimuth = azimuthCheckBox.isChecked();
            settings.stampPitch = pitchAngleCheckBox.isChecked();
            settings.stampTime = saveTimeCheckBox.isChecked();
            // The spinner position is stored as is, so it must stay aligned with centralPointLabels.
            settings.centralPointType = centralPointSpinner.getSelectedItemPosition();
            // The picture size is only reapplied when the selection for the current cameraId
            // changed, which avoids needless camera reconfiguration.
            if (settings.pictureSizeIndexes[settings.cameraId] != cameraSizeSpinner.getSelectedItemPosition()) {
                // The index is stored before the lookup two lines down, so the font size is set
                // from the new selection. For example, with cameraId 1, a stored index of 3 and
                // spinner position 0, index 1 becomes 0 and pictureSizes[0] is passed to
                // setSaveFontSize.
                settings.pictureSizeIndexes[settings.cameraId] = cameraSizeSpinner.getSelectedItemPosition();
                cameraPreview.applyPictureSize();
                cameraPreview.setSaveFontSize(settings.pictureSizes[settings.pictureSizeIndexes[settings.cameraId]]);
            }
            // The same private UserDefault file is shared with the other setting dialogs, so key
            // names must stay unique across them.
            SharedPreferences sharedSettings = activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE);
            // All four per-cameraId size indexes are saved, so pictureSizeIndexes must have at least
            // four entries.
            sharedSettings.edit().putBoolean("Comment_CheckBox1", settings.stampComment)
                    .putBoolean("Comment_CheckBox2", settings.keepComment)
                    .putBoolean("Comment_Title_CheckBox1", settings.stampCommentTitle)
                    .putBoolean("Latitude_CheckBox1", settings.stampLatitude)
                    .putBoolean("Longitude_CheckBox1", settings.stampLongitude)
                    .putBoolean("Altitude_CheckBox1", settings.stampAltitude)
                    .putBoolean("Accuracy_CheckBox1", settings.stampAccuracy)
                    .putBoolean("Azimuth_CheckBox1", settings.stampAzimuth)
                    .putBoolean("PitchAngle_CheckBox1", settings.stampPitch)
                    .putBoolean("SaveTime_CheckBox1", settings.stampTime)
                    .putInt("Camera_SupportedSizes_Spinner1_cid0", settings.pictureSizeIndexes[0])
                    .putInt("Camera_SupportedSizes_Spinner1_cid1", settings.pictureSizeIndexes[1])
                    .putInt("Camera_SupportedSizes_Spinner1_cid2", settings.pictureSizeIndexes[2])
                    .putInt("Camera_SupportedSizes_Spinner1_cid3", settings.pictureSizeIndexes[3])
                    .putInt("CentralPoint_Spinner1", settings.centralPointType)
                    .commit();

            // dismiss() is used after saving, so any OnCancelListener on the dialog runs only on
            // the Cancel path.
            dialog.dismiss();
        }
    };

    public View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancelling leaves GlobalVariable, the camera and preferences unchanged, since only
            // the OK handler writes to them.
            dialog.cancel();
        }
    };
}
