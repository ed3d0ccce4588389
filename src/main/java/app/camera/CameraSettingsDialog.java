/*
 * Builds and runs the camera settings dialog over the shared GlobalVariable application state. The
 * constructor sets the layout, finds the views, fills the camera, picture size, quality, flash and
 * countdown spinners from globals and wires the listeners. Picking another camera writes
 * globals.cameraId at once, asks the CameraPreview controller to reopen the camera and rebuilds
 * the size and flash lists from the new device's values. OK copies the remaining choices into
 * globals, applies a changed size or flash through the controller, saves everything to the
 * UserDefault preferences and dismisses; Cancel only cancels the dialog.
 */
package app.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import app.ui.util.DialogUtils;

import com.valtarix.AngleCamPro.GlobalVariable;
import com.valtarix.AngleCamPro.R;

public class CameraSettingsDialog {
    /**
     * Used only to reach the shared preferences in okListener.
     */
    public Activity activity;
    public Button cancelButton;
    public Spinner cameraSpinner;
    public Resources resources;

    /**
     * Receives the camera actions this dialog triggers: reopening on a camera change, zoom setup,
     * and applying the picture size, the save font size and the flash mode.
     */
    public CameraPreview controller;
    public Spinner countdownSpinner;
    public Dialog dialog;
    /**
     * The application object cast in the constructor; its pictureSizeIndexes and flashModeIndexes
     * arrays keep one entry per camera and are indexed by cameraId.
     */
    public GlobalVariable globals;

    /**
     * Disabled and given a single no-flash entry whenever globals.flashModes is null.
     */
    public Spinner flashSpinner;
    public CheckBox keepCountdownCheckBox;
    /**
     * Created as a field initializer, but it is only invoked after the constructor has set the
     * spinners, resources and controller it uses.
     */
    public AdapterView.OnItemSelectedListener cameraSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            // Only a change of camera rebuilds the size and flash lists, because reopening the
            // camera refreshes pictureSizes and flashModes for the new device.
            if (globals.cameraId != cameraSpinner.getSelectedItemPosition()) {
                globals.cameraId = cameraSpinner.getSelectedItemPosition();
                controller.reopenCamera();
                // There is one label per entry of the reopened camera's pictureSizes, so a spinner
                // position is also an index into that array and into pictureSizeIndexes.
                String[] previewList = new String[globals.pictureSizes.length];
                int i;
                for (i = 0; i < globals.pictureSizes.length; ++i) {
                    previewList[i] = globals.pictureSizes[i].width + "x" + globals.pictureSizes[i].height;
                    // Sizes above pictureLimit or below 289920 pixels are marked
                    // non-recommended and get no aspect tag; for example, 640x480 is 307200 pixels
                    // and is tagged [4:3].
                    if (globals.pictureSizes[i].width * globals.pictureSizes[i].height > globals.pictureLimit) {
                        previewList[i] = DialogUtils.appendResAndReturn(resources, R.string.Setting_non_recommended, new StringBuilder().append(previewList[i]).append(" ("), ")");
                    } else if (globals.pictureSizes[i].width * globals.pictureSizes[i].height < 289920) {
                        previewList[i] = DialogUtils.appendResAndReturn(resources, R.string.Setting_non_recommended, new StringBuilder().append(previewList[i]).append(" ("), ")");
                    } else {
                        // Ratios are matched by cross-multiplying both ways, so landscape and
                        // portrait sizes are tagged alike: 1920x1080 gives 1920*9 = 17280 =
                        // 1080*16 and is tagged [16:9]. A size in range that fits none of the four
                        // ratios keeps its bare WxH label.
                        if (globals.pictureSizes[i].width * 1 == globals.pictureSizes[i].height * 2 || globals.pictureSizes[i].width * 2 == globals.pictureSizes[i].height * 1) {
                            previewList[i] = DialogUtils.appendTwo(new StringBuilder(), previewList[i], " [2:1]");
                        } else if (globals.pictureSizes[i].width * 3 == globals.pictureSizes[i].height * 4 || globals.pictureSizes[i].width * 4 == globals.pictureSizes[i].height * 3) {
                            previewList[i] = DialogUtils.appendTwo(new StringBuilder(), previewList[i], " [4:3]");
                        } else if (globals.pictureSizes[i].width * 9 == globals.pictureSizes[i].height * 16 || globals.pictureSizes[i].width * 16 == globals.pictureSizes[i].height * 9) {
                            previewList[i] = DialogUtils.appendTwo(new StringBuilder(), previewList[i], " [16:9]");
                        } else if (globals.pictureSizes[i].width * 9 == globals.pictureSizes[i].height * 21 || globals.pictureSizes[i].width * 21 == globals.pictureSizes[i].height * 9) {
                            previewList[i] = DialogUtils.appendTwo(new StringBuilder(), previewList[i], " [21:9]");
                        }

                    }
                }

                ArrayAdapter sizeAdapter = new ArrayAdapter(view.getContext(), R.layout.spinner_item, previewList);
                sizeAdapter.setDropDownViewResource(R.layout.spinner_item);
                sizeSpinner.setAdapter(sizeAdapter);
                // The new camera's last saved size position is restored, so that stored index has
                // to be valid for the rebuilt list.
                sizeSpinner.setSelection(globals.pictureSizeIndexes[globals.cameraId]);
                String[] flashNames;
                // A null flashModes array means no flash, and the spinner then shows one disabled
                // entry.
                if (globals.flashModes != null) {
                    flashNames = new String[globals.flashModes.length];
                    for (i = 0; i < globals.flashModes.length; ++i) {
                        // Labels follow the order of globals.flashModes; a mode string other than
                        // these five leaves its label null.
                        if (globals.flashModes[i].equals("off")) {
                            flashNames[i] = resources.getString(R.string.Setting_SupportedFlashModes_OFF);
                        } else if (globals.flashModes[i].equals("auto")) {
                            flashNames[i] = resources.getString(R.string.Setting_SupportedFlashModes_AUTO);
                        } else if (globals.flashModes[i].equals("on")) {
                            flashNames[i] = resources.getString(R.string.Setting_SupportedFlashModes_ON);
                        } else if (globals.flashModes[i].equals("torch")) {
                            flashNames[i] = resources.getString(R.string.Setting_SupportedFlashModes_TORCH);
                        } else if (globals.flashModes[i].equals("red-eye")) {
                            flashNames[i] = resources.getString(R.string.Setting_SupportedFlashModes_REDEYE);
                        }
                    }

                    flashSpinner.setEnabled(true);
                } else {
                    flashNames = new String[] {resources.getString(R.string.Setting_SupportedFlashModes_NoFlash)};
                    flashSpinner.setEnabled(false);
                }

                ArrayAdapter flashAdapter = new ArrayAdapter(view.getContext(), R.layout.spinner_item, flashNames);
                flashAdapter.setDropDownViewResource(R.layout.spinner_item);
                flashSpinner.setAdapter(flashAdapter);
                // Each camera keeps its own flash position, which is read back here once the list
                // has been rebuilt.
                flashSpinner.setSelection(globals.flashModeIndexes[globals.cameraId]);
                controller.initZoom();
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };

    public Button okButton;
    /**
     * Applies the choices in a fixed order: camera id, size, quality, flash, sound and countdown
     * go into globals first, then all are saved, and only then is the dialog dismissed.
     */
    public View.OnClickListener okListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // savedCameraId follows cameraId only on OK, so a camera change dropped by Cancel leaves
            // savedCameraId as it was.
            if (globals.savedCameraId != globals.cameraId) {
                globals.savedCameraId = globals.cameraId;
            }

            // The controller is called only when the size position has actually changed;
            // setSaveFontSize receives the newly chosen Size object.
            if (globals.pictureSizeIndexes[globals.cameraId] != sizeSpinner.getSelectedItemPosition()) {
                globals.pictureSizeIndexes[globals.cameraId] = sizeSpinner.getSelectedItemPosition();
                controller.applyPictureSize();
                controller.setSaveFontSize(globals.pictureSizes[globals.pictureSizeIndexes[globals.cameraId]]);
            }

            // Turns the position into a percent, matching the labels built in the constructor:
            // position 0 gives 100, position 3 gives 70 and position 5 gives 50.
            globals.photoQuality = 100 - qualitySpinner.getSelectedItemPosition() * 10;
            // With no flash the spinner holds only the placeholder entry, so its position is
            // ignored. captureDebounce depends on the flash position, not on the mode name:
            // position 0 gives 0, position 1 gives 1000 and any later position gives 2000.
            if (globals.flashModes != null && globals.flashModeIndexes[globals.cameraId] != flashSpinner.getSelectedItemPosition()) {
                globals.flashModeIndexes[globals.cameraId] = flashSpinner.getSelectedItemPosition();
                controller.applyFlashMode();
                if (globals.flashModeIndexes[globals.cameraId] == 0) {
                    globals.captureDebounce = 0;
                } else if (globals.flashModeIndexes[globals.cameraId] == 1) {
                    globals.captureDebounce = 1000;
                } else {
                    globals.captureDebounce = 2000;
                }
            }

            globals.pictureSound = soundCheckBox.isChecked();
            // Countdown spinner position to milliseconds
            int selectedPosition = countdownSpinner.getSelectedItemPosition();
            // Positions 0 to 3 scale directly, so position 2 gives 2000; positions 4 to 7 follow
            // the 5, 10, 15 and 20 second labels. Any other position leaves countDownTimer
            // unchanged.
            if (selectedPosition <= 3) {
                globals.countDownTimer = selectedPosition * 1000;
            } else if (selectedPosition == 4) {
                globals.countDownTimer = 5000;
            } else if (selectedPosition == 5) {
                globals.countDownTimer = 10000;
            } else if (selectedPosition == 6) {
                globals.countDownTimer = 15000;
            } else if (selectedPosition == 7) {
                globals.countDownTimer = 20000;
            }

            globals.keepCountDown = keepCountdownCheckBox.isChecked();
            // commit() writes synchronously, and its boolean result is not checked here.
            SharedPreferences preferences = activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE);
            // Per-camera size and flash values are saved for four slots, so pictureSizeIndexes and
            // flashModeIndexes must hold at least four entries.
            preferences.edit().putInt("Camera_ID_Spinner1", globals.cameraId).putInt("Camera_SupportedSizes_Spinner1_cid0", globals.pictureSizeIndexes[0]).putInt("Camera_SupportedSizes_Spinner1_cid1", globals.pictureSizeIndexes[1]).putInt("Camera_SupportedSizes_Spinner1_cid2", globals.pictureSizeIndexes[2]).putInt("Camera_SupportedSizes_Spinner1_cid3", globals.pictureSizeIndexes[3]).putInt("Camera_PhotoQuality", globals.photoQuality).putInt("Camera_SupportedFlashModes_Spinner1_cid0", globals.flashModeIndexes[0]).putInt("Camera_SupportedFlashModes_Spinner1_cid1", globals.flashModeIndexes[1]).putInt("Camera_SupportedFlashModes_Spinner1_cid2", globals.flashModeIndexes[2]).putInt("Camera_SupportedFlashModes_Spinner1_cid3", globals.flashModeIndexes[3]).putBoolean("KeepCountDownStatus", globals.keepCountDown).putBoolean("PictureSound_CheckBox1", globals.pictureSound).commit();
            // The countdown is written only when keepCountDown is on. When it is off nothing is
            // removed, so a CountDownTimer value saved earlier stays in the preferences.
            if (globals.keepCountDown) {
                preferences.edit().putInt("CountDownTimer", globals.countDownTimer).commit();
            }

            // dismiss() closes the dialog without the cancel callback that the Cancel button
            // triggers.
            dialog.dismiss();
        }
    };
    public View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // cancel() runs any cancel listener set on the dialog before it dismisses it. None of
            // the OK-time choices reach globals, but a camera switch made in the spinner has
            // already set cameraId and reopened the camera.
            dialog.cancel();
        }
    };

    public CheckBox soundCheckBox;
    public Spinner sizeSpinner;
    public Spinner qualitySpinner;

    /**
     * Needs a context whose application object is a GlobalVariable, or the cast throws
     * ClassCastException. The content view is set before any findViewById, because those lookups
     * search the layout set on the dialog.
     */
    public CameraSettingsDialog(Dialog dialog, Context context, Activity activity, CameraPreview controller) {
        this.dialog = dialog;
        this.activity = activity;
        this.controller = controller;
        resources = context.getResources();
        globals = (GlobalVariable)context.getApplicationContext();
        dialog.setTitle(resources.getString(R.string.Setting_Camera));
        // The back key cancels the dialog just as the Cancel button does, so OK is the only path
        // that saves.
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_camerasetting);
        dialog.getWindow().setTitleColor(Color.rgb(54, 182, 229));
        DialogUtils.setWindowBackgroundColor(Color.WHITE, dialog.getWindow());
        okButton = (Button)dialog.findViewById(R.id.Dlg_ButtonOK);
        cancelButton = (Button)dialog.findViewById(R.id.Dlg_ButtonCancel);
        cameraSpinner = (Spinner)dialog.findViewById(R.id.Dlg_Camera_ID_Spinner1);
        sizeSpinner = (Spinner)dialog.findViewById(R.id.Dlg_Camera_SupportedSizes_Spinner1);
        qualitySpinner = (Spinner)dialog.findViewById(R.id.Dlg_PhotoQuality_Spinner1);
        flashSpinner = (Spinner)dialog.findViewById(R.id.Dlg_Camera_SupportedFlashModes_Spinner1);
        countdownSpinner = (Spinner)dialog.findViewById(R.id.Dlg_Camera_CountDownTimer_Spinner1);
        keepCountdownCheckBox = (CheckBox)dialog.findViewById(R.id.Dlg_KeepCountDownStatus_CheckBox);
        soundCheckBox = (CheckBox)dialog.findViewById(R.id.Dlg_PictureSound_CheckBox1);
        // Only the first four cameras are listed: the per-camera settings hold four.
        String[] cameraNames = new String[Math.min(globals.cameraCount, 4)];
        for (int i = 0; i < globals.cameraCount && i < 4; i++) {
            // The first two cameras use their own strings; from the third camera on, the label is
            // Camera_No plus the one-based number, so index 2 reads Camera_No followed by 3.
            if (i == 0) {
                cameraNames[i] = resources.getString(R.string.Camera_No_1);
            } else if (i == 1) {
                cameraNames[i] = resources.getString(R.string.Camera_No_2);
            } else  {
                cameraNames[i] = resources.getString(R.string.Camera_No) + (i + 1);
            }

        }

        ArrayAdapter cameraAdapter = new ArrayAdapter(context, R.layout.spinner_item, cameraNames);

        // Uses the same labelling as cameraSelectedListener, here for the camera already open, and
        // the two copies must stay in step because both map spinner positions onto pictureSizes.
        // Sizes above pictureLimit or under 289920 pixels get the non-recommended note.
        String[] previewList = new String[globals.pictureSizes.length];
        int p;
        for (p = 0; p < globals.pictureSizes.length; ++p) {
            previewList[p] = globals.pictureSizes[p].width + "x" + globals.pictureSizes[p].height;
            if (globals.pictureSizes[p].width * globals.pictureSizes[p].height > globals.pictureLimit) {
                previewList[p] = DialogUtils.appendResAndReturn(resources, R.string.Setting_non_recommended, new StringBuilder().append(previewList[p]).append(" ("), ")");
            } else if (globals.pictureSizes[p].width * globals.pictureSizes[p].height < 289920) {
                previewList[p] = DialogUtils.appendResAndReturn(resources, R.string.Setting_non_recommended, new StringBuilder().append(previewList[p]).append(" ("), ")");
            } else if (globals.pictureSizes[p].width * 1 == globals.pictureSizes[p].height * 2 || globals.pictureSizes[p].width * 2 == globals.pictureSizes[p].height * 1) {
                previewList[p] = DialogUtils.appendTwo(new StringBuilder(), previewList[p], " [2:1]");
            } else if (globals.pictureSizes[p].width * 3 == globals.pictureSizes[p].height * 4 || globals.pictureSizes[p].width * 4 == globals.pictureSizes[p].height * 3) {
                previewList[p] = DialogUtils.appendTwo(new StringBuilder(), previewList[p], " [4:3]");
            } else if (globals.pictureSizes[p].width * 9 == globals.pictureSizes[p].height * 16 || globals.pictureSizes[p].width * 16 == globals.pictureSizes[p].height * 9) {
                previewList[p] = DialogUtils.appendTwo(new StringBuilder(), previewList[p], " [16:9]");
            } else if (globals.pictureSizes[p].width * 9 == globals.pictureSizes[p].height * 21 || globals.pictureSizes[p].width * 21 == globals.pictureSizes[p].height * 9) {
                previewList[p] = DialogUtils.appendTwo(new StringBuilder(), previewList[p], " [21:9]");
            }
        }

        ArrayAdapter sizeAdapter = new ArrayAdapter(context, R.layout.spinner_item, previewList);
        // Builds six labels from 100% down to 50% in steps of 10; the subtraction happens before
        // the string join, so i = 1 gives 90%.
        String[] qualityNames = new String[6];
        for (int i = 0; i < 6; i++) {
            qualityNames[i] = 100 - i * 10 + "%";
        }

        ArrayAdapter qualityAdapter = new ArrayAdapter(context, R.layout.spinner_item, qualityNames);
        String[] flashNames;
        // Built the same way as in the camera listener, for the camera that is open now.
        if (globals.flashModes != null) {
            flashNames = new String[globals.flashModes.length];
            for (p = 0; p < globals.flashModes.length; ++p) {
                if (globals.flashModes[p].equals("off")) {
                    flashNames[p] = resources.getString(R.string.Setting_SupportedFlashModes_OFF);
                } else if (globals.flashModes[p].equals("auto")) {
                    flashNames[p] = resources.getString(R.string.Setting_SupportedFlashModes_AUTO);
                } else if (globals.flashModes[p].equals("on")) {
                    flashNames[p] = resources.getString(R.string.Setting_SupportedFlashModes_ON);
                } else if (globals.flashModes[p].equals("torch")) {
                    flashNames[p] = resources.getString(R.string.Setting_SupportedFlashModes_TORCH);
                } else if (globals.flashModes[p].equals("red-eye")) {
                    flashNames[p] = resources.getString(R.string.Setting_SupportedFlashModes_REDEYE);
                }
            }

            flashSpinner.setEnabled(true);
        } else {
            flashNames = new String[] {resources.getString(R.string.Setting_SupportedFlashModes_NoFlash)};
            flashSpinner.setEnabled(false);
        }

        ArrayAdapter flashAdapter = new ArrayAdapter(context, R.layout.spinner_item, flashNames);

        // Eight labels whose positions okListener turns into 0, 1, 2, 3, 5, 10, 15 and 20 seconds;
        // position 0 reuses the flash OFF string.
        String[] timerNames = new String[8];
        timerNames[0] = resources.getString(R.string.Setting_SupportedFlashModes_OFF);
        timerNames[1] = DialogUtils.appendResString(resources, R.string.Setting_CountDownTimer_Second, DialogUtils.newBuilder("1 "));
        timerNames[2] = DialogUtils.appendResString(resources, R.string.Setting_CountDownTimer_Seconds, DialogUtils.newBuilder("2 "));
        timerNames[3] = DialogUtils.appendResString(resources, R.string.Setting_CountDownTimer_Seconds, DialogUtils.newBuilder("3 "));
        timerNames[4] = DialogUtils.appendResString(resources, R.string.Setting_CountDownTimer_Seconds, DialogUtils.newBuilder("5 "));
        timerNames[5] = DialogUtils.appendResString(resources, R.string.Setting_CountDownTimer_Seconds, DialogUtils.newBuilder("10 "));
        timerNames[6] = DialogUtils.appendResString(resources, R.string.Setting_CountDownTimer_Seconds, DialogUtils.newBuilder("15 "));
        timerNames[7] = DialogUtils.appendResString(resources, R.string.Setting_CountDownTimer_Seconds, DialogUtils.newBuilder("20 "));

        ArrayAdapter timerAdapter = new ArrayAdapter(context, R.layout.spinner_item, timerNames);

        // Every adapter uses the same layout for both the closed view and the drop-down.
        cameraAdapter.setDropDownViewResource(R.layout.spinner_item);
        sizeAdapter.setDropDownViewResource(R.layout.spinner_item);
        qualityAdapter.setDropDownViewResource(R.layout.spinner_item);
        flashAdapter.setDropDownViewResource(R.layout.spinner_item);
        timerAdapter.setDropDownViewResource(R.layout.spinner_item);
        // No selection is set on these spinners here, so each one starts on its first entry.
        cameraSpinner.setAdapter(cameraAdapter);
        sizeSpinner.setAdapter(sizeAdapter);
        qualitySpinner.setAdapter(qualityAdapter);
        flashSpinner.setAdapter(flashAdapter);
        countdownSpinner.setAdapter(timerAdapter);
        okButton.setOnClickListener(okListener);
        cancelButton.setOnClickListener(cancelListener);
        // The selection listener is attached last so the list setup above is done first. The
        // handler also compares against cameraId, so a first callback with the current camera does
        // nothing.
        cameraSpinner.setOnItemSelectedListener(cameraSelectedListener);
    }
}
