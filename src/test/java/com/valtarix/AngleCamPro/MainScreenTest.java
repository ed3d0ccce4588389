/*
 * Runs the main screen's jobs under Robolectric: each test sets preferences, permissions or
 * location providers first, starts the activity through AppHost or its own ActivityController, and
 * drives it with clicks and synthetic key, touch, sensor and location events while advancing the
 * main looper. Clicks on the menu buttons are spaced by looper idles of 400 ms to 2 s. assertExits
 * stands in a SecurityManager whose exit check throws, so a System.exit call is caught and its
 * status checked instead of ending the JVM. dialogs counts alert dialogs by title from
 * ShadowDialog's record of shown dialogs, and ShadowNoCamera makes every Camera.open(int) fail.
 */
package com.valtarix.AngleCamPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.security.Permission;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.camera.PreviewController;

/**
 * The main screen's jobs M1, M3-M6, M8, M9, M11-M13, each run from the start through the activity's
 * buttons, keys, touch, sensor and location events.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** A device whose camera service can't be reached. */
    @Implements(Camera.class)
    public static class ShadowNoCamera extends ShadowCamera {
        @Implementation
        protected static Camera open(int cameraId) {
            // Throws from the opening call itself, so the activity's error path for an unreachable
            // camera service runs on start.
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    /** Runs the action and checks that it ends the process with status 0 (stopped before it does). */
    static void assertExits(Runnable action) {
        // The previous manager is kept and put back in finally, so later tests run without the
        // throwing exit check.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Every permission check is allowed, so nothing but exit is blocked, including the
            // later call that restores the previous manager.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // Turns System.exit into an exception carrying the status, so the JVM keeps
                // running and the status can be asserted.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            // fail throws an AssertionError, not a SecurityException, so it passes through the
            // catch and fails the test.
            fail("the app did not exit");
        } catch (SecurityException e) {
            // Any other exit status, or a SecurityException with another message, fails here.
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
    }

    /** How many alert dialogs with this title were shown (only those still showing, if asked). */
    static int dialogs(String title, boolean showing) {
        int count = 0;
        // getShownDialogs also holds dialogs already dismissed; with showing false those count
        // too, with true only dialogs still up count.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && title.equals(shadowOf((AlertDialog) dialog).getTitle().toString())
                    && (dialog.isShowing() || !showing)) {
                count++;
            }
        }
        return count;
    }

    static void touch(MainActivity activity, int action, float... xy) {
        // xy holds x,y pairs, one per pointer, with ids 0..n-1; an odd trailing value is ignored,
        // since 5 values give 2 pointers.
        int pointers = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; metaState, buttonState, deviceId, edgeFlags,
        // source and flags are 0 and both precisions are 1, and dispatching through the activity
        // lets its own touch handling see the event.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    static void key(MainActivity activity, int keyCode) {
        // Sends only ACTION_DOWN, never the matching ACTION_UP.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void m1StartAsksForPermissionsThenBuildsTheScreen() throws Exception {
        AppHost.prepare();
        Application app = RuntimeEnvironment.getApplication();
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // All three permissions start denied, and only the camera permission asks for a rationale,
        // so the rationale dialog appears before any request.
        shadowOf(app).denyPermissions(permissions);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
        MainActivity activity = controller.get();
        // Without the permissions no camera preview is built.
        assertNull(activity.cameraPreview);
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(rationale).getMessage().toString().contains(app.getString(R.string.Msg_Permission_Camera)));
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The rationale's positive button leads to a permission request with code 124.
        assertEquals(124, shadowOf(activity).getLastRequestedPermission().requestCode);

        // The result denies the camera and grants both location permissions, which brings up the
        // denied dialog; its positive button ends the app with status 0.
        activity.onRequestPermissionsResult(124, permissions, new int[]{PackageManager.PERMISSION_DENIED, 0, 0});
        AlertDialog denied = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.Msg_Permission_Denied_Title), shadowOf(denied).getTitle().toString());
        assertExits(() -> {
            denied.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        });

        shadowOf(app).grantPermissions(permissions);
        activity.onRequestPermissionsResult(124, permissions, new int[]{0, 0, 0});
        // Once all three are granted the idle timer is set up.
        assertNotNull(activity.idleTimer);
        // The first resume with the permissions moves the old images into private storage; an image
        // whose copy fails (a folder stands in its way) stays where it was.
        java.io.File old = new java.io.File(activity.globals.outputPath);
        old.mkdirs();
        // The leading dot is dropped in the move: .thumbnail.png comes back as thumbnail.png in
        // the files directory.
        java.nio.file.Files.write(new java.io.File(old, ".thumbnail.png").toPath(), new byte[]{1});
        java.nio.file.Files.write(new java.io.File(old, "center.png").toPath(), new byte[]{2});
        // The directory named center.png in the files directory blocks that copy, so the old
        // center.png has to stay in place.
        new java.io.File(activity.getFilesDir(), "center.png").mkdirs();
        // The move happens on resume, so pausing and resuming runs it with the files in place.
        controller.pause().resume();
        assertFalse(new java.io.File(old, ".thumbnail.png").exists());
        assertTrue(new java.io.File(activity.getFilesDir(), "thumbnail.png").exists());
        assertTrue(new java.io.File(old, "center.png").exists());
        AppHost.createPreviewSurface(activity);
        assertNotNull(activity.cameraPreview.camera);
        assertTrue(shadowOf(activity.cameraPreview.camera).isPreviewing());
        assertEquals(View.VISIBLE, activity.shutterButton.getVisibility());
        assertEquals(View.VISIBLE, activity.mainMenuButton.getVisibility());
        assertEquals(View.VISIBLE, activity.thumbnailButton.getVisibility());
        assertEquals(activity.rootLayout, activity.overlayView.getParent());
        // After start UpdateFlag53 holds 2 and one version-update dialog is still showing.
        assertEquals(2, app.getSharedPreferences("UserDefault", 0).getInt("UpdateFlag53", 0));
        assertEquals(1, dialogs(app.getString(R.string.Msg_VersionUpdate_Title), true));
        assertEquals(AppHost.LATITUDE, activity.overlayView.currentLocation.getLatitude(), 1e-9);
    }

    @Test
    @Config(shadows = ShadowNoCamera.class)
    public void m1NoCameraToastsAndFinishes() {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions are granted up front, so start goes straight to opening the camera, which
        // fails.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.ErrorMsg_NoCamera)));
        // A failed open shows the no-camera toast and finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void m3MainButtonTogglesTheMenuAndCancelledSettingsRestoreTheScreen() {
        MainActivity activity = AppHost.start().get();
        // The first menu click shows exit, settings, switch-camera and flash and hides the
        // shutter.
        activity.mainMenuButton.performClick();
        for (View button : new View[]{activity.exitButton, activity.settingButton, activity.switchCameraButton, activity.flashButton}) {
            assertEquals(View.VISIBLE, button.getVisibility());
        }
        assertEquals(View.INVISIBLE, activity.shutterButton.getVisibility());

        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        activity.settingButton.performClick();
        assertTrue(activity.settingsDialog.isShowing());
        // While the settings dialog is up PreviewController.isShowing is true and the camera
        // preview is stopped; closing it restarts the preview and leaves the menu closed.
        assertTrue(PreviewController.isShowing);
        assertFalse(shadowOf(activity.cameraPreview.camera).isPreviewing());
        activity.controlPanel.closeButton.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(PreviewController.isShowing);
        assertTrue(shadowOf(activity.cameraPreview.camera).isPreviewing());
        assertEquals(View.INVISIBLE, activity.settingButton.getVisibility());
        assertEquals(View.VISIBLE, activity.shutterButton.getVisibility());

        // Two clicks open and close the menu again, which hides the exit button and brings the
        // shutter back.
        activity.mainMenuButton.performClick();
        activity.mainMenuButton.performClick();
        assertEquals(View.INVISIBLE, activity.exitButton.getVisibility());
        assertEquals(View.VISIBLE, activity.shutterButton.getVisibility());
    }

    @Test
    public void m4SwitchCameraCyclesTheCamerasAndReopensThePreview() {
        MainActivity activity = AppHost.start().get();
        activity.mainMenuButton.performClick();
        Camera back = activity.cameraPreview.camera;
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Each switch releases the open camera and opens the next id, going 0 to 1 and back to 0,
        // with the new camera previewing.
        activity.switchCameraButton.performClick();
        assertEquals(1, activity.globals.cameraId);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(back).isReleased());
        assertTrue(shadowOf(activity.cameraPreview.camera).isPreviewing());

        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        activity.switchCameraButton.performClick();
        assertEquals(0, activity.globals.cameraId);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(activity.cameraPreview.camera).isPreviewing());
    }

    @Test
    public void m5FlashCyclesTheModesOfTheCamera() {
        MainActivity activity = AppHost.start().get();
        activity.mainMenuButton.performClick();
        String[] expected = {"auto", "on", "red-eye", "torch", "off"};
        // Clicks 400 ms apart step through auto, on, red-eye, torch and off in that order, read
        // back from the camera parameters after each click.
        for (String mode : expected) {
            ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
            activity.flashButton.performClick();
            assertEquals(mode, activity.cameraPreview.camera.getParameters().getFlashMode());
        }
        // Flash clicks leave captureDebounce at 0.
        assertEquals(0, activity.globals.captureDebounce);
    }

    @Test
    public void m6ExitButtonAndBackSavePreferencesAndEndTheApp() {
        MainActivity activity = AppHost.start().get();
        // Set just before exit so the saved preference can be checked for this exact value.
        activity.globals.sequenceNumber = 42;
        activity.mainMenuButton.performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertExits(() -> activity.exitButton.performClick());
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.Close_APP)));
        assertEquals(42, activity.getSharedPreferences("UserDefault", 0).getInt("Storage_Filename_Sequence_CurrentValue", 0));
        // The back key also ends the app with status 0.
        assertExits(() -> key(activity, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void m8TapFocusesAndPinchAndVolumeKeysZoom() {
        RuntimeEnvironment.getApplication().getSharedPreferences("UserDefault", 0).edit().putBoolean("Other_VolumeKey2Zoom_bool", true).commit();
        MainActivity activity = AppHost.start().get();
        float width = activity.cameraPreview.getWidth();
        float height = activity.cameraPreview.getHeight();
        // A tap at a quarter of the preview's width and height must set auto focus with the area
        // getFocusArea(0.25f, 0.25f, 1.0f) returns and request autofocus.
        touch(activity, MotionEvent.ACTION_DOWN, width / 4, height / 4);
        touch(activity, MotionEvent.ACTION_UP, width / 4, height / 4);
        Camera.Parameters parameters = activity.cameraPreview.camera.getParameters();
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, parameters.getFocusMode());
        assertEquals(activity.cameraPreview.getFocusArea(0.25f, 0.25f, 1.0f), parameters.getFocusAreas().get(0).rect);
        assertTrue(shadowOf(activity.cameraPreview.camera).hasRequestedAutoFocus());
        assertEquals(View.VISIBLE, activity.focusTarget.getVisibility());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The focus target is hidden again after 2 s.
        assertEquals(View.INVISIBLE, activity.focusTarget.getVisibility());

        touch(activity, MotionEvent.ACTION_DOWN, 100, 500);
        // The action code carries pointer index 1 in its index bits, marking the second finger
        // going down; the fingers start 100 pixels apart.
        touch(activity, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 500, 100, 600);
        // Spreading the fingers from 100 to 112 pixels apart gives zoom 2 and the label "⊕2.0x";
        // spreading them to 140 gives zoom 4 with the label drawn in red.
        touch(activity, MotionEvent.ACTION_MOVE, 100, 500, 100, 612);
        assertEquals(2, activity.cameraPreview.camera.getParameters().getZoom());
        assertEquals("\u22952.0x", activity.zoomText.getText().toString());
        assertEquals(View.VISIBLE, activity.zoomText.getVisibility());
        touch(activity, MotionEvent.ACTION_MOVE, 100, 500, 100, 640);
        assertEquals(4, activity.cameraPreview.camera.getParameters().getZoom());
        assertEquals(Color.RED, activity.zoomText.getCurrentTextColor());

        // Two volume-down presses bring the zoom from 4 back to 2, and the label turns white
        // again.
        key(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        key(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(2, activity.cameraPreview.camera.getParameters().getZoom());
        assertEquals("\u22952.0x", activity.zoomText.getText().toString());
        assertEquals(Color.WHITE, activity.zoomText.getCurrentTextColor());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // After 2 s the zoom label is GONE, unlike the focus target, which only becomes INVISIBLE.
        assertEquals(View.GONE, activity.zoomText.getVisibility());
    }

    @Test
    public void m9OverlayFollowsSensorsAndFixes() throws InterruptedException {
        RuntimeEnvironment.getApplication().getSharedPreferences("UserDefault", 0).edit().putInt("SensorSensitivity", 0).commit();
        MainActivity activity = AppHost.start().get();
        SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // Camera held level, the device's top to the left, looking south; readings 25 ms apart pass
        // the 20 ms throttle of the lowest sensitivity.
        for (int i = 0; i < 12; i++) {
            // Real time passes between readings because the throttle is measured on the clock, not
            // on the events' timestamps, which only run 0 to 11.
            Thread.sleep(25);
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(activity.accelerometer)
                    .setValues(new float[]{9.81f, 0, 0}).setTimestamp(i).build());
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(activity.magnetometer)
                    .setValues(new float[]{-40, 0, 30}).setTimestamp(i).build());
        }
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 700, Bitmap.Config.ARGB_8888));
        activity.overlayView.drawOverlay(canvas);
        assertTrue(activity.overlayView.hasSensorData);
        // Azimuth plus its display offset, taken mod 360, must come within 1 degree of 180.
        assertEquals(180, (activity.overlayView.adjustedAngles[0] + activity.overlayView.displayOffsets[0]) % 360, 1);
        // Adding 540 before mod 360 and then subtracting 180 folds the angle into -180..180, so
        // values either side of 0 compare correctly: 360 gives 900 % 360 - 180 = 0, and 359.5
        // gives -0.5.
        assertEquals(0, (-activity.overlayView.adjustedAngles[2] + activity.overlayView.displayOffsets[2] + 540) % 360 - 180, 1);

        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(AppHost.fix(AppHost.LATITUDE, AppHost.LONGITUDE));
        // Idling delivers the simulated location to the listener before the overlay is drawn
        // again.
        ShadowLooper.idleMainLooper();
        activity.overlayView.drawOverlay(canvas);
        assertEquals("35.681236", activity.overlayView.coordinateStrings[0]);
        assertEquals(36.44, activity.overlayView.geoidOffset, 0.01);
        activity.globals.gpsFormat = 6;
        activity.overlayView.drawOverlay(canvas);
        // Setting gpsFormat to 6 changes the first coordinate string from the decimal latitude to
        // "54S".
        assertEquals("54S", activity.overlayView.coordinateStrings[0]);
        activity.globals.gpsFormat = 0;
        // With gpsSystem 1 the drawn coordinates move away from the raw location; each check
        // allows 0.0005 degrees.
        activity.globals.gpsSystem = 1;
        shadowOf(locationManager).simulateLocation(AppHost.fix(39.9087, 116.3975));
        ShadowLooper.idleMainLooper();
        activity.overlayView.drawOverlay(canvas);
        // coordinates holds longitude at index 0 and latitude at index 1, the other way round from
        // coordinateStrings, where index 0 is the latitude.
        assertEquals(39.9100, activity.overlayView.coordinates[1], 0.0005);
        assertEquals(116.4037, activity.overlayView.coordinates[0], 0.0005);
    }

    @Test
    public void m11BothProvidersOffAsksForTheLocationSettingsScreen() {
        AppHost.prepare();
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("UserDefault", 0).edit().putBoolean("GPS_Detect_CheckBox", true).commit();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both providers are switched off before the activity is built, so location detection
        // finds neither available during start.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
        ShadowLooper.idleMainLooper();
        assertEquals(-1, activity.globals.gpsStatus);
        // gpsStatus becomes -1, an IntentSender request with code 199 is made, and the location
        // source settings screen is started.
        assertEquals(199, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started.getAction());
    }

    @Test
    public void m12IdleTimerEndsTheAppWhenTheBudgetRunsOut() {
        ActivityController<MainActivity> controller = AppHost.start();
        MainActivity activity = controller.get();
        // The test drives the ticks the timer would run every five seconds.
        activity.idleTimer.cancel();
        // The budget is 3600 seconds while the activity is resumed and drops to 600 on pause.
        assertEquals(3600, activity.idleSeconds);
        controller.pause();
        assertEquals(600, activity.idleSeconds);
        MainActivity.IdleCountdownTask tick = activity.new IdleCountdownTask();
        // 121 ticks in the paused state leave the app running, and the 122nd ends it with status
        // 0.
        for (int i = 0; i < 121; i++) {
            tick.run();
        }
        assertExits(tick::run);
        controller.resume();
        // Resuming restores the full 3600-second budget.
        assertEquals(3600, activity.idleSeconds);
    }

    @Test
    public void m13ExpiryDialogComesUpOnResumeAndOnAFix() {
        MainActivity activity = AppHost.start().get();
        String title = activity.getString(R.string.Msg_VersionExpired_Title);
        assertEquals(1, dialogs(title, true));
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(AppHost.fix(AppHost.LATITUDE, AppHost.LONGITUDE));
        ShadowLooper.idleMainLooper();
        // A location update shows a second expiry dialog instead of reusing the first, so two are
        // showing at once.
        assertEquals(2, dialogs(title, true));
    }
}
