/*
 * Runs the capture jobs end to end: preferences are written before the activity starts, a shot is
 * set off by the shutter button or a key, and the main looper is advanced through the debounce,
 * the countdown and the save. Results are read back through the content resolver, where saved
 * decodes the photo from its Uri and records gathers every other file in the Downloads collection
 * by display name. differs compares colours with a tolerance, so a pixel counts as drawn over only
 * when it moves well away from the plain picture colour. The checks cover stamped and watermarked
 * pixels, EXIF location and description, the record files, the thumbnail's viewer intent and
 * writing into a calling app's output Uri.
 */
package com.valtarix.AngleCamPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * The capture jobs of the main screen: shutter and keys through the countdown to the saved,
 * stamped photo (M2), the thumbnail viewer (M7) and capture for another app (M10).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowOsFd.class, ShadowCameraJpeg.class})
public class MainScreenCaptureTest {
    // Reference colour taken from ShadowCameraJpeg; a pixel that differs from it is treated as
    // painted by the stamp or watermark, and one that matches as untouched picture.
    private static final int PLAIN = ShadowCameraJpeg.PLAIN;

    /** Draws an overlay frame, waits out the capture debounce, presses and lets the countdown run. */
    public static void shoot(MainActivity activity, Runnable trigger) throws Exception {
        // The 400x700 bitmap only serves as a target for this single overlay frame and is thrown
        // away afterwards.
        activity.overlayView.drawOverlay(new Canvas(Bitmap.createBitmap(400, 700, Bitmap.Config.ARGB_8888)));
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        trigger.run();
        // The 200 ms lets work posted by the press run; when a countdown is set it is still
        // running at this point, so callers must idle the looper further themselves.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    static Bitmap picture(Context context, String name) throws Exception {
        // records stores each file as an ISO-8859-1 string, which maps every byte 0-255 to exactly
        // one char and back, so encoding with the same charset restores the original bytes; an
        // unknown name throws NullPointerException on get.
        byte[] bytes = records(context).get(name).getBytes(StandardCharsets.ISO_8859_1);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    static Bitmap saved(Context context, Uri uri) throws Exception {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // decodeStream returns null for data it cannot decode, and the callers then fail on
            // getPixel or getWidth.
            return BitmapFactory.decodeStream(in);
        }
    }

    static boolean differs(int pixel, int color) {
        // Sums the absolute red, green and blue differences and ignores alpha; for example
        // (100,100,100) against (80,80,80) sums to exactly 60 and does not count, while
        // (100,100,101) sums to 61 and does.
        return Math.abs(Color.red(pixel) - Color.red(color)) + Math.abs(Color.green(pixel) - Color.green(color))
                + Math.abs(Color.blue(pixel) - Color.blue(color)) > 60;
    }

    /** Display name -> content of every file the media provider holds beside the saved photo. */
    public static Map<String, String> records(Context context) throws Exception {
        Map<String, String> records = new HashMap<>();
        // Only _id and _display_name are read; each row's content Uri is rebuilt by appending its
        // _id to the collection Uri.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Downloads.EXTERNAL_CONTENT_URI, new String[]{"_id", "_display_name"}, null, null, null)) {
            while (cursor.moveToNext()) {
                Uri uri = Uri.withAppendedPath(MediaStore.Downloads.EXTERNAL_CONTENT_URI, cursor.getString(0));
                // Skips the row whose _id equals the last path segment of lastPhotoPath, so the
                // saved photo itself is left out; the cast means the context must be a
                // MainActivity.
                if (Uri.parse(((MainActivity) context).globals.lastPhotoPath).getLastPathSegment().equals(cursor.getString(0))) continue;
                try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                    // Files sharing a display name overwrite one another in the map, so the last
                    // one read wins.
                    records.put(cursor.getString(1), new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
                }
            }
        }
        return records;
    }

    @Test
    public void m2StandardShotStampsAndSavesWithExifThumbnailAndRecords() throws Exception {
        // The preferences must be committed before the activity starts so it reads them during
        // creation; the countdown is kept on and set to 2000 ms.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserDefault", 0).edit().putBoolean("KeepCountDownStatus", true)
                .putInt("CountDownTimer", 2000).putBoolean("TxtFile_Photo_CheckBox", true).putBoolean("CSVFile_Photo_CheckBox", true)
                .putBoolean("CSVFile2_Photo_CheckBox", true).putBoolean("KMLFile_Photo_CheckBox", true).putBoolean("OrigionalFile_CheckBox1", true)
                .putInt("CentralPoint_Spinner1", 4).putInt("Watermark_Type", 1).commit();
        MainActivity activity = AppHost.start().get();
        List<MediaPlayer> beeps = new ArrayList<>();
        // Collects every MediaPlayer created from here on, so the first one, the countdown beep,
        // can be checked for completed playback.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> beeps.add(player));
        shoot(activity, () -> activity.shutterButton.performClick());
        assertEquals(View.VISIBLE, activity.countdownText.getVisibility());
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(beeps.get(0)).getState());
        // 200 ms from shoot plus 900 ms makes 1100 ms of the 2000 ms countdown, where the text
        // reads "1"; the further 1100 ms below reaches 2200 ms, past the end, so the saver dialog
        // is up.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        assertEquals("1", activity.countdownText.getText().toString());
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertTrue(activity.photoSaverDialog.isShowing());
        assertEquals("35.681236", activity.photoSaver.latitudeView.getText().toString());
        // The ampersand matters for the KML: an unescaped '&' would make the XML parse below fail,
        // so the parsed name must come back with it intact.
        activity.photoSaver.noteInput.setText("Bridge pier 3 & 4");
        activity.photoSaver.okButton.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.photoSaverDialog.isShowing());

        Bitmap picture = saved(activity, Uri.parse(activity.globals.lastPhotoPath));
        // Two spots of the saved photo must be painted over and, in row 590, more than 10 of the
        // 200 pixels from x 600 to 799 must be, while (700,100) keeps the plain colour.
        assertTrue(differs(picture.getPixel(12, 590), PLAIN));
        assertTrue(differs(picture.getPixel(400, 300), PLAIN));
        int watermark = 0;
        for (int x = 600; x < 800; x++) {
            watermark += differs(picture.getPixel(x, 590), PLAIN) ? 1 : 0;
        }
        assertTrue(watermark > 10);
        assertFalse(differs(picture.getPixel(700, 100), PLAIN));
        try (InputStream in = activity.getContentResolver().openInputStream(Uri.parse(activity.globals.lastPhotoPath))) {
            double[] latLong = new ExifInterface(in).getLatLong();
            // EXIF latitude and longitude must match AppHost's location within 1e-5 degrees.
            assertEquals(AppHost.LATITUDE, latLong[0], 1e-5);
            assertEquals(AppHost.LONGITUDE, latLong[1], 1e-5);
        }
        assertNotNull(activity.thumbnailButton.getDrawable());
        Map<String, String> records = records(activity);
        // Five files are expected besides the photo; one of them ends in _Original.jpg and one in
        // .kml.
        assertEquals(5, records.size());
        String original = records.keySet().stream().filter(name -> name.endsWith("_Original.jpg")).findFirst().get();
        // The _Original.jpg copy still has the plain colour at the spot that is stamped in the
        // saved photo.
        assertFalse(differs(picture(activity, original).getPixel(12, 590), PLAIN));
        // With the image removed, only text records remain; each must contain the latitude and the
        // note up to its ampersand, so a record that escapes '&' still passes.
        records.remove(original);
        for (String record : records.values()) {
            assertTrue(record, record.contains("35.681236") && record.contains("Bridge pier 3"));
        }
        String kml = records.keySet().stream().filter(name -> name.endsWith(".kml")).findFirst().get();
        Document placemark = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(records.get(kml))));
        // The second name element in document order must decode back to the exact note, ampersand
        // included.
        assertEquals("Bridge pier 3 & 4", placemark.getElementsByTagName("name").item(1).getTextContent());
    }

    @Test
    public void m2QuickShotByVolumeKeySavesAtOnceAndM7ThumbnailOpensIt() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("UserDefault", 0).edit().putInt("PreviewMode", 2)
                .putInt("Orientation_No_Spinner", 0).commit();
        MainActivity activity = AppHost.start().get();
        // With these preferences the volume-up key saves straight away, without opening the saver
        // dialog.
        shoot(activity, () -> activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertFalse(activity.photoSaverDialog.isShowing());
        // Every saved photo in these tests is expected to be 800 pixels wide.
        assertEquals(800, saved(activity, Uri.parse(activity.globals.lastPhotoPath)).getWidth());

        // The second photo's description holds its own angles alone; free rotation goes on after it,
        // to 270 and back to 0, where the back camera's 90 degree sensor gives the picture rotation.
        shoot(activity, () -> activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        try (InputStream in = activity.getContentResolver().openInputStream(Uri.parse(activity.globals.lastPhotoPath))) {
            String description = new ExifInterface(in).getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION);
            // Equal first and last indexes mean the Pitch label occurs at most once; a description
            // without it would also pass, since both indexes would be -1.
            assertEquals(description, description.indexOf(activity.getString(R.string.Pitch)), description.lastIndexOf(activity.getString(R.string.Pitch)));
        }
        String overlay = activity.photoSaver.overlayString;
        assertEquals(overlay, overlay.indexOf("Pitch: "), overlay.lastIndexOf("Pitch: "));
        // Five readings of 100 followed by five of 0; only the state after the last reading is
        // asserted.
        for (int reading : new int[]{100, 100, 100, 100, 100, 0, 0, 0, 0, 0}) {
            activity.orientationListener.onOrientationChanged(reading);
        }
        assertEquals(0, activity.currentRotation);
        assertEquals(90, activity.cameraPreview.pictureRotation);

        activity.thumbnailButton.performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        // The thumbnail opens the last saved photo through an ACTION_VIEW intent whose data is
        // exactly lastPhotoPath.
        assertEquals(activity.globals.lastPhotoPath, viewer.getDataString());
    }

    @Test
    public void m2FullShotByCameraKeyGoesThroughPanoramaSaverAndCancelDiscards() throws Exception {
        // With PreviewMode 1 the camera key leads to the panorama saver, and the preview stays
        // frozen while that dialog is up.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserDefault", 0).edit().putInt("PreviewMode", 1).commit();
        MainActivity activity = AppHost.start().get();
        shoot(activity, () -> activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA)));
        assertTrue(activity.panoramaSaverDialog.isShowing());
        assertTrue(activity.cameraPreview.frozen);
        activity.panoramaSaver.cancelButton.performClick();
        assertFalse(activity.cameraPreview.frozen);
        // Cancel unfreezes the preview and saves nothing, so lastPhotoPath keeps its initial
        // "NoPhotoYet".
        assertEquals("NoPhotoYet", activity.globals.lastPhotoPath);

        // The headset-hook key sets off a shot just as the camera key does, and OK then saves the
        // photo.
        shoot(activity, () -> activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK)));
        activity.panoramaSaver.okButton.performClick();
        assertEquals(800, saved(activity, Uri.parse(activity.globals.lastPhotoPath)).getWidth());
    }

    @Test
    public void m10CaptureForAnotherAppWritesToItsUriAndFinishes() throws Exception {
        // The activity is built by hand rather than through AppHost.start so that it can carry the
        // capture intent; AppHost.prepare is still called first.
        AppHost.prepare();
        Application app = RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "caller.jpg");
        // Inserts an empty entry into the Images collection to serve as the caller's output Uri.
        Uri output = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent);
        // The calling package is set before create, so the activity already sees a caller during
        // its first start.
        shadowOf(controller.get()).setCallingPackage("com.example.caller");
        MainActivity activity = controller.create().start().resume().visible().get();
        // Called by hand here because the activity was not started through AppHost.start.
        AppHost.createPreviewSurface(activity);
        shoot(activity, () -> activity.shutterButton.performClick());
        activity.photoSaver.okButton.performClick();
        // OK ends the activity with RESULT_OK, and the caller's Uri holds the stamped picture.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(differs(saved(activity, output).getPixel(12, 590), PLAIN));
        // The photo written for the caller does not become the app's last photo.
        assertEquals("NoPhotoYet", activity.globals.lastPhotoPath);

        // A launcher start afterwards is a normal start: its photo is saved and the activity stays.
        MainActivity launched = AppHost.start().get();
        shoot(launched, () -> launched.shutterButton.performClick());
        launched.photoSaver.okButton.performClick();
        assertFalse(launched.isFinishing());
        // The normal save path produces the usual 800-pixel-wide photo under lastPhotoPath.
        assertEquals(800, saved(launched, Uri.parse(launched.globals.lastPhotoPath)).getWidth());
    }
}
