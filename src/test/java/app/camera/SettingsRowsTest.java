/*
 * Drives each settings row through the real MainActivity under Robolectric, with the cameras,
 * sensors, location and storage that AppHost sets up. Most tests seed the UserDefault preferences
 * before start so the dialog's first state can be checked. They then change widgets through the
 * helpers and press OK or Cancel, and check the stored keys. Next they reset some globals fields
 * and call loadPreferences to prove the values come from storage, then check the visible effect.
 * Clicks and spinner selections idle the main looper so posted handlers and selection listeners
 * run before the next assertion.
 */
package app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valtarix.AngleCamPro.AppHost;
import com.valtarix.AngleCamPro.MainActivity;
import com.valtarix.AngleCamPro.R;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

/**
 * Settings rows S0-S9 as a user runs them: main button, settings button, a tap on the row, the
 * dialog filled from the current settings, new values, OK (or Cancel), the "UserDefault" keys read
 * back by loadPreferences, and the place the app uses the setting.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsRowsTest {

    /** Starts the app and lets its first two seconds pass. */
    static ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = AppHost.start();
        // Runs what startup posted during its first two seconds; tests that press the shutter
        // still wait again in shutter for the capture debounce.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return controller;
    }

    static SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE; this is the file the app writes on OK, so tests can seed
        // it before start and read it back afterwards.
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserDefault", 0);
    }

    /** Opens the settings list (main button, settings button) unless it shows, then taps the row. */
    static Dialog row(MainActivity activity, int position) {
        Dialog dialog = AppHost.openSettingsRow(activity, position);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    static void click(Dialog dialog, int id) {
        // findViewById returns null for an id that is not in this dialog's layout, so a wrong id
        // fails here with a NullPointerException.
        dialog.findViewById(id).performClick();
        // Idling after the click lets the OK or Cancel handler's posted work, such as dismissing
        // and applying settings, finish before any assertion.
        ShadowLooper.idleMainLooper();
    }

    /** The settings list's Close button: its cancel listener restores the main screen. */
    static void close(MainActivity activity) {
        activity.controlPanel.closeButton.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Selects by position, then idles so the spinner's OnItemSelectedListener fires; AppHost turns
     * on real spinner selection, so the listener gets the selected view as on a device.
     */
    static void select(Dialog dialog, int id, int position) {
        ((Spinner) dialog.findViewById(id)).setSelection(position);
        ShadowLooper.idleMainLooper();
    }

    static int selected(Dialog dialog, int id) {
        return ((Spinner) dialog.findViewById(id)).getSelectedItemPosition();
    }

    /**
     * Does not idle: checked-change listeners run at once, which is why the filename test sees the
     * digit field enabled right after a radio button changes.
     */
    static void check(Dialog dialog, int id, boolean on) {
        ((CompoundButton) dialog.findViewById(id)).setChecked(on);
    }

    static boolean checked(Dialog dialog, int id) {
        return ((CompoundButton) dialog.findViewById(id)).isChecked();
    }

    /**
     * Only sets the text; the OK handler parses it, so empty or non-numeric strings reach that
     * handler as typed.
     */
    static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Waits out the capture debounce and presses the shutter; the countdown ends in takePicture. */
    static void shutter(MainActivity activity) {
        // Four seconds covers the debounce since start or the previous press; without this wait
        // the click would fall inside it.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        activity.shutterButton.performClick();
        // 300 ms covers the countdown and capture for the tests that call this helper; s2 sets a 3
        // s countdown and idles on its own to catch the first digit.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    @Test
    public void s0PhotoStampItemsCentrePointAndPictureSize() {
        // Latitude off and centre point 7 are seeded before start; SaveTime is left unset, so its
        // dialog checkbox shows the default, checked.
        prefs().edit().putBoolean("Latitude_CheckBox1", false).putInt("CentralPoint_Spinner1", 7).commit();
        MainActivity activity = start().get();
        Dialog dialog = row(activity, 0);
        assertFalse(checked(dialog, R.id.Dlg_Latitude_CheckBox1));
        assertTrue(checked(dialog, R.id.Dlg_SaveTime_CheckBox1));
        assertEquals(7, selected(dialog, R.id.Dlg_CentralPoint_Spinner1));
        check(dialog, R.id.Dlg_Latitude_CheckBox1, true);
        check(dialog, R.id.Dlg_SaveTime_CheckBox1, false);
        select(dialog, R.id.Dlg_CentralPoint_Spinner1, 3);
        select(dialog, R.id.Dlg_Camera_SupportedSizes_Spinner1, 2);
        click(dialog, R.id.Dlg_ButtonOK);
        assertTrue(prefs().getBoolean("Latitude_CheckBox1", false));
        assertFalse(prefs().getBoolean("SaveTime_CheckBox1", true));
        assertEquals(3, prefs().getInt("CentralPoint_Spinner1", -1));
        // Picture sizes are stored per camera: with camera 0 active, the key carries the suffix
        // _cid0.
        assertEquals(2, prefs().getInt("Camera_SupportedSizes_Spinner1_cid0", -1));
        // OK applies the chosen size to the open camera straight away, before the settings list is
        // closed.
        assertEquals(activity.globals.pictureSizes[2], activity.cameraPreview.camera.getParameters().getPictureSize());
        close(activity);
        // Setting globals to values unlike the stored ones proves that loadPreferences overwrites
        // them from storage.
        activity.globals.stampTime = true;
        activity.globals.centralPointType = 0;
        activity.loadPreferences();
        assertFalse(activity.globals.stampTime);
        assertEquals(3, activity.globals.centralPointType);
        // The next shot's details keep the latitude and grey out the time left off the stamp.
        shutter(activity);
        assertTrue(activity.photoSaverDialog.isShowing());
        // The colours are compared as fixed ARGB ints: the latitude view, whose item was checked,
        // has one colour, and the time view, whose item was unchecked, has another.
        assertEquals(-8355712, activity.photoSaver.latitudeView.getCurrentTextColor());
        assertEquals(-2236963, activity.photoSaver.timeView.getCurrentTextColor());
    }

    @Test
    public void s1PreviewModeAndCommentReachTheSaverOfTheNextShot() {
        // Comment0 holds the newest comment; saving a new text moves the previous one to Comment1,
        // as the later asserts check.
        prefs().edit().putString("Comment0", "Gate A").commit();
        MainActivity activity = start().get();
        Dialog dialog = row(activity, 1);
        assertTrue(checked(dialog, R.id.Dlg_PreviewMode_Standard_RadioButton));
        assertEquals("Gate A", text(dialog, R.id.Dlg_Comment_EditText));
        // Checking Full unchecks Standard in the same radio group; PreviewMode then stores 1.
        check(dialog, R.id.Dlg_PreviewMode_Full_RadioButton, true);
        type(dialog, R.id.Dlg_Comment_EditText, "Bridge 7");
        click(dialog, R.id.Dlg_ButtonOK);
        assertEquals(1, prefs().getInt("PreviewMode", -1));
        assertEquals("Bridge 7", prefs().getString("Comment0", null));
        assertEquals("Gate A", prefs().getString("Comment1", null));
        close(activity);
        activity.globals.previewMode = 0;
        activity.loadPreferences();
        assertEquals(1, activity.globals.previewMode);
        // No restart: the next shot goes to the Full-mode saver, its note holding the comment.
        shutter(activity);
        // In Full mode the shot goes to panoramaSaver, so photoSaver stays null and the comment
        // appears in its note input.
        assertNull(activity.photoSaver);
        assertTrue(activity.panoramaSaverDialog.isShowing());
        assertEquals("Bridge 7", activity.panoramaSaver.noteInput.getText().toString());
    }

    @Test
    public void s2CameraIdFlashQualityAndCountdownReachTheCamera() {
        // Stored quality 70 and countdown 5000 ms must show as spinner positions 3 and 4. After
        // positions 5 and 3 are chosen, the stored values become 50 and 3000, so the spinners map
        // positions to values rather than storing the index.
        prefs().edit().putInt("Camera_PhotoQuality", 70).putBoolean("KeepCountDownStatus", true).putInt("CountDownTimer", 5000)
                .putBoolean("PictureSound_CheckBox1", false).commit();
        // Five cameras: the list names the four the per-camera settings hold, each row drawn.
        for (int id = 2; id < 5; id++) {
            // AppHost already adds cameras 0 and 1, so these ids 2 to 4 make five cameras in all.
            org.robolectric.shadows.ShadowCamera.addCameraInfo(id, new android.hardware.Camera.CameraInfo());
        }
        MainActivity activity = start().get();
        Dialog dialog = row(activity, 2);
        Spinner cameras = dialog.findViewById(R.id.Dlg_Camera_ID_Spinner1);
        assertEquals(4, cameras.getCount());
        // Labels count from one: position 3 reads the Camera_No string followed by 4.
        assertEquals(activity.getString(R.string.Camera_No) + 4,
                ((TextView) cameras.getAdapter().getView(3, null, cameras)).getText().toString());
        assertEquals(0, selected(dialog, R.id.Dlg_Camera_ID_Spinner1));
        assertEquals(3, selected(dialog, R.id.Dlg_PhotoQuality_Spinner1));
        assertEquals(4, selected(dialog, R.id.Dlg_Camera_CountDownTimer_Spinner1));
        assertTrue(checked(dialog, R.id.Dlg_KeepCountDownStatus_CheckBox));
        assertFalse(checked(dialog, R.id.Dlg_PictureSound_CheckBox1));
        // A camera choice switches globals.cameraId at once, before OK; the cancel test relies on
        // the row's snapshot to undo it.
        select(dialog, R.id.Dlg_Camera_ID_Spinner1, 1);
        assertEquals(1, activity.globals.cameraId);
        select(dialog, R.id.Dlg_Camera_SupportedFlashModes_Spinner1, 1);
        select(dialog, R.id.Dlg_PhotoQuality_Spinner1, 5);
        select(dialog, R.id.Dlg_Camera_CountDownTimer_Spinner1, 3);
        check(dialog, R.id.Dlg_PictureSound_CheckBox1, true);
        click(dialog, R.id.Dlg_ButtonOK);
        assertEquals(1, prefs().getInt("Camera_ID_Spinner1", -1));
        assertEquals(50, prefs().getInt("Camera_PhotoQuality", -1));
        // The flash choice lands under camera 1's key because the camera was switched before the
        // flash spinner was changed.
        assertEquals(1, prefs().getInt("Camera_SupportedFlashModes_Spinner1_cid1", -1));
        assertEquals(3000, prefs().getInt("CountDownTimer", -1));
        assertTrue(prefs().getBoolean("PictureSound_CheckBox1", false));
        assertEquals(activity.globals.flashModes[1], activity.cameraPreview.camera.getParameters().getFlashMode());
        close(activity);
        // Both fields are reset before loadPreferences so that the values read back can only come
        // from storage.
        activity.globals.photoQuality = 90;
        activity.globals.countDownTimer = 0;
        activity.loadPreferences();
        assertEquals(50, activity.globals.photoQuality);
        assertEquals(1, activity.globals.cameraId);
        // The shutter now counts down from 3.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        activity.shutterButton.performClick();
        // A single idle runs only what is due now, so the countdown is caught at its first value
        // instead of running on to takePicture.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.countdownText.getVisibility());
        assertEquals("3", activity.countdownText.getText().toString());
    }

    @Test
    public void s3PreviewItemsShowOnTheMainScreen() {
        // Grid is seeded off while Gallery is left at its default, on.
        prefs().edit().putBoolean("CP_Grid_CheckBox", false).commit();
        MainActivity activity = start().get();
        Dialog dialog = row(activity, 3);
        assertFalse(checked(dialog, R.id.Dlg_CP_Grid_CheckBox));
        assertTrue(checked(dialog, R.id.Dlg_CP_Gallery_CheckBox));
        check(dialog, R.id.Dlg_CP_Gallery_CheckBox, false);
        check(dialog, R.id.Dlg_CP_Shutter_CheckBox, false);
        check(dialog, R.id.Dlg_CP_Grid_CheckBox, true);
        check(dialog, R.id.Dlg_CP_PitchR_CheckBox, true);
        click(dialog, R.id.Dlg_ButtonOK);
        assertFalse(prefs().getBoolean("CP_Gallery_CheckBox", true));
        assertFalse(prefs().getBoolean("CP_Shutter_CheckBox", true));
        assertTrue(prefs().getBoolean("CP_Grid_CheckBox", false));
        assertTrue(prefs().getBoolean("CP_PitchR_CheckBox", false));
        // Closing restores the main screen, but with Gallery and Shutter unchecked their buttons
        // stay INVISIBLE instead of coming back.
        close(activity);
        assertEquals(View.INVISIBLE, activity.thumbnailButton.getVisibility());
        assertEquals(View.INVISIBLE, activity.shutterButton.getVisibility());
        activity.globals.cpGrid = false;
        activity.loadPreferences();
        // loadPreferences also passes the grid flag into the overlay's own settings object, not
        // only into globals.
        assertTrue(activity.overlayView.settings.cpGrid);
        assertFalse(activity.globals.cpGallery);
    }

    @Test
    public void s5TextStyleRedrawsTheSampleAndTheOverlay() {
        prefs().edit().putInt("Text_Color", 5).commit();
        MainActivity activity = start().get();
        Dialog dialog = row(activity, 5);
        assertEquals(5, selected(dialog, R.id.Dlg_Text_Color_Spinner));
        ImageView sample = dialog.findViewById(R.id.Dlg_imageView1);
        Drawable before = sample.getDrawable();
        assertNotNull(before);
        select(dialog, R.id.Dlg_Text_Color_Spinner, 13);
        select(dialog, R.id.Dlg_Text_Size_Spinner, 19);
        // A new Drawable instance shows that the sample is redrawn on each spinner change, before
        // OK.
        assertNotSame(before, sample.getDrawable());
        click(dialog, R.id.Dlg_ButtonOK);
        assertEquals(13, prefs().getInt("Text_Color", -1));
        assertEquals(19, prefs().getInt("Text_Size2", -1));
        // Colour position 13 gives Color.BLUE, and size position 19 gives a text size of
        // displayFontSize × screenDensity × 2; OK applies both to the overlay's paint.
        assertEquals(Color.BLUE, activity.overlayView.mainTextPaint.getColor());
        assertEquals(activity.globals.displayFontSize * activity.globals.screenDensity * 2f, activity.overlayView.mainTextPaint.getTextSize(), 0.01f);
        close(activity);
        activity.globals.textColor = 0;
        activity.loadPreferences();
        assertEquals(13, activity.globals.textColor);
    }

    @Test
    public void s7OrientationFixesTheScreen() {
        MainActivity activity = start().get();
        // The default setting, position 1, gives landscape; position 2, chosen below, gives
        // portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        Dialog dialog = row(activity, 7);
        assertEquals(1, selected(dialog, R.id.Dlg_Orientation_No_Spinner1));
        assertTrue(checked(dialog, R.id.Dlg_Orientation_RotationBug_CheckBox1));
        select(dialog, R.id.Dlg_Orientation_No_Spinner1, 2);
        check(dialog, R.id.Dlg_Orientation_RotationBug_CheckBox1, false);
        check(dialog, R.id.Dlg_UploadRotationBug_CheckBox, false);
        click(dialog, R.id.Dlg_ButtonOK);
        assertEquals(2, prefs().getInt("Orientation_No_Spinner", -1));
        assertFalse(prefs().getBoolean("Orientation_RotationBug_CheckBox", true));
        assertFalse(prefs().getBoolean("UploadOrientationRotationBug_bool", true));
        close(activity);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // After the list closes, the screen is portrait and currentRotation is reset to 0.
        assertEquals(0, activity.currentRotation);
        activity.globals.orientationSetting = 1;
        activity.loadPreferences();
        assertEquals(2, activity.globals.orientationSetting);
        assertFalse(activity.globals.rotationBug);
    }

    @Test
    public void s9LanguageRecreatesTheAppInIt() {
        // The controller is kept because the language change recreates the activity, and
        // controller.get then returns the new instance.
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        Dialog dialog = row(activity, 9);
        assertEquals(0, selected(dialog, R.id.Dlg_UserLocale_Spinner1));
        select(dialog, R.id.Dlg_UserLocale_Spinner1, 2);
        click(dialog, R.id.Dlg_ButtonOK);
        assertEquals(2, prefs().getInt("UserLanguage", -1));
        close(activity);
        MainActivity recreated = controller.get();
        assertNotSame(activity, recreated);
        // Position 2 gives German, which shows in the activity's resources, the application's
        // resources and globals.locale.
        assertEquals("de", recreated.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("de", recreated.getApplicationContext().getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("de", recreated.globals.locale.getLanguage());
    }

    /** The OK handlers keep a dialog open on bad input, with the field's error and a toast. */
    @Test
    public void okRefusesBadSequenceNumbersAndAnEmptyTextWatermark() {
        MainActivity activity = start().get();
        Dialog dialog = row(activity, 4);
        // Date-sequence naming disables the digit field, and plain sequence naming enables it
        // again.
        check(dialog, R.id.Dlg_Filename_DateSequence_RadioButton, true);
        assertFalse(dialog.findViewById(R.id.Dlg_Filename_Digit_EditText).isEnabled());
        check(dialog, R.id.Dlg_Filename_Sequence_RadioButton, true);
        assertTrue(dialog.findViewById(R.id.Dlg_Filename_Digit_EditText).isEnabled());
        // Each triple holds the digit count, the current value and the expected toast. Digit
        // counts 2 and 10 are refused while 3 passes. Current values 1000000000 and -1 are refused
        // while 999999999 passes. Empty or non-numeric text gives the non-integer message.
        String[][] refused = {{"2", "1", activity.getString(R.string.ErrorMsg_Sequence_Digit)},
                {"10", "1", activity.getString(R.string.ErrorMsg_Sequence_Digit)},
                {"9", "1000000000", activity.getString(R.string.ErrorMsg_Sequence_CurrentValue)},
                {"9", "-1", activity.getString(R.string.ErrorMsg_Sequence_CurrentValue)},
                {"", "1", activity.getString(R.string.ErrorMsg_NonInteger)},
                {"4", "x", activity.getString(R.string.ErrorMsg_NonInteger)}};
        for (String[] values : refused) {
            type(dialog, R.id.Dlg_Filename_Digit_EditText, values[0]);
            type(dialog, R.id.Dlg_Filename_CurrentValue_EditText, values[1]);
            click(dialog, R.id.Dlg_ButtonOK);
            // A refused OK leaves the dialog open; the toast carries the same message as the
            // field's error.
            assertTrue(dialog.isShowing());
            assertEquals(values[2], ShadowToast.getTextOfLatestToast());
        }
        assertNotNull(((TextView) dialog.findViewById(R.id.Dlg_Filename_CurrentValue_EditText)).getError());
        // The format key is still absent, so none of the refused attempts saved the row.
        assertFalse(prefs().contains("Storage_Filename_Format"));
        type(dialog, R.id.Dlg_Filename_Digit_EditText, "3");
        type(dialog, R.id.Dlg_Filename_CurrentValue_EditText, "999999999");
        click(dialog, R.id.Dlg_ButtonOK);
        assertFalse(dialog.isShowing());
        assertEquals(3, prefs().getInt("Storage_Filename_Sequence_Digit", -1));
        assertEquals(999999999, prefs().getInt("Storage_Filename_Sequence_CurrentValue", -1));

        dialog = row(activity, 6);
        // Type 1 needs text, so empty content is refused with an error on the field; type 0 then
        // accepts the same empty text and stores it.
        select(dialog, R.id.Dlg_Watermark_Type_Spinner, 1);
        type(dialog, R.id.Dlg_Watermark_Text_Content_EditText, "");
        click(dialog, R.id.Dlg_ButtonOK);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.ErrorMsg_Watermark_Text_Content),
                ((TextView) dialog.findViewById(R.id.Dlg_Watermark_Text_Content_EditText)).getError().toString());
        assertFalse(prefs().contains("Watermark_Type"));
        select(dialog, R.id.Dlg_Watermark_Type_Spinner, 0);
        click(dialog, R.id.Dlg_ButtonOK);
        assertFalse(dialog.isShowing());
        assertEquals("", prefs().getString("Watermark_Text_Content", null));
        close(activity);
    }

    /**
     * Cancel keeps the settings; the snapshots taken when a row opens (savedCameraId for the camera,
     * savedOrientation for the orientation, savedLanguage for the language) tell the cancel listeners that
     * nothing is to be re-applied, and closing the list restores the main screen.
     */
    @Test
    public void cancelKeepsSettingsAndTheSnapshotsLeaveTheScreenAsItWas() {
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        Dialog dialog = row(activity, 3);
        check(dialog, R.id.Dlg_CP_Gallery_CheckBox, false);
        click(dialog, R.id.Dlg_ButtonCancel);
        // cpGallery stays true: unchecking the box changed only the widget.
        assertTrue(activity.globals.cpGallery);
        dialog = row(activity, 2);
        select(dialog, R.id.Dlg_Camera_ID_Spinner1, 1);
        assertEquals(1, activity.globals.cameraId);
        click(dialog, R.id.Dlg_ButtonCancel);
        // Cancel compares against savedCameraId and goes back to camera 0; its five flash modes
        // from AppHost show that the back camera's parameters are loaded again.
        assertEquals(0, activity.globals.cameraId);
        assertEquals(5, activity.globals.flashModes.length);
        dialog = row(activity, 7);
        select(dialog, R.id.Dlg_Orientation_No_Spinner1, 0);
        click(dialog, R.id.Dlg_ButtonCancel);
        dialog = row(activity, 9);
        select(dialog, R.id.Dlg_UserLocale_Spinner1, 3);
        click(dialog, R.id.Dlg_ButtonCancel);
        // Orientation 0 and language 3 were only selected, never confirmed, so the settings stay 1
        // and 0.
        assertEquals(1, activity.globals.orientationSetting);
        assertEquals(0, activity.globals.userLanguage);
        // None of the four cancelled rows wrote a key.
        assertTrue(prefs().getAll().keySet().stream().noneMatch(key -> key.startsWith("CP_") || key.equals("Camera_ID_Spinner1")
                || key.equals("Orientation_No_Spinner") || key.equals("UserLanguage")));
        close(activity);
        // The same activity is still held, so the cancelled language change caused no recreate.
        assertSame(activity, controller.get());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // Closing clears the static panel flag, shows the thumbnail and shutter buttons again and
        // hides the settings button.
        assertFalse(PreviewController.isShowing);
        assertEquals(View.VISIBLE, activity.thumbnailButton.getVisibility());
        assertEquals(View.VISIBLE, activity.shutterButton.getVisibility());
        assertEquals(View.INVISIBLE, activity.settingButton.getVisibility());
    }
}
