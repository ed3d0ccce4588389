package com.valtarix.AngleCamPro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.view.SurfaceHolder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.shadows.util.DataSource;

import standin.MediaStoreStandIn;

/**
 * Plays the device's part for the app under Robolectric: an Android ID, permissions, a back and a
 * front camera, location providers with a fix, the two sensors, the media provider and the beep's
 * media info.
 * Then it starts MainActivity as Android does and calls the surface callbacks the system would.
 */
public final class AppHost {
    public static final double LATITUDE = 35.681236;
    public static final double LONGITUDE = 139.767125;
    public static final String ANDROID_ID = "0123456789abcdef";

    private static MainActivity lastStarted;

    private AppHost() {
    }

    public static void prepare() {
        // Spinners report a selection to their listener with the selected view, as on a device.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("primary",
                Environment.getExternalStorageDirectory(), "Internal", UserHandle.getUserHandleForUid(0),
                Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_MEDIA_LOCATION);
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90, "off", "auto", "on", "red-eye", "torch");
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locationManager).simulateLocation(fix(LATITUDE, LONGITUDE));
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, android.net.Uri.parse("android.resource://"
                + app.getPackageName() + "/" + R.raw.beep)), new ShadowMediaPlayer.MediaInfo(150, 0));
    }

    private static void addCamera(int id, int facing, int orientation, String... flashModes) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
        Camera camera = Camera.open(id);
        Camera.Parameters parameters = camera.getParameters();
        if (flashModes.length > 0) {
            shadowOf(parameters).setSupportedFlashModes(flashModes);
            parameters.setFlashMode("off");
        }
        shadowOf(parameters).setSupportedFocusModes("auto", "continuous-picture");
        shadowOf(parameters).setMaxNumFocusAreas(1);
        shadowOf(parameters).setMaxNumMeteringAreas(1);
        parameters.set("horizontal-view-angle", "62.5");
        parameters.set("vertical-view-angle", "48.0");
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", "4");
        parameters.set("zoom-ratios", "100,150,200,300,400");
        parameters.set("zoom", "0");
        camera.setParameters(parameters);
        camera.release();
    }

    public static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(40);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Starts MainActivity through create, start and resume, with its camera surface created. */
    public static ActivityController<MainActivity> start() {
        // The settings panel's flag is static: a panel left open by an earlier run must not carry over.
        app.camera.PreviewController.isShowing = false;
        prepare();
        // The idle timer of an earlier start would end this test JVM once its real-time budget runs out.
        if (lastStarted != null && lastStarted.idleTimer != null) {
            lastStarted.idleTimer.cancel();
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
        lastStarted = controller.get();
        createPreviewSurface(controller.get());
        return controller;
    }

    /**
     * Calls the camera preview's surface callbacks as the system would once the window shows. The
     * overlay's drawing thread is not started: the host has no display surface for it, so whoever
     * needs its picture calls its drawOverlay.
     */
    public static void createPreviewSurface(MainActivity activity) {
        ShadowLooper.idleMainLooper();
        SurfaceHolder holder = activity.cameraPreview.getHolder();
        activity.cameraPreview.surfaceCreated(holder);
        activity.cameraPreview.surfaceChanged(holder, 0, 1080, 1920);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Opens a settings row as a user does: the main button and the settings button (after the
     * debounce second), unless the list is up already, then a tap on the row. Returns its dialog.
     */
    public static android.app.Dialog openSettingsRow(MainActivity activity, int row) {
        if (!activity.controlPanel.dialog.isShowing()) {
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(2));
            activity.mainMenuButton.performClick();
            activity.settingButton.performClick();
        }
        android.widget.ListView list = activity.controlPanel.listView;
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        ShadowLooper.idleMainLooper();
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }
}
