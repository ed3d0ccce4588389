/*
 * Checks the save path through the started activity's PhotoSaver. makeFileNames is called directly
 * for naming, while the shutter is clicked through MainScreenCaptureTest.shoot for the day records
 * and for a media provider that refuses Downloads rows or writes. cycleFlashMode and
 * startCountdownCapture are checked against the main looper's clock, which the test advances by
 * set amounts. Preferences are committed before AppHost.start so that the activity reads them at
 * start-up, and records come back as a map from file name to contents.
 */
package app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.location.LocationManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.valtarix.AngleCamPro.AppHost;
import com.valtarix.AngleCamPro.GlobalVariable;
import com.valtarix.AngleCamPro.MainActivity;
import com.valtarix.AngleCamPro.MainScreenCaptureTest;
import com.valtarix.AngleCamPro.ShadowCameraJpeg;
import com.valtarix.AngleCamPro.ShadowOsFd;

import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.MediaStoreStandIn;

/**
 * The rules the save path rests on: file and folder naming, the day records that grow with each
 * photo (TXT, CSV, connected KML with its distances), records the storage turns down being reported
 * while the photo is kept, and the capture debounce set by the flash mode.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowOsFd.class, ShadowCameraJpeg.class})
public class SaveRulesTest {

    // Inserts only a media row with a name and folder and writes no bytes, so makeFileNames sees
    // that name as used.
    static void taken(Context context, String folder, String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/" + folder);
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Test
    public void fileNamesFollowTheNamingSettingsAndSkipTakenNames() {
        MainActivity activity = AppHost.start().get();
        PhotoSaver saver = activity.photoSaver;
        GlobalVariable globals = activity.globals;
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        String month = day.substring(0, 6);
        // Under default settings the prefix is AngleCam/yyyyMM/, the name is yyyyMMdd_HHmmss.jpg,
        // the alternate name adds _Original, and the day track is _conn.kml.
        saver.makeFileNames();
        assertEquals("AngleCam/" + month + "/", saver.filePrefix);
        assertTrue(saver.fileName, saver.fileName.matches(day + "_\\d{6}\\.jpg"));
        assertEquals(saver.fileName.replace(".jpg", "_Original.jpg"), saver.altFileName);
        assertEquals(day + "_conn.kml", saver.connKmlDayName);

        globals.filenameFormat = 1;
        globals.filePrefix = "IMG_";
        globals.sequenceDigits = 4;
        globals.sequenceNumber = 12;
        // Format 1 joins the prefix and the sequence number, so 12 padded to 4 digits gives
        // IMG_0012, and the CSV record shares that base name.
        saver.makeFileNames();
        assertEquals("IMG_0012.jpg", saver.fileName);
        assertEquals("IMG_0012.csv", saver.csvName);
        taken(activity, saver.filePrefix, "IMG_0013.jpg");
        // The first call used 12 and left 13 as next; 13 is taken, so 14 is used and 15 is stored.
        saver.makeFileNames();
        assertEquals("IMG_0014.jpg", saver.fileName);
        assertEquals(15, globals.sequenceNumber);
        globals.sequenceDigits = 2;
        saver.makeFileNames();
        assertEquals("IMG_000000015.jpg", saver.fileName);

        globals.filenameFormat = 2;
        globals.subDirectoryFormatA10 = 2;
        // Day folders with format 2 give a per-day three-digit counter, so 001 is used first and
        // 002 once 001 is taken, and the _val.csv name shares that counter.
        saver.makeFileNames();
        assertEquals("AngleCam/" + day + "/", saver.filePrefix);
        assertEquals(day + "_001.jpg", saver.fileName);
        taken(activity, saver.filePrefix, day + "_001.jpg");
        saver.makeFileNames();
        assertEquals(day + "_002_val.csv", saver.valCsvName);
        globals.subDirectoryFormatA10 = 0;
        saver.makeFileNames();
        // Folder format 0 gives an empty prefix, so files go straight into the base folder.
        assertEquals("", saver.filePrefix);
    }

    @Test
    public void dayRecordsGrowWithEachPhotoAndTheTrackAddsUpTheDistance() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("UserDefault", 0).edit().putInt("PreviewMode", 2)
                .putBoolean("TxtFile_Day_CheckBox", true).putBoolean("CSVFile_Day_CheckBox", true)
                .putBoolean("KMLFile2_Day_CheckBox", true).commit();
        MainActivity activity = AppHost.start().get();
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Each shot follows a fresh fix at latitude 0 and longitudes 0, 1 and 1, so the second and
        // third photos share a position.
        for (double longitude : new double[]{0, 1, 1}) {
            shadowOf(locationManager).simulateLocation(AppHost.fix(0, longitude));
            ShadowLooper.idleMainLooper();
            MainScreenCaptureTest.shoot(activity, () -> activity.shutterButton.performClick());
        }
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        Map<String, String> records = MainScreenCaptureTest.records(activity);
        // Each photo adds one "Latitude: " line after a newline, so the split yields one piece
        // more than the three photos.
        assertEquals(3, records.get(day + ".txt").split("\nLatitude: ").length - 1);
        String[] csv = records.get(day + ".csv").split("\n");
        // A header line plus one row per photo gives 4 lines, and row 2 is the second photo at
        // longitude 1.
        assertEquals(4, csv.length);
        assertTrue(csv[0].startsWith("\"File name\",\"Latitude\",\"Longitude\""));
        assertTrue(csv[2], csv[2].contains("\"0.0\",\"1.0\""));

        String track = records.get(day + "_conn.kml");
        assertEquals(3, track.split("<Point><coordinates>").length - 1);
        assertTrue(track, track.contains("<coordinates>0.0,0.0,22.84</coordinates>"));
        // Three points give two joining LineStrings: 0 to 1 degree along the equator is 6378137 x
        // pi / 180 = 111319.49 m, and the second segment has zero length, so both totals read the
        // same.
        assertEquals(2, track.split("<LineString>").length - 1);
        Matcher total = Pattern.compile("<TotalDistance>([0-9.]+)</TotalDistance>").matcher(track);
        assertTrue(total.find());
        assertEquals(111319.49, Double.parseDouble(total.group(1)), 0.01);
        assertTrue(total.find());
        assertEquals(111319.49, Double.parseDouble(total.group(1)), 0.01);
        // Nothing opens after the last Placemark closes, and the file still ends with the kml
        // closing tag, so each append keeps the document whole.
        assertFalse(track.substring(track.lastIndexOf("</Placemark>")).contains("<Placemark>"));
        assertTrue(track.trim().endsWith("</kml>"));
    }

    /** A media provider whose storage turns down new Downloads records, or writes to them. */
    public static class FullStorage extends MediaStoreStandIn {
        /**
         * Static because Robolectric builds the provider instance itself, so the test sets these
         * after registering it.
         */
        static boolean refuseRecords;
        static boolean refuseWrites;

        @Override
        public synchronized Uri insert(Uri uri, ContentValues values) {
            // Only Downloads inserts return null, so photos in the images table are still saved.
            return refuseRecords && uri.getPathSegments().contains("downloads") ? null : super.insert(uri, values);
        }

        @Override
        public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Reads and Images-table writes go through; only opening a Downloads record for
            // writing fails.
            if (refuseWrites && mode.contains("w") && uri.getPathSegments().contains("downloads")) {
                throw new FileNotFoundException("No space left on device");
            }
            return super.openFile(uri, mode);
        }
    }

    @Test
    public void recordsTheStorageTurnsDownAreReportedAndThePhotoIsKept() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("UserDefault", 0).edit().putInt("PreviewMode", 2)
                .putBoolean("CSVFile_Day_CheckBox", true).putBoolean("CSVFile2_Day_CheckBox", true)
                .putBoolean("KMLFile_Day_CheckBox", true).putBoolean("KMLFile2_Day_CheckBox", true).commit();
        MainActivity activity = AppHost.start().get();
        // Registered under the "media" authority, this provider replaces the default media
        // provider for the rest of the test.
        Robolectric.setupContentProvider(FullStorage.class, "media");
        FullStorage.refuseRecords = true;
        FullStorage.refuseWrites = false;
        MainScreenCaptureTest.shoot(activity, () -> activity.shutterButton.performClick());
        // Each record type reports its own failure under a bracketed tag, while the photo's Uri
        // still points into the images table.
        assertTrue(ShadowToast.showedToast("[CSV] Failed to create new MediaStore record."));
        assertTrue(ShadowToast.showedToast("[KML] Failed to create new MediaStore record."));
        assertTrue(activity.globals.lastPhotoPath.startsWith("content://media/external/images/"));

        // Records made but not written: the failure shows on the Quick path and after OK.
        FullStorage.refuseRecords = false;
        FullStorage.refuseWrites = true;
        // The expected toast is the exception's toString, which is its class name followed by the
        // message.
        String failure = new FileNotFoundException("No space left on device").toString();
        ShadowToast.reset();
        MainScreenCaptureTest.shoot(activity, () -> activity.shutterButton.performClick());
        assertTrue(ShadowToast.showedToast(failure));
        ShadowToast.reset();
        activity.globals.previewMode = 0;
        // With preview mode 0 the save waits for the saver's OK button, so the failure shows only
        // after that click.
        MainScreenCaptureTest.shoot(activity, () -> activity.shutterButton.performClick());
        activity.photoSaver.okButton.performClick();
        assertTrue(ShadowToast.showedToast(failure));
    }

    @Test
    public void flashModeSetsTheCaptureDebounceAndFlashPressesAreDebounced() {
        // Keeps the countdown on at 1000 ms, so each capture start begins a one-second countdown.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserDefault", 0).edit().putBoolean("KeepCountDownStatus", true)
                .putInt("CountDownTimer", 1000).commit();
        MainActivity activity = AppHost.start().get();
        activity.mainMenuButton.performClick();
        for (int press = 0; press < 3; press++) {
            ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
            MainActivity.cycleFlashMode(activity);
        }
        // This press lands at once after the third, so it is dropped and the mode stays red-eye.
        MainActivity.cycleFlashMode(activity);
        assertEquals("red-eye", activity.cameraPreview.camera.getParameters().getFlashMode());
        // About 3 s after the last press, capture is still refused at 2900 ms and allowed at 3100
        // ms, so red-eye's debounce lies between the two.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertFalse(activity.startCountdownCapture());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(activity.startCountdownCapture());
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        // 400 ms into the 1000 ms countdown the shutter is not clickable, and a flash press is
        // ignored, leaving red-eye.
        assertFalse(activity.shutterButton.isClickable());
        MainActivity.cycleFlashMode(activity);
        assertEquals("red-eye", activity.cameraPreview.camera.getParameters().getFlashMode());

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        MainActivity.cycleFlashMode(activity);
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        MainActivity.cycleFlashMode(activity);
        // Once the countdown has ended, two presses 400 ms apart reach off, and 1100 ms later
        // capture is allowed, a shorter wait than after red-eye.
        assertEquals("off", activity.cameraPreview.camera.getParameters().getFlashMode());
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertTrue(activity.startCountdownCapture());
    }
}
