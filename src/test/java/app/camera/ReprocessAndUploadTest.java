/*
 * Drives the reprocess dialog and the three settings uploads as a user would: AppHost opens
 * settings rows by number, the test clicks buttons, and the shadow activity feeds the photo
 * picker's answer back. Source photos are JPEGs written into the media store with a known GPS
 * position and capture time. Saved copies are read back through the content resolver for their
 * name, EXIF tags and pixels. For the uploads, a loopback HTTP server's base URL replaces the
 * app's, and the one captured request path is split into its parameters, which are decrypted where
 * needed. tearDown cancels the dialog's static timer, stops the server and restores the default
 * time zone, because all three would otherwise carry into later tests.
 */
package app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.exifinterface.media.ExifInterface;

import com.valtarix.AngleCamPro.AppHost;
import com.valtarix.AngleCamPro.MainActivity;
import com.valtarix.AngleCamPro.R;
import com.valtarix.AngleCamPro.ShadowOsFd;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.UploadServerStandIn;

/**
 * Row 17 (reprocess a picked photo into a stamped copy) and the three uploads of rows 7, 15 and 16,
 * run as a user does, with the maker's server played by the loopback stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowOsFd.class)
public class ReprocessAndUploadTest {
    /**
     * The flat fill of every source photo; checks compare only its blue channel, with a tolerance,
     * because JPEG compression shifts values slightly.
     */
    private static final int SOURCE_COLOR = Color.rgb(30, 90, 160);
    /**
     * Set only by startWithServer, so it stays null in the reprocess tests, which is why tearDown
     * tests it first.
     */
    private UploadServerStandIn server;

    @After
    public void tearDown() {
        // reprocessTimer is static, so a timer left running by one test would still fire during
        // the next.
        if (ReprocessDialog.reprocessTimer != null) {
            ReprocessDialog.reprocessTimer.cancel();
            ReprocessDialog.reprocessTimer = null;
        }
        if (server != null) {
            server.stop();
        }
        // Passing null makes TimeZone fall back to the system default again, which undoes the
        // Asia/Tokyo switch made in reprocessTimeTextFollowsTheDateTimeFormat.
        java.util.TimeZone.setDefault(null);
    }

    @Test
    public void reprocessSavesAStampedCopyWithItsExif() throws Exception {
        MainActivity activity = AppHost.start().get();
        // Slot 0 of the comment history is seeded so that the dialog pre-fills its comment box
        // from it.
        activity.globals.comments[0] = "North gate";
        // With media location denied, the insert button first requests the permission, with code
        // 0xC9, and the pick afterwards shows a warning toast, yet the position still loads from
        // the EXIF.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.ACCESS_MEDIA_LOCATION);
        AppHost.openSettingsRow(activity, 17);
        ReprocessDialog reprocess = activity.controlPanel.reprocessDialog;
        assertTrue(reprocess.dialog.isShowing());
        assertTrue(reprocess.originalFilenameRadio.isChecked());
        assertEquals("North gate", reprocess.commentEditText.getText().toString());
        assertEquals(activity.getString(R.string.Reprocess_MediaLocationA10), reprocess.mediaLocationCheckBox.getText().toString());
        reprocess.insertButton.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(0xC9, request.requestCode);
        assertEquals(Manifest.permission.ACCESS_MEDIA_LOCATION, request.requestedPermissions[0]);
        pick(activity, putPhoto(activity, "IMG_0007.jpg"));
        assertEquals(activity.getString(R.string.ErrorMsg_MediaLocationA10), ShadowToast.getTextOfLatestToast());
        // The fields hold what the dialog read from the picked photo's EXIF, and the time is shown
        // to the minute.
        assertEquals("35.681236", reprocess.latitudeEditText.getText().toString());
        assertEquals("139.767125", reprocess.longitudeEditText.getText().toString());
        assertEquals("05-04-2019 10:20", reprocess.timeEditText.getText().toString());
        // No geocoder address here: the comment list holds its header and the comment history.
        assertEquals(2, reprocess.commentSpinner.getCount());
        // Index 0 is the list header, so the first history entry sits at index 1.
        assertEquals("North gate", reprocess.commentSpinner.getItemAtPosition(1));
        reprocess.commentEditText.setText("South gate");
        reprocess.altitudeEditText.setText("118.25");
        // OK posts its work to the main looper, and idleMainLooper runs it before anything is read
        // back.
        reprocess.okButton.performClick();
        ShadowLooper.idleMainLooper();

        // The folder is built from the current year and month, not from the photo's capture time.
        String folder = "DCIM/" + activity.globals.appName + "/" + new java.text.SimpleDateFormat("yyyyMM").format(new java.util.Date()) + "/";
        Uri saved = Uri.parse(activity.globals.lastPhotoPath);
        // With the original-filename radio checked, the copy keeps the picked base name and
        // appends _Reprocess.
        assertEquals(folder + "IMG_0007_Reprocess.jpg", savedName(activity, saved));
        // substring(5) drops the leading "DCIM/" from the folder that the toast shows.
        assertEquals(activity.getString(R.string.Reprocessed) + " (" + folder.substring(5) + "IMG_0007_Reprocess.jpg)", ShadowToast.getTextOfLatestToast());
        // Saving pushes the edited comment to the front of the history, which shifts the earlier
        // one to slot 1.
        assertEquals("South gate", activity.globals.comments[0]);
        assertEquals("North gate", activity.globals.comments[1]);
        try (InputStream in = activity.getContentResolver().openInputStream(saved)) {
            ExifInterface exif = new ExifInterface(in);
            // Position and capture time carry over from the source, while altitude is the edited
            // 118.25 rather than the source's 120.5, and the comment is written to both
            // description tags.
            assertEquals(AppHost.LATITUDE, exif.getLatLong()[0], 1e-5);
            assertEquals(AppHost.LONGITUDE, exif.getLatLong()[1], 1e-5);
            assertEquals("2019:05:04 10:20:30", exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL));
            assertEquals("South gate", exif.getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION));
            assertEquals("South gate", exif.getAttribute(ExifInterface.TAG_USER_COMMENT));
            assertEquals(118.25, exif.getAltitude(0), 1e-6);
        }
        // The stream is opened a second time because ExifInterface has already read the first.
        try (InputStream in = activity.getContentResolver().openInputStream(saved)) {
            Bitmap photo = BitmapFactory.decodeStream(in);
            assertEquals(640, photo.getWidth());
            // The information box sits at the bottom left, the photo is untouched at the top right.
            assertTrue(Math.abs(Color.blue(photo.getPixel(20, 470)) - Color.blue(SOURCE_COLOR)) > 40);
            assertEquals(Color.blue(SOURCE_COLOR), Color.blue(photo.getPixel(620, 10)), 8);
        }
        // Saving a copy also refreshes the thumbnail file in the app's private files directory.
        assertTrue(new java.io.File(activity.getFilesDir(), "thumbnail.png").exists());
    }

    @Test
    public void reprocessNamesTheCopyByOriginalDateTimeOrAsANewPhoto() throws Exception {
        MainActivity activity = AppHost.start().get();
        Uri photo = putPhoto(activity, "DSC01.jpg");
        ReprocessDialog reprocess = openAndPick(activity, photo);
        // Choosing the original date and time names the copy yyyyMMdd_HHmmss from the EXIF capture
        // time and stores format 1.
        reprocess.originalDatetimeRadio.performClick();
        reprocess.okButton.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(savedName(activity, Uri.parse(activity.globals.lastPhotoPath)).endsWith("/20190504_102030_Reprocess.jpg"));
        assertEquals(1, activity.globals.reprocessFilenameFormat);

        reprocess = openAndPick(activity, photo);
        // The stored filename format is read back on the next open, so the same radio comes up
        // checked.
        assertTrue(reprocess.originalDatetimeRadio.isChecked());
        reprocess.newFilenameRadio.performClick();
        reprocess.okButton.performClick();
        ShadowLooper.idleMainLooper();
        // A new name follows the storage naming setting: date and time of now by default.
        assertTrue(savedName(activity, Uri.parse(activity.globals.lastPhotoPath)).matches(".*/\\d{8}_\\d{6}\\.jpg"));
        assertEquals(2, activity.globals.reprocessFilenameFormat);
    }

    @Test
    public void reprocessTimeTextFollowsTheDateTimeFormat() throws Exception {
        MainActivity activity = AppHost.start().get();
        Uri photo = putPhoto(activity, "IMG_0008.jpg");
        // Date, short weekday in brackets after it, time on a new line, no zone.
        activity.globals.dateFormat = 4;
        activity.globals.weekFormat = 17;
        activity.globals.dateTimeSeparator = 3;
        activity.globals.timeFormat = 1;
        activity.globals.timezoneFormat = 0;
        ReprocessDialog reprocess = openAndPick(activity, photo);
        assertEquals("2019/05/04 (Sat)\n10:20:30", reprocess.timeEditText.getText().toString());
        // extraLineCount counts the line break between the date line and the time line.
        assertEquals(1, reprocess.extraLineCount);
        // The user joins the two lines: the stamp warns that the lines do not match the format.
        reprocess.timeEditText.setText("2019/05/04 10:20:30");
        reprocess.okButton.performClick();
        ShadowLooper.idleMainLooper();
        // Joining the two lines leaves a text with fewer lines than the format expects, so saving
        // warns with a toast.
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.ErrorMsg_DatetimeLines_Ambiguous)));

        // No date and no weekday: the time leads, the zone follows after a blank.
        activity.globals.dateFormat = 0;
        activity.globals.weekFormat = 0;
        activity.globals.timeFormat = 4;
        activity.globals.timeTimezoneSeparator = 1;
        activity.globals.timezoneFormat = 2;
        reprocess = openAndPick(activity, photo);
        // The expected zone is formatted in the default time zone at the capture instant, so the
        // assertion follows the machine's zone, for example UTC+09.
        String zone = new java.text.SimpleDateFormat("'UTC'X").format(new java.text.SimpleDateFormat("yyyy:MM:dd HH:mm:ss").parse("2019:05:04 10:20:30"));
        assertEquals("10:20 AM " + zone, reprocess.timeEditText.getText().toString());
        assertEquals(0, reprocess.extraLineCount);

        // With GPS time chosen, the GPS stamps count as UTC: 01:20:30 UTC is 10:20 in Tokyo.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Tokyo"));
        activity.globals.useGpsTime = true;
        reprocess = openAndPick(activity, photo);
        // The GPS stamp of 01:20:30 is read as UTC and shown in the UTC+9 default zone, which
        // gives 10:20 AM.
        assertEquals("10:20 AM UTC+09", reprocess.timeEditText.getText().toString());
    }

    @Test
    public void orientationUploadSendsEncryptedDeviceFields() throws Exception {
        MainActivity activity = startWithServer();
        Dialog dialog = AppHost.openSettingsRow(activity, 7);
        // Row 7's upload box is checked by default, so OK alone sends the request.
        assertTrue(((CheckBox) dialog.findViewById(R.id.Dlg_UploadRotationBug_CheckBox)).isChecked());
        dialog.findViewById(R.id.Dlg_ButtonOK).performClick();
        String request = awaitRequest();
        assertTrue(request, request.startsWith("/AngleCam/OrientationRotationBug.php?ID="));
        // RotationBug travels in clear text at the end, while each of the five device fields is
        // encrypted.
        assertTrue(request, request.endsWith("&RotationBug=" + activity.globals.rotationBug));
        // Each field is URL-decoded by parameter and then Base64-decoded and decrypted, and must
        // equal the device value that was sent.
        assertEquals(AppHost.ANDROID_ID, decrypt(parameter(request, "ID")));
        assertEquals(Build.MODEL, decrypt(parameter(request, "DM")));
        assertEquals(Build.SERIAL, decrypt(parameter(request, "DS")));
        assertEquals(Build.BRAND, decrypt(parameter(request, "DB")));
        assertEquals(Build.MANUFACTURER, decrypt(parameter(request, "DF")));
    }

    @Test
    public void sensorCorrectionUploadSendsTheOffsets() throws Exception {
        MainActivity activity = startWithServer();
        Dialog dialog = AppHost.openSettingsRow(activity, 15);
        ((EditText) dialog.findViewById(R.id.Dlg_AngleOffset_Azimuth_EditText)).setText("12.5");
        ((EditText) dialog.findViewById(R.id.Dlg_AngleOffset_Pitch_EditText)).setText("-1.5");
        ((EditText) dialog.findViewById(R.id.Dlg_AngleOffset_OffsetAngle_Landscape_EditText)).setText("2");
        dialog.findViewById(R.id.Dlg_ButtonOK).performClick();
        // On this path the device fields are sent unencrypted, and the offsets print as Java
        // doubles, so the typed "2" arrives as 2.0.
        assertEquals("/AngleCam/AngleCorrection.php?" + deviceFields() + "&Azimuth=12.5&Pitch=-1.5&OffsetAngle=2.0", awaitRequest());
    }

    @Test
    public void visibleAngleUploadSendsTheAngles() throws Exception {
        MainActivity activity = startWithServer();
        Dialog dialog = AppHost.openSettingsRow(activity, 16);
        ((EditText) dialog.findViewById(R.id.Dlg_VisibleAngle_Horizontal_EditText)).setText("50");
        ((EditText) dialog.findViewById(R.id.Dlg_VisibleAngle_Vertical_EditText)).setText("30.5");
        dialog.findViewById(R.id.Dlg_ButtonOK).performClick();
        // "50" is parsed as a double and sent as 50.0.
        assertEquals("/AngleCam/VisibleAngle.php?" + deviceFields() + "&AngleH=50.0&AngleV=30.5", awaitRequest());
    }

    @Test
    public void noUploadWithoutNetworkOrWithTheBoxUnchecked() throws Exception {
        MainActivity activity = startWithServer();
        Dialog dialog = AppHost.openSettingsRow(activity, 15);
        ((CheckBox) dialog.findViewById(R.id.Dlg_UploadAngleCorrection_CheckBox)).setChecked(false);
        dialog.findViewById(R.id.Dlg_ButtonOK).performClick();
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        dialog = AppHost.openSettingsRow(activity, 16);
        dialog.findViewById(R.id.Dlg_ButtonOK).performClick();
        // The upload would run on a background thread, so the test waits a second before asserting
        // that no request arrived.
        Thread.sleep(1000);
        assertTrue(server.requests.isEmpty());
        assertTrue(activity.globals.uploadVisibleAngle);
    }

    private MainActivity startWithServer() throws Exception {
        MainActivity activity = AppHost.start().get();
        server = new UploadServerStandIn();
        // Replacing the base URL after start-up sends every upload to the loopback server.
        activity.globals.uploadBaseUrl = server.baseUrl();
        return activity;
    }

    /** The one request the upload task sends from its background thread, waited for up to 10 s. */
    private String awaitRequest() throws InterruptedException {
        // Polls up to 100 times at 100 ms, so it waits 10 s at most, and then requires exactly one
        // request.
        for (int i = 0; i < 100 && server.requests.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(1, server.requests.size());
        return server.requests.get(0);
    }

    private static String deviceFields() {
        return "ID=" + AppHost.ANDROID_ID + "&DM=" + Build.MODEL + "&DS=" + Build.SERIAL + "&DB=" + Build.BRAND + "&DF=" + Build.MANUFACTURER;
    }

    private static String parameter(String request, String name) throws Exception {
        // Only the text after the first '?' is split on '&', and a missing name gives null;
        // decoding is needed because Base64 output can contain '+', '/' and '='.
        for (String pair : request.substring(request.indexOf('?') + 1).split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
            }
        }
        return null;
    }

    /** Reads a field the way the server does: Base64, then AES with the protocol's key. */
    private static String decrypt(String field) throws Exception {
        // The mode and padding must match the encrypting side exactly, or doFinal throws on the
        // padding.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("AES_KEY_16_BYTES".getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(cipher.doFinal(Base64.decode(field, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }

    /** A 640x480 JPEG with a GPS position and capture time, put in the media store under the name. */
    private static Uri putPhoto(MainActivity activity, String name) throws Exception {
        // A cache file is written first because ExifInterface saveAttributes works on a file path,
        // and its bytes are then copied into a new media store row.
        java.io.File file = new java.io.File(activity.getCacheDir(), "camera.jpg");
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(SOURCE_COLOR);
        try (OutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setLatLong(AppHost.LATITUDE, AppHost.LONGITUDE);
        exif.setAltitude(120.5);
        // The capture time is local, while the GPS date and time stamp count as UTC; the nine-hour
        // gap between them is what the GPS-time check relies on.
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, "2019:05:04 10:20:30");
        exif.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, "2019:05:04");
        exif.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, "01:20:30");
        exif.saveAttributes();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        // The source sits in DCIM/Camera, apart from the app's save folder, so the saved copy
        // never collides with it.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Camera");
        ContentResolver resolver = activity.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            out.write(java.nio.file.Files.readAllBytes(file.toPath()));
        }
        return uri;
    }

    private static ReprocessDialog openAndPick(MainActivity activity, Uri photo) {
        AppHost.openSettingsRow(activity, 17);
        ReprocessDialog reprocess = activity.controlPanel.reprocessDialog;
        reprocess.insertButton.performClick();
        pick(activity, photo);
        return reprocess;
    }

    /**
     * The picker answers the insert button's request with the photo; then the dialog's timer task
     * runs once, as its timer would, and loads it.
     */
    private static void pick(MainActivity activity, Uri photo) {
        // The insert button started a chooser for a result, and the reply carries the photo's Uri
        // as its data.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
        ReprocessDialog reprocess = activity.controlPanel.reprocessDialog;
        // The timer task is run once directly instead of waiting for the timer; as an inner class,
        // it needs the dialog instance.
        reprocess.new ReprocessTimerTask().run();
        ShadowLooper.idleMainLooper();
        // OK is enabled only once the photo has loaded, so this confirms that the load finished.
        assertTrue(reprocess.okButton.isEnabled());
    }

    /** Relative path and display name of a saved media row. */
    private static String savedName(MainActivity activity, Uri uri) {
        // The row must exist, and the result joins its relative path and display name, for example
        // "DCIM/Camera/IMG_0007.jpg".
        try (Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.RELATIVE_PATH))
                    + cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
        }
    }
}
