package com.valtarix.AngleCamPro;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * The camera's part: takePicture hands the JPEG callback a plain 800x600 photo, tagged with the GPS
 * position set in the camera's parameters as a device's camera does (Robolectric's hands it an
 * empty array). Its sensor orientation stays the one the host gave, as a device's does (Robolectric's
 * overwrites it with each display orientation).
 */
@Implements(Camera.class)
public class ShadowCameraJpeg extends ShadowCamera {
    public static final int PLAIN = Color.rgb(30, 90, 160);

    @RealObject
    private Camera camera;

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        try {
            jpeg.onPictureTaken(photo(camera), camera);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    @Override
    protected void setDisplayOrientation(int degrees) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(getLastOpenedCameraId(), info);
        super.setDisplayOrientation(degrees);
        addCameraInfo(getLastOpenedCameraId(), info);
    }

    static byte[] photo(Camera camera) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PLAIN);
        File file = File.createTempFile("camera", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.get("gps-latitude") != null) {
            ExifInterface exif = new ExifInterface(file);
            exif.setLatLong(Double.parseDouble(parameters.get("gps-latitude")), Double.parseDouble(parameters.get("gps-longitude")));
            exif.saveAttributes();
        }
        return Files.readAllBytes(file.toPath());
    }
}
