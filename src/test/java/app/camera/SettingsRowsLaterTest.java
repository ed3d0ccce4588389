/*
 * Drives each later settings row through its dialog and follows the stored value to where the app
 * uses it. Each test opens a row with AppHost.openSettingsRow, checks the prefilled controls,
 * changes them and presses OK through ok, then reads the "UserDefault" preferences. It then calls
 * restart, which blanks the in-memory GlobalVariable fields before a fresh start, so only the
 * stored values can produce what is checked next. Helpers record what the overlay draws by
 * overriding Canvas methods, feed sensor events through the SensorManager shadow, and take a photo
 * by calling the preview's picture callback directly. The last two tests check input validation
 * and the GPS-time option without a restart.
 */
package app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.valtarix.AngleCamPro.AppHost;
import com.valtarix.AngleCamPro.GlobalVariable;
import com.valtarix.AngleCamPro.MainActivity;
import com.valtarix.AngleCamPro.R;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings rows 10-16 and 18 as a user runs them: the row's dialog comes filled from the current
 * settings, OK stores the change in "UserDefault", MainActivity.loadPreferences reads it back and
 * the overlay, the photo dialog, the sensor throttle or the keys use it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsRowsLaterTest {

    @Test
    public void unitTypeFeetReachTheOverlay() {
        ActivityController<MainActivity> app = AppHost.start();
        MainActivity activity = app.get();
        Dialog dialog = AppHost.openSettingsRow(activity, 10);
        assertChecked(dialog, R.id.UnitType_Metric_RadioButton);
        dialog.findViewById(R.id.UnitType_Imperial_RadioButton).performClick();
        ok(dialog);
        // Imperial is stored as index 1; the -1 default makes a missing key fail the check instead
        // of passing as 0.
        assertEquals(1, prefs(activity).getInt("Unit_Format_Spinner1", -1));
        activity = restart(app);
        // The accuracy text is searched for among all strings drawn in one overlay frame, so it
        // must carry the feet unit string after the restart.
        assertTrue(overlayTexts(activity).contains(activity.getString(R.string.Accuracy_s) + ": 16.4" + activity.getString(R.string.Unit_feet)));
    }

    @Test
    public void gpsFormatDatumAndDetectionReachTheOverlayAndLocationStart() {
        ActivityController<MainActivity> app = AppHost.start();
        MainActivity activity = app.get();
        Dialog dialog = AppHost.openSettingsRow(activity, 11);
        assertChecked(dialog, R.id.GPSCoordinates_Degree_RadioButton);
        assertChecked(dialog, R.id.GPSCoordinates_System_WGS84_RadioButton);
        assertFalse(((CheckBox) dialog.findViewById(R.id.Dlg_DetectGPS_CheckBox)).isChecked());
        dialog.findViewById(R.id.GPSCoordinates_Second_RadioButton).performClick();
        dialog.findViewById(R.id.GPSCoordinates_System_GCJ02_RadioButton).performClick();
        dialog.findViewById(R.id.Dlg_DetectGPS_CheckBox).performClick();
        ok(dialog);
        SharedPreferences prefs = prefs(activity);
        // Seconds format is stored as index 2, GCJ-02 as index 1, and the detect box as a boolean.
        assertEquals(2, prefs.getInt("GPS_Format_Spinner1", -1));
        assertEquals(1, prefs.getInt("GPS_System_Spinner1", -1));
        assertTrue(prefs.getBoolean("GPS_Detect_CheckBox", false));
        activity = restart(app);
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // A live fix in Beijing, where GCJ-02 moves the WGS84 point (39.9, 116.4) by about 150 m.
        shadowOf(locationManager).simulateLocation(AppHost.fix(39.9, 116.4));
        ShadowLooper.idleMainLooper();
        // One frame is drawn so that coordinateStrings holds the formatted fix; the returned texts
        // are not used here.
        overlayTexts(activity);
        // 39.9° is exactly 39°54′0″ and 116.4° is exactly 116°24′0″, so the 5″ and 22″ seconds
        // show that the GCJ-02 shift was applied before formatting in seconds.
        assertEquals("39°54′5″", activity.overlayView.coordinateStrings[0]);
        assertEquals("116°24′22″", activity.overlayView.coordinateStrings[1]);
        // GPS detection: with both providers off the location-settings client is asked.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // startLocationUpdates is called directly after both providers are turned off; a non-null
        // apiClient afterwards shows that the stored detect flag took effect.
        activity.startLocationUpdates();
        assertNotNull(activity.apiClient);
    }

    @Test
    public void azimuthFormatReachesThePhotoDialog() {
        ActivityController<MainActivity> app = AppHost.start();
        MainActivity activity = app.get();
        Dialog dialog = AppHost.openSettingsRow(activity, 12);
        assertChecked(dialog, R.id.AzimuthAngle_DegreeDirection_RadioButton);
        dialog.findViewById(R.id.AzimuthAngle_Direction_RadioButton).performClick();
        ok(dialog);
        // Direction-only azimuth is stored as index 2.
        assertEquals(2, prefs(activity).getInt("Azimuth_Format_Spinner1", -1));
        activity = restart(app);
        // Sensors at rest read azimuth 0, which the overlay's base offset turns into 90 (east).
        assertEquals(activity.getString(R.string.Azimuth_E), takePhoto(activity).azimuthView.getText().toString());
    }

    @Test
    public void pitchFormatReachesThePhotoDialog() {
        ActivityController<MainActivity> app = AppHost.start();
        MainActivity activity = app.get();
        Dialog dialog = AppHost.openSettingsRow(activity, 13);
        assertChecked(dialog, R.id.PitchAngle_PitchOffset_RadioButton);
        dialog.findViewById(R.id.PitchAngle_Offset_RadioButton).performClick();
        ok(dialog);
        // Offset-only pitch is stored as index 2.
        assertEquals(2, prefs(activity).getInt("PitchAngle_Format_Spinner1", -1));
        activity = restart(app);
        // At rest the pitch reads -90.0 and the offset 0.0; the offset-only format shows the latter.
        PhotoSaver photo = takePhoto(activity);
        // photo.pitch keeps the raw -90.0 while the view shows only the offset, so the format
        // changes the displayed text alone.
        assertEquals(-90.0f, photo.pitch, 0f);
        assertEquals("0.0°", photo.pitchView.getText().toString());
    }

    @Test
    public void dateTimeFormatReachesThePhotoDialog() {
        ActivityController<MainActivity> app = AppHost.start();
        MainActivity activity = app.get();
        Dialog dialog = AppHost.openSettingsRow(activity, 14);
        // Defaults for a US locale: month-day-year date, no weekday, blank, hours:minutes.
        assertChecked(dialog, R.id.Date_MDY1_RadioButton);
        assertChecked(dialog, R.id.Week_None_RadioButton);
        assertChecked(dialog, R.id.Time_hm_RadioButton);
        dialog.findViewById(R.id.Date_YMD2_RadioButton).performClick();
        dialog.findViewById(R.id.Week_13_RadioButton).performClick();
        dialog.findViewById(R.id.Split_DateTime_Break_RadioButton).performClick();
        dialog.findViewById(R.id.Time_hma_RadioButton).performClick();
        ok(dialog);
        SharedPreferences prefs = prefs(activity);
        assertEquals(4, prefs.getInt("UserDefault_Date_Spinner", -1));
        assertEquals(6, prefs.getInt("UserDefault_Week_Spinner", -1));
        assertEquals(3, prefs.getInt("UserDefault_Split_DateTime_Spinner", -1));
        assertEquals(4, prefs.getInt("UserDefault_Time_Spinner", -1));
        activity = restart(app);
        String time = takePhoto(activity).timeView.getText().toString();
        // The pattern checks every choice together: weekday name and comma, four-digit
        // year/month/day, a line break from the Break separator, then 12-hour time with AM or PM.
        assertTrue(time, time.matches("[A-Z][a-z]+day, \\d{4}/\\d{2}/\\d{2}\n\\d{2}:\\d{2} [AP]M"));
    }

    @Test
    public void sensorCorrectionReachesOffsetsAndThrottle() {
        ActivityController<MainActivity> app = AppHost.start();
        MainActivity activity = app.get();
        Dialog dialog = AppHost.openSettingsRow(activity, 15);
        // The azimuth offset opens as "0.0" and the sensitivity spinner at position 4 when nothing
        // is stored yet.
        assertEquals("0.0", text(dialog, R.id.Dlg_AngleOffset_Azimuth_EditText));
        assertEquals(4, ((Spinner) dialog.findViewById(R.id.Dlg_SensorSensitivity_Spinner)).getSelectedItemPosition());
        setText(dialog, R.id.Dlg_AngleOffset_Azimuth_EditText, "12.5");
        setText(dialog, R.id.Dlg_AngleOffset_Pitch_EditText, "1.5");
        setText(dialog, R.id.Dlg_AngleOffset_OffsetAngle_Landscape_EditText, "2");
        setText(dialog, R.id.Dlg_AngleOffset_OffsetAngle_Portrait_EditText, "-3");
        ((Spinner) dialog.findViewById(R.id.Dlg_SensorSensitivity_Spinner)).setSelection(9);
        ((CheckBox) dialog.findViewById(R.id.Dlg_UploadAngleCorrection_CheckBox)).setChecked(false);
        ok(dialog);
        SharedPreferences prefs = prefs(activity);
        // The pitch offset 1.5 is not read from prefs here; it shows up below as 271.5 in
        // displayOffsets[2].
        assertEquals(12.5f, prefs.getFloat("AngleOffset_Azimuth", 0), 0f);
        assertEquals(2f, prefs.getFloat("AngleOffset_OffsetAngle_Landscape", 0), 0f);
        assertEquals(-3f, prefs.getFloat("AngleOffset_OffsetAngle_Portrait", 0), 0f);
        assertEquals(9, prefs.getInt("SensorSensitivity", -1));
        activity = restart(app);
        // After the restart, sensitivity position 9 yields a 200 ms sensor interval; the throttle
        // check below depends on this number.
        assertEquals(200, activity.globals.sensorInterval);
        // A frame is drawn so the overlay works out displayOffsets from the restored settings.
        overlayTexts(activity);
        // The overlay adds the offsets to its base offsets 90, 0 and 270 (the layout at start uses
        // the landscape offset for the pitch axis).
        assertEquals(102.5f, activity.overlayView.displayOffsets[0], 1e-4f);
        assertEquals(2f, activity.overlayView.displayOffsets[1], 1e-4f);
        assertEquals(271.5f, activity.overlayView.displayOffsets[2], 1e-4f);
        // The throttle: a reading 150 ms after the last one taken is dropped, one 250 ms after is taken.
        accelerometer(activity, 1f);
        // lastAccelTime is set by hand instead of waiting; a 150 ms gap is under the 200 ms
        // interval, so z = 2 is dropped.
        activity.lastAccelTime = System.currentTimeMillis() - 150;
        accelerometer(activity, 2f);
        assertEquals(1f, activity.overlayView.rawSensor[2], 0f);
        // A 250 ms gap is over the interval, so z = 3 replaces the held value.
        activity.lastAccelTime = System.currentTimeMillis() - 250;
        accelerometer(activity, 3f);
        assertEquals(3f, activity.overlayView.rawSensor[2], 0f);
    }

    @Test
    public void visibleAngleReachesTheHorizonLine() {
        ActivityController<MainActivity> app = AppHost.start();
        MainActivity activity = app.get();
        Dialog dialog = AppHost.openSettingsRow(activity, 16);
        // The field is filled with String.valueOf of the current global, so the text must match
        // exactly, trailing ".0" included.
        assertEquals(String.valueOf(activity.globals.visibleAngleHorizontal), text(dialog, R.id.Dlg_VisibleAngle_Horizontal_EditText));
        setText(dialog, R.id.Dlg_VisibleAngle_Horizontal_EditText, "50");
        setText(dialog, R.id.Dlg_VisibleAngle_Vertical_EditText, "30");
        ((CheckBox) dialog.findViewById(R.id.Dlg_UploadVisibleAngle_CheckBox)).setChecked(false);
        ok(dialog);
        // Only the vertical angle is read back from prefs, because the line position checked below
        // depends on it alone.
        assertEquals(30f, prefs(activity).getFloat("VisibleAngle_Vertical", 0), 0f);
        activity = restart(app);
        // One magnetometer event gives the overlay an orientation for the frame drawn below.
        magnetometer(activity);
        // The horizon sits (270 - roll) view-angle heights below the centre: 270 * 1920 / 30.
        List<float[]> lines = new ArrayList<>();
        // Only drawLine calls are recorded; on this 1080×1920 bitmap the centre row is 960.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float x1, float y1, float x2, float y2, Paint paint) {
                lines.add(new float[]{x1, y1, x2, y2});
            }
        };
        activity.overlayView.drawOverlay(canvas);
        // In integer arithmetic 960 + 270 × 1920 / 30 = 960 + 17280 = 18240, far below the bitmap,
        // so the recorded coordinate is compared, not a visible pixel, within 1 unit.
        assertTrue(lines.stream().anyMatch(line -> Math.abs(line[1] - (960 + 270 * 1920 / 30)) < 1));
    }

    @Test
    public void otherSettingsReachZoomKeysAndLastKnownFix() {
        ActivityController<MainActivity> app = AppHost.start();
        MainActivity activity = app.get();
        Dialog dialog = AppHost.openSettingsRow(activity, 18);
        // Last-known fix opens ticked and volume-key zoom unticked; each click flips its box.
        assertTrue(((CheckBox) dialog.findViewById(R.id.Dlg_LastKnownGPS_CheckBox2)).isChecked());
        assertFalse(((CheckBox) dialog.findViewById(R.id.Dlg_VolumeKey2Zoom_CheckBox)).isChecked());
        dialog.findViewById(R.id.Dlg_LastKnownGPS_CheckBox2).performClick();
        dialog.findViewById(R.id.Dlg_VolumeKey2Zoom_CheckBox).performClick();
        ok(dialog);
        assertFalse(prefs(activity).getBoolean("GPS_LastKnown_CheckBox", true));
        assertTrue(prefs(activity).getBoolean("Other_VolumeKey2Zoom_bool", false));
        activity = restart(app);
        // With volume-key zoom stored, a volume-up key press moves the zoom to index 1 on both the
        // preview and the camera parameters.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(1, activity.cameraPreview.zoomIndex);
        assertEquals(1, activity.cameraPreview.camera.getParameters().getZoom());
        assertEquals("\u22951.5x", activity.zoomText.getText().toString());
        // This start took no last known fix (the first one did).
        assertNull(activity.lastLocation);
    }

    @Test
    public void angleDialogsRejectBadNumbersAndKeepTheirSettings() {
        // The controller is not kept because this test never restarts.
        MainActivity activity = AppHost.start().get();
        Dialog dialog = AppHost.openSettingsRow(activity, 15);
        // 360 is rejected and 359.9 passes below, so 360 itself lies outside the azimuth range.
        setText(dialog, R.id.Dlg_AngleOffset_Azimuth_EditText, "360");
        ok(dialog);
        assertRejected(activity, dialog, R.id.Dlg_AngleOffset_Azimuth_EditText, R.string.ErrorMsg_OutOfRange);
        setText(dialog, R.id.Dlg_AngleOffset_Azimuth_EditText, "359.9");
        // The azimuth now passes, so the pitch field with -90 is the first to fail.
        setText(dialog, R.id.Dlg_AngleOffset_Pitch_EditText, "-90");
        ok(dialog);
        assertRejected(activity, dialog, R.id.Dlg_AngleOffset_Pitch_EditText, R.string.ErrorMsg_OutOfRange);
        // An empty field fails as a non-number, which gives a different message from out of range.
        setText(dialog, R.id.Dlg_AngleOffset_Pitch_EditText, "");
        ok(dialog);
        assertRejected(activity, dialog, R.id.Dlg_AngleOffset_Pitch_EditText, R.string.ErrorMsg_NonFloat);
        // After three rejected OKs, nothing from this row has been written, since the sensitivity
        // key is still absent.
        assertFalse(prefs(activity).contains("SensorSensitivity"));
        // Cancel closes the row without storing anything, so row 16 starts from untouched
        // settings.
        dialog.findViewById(R.id.Dlg_ButtonCancel).performClick();

        dialog = AppHost.openSettingsRow(activity, 16);
        // 9.9 is rejected and 180 then passes for the horizontal angle.
        setText(dialog, R.id.Dlg_VisibleAngle_Horizontal_EditText, "9.9");
        ok(dialog);
        assertRejected(activity, dialog, R.id.Dlg_VisibleAngle_Horizontal_EditText, R.string.ErrorMsg_OutOfRange);
        setText(dialog, R.id.Dlg_VisibleAngle_Horizontal_EditText, "180");
        setText(dialog, R.id.Dlg_VisibleAngle_Vertical_EditText, "wide");
        ok(dialog);
        assertRejected(activity, dialog, R.id.Dlg_VisibleAngle_Vertical_EditText, R.string.ErrorMsg_NonFloat);
        // With vertical 10 valid and the upload box unticked, OK closes the dialog and applies
        // both angles to globals at once, with no restart.
        setText(dialog, R.id.Dlg_VisibleAngle_Vertical_EditText, "10");
        ((CheckBox) dialog.findViewById(R.id.Dlg_UploadVisibleAngle_CheckBox)).setChecked(false);
        ok(dialog);
        assertFalse(dialog.isShowing());
        assertEquals(180f, activity.globals.visibleAngleHorizontal, 0f);
        assertEquals(10f, activity.globals.visibleAngleVertical, 0f);
    }

    @Test
    public void dateTimeLabelsFollowTheGpsTimeWhenChosen() {
        MainActivity activity = AppHost.start().get();
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // A fix with a fixed time is delivered and the looper idled so that the activity holds it
        // before the row opens.
        android.location.Location fix = AppHost.fix(AppHost.LATITUDE, AppHost.LONGITUDE);
        fix.setTime(1556965230000L); // 2019-05-04 10:20:30 UTC
        shadowOf(locationManager).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        Dialog dialog = AppHost.openSettingsRow(activity, 14);
        // Before the GPS-time option is ticked, the date labels preview the device's current date.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        assertTrue(text(dialog, R.id.Date_YMD1_RadioButton).startsWith(today + " ("));
        // Ticking use-GPS-time and pressing OK stores the flag; on reopening, the row previews the
        // fix's date and weekday instead.
        dialog.findViewById(R.id.DateTime_UseGPSTime_CheckBox).performClick();
        ok(dialog);
        assertTrue(prefs(activity).getBoolean("SaveTime_UseGPSTime_CheckBox", false));
        dialog = AppHost.openSettingsRow(activity, 14);
        assertTrue(((CheckBox) dialog.findViewById(R.id.DateTime_UseGPSTime_CheckBox)).isChecked());
        // Expected strings are formatted with SimpleDateFormat in the default time zone and
        // locale.
        String fixDay = new java.text.SimpleDateFormat("yyyy-MM-dd").format(fix.getTime());
        assertTrue(text(dialog, R.id.Date_YMD1_RadioButton).startsWith(fixDay + " ("));
        assertTrue(text(dialog, R.id.Week_03_RadioButton).startsWith(new java.text.SimpleDateFormat("EEEE").format(fix.getTime()) + " ["));
    }

    /**
     * Every check reads the "UserDefault" file that the dialogs write to.
     */
    private static SharedPreferences prefs(MainActivity activity) {
        return activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE);
    }

    /**
     * Idling the main looper lets work posted by the OK handler finish before any check runs.
     */
    private static void ok(Dialog dialog) {
        dialog.findViewById(R.id.Dlg_ButtonOK).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Ends the app and starts it again with these rows' settings forgotten in memory, so that the
     * new start's loadPreferences reads them back from "UserDefault".
     */
    private static MainActivity restart(ActivityController<MainActivity> app) {
        // The control panel is closed first, and then the activity is paused, stopped and
        // destroyed.
        app.get().controlPanel.closeButton.performClick();
        ShadowLooper.idleMainLooper();
        app.pause().stop().destroy();
        // globals outlives the destroyed activity, so the row fields are blanked here; zeros, and
        // gpsLastKnown back at its ticked default, mean any value seen after the next start came
        // from loadPreferences.
        GlobalVariable settings = app.get().globals;
        settings.unitFormat = settings.gpsFormat = settings.gpsSystem = settings.azimuthFormat = settings.pitchFormat = 0;
        settings.dateFormat = settings.weekFormat = settings.dateTimeSeparator = settings.timeFormat = settings.sensorSensitivity = 0;
        settings.azimuthOffset = settings.pitchOffset = settings.offsetAngleLandscape = settings.offsetAnglePortrait = settings.visibleAngleHorizontal = settings.visibleAngleVertical = 0;
        settings.gpsDetect = settings.volumeKeyZoom = false;
        settings.gpsLastKnown = true;
        // The new activity comes from a fresh start whose controller is not kept.
        return AppHost.start().get();
    }

    private static void assertChecked(Dialog dialog, int id) {
        // The cast to CompoundButton covers both radio buttons and checkboxes.
        assertTrue(((CompoundButton) dialog.findViewById(id)).isChecked());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void setText(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static void assertRejected(MainActivity activity, Dialog dialog, int field, int message) {
        // A rejection keeps the dialog open and gives the same message twice: as the latest toast
        // and as the field's error.
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(message), ((EditText) dialog.findViewById(field)).getError().toString());
    }

    /** The texts the overlay draws in one frame. */
    private static List<String> overlayTexts(MainActivity activity) {
        List<String> texts = new ArrayList<>();
        // Only drawText(String, float, float, Paint) is recorded; text drawn through other
        // overloads does not appear in the list.
        activity.overlayView.drawOverlay(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    private static void accelerometer(MainActivity activity, float z) {
        SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // The event goes to every registered listener, and only the third axis carries a value,
        // which the throttle test reads back from rawSensor[2].
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{0f, 0f, z}).build());
    }

    private static void magnetometer(MainActivity activity) {
        SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // The same fixed field vector is sent each time, so the drawn frames can be repeated.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)).setValues(new float[]{0f, 20f, -40f}).build());
    }

    /**
     * The overlay draws a frame and the sensors report, then the shutter is pressed and the camera
     * hands its JPEG to the preview's picture callback; returns the saver showing the photo dialog.
     */
    private static PhotoSaver takePhoto(MainActivity activity) {
        // One magnetometer event and one drawn frame give the overlay current readings before the
        // shutter is pressed.
        magnetometer(activity);
        overlayTexts(activity);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        activity.shutterButton.performClick();
        ShadowLooper.idleMainLooper();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A blank 640×480 bitmap is compressed to JPEG at quality 90 and handed to the picture
        // callback together with the preview's camera.
        Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        activity.cameraPreview.pictureCallback.onPictureTaken(jpeg.toByteArray(), activity.cameraPreview.camera);
        ShadowLooper.idleMainLooper();
        // The photo dialog must be showing; the saver's views then hold the formatted azimuth,
        // pitch and time.
        assertTrue(activity.photoSaver.dialog.isShowing());
        return activity.photoSaver;
    }
}
