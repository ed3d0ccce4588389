/*
 * Drives settings rows 4, 6 and 8 with SettingsRowsTest's static helpers, then checks each
 * setting's effect on the next saved photo. shoot presses the shutter through
 * SettingsRowsTest.shutter, confirms the details dialog and decodes the picture stored at
 * globals.lastPhotoPath, and names lists the display names in a media collection. For row 8, image
 * puts a solid-colour PNG into the media store, pick answers the gallery request with it, and
 * awaitPreview waits for the dialog's refresh to enable the delete button. Pixel checks go through
 * near, with PLAIN as the colour of untouched areas.
 */
package app.camera;

import static app.camera.SettingsRowsTest.check;
import static app.camera.SettingsRowsTest.checked;
import static app.camera.SettingsRowsTest.click;
import static app.camera.SettingsRowsTest.close;
import static app.camera.SettingsRowsTest.prefs;
import static app.camera.SettingsRowsTest.row;
import static app.camera.SettingsRowsTest.select;
import static app.camera.SettingsRowsTest.start;
import static app.camera.SettingsRowsTest.text;
import static app.camera.SettingsRowsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.valtarix.AngleCamPro.MainActivity;
import com.valtarix.AngleCamPro.R;
import com.valtarix.AngleCamPro.ShadowCameraJpeg;
import com.valtarix.AngleCamPro.ShadowOsFd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

/** The settings rows whose use shows on the next saved photo: storage (S4), watermark (S6), imported images (S8). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowOsFd.class, ShadowCameraJpeg.class})
public class SettingsRowsMoreTest {
    // The expected colour of photo areas that no stamp covers, taken from ShadowCameraJpeg.
    static final int PLAIN = ShadowCameraJpeg.PLAIN;

    /** Takes a Standard-mode shot, presses OK on its details dialog and returns the saved picture. */
    static Bitmap shoot(MainActivity activity) throws Exception {
        SettingsRowsTest.shutter(activity);
        assertTrue(activity.photoSaverDialog.isShowing());
        activity.photoSaver.okButton.performClick();
        ShadowLooper.idleMainLooper();
        // lastPhotoPath is parsed as a content Uri, so the saved picture is read back through the
        // resolver.
        try (InputStream in = activity.getContentResolver().openInputStream(Uri.parse(activity.globals.lastPhotoPath))) {
            return BitmapFactory.decodeStream(in);
        }
    }

    static List<String> names(Context context, Uri collection) {
        List<String> names = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(collection, null, null, null, null)) {
            // Each row's DISPLAY_NAME is added to the list, with the column index looked up again
            // for each row.
            while (cursor.moveToNext()) {
                names.add(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)));
            }
        }
        return names;
    }

    /** A plain PNG put into the media provider, as a gallery app would offer it. */
    static Uri image(Context context, int color) throws Exception {
        ContentValues values = new ContentValues();
        // The colour int is part of the name, so each colour gets its own display name.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "pick" + color + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return uri;
    }

    /** Presses an insert button and answers the gallery pick it starts with the image. */
    static void pick(MainActivity activity, Dialog dialog, int button, Uri image) {
        click(dialog, button);
        // The next intent started for a result is the gallery request, and the result comes back
        // with the image Uri as its data.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(image));
    }

    /** Lets the dialog's refresh task (every 3 s) show the staged preview. */
    static void awaitPreview(View deleteButton) throws InterruptedException {
        // Real 100 ms sleeps, up to 100 of them (10 s), give the refresh task time to run; each
        // pass idles the looper so the work it posted runs.
        for (int i = 0; i < 100 && !deleteButton.isEnabled(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(deleteButton.isEnabled());
    }

    static boolean near(int pixel, int color) {
        // The summed channel difference must stay under 60 to allow for JPEG colour drift, and
        // alpha is ignored; for example, 20 off in each channel sums to 60 and fails.
        return Math.abs(Color.red(pixel) - Color.red(color)) + Math.abs(Color.green(pixel) - Color.green(color))
                + Math.abs(Color.blue(pixel) - Color.blue(color)) < 60;
    }

    @Test
    public void s4StorageNamesTheNextPhotoAndItsRecord() throws Exception {
        // Sequence naming is stored before start, so the dialog opens on the sequence radio with
        // the prefix field enabled.
        prefs().edit().putInt("Storage_Filename_Format", 1).commit();
        MainActivity activity = start().get();
        Dialog dialog = row(activity, 4);
        assertTrue(checked(dialog, R.id.Dlg_Filename_Sequence_RadioButton));
        assertTrue(dialog.findViewById(R.id.Dlg_Filename_Prefix_EditText).isEnabled());
        assertEquals("IMG_", text(dialog, R.id.Dlg_Filename_Prefix_EditText));
        assertEquals("5", text(dialog, R.id.Dlg_Filename_Digit_EditText));
        type(dialog, R.id.Dlg_Filename_Prefix_EditText, "SITE_");
        type(dialog, R.id.Dlg_Filename_Digit_EditText, "4");
        // Prefix SITE_, 4 digits and current value 12 give SITE_0012 as the next name.
        type(dialog, R.id.Dlg_Filename_CurrentValue_EditText, "12");
        check(dialog, R.id.Dlg_TxtFile_Photo_CheckBox, true);
        check(dialog, R.id.Dlg_SubDir_None_RadioButton, true);
        check(dialog, R.id.Dlg_OtherApps_SaveFlag_CheckBox, true);
        click(dialog, R.id.Dlg_ButtonOK);
        assertTrue(prefs().getBoolean("OtherApps_SaveFlag", false));
        assertEquals(1, prefs().getInt("Storage_Filename_Format", -1));
        assertEquals("SITE_", prefs().getString("Storage_Filename_Sequence_Prefix", null));
        assertEquals(12, prefs().getInt("Storage_Filename_Sequence_CurrentValue", -1));
        assertEquals(0, prefs().getInt("Storage_SubDirectoryA10_Format", -1));
        assertTrue(prefs().getBoolean("TxtFile_Photo_CheckBox", false));
        close(activity);
        // Wrong values are put in memory, so loadPreferences must bring back 12 from prefs.
        activity.globals.sequenceNumber = 1;
        activity.globals.filePrefix = "IMG_";
        activity.loadPreferences();
        assertEquals(12, activity.globals.sequenceNumber);
        shoot(activity);
        // The ticked photo text box writes a matching .txt record to Downloads, and the counter
        // then moves on to 13.
        assertTrue(names(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).contains("SITE_0012.jpg"));
        assertTrue(names(activity, MediaStore.Downloads.EXTERNAL_CONTENT_URI).contains("SITE_0012.txt"));
        assertEquals(13, activity.globals.sequenceNumber);
        // A second launcher start shows the stored "copy for other apps" box ticked.
        activity.globals.otherAppSave = false;
        assertTrue(checked(row(start().get(), 4), R.id.Dlg_OtherApps_SaveFlag_CheckBox));
    }

    @Test
    public void s6WatermarkIsStampedOnTheNextPhoto() throws Exception {
        prefs().edit().putString("Watermark_Text_Content", "Old").commit();
        MainActivity activity = start().get();
        Dialog dialog = row(activity, 6);
        assertEquals(0, SettingsRowsTest.selected(dialog, R.id.Dlg_Watermark_Type_Spinner));
        assertEquals("Old", text(dialog, R.id.Dlg_Watermark_Text_Content_EditText));
        // The stored text is prefilled but stays disabled while type 0 is selected; type 1 enables
        // it.
        assertFalse(dialog.findViewById(R.id.Dlg_Watermark_Text_Content_EditText).isEnabled());
        select(dialog, R.id.Dlg_Watermark_Type_Spinner, 1);
        assertTrue(dialog.findViewById(R.id.Dlg_Watermark_Text_Content_EditText).isEnabled());
        type(dialog, R.id.Dlg_Watermark_Text_Content_EditText, "MMMM");
        // Colour position 5 turns the overlay's watermark paint red, as checked below.
        select(dialog, R.id.Dlg_Watermark_Text_Color_Spinner, 5);
        select(dialog, R.id.Dlg_Watermark_Location_Spinner, 4);
        select(dialog, R.id.Dlg_Watermark_Transparency_Spinner, 9);
        select(dialog, R.id.Dlg_Watermark_Text_Size_Spinner, 10);
        click(dialog, R.id.Dlg_ButtonOK);
        assertEquals(1, prefs().getInt("Watermark_Type", -1));
        assertEquals("MMMM", prefs().getString("Watermark_Text_Content", null));
        assertEquals(4, prefs().getInt("Watermark_Location", -1));
        assertEquals(10, prefs().getInt("Watermark_Text_Size", -1));
        assertEquals(Color.RED, activity.overlayView.watermarkPaint.getColor());
        close(activity);
        // The old text is put back in memory, so the new text must come from loadPreferences.
        activity.globals.watermarkText = "Old";
        activity.loadPreferences();
        assertEquals("MMMM", activity.globals.watermarkText);
        Bitmap photo = shoot(activity);
        int red = 0;
        // Scans 300 pixels along row 310; more than 20 near red counts as stamped text, while
        // (400, 150) must stay plain.
        for (int x = 250; x < 550; x++) {
            red += near(photo.getPixel(x, 310), Color.RED) ? 1 : 0;
        }
        assertTrue(red > 20);
        assertTrue(near(photo.getPixel(400, 150), PLAIN));
    }

    @Test
    public void s8ImportedImagesAreStampedShownAndDeleted() throws Exception {
        MainActivity activity = start().get();
        Dialog dialog = row(activity, 8);
        View deleteCenter = dialog.findViewById(R.id.Dlg_CentralPoint_DeleteButton);
        View deleteWatermark = dialog.findViewById(R.id.Dlg_Watermark_DeleteButton);
        // The watermark delete button stays disabled until an image is staged.
        assertFalse(deleteWatermark.isEnabled());
        pick(activity, dialog, R.id.Dlg_Watermark_InsertButton, image(activity, Color.RED));
        awaitPreview(deleteWatermark);
        assertNotNull(((android.widget.ImageView) dialog.findViewById(R.id.Dlg_Watermark_Image)).getDrawable());
        click(dialog, R.id.Dlg_ButtonOK);
        // OK copies the picked image to watermark.png in the app's files and stores type 2.
        assertTrue(new File(activity.getFilesDir(), "watermark.png").exists());
        assertEquals(2, prefs().getInt("Watermark_Type", -1));
        close(activity);
        // Location 8 (the default) puts the image in the lower right corner of the next photo.
        Bitmap photo = shoot(activity);
        assertFalse(near(photo.getPixel(780, 580), PLAIN));
        assertTrue(near(photo.getPixel(400, 150), PLAIN));

        dialog = row(activity, 8);
        // The earlier view belongs to the closed dialog, so the delete button is looked up again
        // in the new one.
        deleteCenter = dialog.findViewById(R.id.Dlg_CentralPoint_DeleteButton);
        assertFalse(deleteCenter.isEnabled());
        pick(activity, dialog, R.id.Dlg_CentralPoint_InsertButton, image(activity, Color.GREEN));
        awaitPreview(deleteCenter);
        click(dialog, R.id.Dlg_ButtonOK);
        // A centre image stores CentralPoint_Spinner1 as 4, and centerBitmap is loaded once the
        // panel closes.
        assertEquals(4, prefs().getInt("CentralPoint_Spinner1", -1));
        close(activity);
        assertNotNull(activity.overlayView.centerBitmap);

        dialog = row(activity, 8);
        // Deleting both images and pressing OK removes both files and resets both settings to 0;
        // centerBitmap is null after the panel closes.
        click(dialog, R.id.Dlg_CentralPoint_DeleteButton);
        click(dialog, R.id.Dlg_Watermark_DeleteButton);
        click(dialog, R.id.Dlg_ButtonOK);
        assertFalse(new File(activity.getFilesDir(), "center.png").exists());
        assertFalse(new File(activity.getFilesDir(), "watermark.png").exists());
        assertEquals(0, prefs().getInt("CentralPoint_Spinner1", -1));
        assertEquals(0, prefs().getInt("Watermark_Type", -1));
        close(activity);
        assertNull(activity.overlayView.centerBitmap);
    }
}
