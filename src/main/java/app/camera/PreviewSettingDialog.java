/*
 * Lets the user pick one of three preview modes and enter a comment, then keeps only the saver
 * that mode needs. The constructor binds the layout and the two buttons. OK maps the checked radio
 * button to previewMode 0, 1 or 2. It creates a PhotoSaver for modes 0 and 2, or a PanoramaSaver
 * for mode 1, each with a new Dialog if none exists, and nulls the other saver and its dialog. It
 * then hands the typed comment to the active saver and writes the mode and 30 comment slots to
 * UserDefault preferences.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import app.ui.util.DialogUtils;

import com.valtarix.AngleCamPro.GlobalVariable;
import com.valtarix.AngleCamPro.R;

public class PreviewSettingDialog {
    /**
     * OK reassigns or nulls the saver and saver-dialog fields, so after OK the current objects are
     * only in these fields; references the caller passed to the constructor are not updated.
     */
    public Dialog dialog, photoSaverDialog, panoramaSaverDialog;
    public Context context;
    public Activity activity;
    public RefreshCallback overlayView;
    public CameraPreview cameraPreview;
    public PhotoSaver photoSaver;
    public PanoramaSaver panoramaSaver;
    public Resources resources;
    public GlobalVariable settings;
    public Button okButton, cancelButton;
    public RadioGroup previewModeGroup;
    public EditText commentEditText;

    public PreviewSettingDialog(Dialog dialog, Context context, Activity activity, RefreshCallback overlayView, CameraPreview cameraPreview,
                                Dialog photoSaverDialog, Dialog panoramaSaverDialog, PhotoSaver photoSaver, PanoramaSaver panoramaSaver) {
        this.dialog = dialog;
        this.context = context;
        this.activity = activity;
        this.overlayView = overlayView;
        this.cameraPreview = cameraPreview;
        this.photoSaverDialog = photoSaverDialog;
        this.panoramaSaverDialog = panoramaSaverDialog;
        this.photoSaver = photoSaver;
        this.panoramaSaver = panoramaSaver;
        resources = context.getResources();
        // The cast requires the application object to be a GlobalVariable, otherwise construction
        // throws ClassCastException.
        settings = (GlobalVariable) context.getApplicationContext();
        dialog.setTitle(resources.getString(R.string.Setting_Preview));
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_previewsetting);
        Window window = dialog.getWindow();
        window.setTitleColor(Color.rgb(54, 182, 229));

        DialogUtils.setWindowBackgroundColor(0xFFFFFFFF, window);

        okButton = (Button) dialog.findViewById(R.id.Dlg_ButtonOK);
        cancelButton = (Button) dialog.findViewById(R.id.Dlg_ButtonCancel);

        previewModeGroup = (RadioGroup) dialog.findViewById(R.id.Dlg_PreviewMode_RadioGroup);
        commentEditText = (EditText) dialog.findViewById(R.id.Dlg_Comment_EditText);

        okButton.setOnClickListener(saveClickListener);
        cancelButton.setOnClickListener(cancelClickListener);
    }

    public View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Standard and Quick share the PhotoSaver, and an existing one is reused, so moving
            // from mode 0 to 2 keeps the same saver and only changes previewMode.
            switch (previewModeGroup.getCheckedRadioButtonId()) {
                case R.id.Dlg_PreviewMode_Standard_RadioButton:
                    if (photoSaver == null) {
                        photoSaverDialog = new Dialog(activity);
                        photoSaver = new PhotoSaver(photoSaverDialog, context, overlayView, cameraPreview, activity);
                    }
                    panoramaSaverDialog = null;
                    panoramaSaver = null;
                    settings.previewMode = 0;
                    break;
                // Moving from mode 0 to 1 builds a new PanoramaSaver and drops the PhotoSaver. A
                // later switch back to 0 therefore builds a fresh PhotoSaver rather than restoring
                // the old one.
                case R.id.Dlg_PreviewMode_Full_RadioButton:
                    if (panoramaSaver == null) {
                        panoramaSaverDialog = new Dialog(activity);
                        panoramaSaver = new PanoramaSaver(panoramaSaverDialog, context, overlayView, cameraPreview, activity);
                    }
                    photoSaverDialog = null;
                    photoSaver = null;
                    settings.previewMode = 1;
                    break;
                case R.id.Dlg_PreviewMode_Quick_RadioButton:
                    if (photoSaver == null) {
                        photoSaverDialog = new Dialog(activity);
                        photoSaver = new PhotoSaver(photoSaverDialog, context, overlayView, cameraPreview, activity);
                    }
                    panoramaSaverDialog = null;
                    panoramaSaver = null;
                    settings.previewMode = 2;
                    break;
            }

            String comment = commentEditText.getText().toString();
            // If no radio button matched, previewMode keeps its old value, and the matching
            // saver field may be null here.
            switch (settings.previewMode) {
                case 0:
                case 2:
                    // The comment enters the PhotoSaver history before the spinner is refreshed,
                    // so the new entry shows up in it. Mode 1 instead applies the comment to the
                    // PanoramaSaver and then calls update.
                    photoSaver.addToCommentHistory(comment);
                    photoSaver.refreshCommentSpinner();
                    break;
                case 1:
                    panoramaSaver.applyComment(comment);
                    panoramaSaver.update();
                    break;
            }
            // The mode and comments go to the private UserDefault file shared by the setting
            // dialogs, so these key names must not clash with theirs.
            SharedPreferences sharedSettings = activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE);
            // Thirty comment slots are saved, so comments must have at least 30 entries; the comment
            // text reaches comments only through the saver calls above.
            sharedSettings.edit().putInt("PreviewMode", settings.previewMode)
                    .putString("Comment0", settings.comments[0])
                    .putString("Comment1", settings.comments[1])
                    .putString("Comment2", settings.comments[2])
                    .putString("Comment3", settings.comments[3])
                    .putString("Comment4", settings.comments[4])
                    .putString("Comment5", settings.comments[5])
                    .putString("Comment6", settings.comments[6])
                    .putString("Comment7", settings.comments[7])
                    .putString("Comment8", settings.comments[8])
                    .putString("Comment9", settings.comments[9])
                    .putString("Comment10", settings.comments[10])
                    .putString("Comment11", settings.comments[11])
                    .putString("Comment12", settings.comments[12])
                    .putString("Comment13", settings.comments[13])
                    .putString("Comment14", settings.comments[14])
                    .putString("Comment15", settings.comments[15])
                    .putString("Comment16", settings.comments[16])
                    .putString("Comment17", settings.comments[17])
                    .putString("Comment18", settings.comments[18])
                    .putString("Comment19", settings.comments[19])
                    .putString("Comment20", settings.comments[20])
                    .putString("Comment21", settings.comments[21])
                    .putString("Comment22", settings.comments[22])
                    .putString("Comment23", settings.comments[23])
                    .putString("Comment24", settings.comments[24])
                    .putString("Comment25", settings.comments[25])
                    .putString("Comment26", settings.comments[26])
                    .putString("Comment27", settings.comments[27])
                    .putString("Comment28", settings.comments[28])
                    .putString("Comment29", settings.comments[29])
                    .commit();

            // dismiss() after saving means any OnCancelListener on the dialog runs only on the
            // Cancel path.
            dialog.dismiss();
        }
    };

    public View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancelling leaves previewMode, both savers and the comments unchanged, since only
            // the OK handler reassigns them.
            dialog.cancel();
        }
    };

}
