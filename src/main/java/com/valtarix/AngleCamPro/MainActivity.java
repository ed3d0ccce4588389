/*
 * Runs a full-screen camera screen that draws GPS and sensor angles over the live preview and
 * takes photos or panoramas. onCreate gathers runtime permissions and, once all are granted, loads
 * saved settings into the shared GlobalVariable, starts location updates and starts an idle timer
 * that ends the process. onResume then opens the camera and builds the preview, overlay and
 * floating buttons in code; onPause releases the camera and writes back part of the settings.
 * Sensor readings are throttled, remapped to the current rotation and turned into smoothed
 * azimuth, pitch and roll for the overlay, and a new device rotation is applied only after several
 * matching readings. Captures go through a countdown that picks PhotoSaver or PanoramaSaver by
 * preview mode and tags the camera parameters with the current fix, while touch drives
 * tap-to-focus and pinch zoom.
 */
package com.valtarix.AngleCamPro;

import app.common.Preconditions;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.camera.PhotoSaver;
import app.camera.CameraPreview;
import app.camera.RefreshCallback;
import app.camera.VersionExpiredDialog;
import app.camera.DismissListener;
import app.camera.ResourceHolder;
import app.camera.FloatingActionButton;
import app.camera.OpenFileClickListener;
import app.camera.MainActivityCancelListener;
import app.camera.ExitClickListener;
import app.camera.PermissionRequestListener;
import app.camera.ResourcesHolder;
import app.camera.LocationConnectionFailedListener;
import app.camera.MainActivityConnectionListener;
import app.camera.ResolutionRequestListener;
import app.camera.FabToggleListener;
import app.camera.PreviewController;
import app.camera.MainButtonListener;
import app.camera.DebouncedShutterListener;
import app.camera.ShutterClickListener;
import app.camera.StartClickListener;
import app.camera.ActivityActionListener;
import app.camera.PanoramaSaver;

import b.c.a.a.c.k.e;
import b.c.a.a.f.b_2;

import com.google.android.gms.location.LocationRequest;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Main Activity
 */
public class MainActivity extends Activity implements LocationListener, SensorEventListener {
    /**
     * currentRotation holds the applied rotation in degrees (0, 90 or 270 in this class) and stays
     * -1 until onResume sets it. pendingRotation and rotationStableCount debounce
     * onOrientationChanged: a new rotation needs five readings in a row that fall in the same
     * band.
     */
    public int currentRotation = -1, pendingRotation = -1, rotationStableCount = 0;
    /**
     * naturalOrientation is worked out once in onCreate and picks the screen orientation mapping
     * in onOrientationChanged and getPreferredRotation. pointerCount follows the fingers on
     * screen. idleSeconds is the budget that IdleCountdownTask counts down: 3600 while resumed,
     * 600 after onPause.
     */
    public int naturalOrientation, pointerCount = 0, idleSeconds = 3600;
    /**
     * paused is set in onPause and cleared at the end of onResume's permitted path, and the
     * countdown reads it so it skips the capture if the activity went away meanwhile. singleTouch
     * stays true for a press with no second finger and no move over 5 px, and it decides
     * tap-to-focus on release. permissionsGranted gates the work in onPause and onResume.
     */
    public boolean mainMenuOpen = false, rotating = false, paused, permissionsGranted = false, singleTouch = true;
    public LocationManager locationManager;
    public Sensor accelerometer, magnetometer;
    public SensorManager mSensorManager;
    /**
     * The camera opened in onResume; the same object is handed to CameraPreview, and onPause
     * releases it through cameraPreview.camera.
     */
    public Camera camera = null;
    public GlobalVariable globals;
    public CameraPreview cameraPreview;
    /**
     * Only one of the photo pair and the panorama pair is live at a time, chosen by
     * globals.previewMode; the fields of the other pair are null.
     */
    public Dialog photoSaverDialog, panoramaSaverDialog, settingsDialog;
    public PhotoSaver photoSaver;
    public PanoramaSaver panoramaSaver;
    public PreviewController controlPanel;
    public FloatingActionButton switchCameraButton, flashButton, settingButton, exitButton, shutterButton, mainMenuButton;
    public OrientationEventListener orientationListener;
    /**
     * The view drawn above the preview; it receives the location, the sensor angles, the raw
     * accelerometer array and the landscape flag from this class.
     */
    public RefreshCallback overlayView;
    public FrameLayout rootLayout;
    public TextView zoomText, countdownText;
    public ImageView focusTarget;
    public ImageButton thumbnailButton;
    /**
     * A new Timer is created each time the start-up sequence runs, and it ticks every 5 s after a
     * 5 s delay.
     */
    public Timer idleTimer;
    /**
     * lastActionTime is one debounce stamp in elapsedRealtime milliseconds, shared by capture,
     * exit and flash cycling. The four sensor stamps use currentTimeMillis and throttle each
     * sensor on its own.
     */
    public long lastActionTime = 0L, lastAccelEventTime = 0L, lastAccelTime = 0L, lastMagnetEventTime = 0L, lastMagnetTime = 0L;
    /**
     * Reused buffers: each accepted event is copied into them and remapped in place, so they
     * always hold the latest accepted reading.
     */
    public float[] accelValues = new float[3];
    public float[] magnetValues = new float[3];
    public boolean hasAccel = false;
    public boolean hasMagnet = false;
    /**
     * A 3x3 matrix filled by SensorManager.getRotationMatrix; getOrientation then writes azimuth,
     * pitch and roll in radians into orientationAngles.
     */
    public float[] rotationMatrix = new float[9];
    public float[] orientationAngles = new float[3];
    /**
     * touchX and touchY hold the press point in view pixels, lastPinchDistance is the finger gap
     * behind the last zoom step, and the focus ratios map the tap to 0..1 of the camera frame.
     */
    public float touchX, touchY, lastPinchDistance, focusXRatio, focusYRatio;

    /**
     * When orientation change, adjust orientation of app
     *
     * @param orientation rotation angle by xy plane
     */
    void onOrientationChanged(int orientation) {
        // The guard skips rotation while the preview is frozen for a capture, while the settings
        // panel is showing, while the shutter is disabled during a countdown, and for unknown
        // readings such as a device lying flat. The preview and panel exist only after onResume
        // has built the layout.
        if (cameraPreview != null && controlPanel != null && globals != null && !cameraPreview.frozen && !PreviewController.isShowing && shutterButton.isClickable() && orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
            int curRotation;
            // Readings within 20 degrees of 0 mean portrait (0), 71 to 109 mean 270 and 251 to 289
            // mean 90. Any other value, such as 45 or 180, returns at once, so holding the device
            // upside down never changes the rotation.
            if (orientation <= 340 && orientation >= 20) {
                if ((orientation > 70) && (orientation < 110)) {
                    curRotation = 270; /* Landscape Reverse */
                } else {
                    if ((orientation > 250) && (orientation < 290)) {
                        curRotation = 90; /* Landscape */
                    } else {
                        return;
                    }
                }
            } else {
                curRotation = 0; /* Portrait */
            }
            if (currentRotation == curRotation) {
                return;/* No change */
            }
            // A different candidate restarts the count. Trace: readings 80, 85, 90, 95, 100 all
            // map to 270; the first sets pendingRotation with count 0, the next three raise the
            // count to 3, and the fifth gets past the check below. A stray reading of 0 in between
            // starts over.
            if (pendingRotation != curRotation) {
                rotationStableCount = 0;
                pendingRotation = curRotation;
                return;
            }
            if (rotationStableCount < 3) {
                rotationStableCount++;
                return;/* Wait stable */
            }
            // Only free rotation (orientationSetting 0) applies the change, and rotating keeps a
            // second reading from entering while one is being applied.
            if (!rotating && pendingRotation != currentRotation && globals.orientationSetting == 0) {/* 0:rotaion 1:portraint 2:landscape */
                // A direct jump between opposite sides (90 and 270, or 0 and 180) is refused.
                // currentRotation stays put, and since pendingRotation and the count are left as
                // they are, each later reading that still shows the opposite side is refused here
                // too until the device passes through another band.
                if (!((pendingRotation == 90 && currentRotation == 270) || (pendingRotation == 270 && currentRotation == 90) || (pendingRotation == 0 && currentRotation == 180) || (pendingRotation == 180 && currentRotation == 0))) {
                    rotating = true;
                    // currentRotation is updated before the camera check, so onSensorChanged
                    // remaps its axes by the new value even if no camera is open.
                    currentRotation = pendingRotation;
                    if (camera != null) {
                        if (globals.orientationSetting == 0 && currentRotation != OrientationEventListener.ORIENTATION_UNKNOWN) {
                            boolean bNeedCamPreview = true;/* default = true */
                            if (bNeedCamPreview) {
                                // deviceRotation is assigned before updateDisplayOrientation runs,
                                // and the preview is stopped around that update and restarted
                                // after it.
                                cameraPreview.deviceRotation = currentRotation;
                                if (cameraPreview.camera != null) {
                                    cameraPreview.camera.stopPreview();
                                    cameraPreview.updateDisplayOrientation();
                                    cameraPreview.camera.startPreview();
                                }
                                // On a device that is naturally landscape, 0 requests landscape,
                                // 90 reverse portrait and 270 portrait; on a naturally portrait
                                // device, 0 requests portrait, 90 landscape and 270 reverse
                                // landscape. In both cases overlayView.landscape is set true with
                                // portrait screen orientations and false with landscape ones.
                                if (naturalOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                                    if (currentRotation == 0) {
                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                        overlayView.landscape = false;
                                    } else if (currentRotation == 90) {
                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                                        overlayView.landscape = true;
                                    } else if (currentRotation == 270) {
                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                        overlayView.landscape = true;
                                    }
                                } else {
                                    if (currentRotation == 0) {
                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                        overlayView.landscape = true;
                                    } else if (currentRotation == 90) {
                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                        overlayView.landscape = false;
                                    } else if (currentRotation == 270) {
                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                                        overlayView.landscape = false;
                                    }
                                }
                                rotating = false;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Start the countdown and take a picture when it finishes
     *
     * @return false if called again too soon, otherwise true
     */
    public boolean startCountdownCapture() {
        // Debounce between captures: the flash mode's captureDebounce plus one second. For red-eye
        // (2000) a second press within 3000 ms is refused; with flash off (0) the window is 1000
        // ms.
        if (SystemClock.elapsedRealtime() - lastActionTime < globals.captureDebounce + 1000) {
            return false;
        }
        // The stamp is taken before the clickable check, so a press during a running countdown
        // still restarts the debounce window and returns true without starting anything.
        lastActionTime = SystemClock.elapsedRealtime();
        if (!shutterButton.isClickable()) {
            return true;
        }
        // The shutter stays unclickable until onFinish. This also blocks onOrientationChanged,
        // exitApp and cycleFlashMode for the whole countdown.
        shutterButton.setClickable(false);
        // pressed keeps the shrink animation from running twice; onFinish plays the matching grow
        // animation and clears it.
        if (!shutterButton.pressed) {
            ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(shutterButton, "scaleX", 1.0f, 0.0f);
            ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(shutterButton, "scaleY", 1.0f, 0.0f);
            AnimatorSet scaleDown = new AnimatorSet();
            scaleDown.playTogether(scaleDownX, scaleDownY);
            scaleDown.setInterpolator(FloatingActionButton.accelerateInterpolator);
            scaleDown.setDuration(100L);
            scaleDown.start();
            shutterButton.pressed = true;
        }
        // The digit and the beep appear only for a countdown of at least one second. With
        // countDownTimer 0 the timer below still runs for 100 ms before the capture.
        if (globals.countDownTimer >= 1000) {
            countdownText.setVisibility(View.VISIBLE);
            if (globals.pictureSound) {
                MediaPlayer.create(getApplicationContext(), R.raw.beep).start();/* Load SE */
            }
        }
        (new CountDownTimer(globals.countDownTimer + 100, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                countdownText.setText("" + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                countdownText.setVisibility(View.GONE);
                // If the activity paused during the countdown, onPause has released the camera, so
                // the capture is skipped; the shutter is still restored below.
                if (!paused) {
                    // Modes 0 and 2 save through PhotoSaver and the others through PanoramaSaver.
                    // Only one of the two dialog and saver pairs is kept; the other is set to
                    // null.
                    if (globals.previewMode == 0 || globals.previewMode == 2) {
                        // The pair is rebuilt only when this mode's saver or dialog is missing,
                        // for example after the preview mode moved from a panorama mode to 0 or 2
                        // since the layout was built.
                        if (photoSaverDialog == null || photoSaver == null) {
                            photoSaverDialog = new Dialog(MainActivity.this);
                            photoSaver = new PhotoSaver(photoSaverDialog, getApplicationContext(), overlayView, cameraPreview, MainActivity.this);
                            panoramaSaverDialog = null;
                            panoramaSaver = null;
                        }
                        // The preview gets the overlay, the saver and the thumbnail button (held
                        // in its shutterButton field) that its picture callback uses. frozen is
                        // set so onOrientationChanged cannot rotate while the picture is taken.
                        cameraPreview.overlayView = overlayView;
                        cameraPreview.photoSaver = photoSaver;
                        cameraPreview.shutterButton = thumbnailButton;
                        cameraPreview.frozen = true;
                        // With a live fix the parameters carry latitude, longitude, the provider
                        // name as processing method, the altitude or 0.0 when the fix has none,
                        // and the fix time in seconds. For example 1234567 ms becomes 1234 s, and
                        // a time of 0 leaves the timestamp unset.
                        if (overlayView.gpsActive) {
                            Camera.Parameters parameters = cameraPreview.camera.getParameters();
                            parameters.setGpsLatitude(cameraPreview.overlayView.currentLocation.getLatitude());
                            parameters.setGpsLongitude(cameraPreview.overlayView.currentLocation.getLongitude());
                            parameters.setGpsProcessingMethod(cameraPreview.overlayView.currentLocation.getProvider());
                            parameters.setGpsAltitude(cameraPreview.overlayView.currentLocation.hasAltitude() ? cameraPreview.overlayView.currentLocation.getAltitude() : 0.0);
                            if (cameraPreview.overlayView.currentLocation.getTime() != 0L) {
                                parameters.setGpsTimestamp(cameraPreview.overlayView.currentLocation.getTime() / 1000L);
                            }
                            cameraPreview.camera.setParameters(parameters);
                        }
                        // The shutter callback is passed only when pictureSound is on; both calls
                        // hand the JPEG to the preview's pictureCallback.
                        if (cameraPreview.globals.pictureSound) {
                            cameraPreview.camera.takePicture(cameraPreview.shutterCallback, null, cameraPreview.pictureCallback);
                        } else {
                            cameraPreview.camera.takePicture(null, null, cameraPreview.pictureCallback);
                        }
                    } else {
                        // This branch mirrors the one above for every other preview mode. The
                        // photo pair is nulled and the panorama pair is built when missing, and
                        // the picture goes to the same pictureCallback, with the panorama saver
                        // set on the preview.
                        if (panoramaSaverDialog == null || panoramaSaver == null) {
                            photoSaverDialog = null;
                            photoSaver = null;
                            panoramaSaverDialog = new Dialog(MainActivity.this);
                            panoramaSaver = new PanoramaSaver(panoramaSaverDialog, getApplicationContext(), overlayView, cameraPreview, MainActivity.this);
                        }
                        cameraPreview.overlayView = overlayView;
                        cameraPreview.panoramaSaver = panoramaSaver;
                        cameraPreview.shutterButton = thumbnailButton;
                        cameraPreview.frozen = true;
                        if (overlayView.gpsActive) {
                            Camera.Parameters parameters = cameraPreview.camera.getParameters();
                            parameters.setGpsLatitude(cameraPreview.overlayView.currentLocation.getLatitude());
                            parameters.setGpsLongitude(cameraPreview.overlayView.currentLocation.getLongitude());
                            parameters.setGpsProcessingMethod(cameraPreview.overlayView.currentLocation.getProvider());
                            parameters.setGpsAltitude(cameraPreview.overlayView.currentLocation.hasAltitude() ? cameraPreview.overlayView.currentLocation.getAltitude() : 0.0);
                            if (cameraPreview.overlayView.currentLocation.getTime() != 0L) {
                                parameters.setGpsTimestamp(cameraPreview.overlayView.currentLocation.getTime() / 1000L);
                            }
                            cameraPreview.camera.setParameters(parameters);
                        }
                        if (cameraPreview.globals.pictureSound) {
                            cameraPreview.camera.takePicture(cameraPreview.shutterCallback, null, cameraPreview.pictureCallback);
                        } else {
                            cameraPreview.camera.takePicture(null, null, cameraPreview.pictureCallback);
                        }
                    }

                }
                // The shutter grows back with an overshoot and is made clickable again whether or
                // not a picture was taken.
                if (shutterButton.pressed) {
                    ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(shutterButton, "scaleX", 0.0f, 1.0f);
                    ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(shutterButton, "scaleY", 0.0f, 1.0f);
                    AnimatorSet scaleDown = new AnimatorSet();
                    scaleDown.playTogether(scaleDownX, scaleDownY);
                    scaleDown.setInterpolator(FloatingActionButton.overshootInterpolator);
                    scaleDown.setDuration(200L);
                    scaleDown.start();
                    shutterButton.pressed = false;
                }
                shutterButton.setClickable(true);
            }
        }).start();
        return true;
    }

    /**
     * Location update function
     */
    @SuppressLint("MissingPermission")
    public void startLocationUpdates() {
        // locationManager is assigned only here. onResume's provider check and onDestroy read it,
        // so this method must run before onResume's permitted path.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean bHasGPSProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean bHasNetworkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // The client block runs only when both providers are disabled, GPS detection is on and no
        // client exists yet. apiClient keeps the client, so later calls skip it. The builder gets
        // one API, two empty lists, a connection listener and a failure listener, and the client
        // is connected at once.
        if (!bHasGPSProvider && !bHasNetworkProvider && globals.gpsDetect && apiClient == null) {
            e.a_2 clientBuilder = new e.a_2(this);
            b.c.a.a.c.k.a_2 api = b.c.a.a.f.a_2.c;
            Preconditions.checkNotNull(api, "Api must not be null");
            clientBuilder.g.put(api, null);
            List emptyList = Collections.emptyList();
            clientBuilder.b_4.addAll(emptyList);
            clientBuilder.a_4.addAll(emptyList);
            MainActivityConnectionListener connectionListener = new MainActivityConnectionListener(this);
            Preconditions.checkNotNull(connectionListener, "Listener must not be null");
            clientBuilder.l.add(connectionListener);
            LocationConnectionFailedListener failedListener = new LocationConnectionFailedListener(this);
            Preconditions.checkNotNull(failedListener, "Listener must not be null");
            clientBuilder.m.add(failedListener);
            apiClient = clientBuilder.a();
            apiClient.a();
            // Trace of the request values: b_4 becomes 100 and c becomes 30000. If e is false, d
            // becomes 30000 / 6.0 = 5000. Either way d is then set to 5000 and e to true, so d
            // ends at 5000 in both cases.
            LocationRequest request = new LocationRequest();
            request.b_4 = 100;
            LocationRequest.a(30000L);
            request.c = 30000L;
            if (!request.e) {
                request.d = (long) (((double) 30000L) / 6.0d);
            }
            LocationRequest.a(5000L);
            request.e = true;
            request.d = 5000L;
            ArrayList<LocationRequest> requests = new ArrayList<LocationRequest>();
            requests.add(request);
            // The single-request list is wrapped and sent through the client, and the pending
            // result is given a ResolutionRequestListener built on this activity. It runs only
            // inside this block, so it happens once per client.
            apiClient.a(new b.c.a.a.e.c.t(apiClient, new b_2(requests, true, false, null))).a(new ResolutionRequestListener(this));
        }
        // Each call makes a new listener, and the same instance is registered with both providers,
        // so the one removeUpdates call in onDestroy detaches both. Every fix goes to the overlay
        // and clears coordinateWarning, which replaces the stale last-known position that onResume
        // may have shown.
        gpsListener = new LocationListener() {
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }

            @Override
            public void onLocationChanged(final Location location) {
                overlayView.setLocation(location, true);
                overlayView.coordinateWarning = false;
                // The check runs on every fix, so showExpiredDialog is called again for each later
                // fix that passes it.
                if (location.getTime() > 1609459200000L) {/* 2021/1/1 00:00 UTC */
                    new VersionExpiredDialog(getApplicationContext()).showExpiredDialog(MainActivity.this);
                }
            }
        };
        // The network provider is registered first and GPS second. When gpsLastKnown is on and
        // both are enabled, the GPS last-known value is read second and is the one kept in
        // lastLocation.
        if (bHasNetworkProvider) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, gpsListener);/* Set to the fastest speed, use gpslistener to get information */
            if (locationManager != null && globals.gpsLastKnown) {
                lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        }
        if (bHasGPSProvider) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);/* Set to the fastest speed, use gpslistener to get information */
            if (locationManager != null && globals.gpsLastKnown) {
                lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
        }
    }

    /**
     * when the app create, initialize global variable
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before any content is set, which here happens later in
        // onResume.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The cast needs the manifest's Application class to be GlobalVariable; every setting this
        // class reads or writes lives on that shared object.
        globals = ((GlobalVariable) getApplicationContext());
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Configuration configInfo = getResources().getConfiguration();
        int displayRotation = wm.getDefaultDisplay().getRotation();/* Landscape and original screen */
        // The current rotation and configuration together give the natural orientation. A tablet
        // in landscape at ROTATION_0 is natural landscape. A phone turned sideways reports
        // ROTATION_90 with a landscape configuration, so it is natural portrait. Only the two
        // crossed pairs count as landscape.
        naturalOrientation = (displayRotation == Surface.ROTATION_0 || displayRotation == Surface.ROTATION_180) && configInfo.orientation == Configuration.ORIENTATION_LANDSCAPE || (displayRotation == Surface.ROTATION_90 || displayRotation == Surface.ROTATION_270) && configInfo.orientation == Configuration.ORIENTATION_PORTRAIT ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // The listener is created here but enabled only in onResume when orientationSetting is 0.
        // It forwards every reading to the debouncing method above.
        orientationListener = new OrientationEventListener(MainActivity.this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                MainActivity.this.onOrientationChanged(orientation);
            }
        };
        // The screen is kept on for 600000 ms (ten minutes) after creation. The ticks every 10 s
        // do nothing and onFinish clears the flag; nothing here ties the timer to user activity.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        (new CountDownTimer(600000, 10000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }).start();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {/* MARSHMALLOW */
            ArrayList<String> messageList = new ArrayList<String>();
            ArrayList<String> permissionList = new ArrayList<String>();
            // The storage permission is asked for only below Android 10.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                if (collectMissingPermission(permissionList, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    messageList.add(getString(R.string.Msg_Permission_Storage));
                }
            }
            // Each missing permission goes into permissionList. Its message is added only when
            // shouldShowRequestPermissionRationale is true, that is, when the user denied it
            // before without choosing not to be asked again.
            if (collectMissingPermission(permissionList, Manifest.permission.CAMERA)) {
                messageList.add(getString(R.string.Msg_Permission_Camera));
            }
            if (collectMissingPermission(permissionList, Manifest.permission.ACCESS_FINE_LOCATION)) {
                messageList.add(getString(R.string.Msg_Permission_GPS));
            }
            if (collectMissingPermission(permissionList, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                messageList.add(getString(R.string.Msg_Permission_AGPS));
            }
            // Trace: with camera denied once and location never asked, permissionList holds camera
            // and both location entries while messageList holds only the camera text. The dialog
            // then shows the declare text plus that message, and the listener gets the whole list.
            // With no messages, the request goes out directly with code 124.
            if (permissionList.size() > 0) {
                if (messageList.size() > 0) {
                    String message = getString(R.string.Msg_Permission_Declare) + messageList.get(0);
                    for (int i = 1; i < messageList.size(); i++) {
                        message += ", " + messageList.get(i);
                    }
                    PermissionRequestListener clickListener = new PermissionRequestListener(this, permissionList);
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(MainActivity.this);
                    alertBuilder.setMessage(message).setPositiveButton(R.string.Submit_Close, clickListener).setCancelable(false).create().show();
                } else {
                    requestPermissions(permissionList.toArray(new String[permissionList.size()]), 124);
                }
            } else {
                // Start-up sequence: loadPreferences must come before startLocationUpdates, which
                // reads gpsDetect and gpsLastKnown. The idle task runs every 5 s after a 5 s
                // delay.
                permissionsGranted = true;
                loadPreferences();
                startLocationUpdates();
                idleTimer = new Timer();
                idleTimer.schedule(new IdleCountdownTask(), 5000, 5000);
            }
        } else {/* Permissions cannot be requested dynamically */
            permissionsGranted = true;
            loadPreferences();
            startLocationUpdates();
            idleTimer = new Timer();
            idleTimer.schedule(new IdleCountdownTask(), 5000, 5000);
        }
    }

    /**
     * Returns true only when the permission is missing and a rationale should be shown. A granted
     * permission adds nothing and returns false. checkSelfPermission exists from Android 6 on,
     * which is the only path that calls this.
     */
    public final boolean collectMissingPermission(List<String> permissionList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(permission);
            return shouldShowRequestPermissionRationale(permission);
        }
        return false;
    }

    /**
     * when I click back, will jump out the app
     *
     * @return true after jump out
     */
    public boolean exitApp() {
        // Exit is refused within 1000 ms of the last capture or flash action, or while a countdown
        // runs; exitApp does not update lastActionTime itself.
        if (SystemClock.elapsedRealtime() - lastActionTime < 1000 || !shutterButton.isClickable()) {
            return false;
        }
        Toast.makeText(getApplicationContext(), R.string.Close_APP, Toast.LENGTH_LONG).show();
        // System.exit ends the process at once, so settings are committed first; onPause and
        // onDestroy do not get a chance to run.
        savePreferences();
        System.exit(0);
        return true;
    }

    /**
     * app pause function
     */
    @Override
    public void onPause() {
        super.onPause();
        // Trace: 600 reaches 0 after 120 ticks of 5 s, drops to -5 on the 121st and exits on the
        // 122nd. The process therefore ends about 610 s after pausing unless onResume restores
        // 3600.
        idleSeconds = 600;
        if (permissionsGranted) {
            if (overlayView != null) overlayView.running = false;
            // unregisterListener with only the listener detaches it from both sensors at once.
            mSensorManager.unregisterListener(MainActivity.this);
            if (orientationListener.canDetectOrientation() && globals.orientationSetting == 0) {
                orientationListener.disable();
            }
            // The camera is released so other apps can open it, and the preview reference is
            // dropped; onResume opens the camera again and builds a new layout.
            if (cameraPreview != null) {
                cameraPreview.camera.release();
                cameraPreview.camera = null;
                cameraPreview = null;
            }
            savePreferences();
        }
        // paused is set even when permissions are missing, and only onResume's permitted path
        // clears it.
        paused = true;
    }

    /**
     * The location updates started by startLocationUpdates end with this activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationManager != null) {
            locationManager.removeUpdates(gpsListener);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 201:
                break;
            case 124:/* Permission processing callback */
                // Every required permission is prefilled as granted, then overwritten by the
                // results. A permission that was not in this request counts as granted because it
                // already was. Trace: only CAMERA requested and denied gives CAMERA = -1, so the
                // denial dialog appears.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                }
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) || perms.get(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || perms.get(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Any required permission still denied leaves the activity without camera or
                    // location. The dialog cannot be cancelled and offers only the close button
                    // with ExitClickListener.
                    permissionsGranted = false;
                    ResourcesHolder resourcesHolder = new ResourcesHolder(getApplicationContext());
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setCancelable(false);
                    builder.setTitle(resourcesHolder.resources.getString(R.string.Msg_Permission_Denied_Title));
                    builder.setMessage(resourcesHolder.resources.getString(R.string.Msg_Permission_Denied_Description));
                    builder.setPositiveButton(resourcesHolder.resources.getString(R.string.Submit_Close), new ExitClickListener(resourcesHolder));
                    builder.create().show();
                } else {
                    // This is the same start-up sequence as in onCreate, in the same order.
                    permissionsGranted = true;
                    loadPreferences();
                    startLocationUpdates();
                    idleTimer = new Timer();
                    idleTimer.schedule(new IdleCountdownTask(), 5000, 5000);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Refresh the rotation and time when the app runs back
     */
    @Override
    public void onResume() {
        super.onResume();
        // This must run after onCreate has set naturalOrientation. It returns -1 in free-rotation
        // mode, so the first stable orientation reading is always applied.
        currentRotation = getPreferredRotation();/* Set InitRotate, this.onCreate() has set InitPortrait or InitLandscape */
        // Trace: from 3600 the idle task reaches -5 on its 721st tick and exits on the 722nd,
        // about 3610 s after this resume if the activity is never paused.
        idleSeconds = 3600;
        if (permissionsGranted) {
            // Both flags are reset so onSensorChanged computes no angles until both sensors report
            // again after this registration.
            hasAccel = false;
            hasMagnet = false;
            // registerListener takes microseconds and sensorInterval is in milliseconds. A sensorInterval of
            // 100 ms is requested as 100000 µs.
            mSensorManager.registerListener(MainActivity.this, accelerometer, (globals.sensorInterval * 1000));
            mSensorManager.registerListener(MainActivity.this, magnetometer, (globals.sensorInterval * 1000));
            // The same expired dialog as for late location fixes is shown here by calendar year.
            Calendar c = Calendar.getInstance();
            if (c.get(Calendar.YEAR) > 2020) {
                new VersionExpiredDialog(getApplicationContext()).showExpiredDialog(MainActivity.this);
            }
            // UpdateFlag53 drives a one-time file move and a notice. Trace from 0: this block
            // raises it to 1 and moves files, and the next block raises it to 2 and shows the
            // notice. On the next resume only the second block runs, raising it to 3 and showing
            // the notice again; after that neither runs.
            SharedPreferences settings_UserDefault = getSharedPreferences("UserDefault", Context.MODE_PRIVATE);
            globals.updateFlag = settings_UserDefault.getInt("UpdateFlag53", 0);
            if (globals.updateFlag <= 1) {
                globals.updateFlag++;
                // The flag is stored before the files are moved, so a failed move is not tried
                // again on a later resume.
                settings_UserDefault.edit().putInt("UpdateFlag53", globals.updateFlag).commit();
                // The thumbnail is copied byte by byte into private storage and the original is
                // deleted only after the copy finished. An IOException leaves the original where
                // it was.
                File from = new File(globals.outputPath + File.separator + ".thumbnail.png");
                if (from.exists()) {
                    File to = new File(getFilesDir() + File.separator + "thumbnail.png");
                    byte[] buffer = new byte[1024];
                    int length;
                    try {
                        InputStream in = new FileInputStream(from);
                        OutputStream out = new FileOutputStream(to);
                        while ((length = in.read(buffer)) > 0) {
                            out.write(buffer, 0, length);
                        }
                        in.close();
                        out.close();
                        // The original goes only once its copy is complete.
                        from = new File(globals.outputPath + File.separator + ".thumbnail.png");
                        from.delete();
                    } catch (IOException e) {
                    }
                }
                // center.png is copied twice into private storage: as a small copy center_s.png
                // and as the full-size center.png. The original is deleted once the full-size copy
                // is written, and a text note is left in its place.
                from = new File(globals.outputPath + File.separator + "center.png");
                if (from.exists()) {
                    File smallCopy = new File(getFilesDir() + File.separator + "center_s.png");
                    try {
                        // Trace of the scaling: a 600x300 image gives 150 / 600 = 0.25 and becomes
                        // 150x75. A 100x80 image gives 1.5, which is capped at 1.0, so small
                        // images keep their size.
                        Bitmap bitmap = BitmapFactory.decodeFile(from.getAbsolutePath());
                        int longestSide = bitmap.getWidth() > bitmap.getHeight() ? bitmap.getWidth() : bitmap.getHeight();
                        double scaleRate = (double) 150 / (double) longestSide;
                        if (scaleRate > 1.0)
                            scaleRate = 1.0;
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) ((double) bitmap.getWidth() * scaleRate), (int) ((double) bitmap.getHeight() * scaleRate), false);
                        smallCopy.createNewFile();
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality argument 0 is ignored by compress.
                        scaledBitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
                        byte[] byteArray = stream.toByteArray();
                        FileOutputStream fos = new FileOutputStream(smallCopy);
                        fos.write(byteArray);
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                    }
                    File fullCopy = new File(getFilesDir() + File.separator + "center.png");
                    byte[] buffer = new byte[1024];
                    int length;
                    try {
                        InputStream in = new FileInputStream(from);
                        OutputStream out = new FileOutputStream(fullCopy);
                        while ((length = in.read(buffer)) > 0) {
                            out.write(buffer, 0, length);
                        }
                        in.close();
                        out.close();
                        from = new File(globals.outputPath + File.separator + "center.png");
                        from.delete();
                    } catch (IOException e) {
                    }
                    // The note is written whatever the copies above did, since it sits outside
                    // their try blocks.
                    File file = new File(globals.outputPath + File.separator + "center.txt");
                    try {
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
                        writer.write("After version 5.2, you cannot place center.png here.\n");
                        writer.write(getResources().getString(R.string.Setting_Watermark_Type_Comment_Graphics1) + "\n");
                        writer.close();
                    } catch (IOException e) {
                    }
                }
                // Same steps as for center.png, with watermark file names: a copy of at most 150
                // px on its longest side, a full copy, removal of the original and a note.
                from = new File(globals.outputPath + File.separator + "watermark.png");
                if (from.exists()) {
                    File smallCopy = new File(getFilesDir() + File.separator + "watermark_s.png");
                    try {
                        Bitmap bitmap = BitmapFactory.decodeFile(from.getAbsolutePath());
                        int longestSide = bitmap.getWidth() > bitmap.getHeight() ? bitmap.getWidth() : bitmap.getHeight();
                        double scaleRate = (double) 150 / (double) longestSide;
                        if (scaleRate > 1.0)
                            scaleRate = 1.0;
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) ((double) bitmap.getWidth() * scaleRate), (int) ((double) bitmap.getHeight() * scaleRate), false);
                        smallCopy.createNewFile();
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        scaledBitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
                        byte[] byteArray = stream.toByteArray();
                        FileOutputStream fos = new FileOutputStream(smallCopy);
                        fos.write(byteArray);
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                    }
                    File fullCopy = new File(getFilesDir() + File.separator + "watermark.png");
                    byte[] buffer = new byte[1024];
                    int length;
                    try {
                        InputStream in = new FileInputStream(from);
                        OutputStream out = new FileOutputStream(fullCopy);
                        while ((length = in.read(buffer)) > 0) {
                            out.write(buffer, 0, length);
                        }
                        in.close();
                        out.close();
                        from = new File(globals.outputPath + File.separator + "watermark.png");
                        from.delete();
                    } catch (IOException e) {
                    }
                    File file = new File(globals.outputPath + File.separator + "watermark.txt");
                    try {
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
                        writer.write("After version 5.2, you cannot place watermark.png here.\n");
                        writer.write(getResources().getString(R.string.Setting_Watermark_Type_Comment_Graphics1) + "\n");
                        writer.close();
                    } catch (IOException e) {
                    }
                }
            }
            // The flag is read again after the first block has written it. On Android 10 and later
            // the notice shows on at most two resumes, as traced above.
            settings_UserDefault = getSharedPreferences("UserDefault", Context.MODE_PRIVATE);
            globals.updateFlag = settings_UserDefault.getInt("UpdateFlag53", 0);
            if (globals.updateFlag <= 2) {
                globals.updateFlag++;
                settings_UserDefault.edit().putInt("UpdateFlag53", globals.updateFlag).commit();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ResourceHolder resourceHolder = new ResourceHolder(getApplicationContext());
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setCancelable(false);
                    builder.setTitle(resourceHolder.resources.getString(R.string.Msg_VersionUpdate_Title));
                    builder.setMessage(resourceHolder.resources.getString(R.string.Msg_VersionUpdate53_DescriptionA));
                    builder.setPositiveButton(resourceHolder.resources.getString(R.string.Submit_Close), new DismissListener(resourceHolder));
                    builder.create().show();
                }
            }
            // The listener runs only in free rotation; a fixed orientation leaves rotation to
            // getPreferredRotation.
            if (orientationListener.canDetectOrientation()) {
                if (globals.orientationSetting == 0) {/* 0:rotaion 1:portraint 2:landscape */
                    orientationListener.enable();
                } else {
                    orientationListener.disable();
                }
            }
            // Camera.open throws a RuntimeException when the camera is in use or the id is
            // invalid. Both that toast and the one in the else branch below are then shown, and
            // the activity finishes.
            try {
                camera = Camera.open(globals.cameraId);
            } catch (Exception e) {
                camera = null;
                Toast.makeText(MainActivity.this, getResources().getString(R.string.ErrorMsg_OpenCamera), Toast.LENGTH_LONG).show();
            }

            if (camera != null) {
                // The whole view tree is rebuilt on every resume, and setContentView replaces the
                // previous tree.
                rootLayout = new FrameLayout(this);
                rootLayout.setLayoutParams(new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                cameraPreview = new CameraPreview(this, camera, this);
                rootLayout.addView(cameraPreview);
                // setZOrderOnTop puts the overlay surface above the preview surface. running is
                // set here and cleared in onPause.
                overlayView = new RefreshCallback(this);
                overlayView.setZOrderOnTop(true);
                overlayView.running = true;
                rootLayout.addView(overlayView);
                // A last-known fix is shown only when the overlay has no live GPS fix.
                // coordinateWarning marks it as stale until gpsListener delivers a fix and clears
                // the flag.
                if (!overlayView.gpsActive && globals.gpsLastKnown && lastLocation != null) {
                    overlayView.setLocation(lastLocation, true);
                    overlayView.coordinateWarning = true;
                }
                // The button shows the saved thumbnail from private storage when it exists and
                // cpThumbnail is on; otherwise it has no image.
                thumbnailButton = new ImageButton(MainActivity.this);
                File inFile = new File(getFilesDir() + File.separator + "thumbnail.png");
                if (inFile.exists() && globals.cpThumbnail) {
                    Bitmap thumbnailBitmap = BitmapFactory.decodeFile(inFile.getAbsolutePath());
                    thumbnailButton.setImageBitmap(thumbnailBitmap);
                }
                // Sizes are in dp multiplied by globals.screenDensity, so 50 becomes 150 px at density
                // 3.0. The 10 px side margins are not scaled.
                FrameLayout.LayoutParams thumbnailLayout = new FrameLayout.LayoutParams((int) (50 * globals.screenDensity), (int) (50 * globals.screenDensity));
                thumbnailLayout.gravity = Gravity.TOP | Gravity.RIGHT;
                thumbnailLayout.setMargins(10, 10, 10, (int) (10 * globals.screenDensity));
                rootLayout.addView(thumbnailButton, thumbnailLayout);
                if (!globals.cpGallery) {
                    thumbnailButton.setVisibility(View.INVISIBLE);
                }
                // The zoom label sits under the thumbnail, 60 dp from the top and 10 dp from the
                // right, and adjustZoom fills it.
                zoomText = new TextView(this);
                zoomText.setTextColor(Color.WHITE);
                zoomText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                zoomText.setGravity(Gravity.RIGHT);
                FrameLayout.LayoutParams zoomLayout = new FrameLayout.LayoutParams((int) (70 * globals.screenDensity), (int) (100 * globals.screenDensity));
                zoomLayout.gravity = Gravity.TOP | Gravity.RIGHT;
                zoomLayout.setMargins(0, (int) (60 * globals.screenDensity), (int) (10 * globals.screenDensity), 0);
                rootLayout.addView(zoomText, zoomLayout);
                // The focus target is centred and hidden; onTouchEvent moves it to the tap with
                // setX and setY and hides it again after 2 s.
                focusTarget = new ImageView(this);
                focusTarget.setImageResource(R.mipmap.target);
                FrameLayout.LayoutParams targetLayout = new FrameLayout.LayoutParams((int) (50 * globals.screenDensity), (int) (50 * globals.screenDensity));
                targetLayout.gravity = Gravity.CENTER;
                focusTarget.setVisibility(View.INVISIBLE);
                rootLayout.addView(focusTarget, targetLayout);
                // The countdown digits are 120 sp semi-transparent white in a 250 dp square that
                // is lifted 70 dp above the centre.
                countdownText = new TextView(this);
                countdownText.setTextColor(0x80FFFFFF);
                countdownText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 120);
                countdownText.setGravity(Gravity.CENTER);
                FrameLayout.LayoutParams countdownLayout = new FrameLayout.LayoutParams((int) (250 * globals.screenDensity), (int) (250 * globals.screenDensity));
                countdownLayout.gravity = Gravity.CENTER;
                countdownLayout.setMargins(0, 0, 0, (int) (70 * globals.screenDensity));
                rootLayout.addView(countdownText, countdownLayout);
                Drawable mainMenuIcon = null;
                Drawable settingIcon = null;
                Drawable flashIcon = null;
                Drawable shutterIcon = null;
                Drawable switchCameraIcon = null;
                Drawable exitIcon = null;
                // From API 21 the two-argument getDrawable is used with a null theme; older levels
                // use the one-argument form.
                if (Build.VERSION.SDK_INT >= 21) {/* Check Android API LEVEL >= 21. */
                    mainMenuIcon = getResources().getDrawable(R.mipmap.base1, null);
                    exitIcon = getResources().getDrawable(R.mipmap.exit, null);
                    settingIcon = getResources().getDrawable(R.mipmap.setting, null);
                    switchCameraIcon = getResources().getDrawable(R.mipmap.switch_camera, null);
                    flashIcon = getResources().getDrawable(R.mipmap.flash_off, null);
                    shutterIcon = getResources().getDrawable(R.mipmap.takepic, null);
                } else {/* Before API LEVEL 21 */
                    mainMenuIcon = getResources().getDrawable(R.mipmap.base1);
                    exitIcon = getResources().getDrawable(R.mipmap.exit);
                    settingIcon = getResources().getDrawable(R.mipmap.setting);
                    switchCameraIcon = getResources().getDrawable(R.mipmap.switch_camera);
                    flashIcon = getResources().getDrawable(R.mipmap.flash_off);
                    shutterIcon = getResources().getDrawable(R.mipmap.takepic);
                }
                // The main menu button sits bottom right. The other four start invisible at
                // margins (0,80), (80,80), (0,160) and (80,160) from the right and bottom, in the
                // units ButtonBuilder.setMargins uses.
                FloatingActionButton.ButtonBuilder mainMenuButtonBuilder = new FloatingActionButton.ButtonBuilder(this);
                mainMenuButtonBuilder.icon = mainMenuIcon;
                mainMenuButtonBuilder.color = 0xFFFB9408;
                mainMenuButtonBuilder.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                mainMenuButtonBuilder.setMargins(0, 0, 0, 0);
                mainMenuButton = mainMenuButtonBuilder.addTo(rootLayout);
                // The mainMenuOpen flag is cleared each time the layout is rebuilt.
                mainMenuOpen = false;
                FloatingActionButton.ButtonBuilder exitButtonBuilder = new FloatingActionButton.ButtonBuilder(this);
                exitButtonBuilder.icon = exitIcon;
                exitButtonBuilder.color = Color.WHITE;
                exitButtonBuilder.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                exitButtonBuilder.setMargins(0, 0, 0, 80);
                exitButton = exitButtonBuilder.addTo(rootLayout);
                exitButton.setVisibility(View.INVISIBLE);
                FloatingActionButton.ButtonBuilder settingButtonBuilder = new FloatingActionButton.ButtonBuilder(this);
                settingButtonBuilder.icon = settingIcon;
                settingButtonBuilder.color = Color.WHITE;
                settingButtonBuilder.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                settingButtonBuilder.setMargins(0, 0, 80, 80);
                settingButton = settingButtonBuilder.addTo(rootLayout);
                settingButton.setVisibility(View.INVISIBLE);
                FloatingActionButton.ButtonBuilder switchCameraButtonBuilder = new FloatingActionButton.ButtonBuilder(this);
                switchCameraButtonBuilder.icon = switchCameraIcon;
                switchCameraButtonBuilder.color = Color.WHITE;
                switchCameraButtonBuilder.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                switchCameraButtonBuilder.setMargins(0, 0, 0, 160);
                switchCameraButton = switchCameraButtonBuilder.addTo(rootLayout);
                switchCameraButton.setVisibility(View.INVISIBLE);
                FloatingActionButton.ButtonBuilder flashButtonBuilder = new FloatingActionButton.ButtonBuilder(this);
                flashButtonBuilder.icon = flashIcon;
                flashButtonBuilder.color = Color.WHITE;
                flashButtonBuilder.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                flashButtonBuilder.setMargins(0, 0, 80, 160);
                flashButton = flashButtonBuilder.addTo(rootLayout);
                flashButton.setVisibility(View.INVISIBLE);
                // The shutter is built by hand from the large builder rather than with addTo. Its
                // margins go through dpToPixels, which puts it 120 dp above the bottom edge.
                FloatingActionButton.LargeButtonBuilder shutterButtonBuilder = new FloatingActionButton.LargeButtonBuilder(this);
                shutterButtonBuilder.icon = shutterIcon;
                shutterButtonBuilder.color = Color.WHITE;
                shutterButtonBuilder.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                shutterButtonBuilder.params.setMargins(shutterButtonBuilder.dpToPixels(0, shutterButtonBuilder.density), shutterButtonBuilder.dpToPixels(0, shutterButtonBuilder.density), shutterButtonBuilder.dpToPixels(0, shutterButtonBuilder.density), shutterButtonBuilder.dpToPixels(120, shutterButtonBuilder.density));
                shutterButton = new FloatingActionButton(shutterButtonBuilder.activity);
                shutterButton.setFloatingActionButtonColor(shutterButtonBuilder.color);
                shutterButton.setFloatingActionButtonDrawable(shutterButtonBuilder.icon);
                shutterButtonBuilder.params.gravity = shutterButtonBuilder.gravity;
                rootLayout.addView(shutterButton, shutterButtonBuilder.params);
                if (!globals.cpShutter)/* Shutter */
                    shutterButton.setVisibility(View.INVISIBLE);
                setContentView(rootLayout);
                setContentView(rootLayout);
                /* Use globals.previewMode for default selected options. */
                if (globals.previewMode == 0 || globals.previewMode == 2) {
                    photoSaverDialog = new Dialog(MainActivity.this);
                    photoSaver = new PhotoSaver(photoSaverDialog, getApplicationContext(), overlayView, cameraPreview, MainActivity.this);
                    panoramaSaverDialog = null;
                    panoramaSaver = null;
                } else {
                    photoSaverDialog = null;
                    photoSaver = null;
                    panoramaSaverDialog = new Dialog(MainActivity.this);
                    panoramaSaver = new PanoramaSaver(panoramaSaverDialog, getApplicationContext(), overlayView, cameraPreview, MainActivity.this);
                }
                // The settings dialog is made on every resume, together with the saver pair chosen
                // above.
                settingsDialog = new Dialog(MainActivity.this);
                // The settings controller receives both dialog and saver pairs, one of which is
                // null depending on previewMode.
                controlPanel = new PreviewController(settingsDialog, getApplicationContext(), overlayView, cameraPreview, MainActivity.this, photoSaverDialog, panoramaSaverDialog, photoSaver, panoramaSaver, thumbnailButton);
                // Each listener is built with this activity, so the handlers act on the public
                // fields above.
                mainMenuButton.setOnClickListener(new FabToggleListener(this));
                exitButton.setOnClickListener(new MainButtonListener(this));
                settingButton.setOnClickListener(new DebouncedShutterListener(this));
                switchCameraButton.setOnClickListener(new ShutterClickListener(this));
                flashButton.setOnClickListener(new StartClickListener(this));
                shutterButton.setOnClickListener(new ActivityActionListener(this));
                thumbnailButton.setOnClickListener(new OpenFileClickListener(this));
                settingsDialog.setOnCancelListener(new MainActivityCancelListener(this));
            } else {
                Toast.makeText(this, R.string.ErrorMsg_NoCamera, Toast.LENGTH_LONG).show();
                finish();
            }
            // locationManager was set by startLocationUpdates in the start-up sequence that made
            // permissionsGranted true. gpsStatus becomes -1 with no provider enabled and 0
            // otherwise, and paused is cleared either way.
            boolean bHasGPSProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean bHasNetworkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (!bHasGPSProvider && !bHasNetworkProvider) {
                globals.gpsStatus = -1;
                paused = false;
            } else {
                globals.gpsStatus = 0;
                paused = false;
            }
        }
    }

    /**
     * Cycles the flash selection for the current camera through globals.flashModes, wrapping to 0
     * after the last entry. With 3 entries the index goes 0, 1, 2, 0. Presses within 300 ms, or
     * during a capture, are ignored.
     */
    public static void cycleFlashMode(MainActivity activity) {
        if (SystemClock.elapsedRealtime() - activity.lastActionTime < 300 || !activity.shutterButton.isClickable()) {
            return;
        }
        // The stamp is taken before the null check, so a press with no flash modes still opens a
        // 300 ms window.
        activity.lastActionTime = SystemClock.elapsedRealtime();
        if (activity.globals.flashModes == null) {
            return;
        }
        // Trace with 3 modes: index 2 is at the last position, so it wraps to 0; indexes 0 and 1
        // just increase.
        if (activity.globals.flashModeIndexes[activity.globals.cameraId] >= activity.globals.flashModes.length - 1) {
            activity.globals.flashModeIndexes[activity.globals.cameraId] = 0;
        } else {
            activity.globals.flashModeIndexes[activity.globals.cameraId]++;
        }
        activity.applyFlashMode();
    }

    /**
     * Changes the zoom index by difference, clamped between cameraPreview.minZoom and
     * maxZoom. When hideLater is true, the label hides 2 s later.
     */
    public void adjustZoom(int difference, boolean hideLater) {
        if (zoomText.getVisibility() != View.VISIBLE) {
            zoomText.setVisibility(View.VISIBLE);
        }
        // Trace of the clamp: with maxZoom 30 and index 28, a step of +5 gives 33, which is cut to
        // 30; a result below minZoom is raised to minZoom.
        cameraPreview.zoomIndex += difference;
        if (cameraPreview.zoomIndex > cameraPreview.maxZoom) {
            cameraPreview.zoomIndex = cameraPreview.maxZoom;
        } else {
            if (cameraPreview.zoomIndex < cameraPreview.minZoom) {
                cameraPreview.zoomIndex = cameraPreview.minZoom;
            }
        }
        // Trace: with maxZoom 30 the threshold is 20.1, so index 20 shows white and index 21 shows
        // red.
        if (cameraPreview.zoomIndex < (double) cameraPreview.maxZoom * 0.67) {
            zoomText.setTextColor(Color.WHITE);
        } else {
            zoomText.setTextColor(Color.RED);
        }
        // applyZoom returns the zoom factor; a negative value leaves the label text unchanged.
        float scale = cameraPreview.applyZoom(cameraPreview.zoomIndex);
        if (scale >= 0) {
            // Rounding to one decimal: a factor of 2.345 gives Math.round(23.45) = 23, shown as
            // the circled plus followed by 2.3x.
            zoomText.setText("\u2295" + (Math.round(scale * 10) / 10.0f) + "x");
        }
        // Each call with hideLater posts its own hide after 2 s, so a later call does not push
        // back an earlier pending hide.
        if (hideLater && zoomText.getVisibility() == View.VISIBLE) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    zoomText.setVisibility(View.GONE);
                }
            }, 2000);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the settings panel is showing, every key returns false without calling super, back
        // included.
        if (PreviewController.isShowing)
            return false;
        // Volume keys zoom by one step when volumeKeyZoom is on and otherwise start a capture.
        // Both are consumed, so the system volume does not change.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (globals.volumeKeyZoom) {
                adjustZoom(1, true);
            } else {
                startCountdownCapture();
            }
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (globals.volumeKeyZoom) {
                adjustZoom(-1, true);
            } else {
                startCountdownCapture();
            }
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT || keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
            startCountdownCapture();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_CAMERA) {
            startCountdownCapture();
            return true;
        }
        // The back key is always consumed. When exitApp refuses (within 1000 ms of the last action
        // or during a countdown), pressing back does nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitApp();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Distance between pointers 0 and 1; the event must carry at least two pointers. Trace: (0,0)
     * and (30,40) give 50.
     */
    public final float pinchDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // ACTION_MASK strips the pointer index so second-finger events match ACTION_POINTER_DOWN
        // and ACTION_POINTER_UP.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                pointerCount = 1;
                touchX = ev.getX();
                touchY = ev.getY();
                break;
            // A second finger cancels the tap for this gesture and sets the baseline distance for
            // pinch zoom.
            case MotionEvent.ACTION_POINTER_DOWN:
                pointerCount++;
                singleTouch = false;
                lastPinchDistance = pinchDistance(ev);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                pointerCount--;
                break;
            case MotionEvent.ACTION_UP:
                // A tap focuses only when the current camera lists FOCUS_MODE_AUTO. Otherwise the
                // method returns before the pointer state is reset, but the next ACTION_DOWN
                // resets pointerCount, and singleTouch is still true here.
                if (singleTouch) {/* touch and up without move */
                    Camera curCamera = cameraPreview.camera;
                    boolean canAutoFocus = curCamera != null && curCamera.getParameters().getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO);
                    if (!canAutoFocus) {/* Autofocus only if device has associated hardware */
                        return true;
                    }
                    if (globals.pictureSound) {/* play se if enable */
                        MediaPlayer.create(getApplicationContext(), R.raw.beep).start();
                    }
                    // The 50 dp target is shifted by 24 dp in each direction so its centre lands
                    // close to the tap.
                    focusTarget.setX(touchX - (24 * globals.screenDensity));
                    focusTarget.setY(touchY - (24 * globals.screenDensity));
                    focusTarget.setVisibility(View.VISIBLE);/* show target cursor */
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            focusTarget.setVisibility(View.INVISIBLE);
                        }
                    }, 2000);
                    // The tap is turned into ratios of the camera frame from the requested screen
                    // orientation and the lens facing. Trace, back camera in portrait with a
                    // 1080x1920 preview: a tap at (270, 480) gives focusXRatio 480/1920 = 0.25 and
                    // focusYRatio (1080 - 270)/1080 = 0.75. Other orientation values leave the
                    // previous ratios in place.
                    int orientation = getRequestedOrientation();
                    int previewWidth = cameraPreview.getWidth();
                    int previewHeight = cameraPreview.getHeight();
                    Camera.CameraInfo info = new Camera.CameraInfo();
                    Camera.getCameraInfo(globals.cameraId, info);
                    boolean isReversed = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
                    if (isReversed) {
                        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                            focusXRatio = ((float) previewHeight - touchY) / (float) previewHeight;
                            focusYRatio = ((float) previewWidth - touchX) / (float) previewWidth;
                        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                            focusXRatio = (previewWidth - touchX) / (float) previewWidth;
                            focusYRatio = touchY / (float) previewHeight;
                        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                            focusXRatio = touchX / (float) previewWidth;
                            focusYRatio = ((float) previewHeight - touchY) / (float) previewHeight;
                        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                            focusXRatio = touchY / (float) previewHeight;
                            focusYRatio = touchX / (float) previewWidth;
                        }
                    } else {
                        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                            focusXRatio = touchY / (float) previewHeight;
                            focusYRatio = ((float) previewWidth - touchX) / (float) previewWidth;
                        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                            focusXRatio = touchX / (float) previewWidth;
                            focusYRatio = touchY / (float) previewHeight;
                        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                            focusXRatio = (previewWidth - touchX) / (float) previewWidth;
                            focusYRatio = ((float) previewHeight - touchY) / (float) previewHeight;
                        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                            focusXRatio = ((float) previewHeight - touchY) / (float) previewHeight;
                            focusYRatio = touchX / (float) previewWidth;
                        }
                    }
                    /* focus area by touch's x and y ratio with preview's width and height */
                    if (cameraPreview.camera != null) {
                        // Any running focus is cancelled before the new areas are set. The focus
                        // area uses scale 1.0 and the metering area 1.5 around the same point.
                        cameraPreview.camera.cancelAutoFocus();
                        Rect focusRect = cameraPreview.getFocusArea(focusXRatio, focusYRatio, 1.0f);
                        Rect meteringRect = cameraPreview.getFocusArea(focusXRatio, focusYRatio, 1.5f);
                        Camera.Parameters parameters = cameraPreview.camera.getParameters();
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        if (parameters.getMaxNumFocusAreas() > 0) {
                            ArrayList<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
                            // 1000 is the highest weight a Camera.Area accepts; each list holds
                            // one area.
                            focusAreas.add(new Camera.Area(focusRect, 1000));
                            parameters.setFocusAreas(focusAreas);
                        }
                        if (parameters.getMaxNumMeteringAreas() > 0) {
                            ArrayList<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
                            meteringAreas.add(new Camera.Area(meteringRect, 1000));
                            parameters.setMeteringAreas(meteringAreas);
                        }
                        cameraPreview.camera.setParameters(parameters);
                        cameraPreview.camera.autoFocus(cameraPreview);/* start autofocus */
                    }
                } else if (zoomText.getVisibility() == View.VISIBLE) {/* after zoom */
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            zoomText.setVisibility(View.GONE);
                        }
                    }, 2000);
                }
                // The gesture state is reset for the next press.
                pointerCount = 0;
                singleTouch = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Pinch zoom steps once per 5 px of change in finger distance, truncated. Trace: a
                // gap growing by 23 px gives +4 steps and one shrinking by 12 px gives -2. Changes
                // under 5 px break out without moving the baseline, so slow pinches add up until
                // they cross the threshold.
                if (pointerCount >= 2 && cameraPreview.zoomSupported) {/* need zoom */
                    if (zoomText.getVisibility() != View.VISIBLE) {
                        zoomText.setVisibility(View.VISIBLE);
                    }
                    float newPinchDistance = pinchDistance(ev);
                    if (newPinchDistance >= (lastPinchDistance + 5)) {
                        // At the zoom limit adjustZoom is skipped, but the baseline still moves to
                        // the new distance.
                        if (cameraPreview.zoomIndex < cameraPreview.maxZoom) {
                            adjustZoom((int) ((newPinchDistance - lastPinchDistance) / 5), false);
                        }
                    } else if (newPinchDistance <= (lastPinchDistance - 5)) {
                        if (cameraPreview.zoomIndex > cameraPreview.minZoom) {
                            adjustZoom((int) ((newPinchDistance - lastPinchDistance) / 5), false);
                        }
                    } else {
                        break;
                    }
                    lastPinchDistance = newPinchDistance;
                    break;
                } else if (singleTouch) {/* no need for zoom and singletouch */
                    float newX = ev.getX();
                    float newY = ev.getY();
                    // The move test uses the sum of both axis distances. Trace: 3 px across and 3
                    // px down gives 6, which is over 5, so the press no longer counts as a tap.
                    if ((Math.abs(newX - touchX) + Math.abs(newY - touchY)) > 5) {/* move >5 will not focus */
                        touchX = newX;
                        touchY = newY;
                        singleTouch = false;
                    }
                    break;
                }
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public void onLocationChanged(Location location) {
        overlayView.setLocation(null, true);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * The task runs on the Timer's own thread. Trace from 10: the ticks give 5, 0, -5, and the
     * fourth tick calls System.exit, so exit comes one tick after the value goes negative.
     */
    public class IdleCountdownTask extends TimerTask {
        @Override
        public void run() {
            if (idleSeconds >= 0) {
                idleSeconds -= 5;
            } else {
                System.exit(0);
            }
        }
    }

    /**
     * With no modes, or with a single mode, the button shows the unknown icon and is hidden. With
     * two or more it shows the selected mode and becomes visible; applyFlashMode also sets the
     * capture debounce.
     */
    public final void updateFlashButton() {
        if (globals.flashModes == null) {
            if (Build.VERSION.SDK_INT >= 21) {/* Check Android API LEVEL >= 21. */
                flashButton.setFloatingActionButtonDrawable(getResources().getDrawable(R.mipmap.unknown, null));
            } else {/* Before API LEVEL 21 */
                flashButton.setFloatingActionButtonDrawable(getResources().getDrawable(R.mipmap.unknown));
            }
            flashButton.setVisibility(View.INVISIBLE);
            return;
        }
        if (globals.flashModes.length > 1) {
            applyFlashMode();
            flashButton.setVisibility(View.VISIBLE);
        } else {
            if (Build.VERSION.SDK_INT >= 21) {/* Check Android API LEVEL >= 21. */
                flashButton.setFloatingActionButtonDrawable(getResources().getDrawable(R.mipmap.unknown, null));
            } else {/* Before API LEVEL 21 */
                flashButton.setFloatingActionButtonDrawable(getResources().getDrawable(R.mipmap.unknown));
            }
            flashButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets the icon and the capture debounce for the selected entry. Off adds no delay; auto, on
     * and torch add 1000 ms; red-eye and unrecognised values add 2000 ms. The index must be within
     * flashModes.
     */
    public final void applyFlashMode() {
        // Trace: with flashModes holding off, auto and on, and index 1 for the current camera, the
        // auto icon is shown and captureDebounce becomes 1000, so startCountdownCapture refuses a
        // second press within 2000 ms.
        if (Build.VERSION.SDK_INT >= 21) {/* Check Android API LEVEL >= 21. */
            if (globals.flashModes[globals.flashModeIndexes[globals.cameraId]].equals(Camera.Parameters.FLASH_MODE_OFF)) {
                flashButton.setFloatingActionButtonDrawable(getResources().getDrawable(R.mipmap.flash_off, null));
                globals.captureDebounce = 0;
            } else if (globals.flashModes[globals.flashModeIndexes[globals.cameraId]].equals(Camera.Parameters.FLASH_MODE_AUTO)) {
                flashButton.setFloatingActionButtonDrawable(getResources().getDrawable(R.mipmap.flash_auto, null));
                globals.captureDebounce = 1000;
            } else if (globals.flashModes[globals.flashModeIndexes[globals.cameraId]].equals(Camera.Parameters.FLASH_MODE_ON)) {
                flashButton.setFloatingActionButtonDrawable(getResources().getDrawable(R.mipmap.flash_on, null));
                globals.captureDebounce = 1000;
            } else if (globals.flashModes[globals.flashModeIndexes[globals.cameraId]].equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                flashButton.setFloatingActionButtonDrawable(getResources().getDrawable(R.mipmap.flash_torch, null));
                globals.captureDebounce = 1000;
            } else if (globals.flashModes[globals.flashModeIndexes[globals.cameraId]].equals(Camera.Parameters.FLASH_MODE_RED_EYE)) {
                flashButton.setFloatingActionButtonDrawable(getResources().getDrawable(R.mipmap.flash_redeye, null));
                globals.captureDebounce = 2000;
            } else {
                flashButton.setFloatingActionButtonDrawable(getResources().getDrawable(R.mipmap.unknown, null));
                globals.captureDebounce = 2000;
            }
        } else {/* Before API LEVEL 21 */
            if (globals.flashModes[globals.flashModeIndexes[globals.cameraId]].equals(Camera.Parameters.FLASH_MODE_OFF)) {
                flashButton.setFloatingActionButtonDrawable(getResources().getDrawable(R.mipmap.flash_off));
                globals.captureDebounce = 0;
            } else if (globals.flashModes[globals.flashModeIndexes[globals.cameraId]].equals(Camera.Parameters.FLASH_MODE_AUTO)) {
                flashButton.setFloatingActionButtonDrawable(getResources().getDrawable(R.mipmap.flash_auto));
                globals.captureDebounce = 1000;
            } else if (globals.flashModes[globals.flashModeIndexes[globals.cameraId]].equals(Camera.Parameters.FLASH_MODE_ON)) {
                flashButton.setFloatingActionButtonDrawable(getResources().getDrawable(R.mipmap.flash_on));
                globals.captureDebounce = 1000;
            } else if (globals.flashModes[globals.flashModeIndexes[globals.cameraId]].equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                flashButton.setFloatingActionButtonDrawable(getResources().getDrawable(R.mipmap.flash_torch));
                globals.captureDebounce = 1000;
            } else if (globals.flashModes[globals.flashModeIndexes[globals.cameraId]].equals(Camera.Parameters.FLASH_MODE_RED_EYE)) {
                flashButton.setFloatingActionButtonDrawable(getResources().getDrawable(R.mipmap.flash_redeye));
                globals.captureDebounce = 2000;
            } else {
                flashButton.setFloatingActionButtonDrawable(getResources().getDrawable(R.mipmap.unknown));
                globals.captureDebounce = 2000;
            }
        }
        // The icon and debounce are set first, then the preview applies the selected mode to the
        // camera.
        cameraPreview.applyFlashMode();
    }

    /**
     * In free rotation (setting 0) the result is -1. On a naturally landscape device portrait
     * gives 0 and landscape gives 270. On a naturally portrait device portrait gives 90 and
     * landscape gives 0.
     */
    public int getPreferredRotation() {
        int rotation = -1;
        if (naturalOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (globals.orientationSetting == 1) /* 0:rotaion 1:portraint 2:landscape */ {
                rotation = 0;
            } else {
                if (globals.orientationSetting == 2) {/* 0:rotaion 1:portraint 2:landscape */
                    rotation = 270;
                }
            }
        } else {
            if (naturalOrientation == Configuration.ORIENTATION_PORTRAIT) {
                if (globals.orientationSetting == 1) /* 0:rotaion 1:portraint 2:landscape */ {
                    rotation = 90;
                } else {
                    if (globals.orientationSetting == 2) { /* 0:rotaion 1:portraint 2:landscape */
                        rotation = 0;
                    }
                }
            }
        }
        return rotation;
    }

    public final void loadPreferences() {
        // Every setting comes from the UserDefault preferences file with the defaults written
        // beside each key.
        SharedPreferences settings_UserDefault = getSharedPreferences("UserDefault", Context.MODE_PRIVATE);
        globals.userLanguage = settings_UserDefault.getInt("UserLanguage", 0);
        // savedLanguage is given the language index as it stands.
        globals.savedLanguage = globals.userLanguage;
        /* Set Default Locale */
        if (globals.userLanguage != 0) {
            // A saved language index other than 0 applies its locale to the activity and
            // application resources before any string is read.
            applyLocale();
        }
        globals.previewMode = settings_UserDefault.getInt("PreviewMode", 0);
        globals.stampComment = settings_UserDefault.getBoolean("Comment_CheckBox1", true);
        globals.stampCommentTitle = settings_UserDefault.getBoolean("Comment_Title_CheckBox1", true);
        globals.keepComment = settings_UserDefault.getBoolean("Comment_CheckBox2", true);
        // Thirty comment slots, 0 to 29, are read; a missing key leaves the slot null.
        globals.comments[0] = settings_UserDefault.getString("Comment0", null);
        globals.comments[1] = settings_UserDefault.getString("Comment1", null);
        globals.comments[2] = settings_UserDefault.getString("Comment2", null);
        globals.comments[3] = settings_UserDefault.getString("Comment3", null);
        globals.comments[4] = settings_UserDefault.getString("Comment4", null);
        globals.comments[5] = settings_UserDefault.getString("Comment5", null);
        globals.comments[6] = settings_UserDefault.getString("Comment6", null);
        globals.comments[7] = settings_UserDefault.getString("Comment7", null);
        globals.comments[8] = settings_UserDefault.getString("Comment8", null);
        globals.comments[9] = settings_UserDefault.getString("Comment9", null);
        globals.comments[10] = settings_UserDefault.getString("Comment10", null);
        globals.comments[11] = settings_UserDefault.getString("Comment11", null);
        globals.comments[12] = settings_UserDefault.getString("Comment12", null);
        globals.comments[13] = settings_UserDefault.getString("Comment13", null);
        globals.comments[14] = settings_UserDefault.getString("Comment14", null);
        globals.comments[15] = settings_UserDefault.getString("Comment15", null);
        globals.comments[16] = settings_UserDefault.getString("Comment16", null);
        globals.comments[17] = settings_UserDefault.getString("Comment17", null);
        globals.comments[18] = settings_UserDefault.getString("Comment18", null);
        globals.comments[19] = settings_UserDefault.getString("Comment19", null);
        globals.comments[20] = settings_UserDefault.getString("Comment20", null);
        globals.comments[21] = settings_UserDefault.getString("Comment21", null);
        globals.comments[22] = settings_UserDefault.getString("Comment22", null);
        globals.comments[23] = settings_UserDefault.getString("Comment23", null);
        globals.comments[24] = settings_UserDefault.getString("Comment24", null);
        globals.comments[25] = settings_UserDefault.getString("Comment25", null);
        globals.comments[26] = settings_UserDefault.getString("Comment26", null);
        globals.comments[27] = settings_UserDefault.getString("Comment27", null);
        globals.comments[28] = settings_UserDefault.getString("Comment28", null);
        globals.comments[29] = settings_UserDefault.getString("Comment29", null);
        globals.stampLatitude = settings_UserDefault.getBoolean("Latitude_CheckBox1", true);
        globals.stampLongitude = settings_UserDefault.getBoolean("Longitude_CheckBox1", true);
        globals.stampAltitude = settings_UserDefault.getBoolean("Altitude_CheckBox1", true);
        globals.stampAccuracy = settings_UserDefault.getBoolean("Accuracy_CheckBox1", true);
        globals.stampAzimuth = settings_UserDefault.getBoolean("Azimuth_CheckBox1", true);
        globals.azimuthFormat = settings_UserDefault.getInt("Azimuth_Format_Spinner1", 0);
        globals.stampPitch = settings_UserDefault.getBoolean("PitchAngle_CheckBox1", true);
        globals.pitchFormat = settings_UserDefault.getInt("PitchAngle_Format_Spinner1", 0);
        globals.stampTime = settings_UserDefault.getBoolean("SaveTime_CheckBox1", true);
        globals.dateFormat = settings_UserDefault.getInt("UserDefault_Date_Spinner", -1);
        globals.weekFormat = settings_UserDefault.getInt("UserDefault_Week_Spinner", 0);
        globals.dateTimeSeparator = settings_UserDefault.getInt("UserDefault_Split_DateTime_Spinner", 1);
        globals.timeFormat = settings_UserDefault.getInt("UserDefault_Time_Spinner", -1);
        globals.timeTimezoneSeparator = settings_UserDefault.getInt("UserDefault_Split_TimeTimezone_Spinner", 3);
        globals.timezoneFormat = settings_UserDefault.getInt("UserDefault_Timezone_Spinner", 0);
        globals.useGpsTime = settings_UserDefault.getBoolean("SaveTime_UseGPSTime_CheckBox", false);
        // A date format of -1 means the new date and time keys were never written. They are then
        // derived from the old combined spinner. Trace: old value 4 gives date 2 and time 2, and
        // old value 16 gives date 3 and time 0.
        if (globals.dateFormat == -1) {
            switch (settings_UserDefault.getInt("SaveTime_Format_Spinner1", -1)) {
                // With no old value, the default depends on country and language: US and BZ get 2,
                // the listed East Asian and other regions get 1, and everyone else gets 3, each
                // with timeFormat 2.
                case -1: {
                    String country = getResources().getConfiguration().locale.getCountry();
                    String language = java.util.Locale.getDefault().getLanguage();
                    if (country.equals("US") || country.equals("BZ")) {
                        globals.dateFormat = 2;
                    } else if (country.equals("CN") || country.equals("TW") || country.equals("HK") || country.equals("JP") || country.equals("KR") || country.equals("KP") || country.equals("HU") || country.equals("IR") || country.equals("LT") || country.equals("MN") || language.equals("zh") || language.equals("ja") || language.equals("ko") || language.equals("hu") || language.equals("lt") || language.equals("mn")) {
                        globals.dateFormat = 1;
                    } else {
                        globals.dateFormat = 3;
                    }
                    globals.timeFormat = 2;
                    break;
                }
                case 0:
                    globals.dateFormat = 1;
                    globals.timeFormat = 1;
                    break;
                case 1:
                    globals.dateFormat = 2;
                    globals.timeFormat = 1;
                    break;
                case 2:
                    globals.dateFormat = 3;
                    globals.timeFormat = 1;
                    break;
                case 3:
                    globals.dateFormat = 1;
                    globals.timeFormat = 2;
                    break;
                case 4:
                    globals.dateFormat = 2;
                    globals.timeFormat = 2;
                    break;
                case 5:
                    globals.dateFormat = 3;
                    globals.timeFormat = 2;
                    break;
                case 6:
                    globals.dateFormat = 0;
                    globals.timeFormat = 1;
                    break;
                case 7:
                    globals.dateFormat = 0;
                    globals.timeFormat = 2;
                    break;
                case 8:
                    globals.dateFormat = 4;
                    globals.timeFormat = 1;
                    break;
                case 9:
                    globals.dateFormat = 5;
                    globals.timeFormat = 1;
                    break;
                case 10:
                    globals.dateFormat = 6;
                    globals.timeFormat = 1;
                    break;
                case 11:
                    globals.dateFormat = 4;
                    globals.timeFormat = 2;
                    break;
                case 12:
                    globals.dateFormat = 5;
                    globals.timeFormat = 2;
                    break;
                case 13:
                    globals.dateFormat = 6;
                    globals.timeFormat = 2;
                    break;
                case 14:
                    globals.dateFormat = 1;
                    globals.timeFormat = 0;
                    break;
                case 15:
                    globals.dateFormat = 2;
                    globals.timeFormat = 0;
                    break;
                case 16:
                    globals.dateFormat = 3;
                    globals.timeFormat = 0;
                    break;
                case 17:
                    globals.dateFormat = 4;
                    globals.timeFormat = 0;
                    break;
                case 18:
                    globals.dateFormat = 5;
                    globals.timeFormat = 0;
                    break;
                case 19:
                    globals.dateFormat = 6;
                    globals.timeFormat = 0;
                    break;
                default:
                    globals.dateFormat = 3;
                    globals.timeFormat = 2;
                    break;
            }
            // All seven date and time values are stored together, so later launches read them
            // directly. The week, separator, timezone and GPS-time values are written with the
            // defaults they were just loaded with.
            settings_UserDefault.edit().putInt("UserDefault_Date_Spinner", globals.dateFormat).putInt("UserDefault_Week_Spinner", globals.weekFormat).putInt("UserDefault_Split_DateTime_Spinner", globals.dateTimeSeparator).putInt("UserDefault_Time_Spinner", globals.timeFormat).putInt("UserDefault_Split_TimeTimezone_Spinner", globals.timeTimezoneSeparator).putInt("UserDefault_Timezone_Spinner", globals.timezoneFormat).putBoolean("SaveTime_UseGPSTime_CheckBox", globals.useGpsTime).commit();
        }
        globals.originalFile = settings_UserDefault.getBoolean("OrigionalFile_CheckBox1", false);
        globals.txtFilePhoto = settings_UserDefault.getBoolean("TxtFile_Photo_CheckBox", false);
        globals.txtFileDay = settings_UserDefault.getBoolean("TxtFile_Day_CheckBox", false);
        globals.txtFileMonth = settings_UserDefault.getBoolean("TxtFile_Month_CheckBox", false);
        globals.csvFilePhoto = settings_UserDefault.getBoolean("CSVFile_Photo_CheckBox", false);
        globals.csvFileDay = settings_UserDefault.getBoolean("CSVFile_Day_CheckBox", false);
        globals.csvFileMonth = settings_UserDefault.getBoolean("CSVFile_Month_CheckBox", false);
        globals.csvScalarFilePhoto = settings_UserDefault.getBoolean("CSVFile2_Photo_CheckBox", false);
        globals.csvScalarFileDay = settings_UserDefault.getBoolean("CSVFile2_Day_CheckBox", false);
        globals.csvScalarFileMonth = settings_UserDefault.getBoolean("CSVFile2_Month_CheckBox", false);
        globals.kmlFilePhoto = settings_UserDefault.getBoolean("KMLFile_Photo_CheckBox", false);
        globals.kmlFileDay = settings_UserDefault.getBoolean("KMLFile_Day_CheckBox", false);
        globals.kmlFileMonth = settings_UserDefault.getBoolean("KMLFile_Month_CheckBox", false);
        globals.kmlConnFileDay = settings_UserDefault.getBoolean("KMLFile2_Day_CheckBox", false);
        globals.kmlConnFileMonth = settings_UserDefault.getBoolean("KMLFile2_Month_CheckBox", false);
        // Below Android 10 the output folder defaults to a folder under the external storage root;
        // the Android 10 path is read separately below.
        globals.outputPath = settings_UserDefault.getString("UserDefault_StorageDirectory", Environment.getExternalStorageDirectory() + "/DCIM/AngleCam");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            /* From ANDROID 10 (Q) */
            globals.outputPathA10 = settings_UserDefault.getString("UserDefault_StorageDirectoryA10", Environment.DIRECTORY_DCIM);
        }
        globals.subDirectoryFormat = settings_UserDefault.getInt("Storage_SubDirectory_Format", 2);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            /* From ANDROID 10 (Q) */
            globals.subDirectoryFormatA10 = settings_UserDefault.getInt("Storage_SubDirectoryA10_Format", -1);
            // From Android 10, the first run copies the older setting as subDirectoryFormat + 1 and stores
            // it. A stored 2 becomes 3.
            if (globals.subDirectoryFormatA10 == -1) {
                globals.subDirectoryFormatA10 = globals.subDirectoryFormat + 1;
                settings_UserDefault.edit().putInt("Storage_SubDirectoryA10_Format", globals.subDirectoryFormatA10).commit();
            }
            // From Android 10 the stored URI and file name pairs for each day and month log file
            // are loaded; each is null until stored.
            globals.txtDayUri = settings_UserDefault.getString("FileNameA10_TXT_Day_Uri", null);
            globals.txtDayFilename = settings_UserDefault.getString("FileNameA10_TXT_Day_Filename", null);
            globals.txtMonthUri = settings_UserDefault.getString("FileNameA10_TXT_Month_Uri", null);
            globals.txtMonthFilename = settings_UserDefault.getString("FileNameA10_TXT_Month_Filename", null);
            globals.csvDayUri = settings_UserDefault.getString("FileNameA10_CSV_Day_Uri", null);
            globals.csvDayFilename = settings_UserDefault.getString("FileNameA10_CSV_Day_Filename", null);
            globals.csvMonthUri = settings_UserDefault.getString("FileNameA10_CSV_Month_Uri", null);
            globals.csvMonthFilename = settings_UserDefault.getString("FileNameA10_CSV_Month_Filename", null);
            globals.csvScalarDayUri = settings_UserDefault.getString("FileNameA10_CSV_Scalar_Day_Uri", null);
            globals.csvScalarDayFilename = settings_UserDefault.getString("FileNameA10_CSV_Scalar_Day_Filename", null);
            globals.csvScalarMonthUri = settings_UserDefault.getString("FileNameA10_CSV_Scalar_Month_Uri", null);
            globals.csvScalarMonthFilename = settings_UserDefault.getString("FileNameA10_CSV_Scalar_Month_Filename", null);
            globals.kmlDayUri = settings_UserDefault.getString("FileNameA10_KML_Day_Uri", null);
            globals.kmlDayFilename = settings_UserDefault.getString("FileNameA10_KML_Day_Filename", null);
            globals.kmlMonthUri = settings_UserDefault.getString("FileNameA10_KML_Month_Uri", null);
            globals.kmlMonthFilename = settings_UserDefault.getString("FileNameA10_KML_Month_Filename", null);
            globals.kmlConnDayUri = settings_UserDefault.getString("FileNameA10_KML_Conn_Day_Uri", null);
            globals.kmlConnDayFilename = settings_UserDefault.getString("FileNameA10_KML_Conn_Day_Filename", null);
            globals.kmlConnMonthUri = settings_UserDefault.getString("FileNameA10_KML_Conn_Month_Uri", null);
            globals.kmlConnMonthFilename = settings_UserDefault.getString("FileNameA10_KML_Conn_Month_Filename", null);
        }
        globals.deviceFlagA10 = settings_UserDefault.getInt("Storage_DeviceFlagA10_Format", 0);
        // A stored storage device flag above 0 is checked against the volume count. Exactly one
        // volume resets it to 0, stores that and shows a toast. Below Android 10 the count stays
        // 0, so the flag is kept.
        if (globals.deviceFlagA10 > 0) {
            int storagecount = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                storagecount = countStorageVolumes();
            }
            if (storagecount == 1) {
                Toast.makeText(this, R.string.ErrorMsg_Storage_SDCard, Toast.LENGTH_LONG).show();
                globals.deviceFlagA10 = 0;
                settings_UserDefault.edit().putInt("Storage_DeviceFlagA10_Format", globals.deviceFlagA10).commit();
            }
        }
        // The filename defaults give a prefix of IMG_ with 5 digits starting at 1.
        globals.filenameFormat = settings_UserDefault.getInt("Storage_Filename_Format", 0);
        globals.filePrefix = settings_UserDefault.getString("Storage_Filename_Sequence_Prefix", "IMG_");
        globals.sequenceDigits = settings_UserDefault.getInt("Storage_Filename_Sequence_Digit", 5);
        globals.sequenceNumber = settings_UserDefault.getInt("Storage_Filename_Sequence_CurrentValue", 1);
        globals.sequenceReset = settings_UserDefault.getBoolean("Storage_Filename_Sequence_ResetValue", false);
        globals.centralPointType = settings_UserDefault.getInt("CentralPoint_Spinner1", -1);
        // Without the central point spinner value, the old checkbox is mapped to type 4 when it
        // was on and 0 when it was off, and the result is stored so this runs once.
        if (globals.centralPointType == -1) {
            globals.centralPointEnabled = settings_UserDefault.getBoolean("CentralPoint_CheckBox1", false);
            if (globals.centralPointEnabled) {
                globals.centralPointType = 4;
            } else {
                globals.centralPointType = 0;
            }
            settings_UserDefault.edit().putInt("CentralPoint_Spinner1", globals.centralPointType).commit();
        }
        globals.pictureSound = settings_UserDefault.getBoolean("PictureSound_CheckBox1", true);
        // cameraCount holds the number of cameras on the device.
        globals.cameraCount = Camera.getNumberOfCameras();
        globals.cameraId = settings_UserDefault.getInt("Camera_ID_Spinner1", 0);
        globals.pictureSizeIndexes[0] = settings_UserDefault.getInt("Camera_SupportedSizes_Spinner1_cid0", -1);
        globals.pictureSizeIndexes[1] = settings_UserDefault.getInt("Camera_SupportedSizes_Spinner1_cid1", -1);
        globals.pictureSizeIndexes[2] = settings_UserDefault.getInt("Camera_SupportedSizes_Spinner1_cid2", -1);
        globals.pictureSizeIndexes[3] = settings_UserDefault.getInt("Camera_SupportedSizes_Spinner1_cid3", -1);
        globals.photoQuality = settings_UserDefault.getInt("Camera_PhotoQuality", 90);
        // Flash indexes are kept per camera id, for up to four cameras. Any index above 1 goes
        // back to 0 with no capture debounce, while -1 is left as it is.
        globals.flashModeIndexes[0] = settings_UserDefault.getInt("Camera_SupportedFlashModes_Spinner1_cid0", -1);
        globals.flashModeIndexes[1] = settings_UserDefault.getInt("Camera_SupportedFlashModes_Spinner1_cid1", -1);
        globals.flashModeIndexes[2] = settings_UserDefault.getInt("Camera_SupportedFlashModes_Spinner1_cid2", -1);
        globals.flashModeIndexes[3] = settings_UserDefault.getInt("Camera_SupportedFlashModes_Spinner1_cid3", -1);
        for (int i = 0; i < 4; i++) {
            if (globals.flashModeIndexes[i] > 1) {/* Reset flash mode index */
                globals.flashModeIndexes[i] = 0;
                globals.captureDebounce = 0;
            }
        }
        globals.cpGps = settings_UserDefault.getBoolean("CP_GPS_CheckBox", true);
        globals.cpGallery = settings_UserDefault.getBoolean("CP_Gallery_CheckBox", true);
        globals.cpThumbnail = settings_UserDefault.getBoolean("CP_Thumbnail_CheckBox", true);
        globals.cpShutter = settings_UserDefault.getBoolean("CP_Shutter_CheckBox", true);
        globals.showCrosshair = settings_UserDefault.getBoolean("CP_CentralPoint_CheckBox", true);
        globals.cpGrid = settings_UserDefault.getBoolean("CP_Grid_CheckBox", true);
        globals.cpHorizontal = settings_UserDefault.getBoolean("CP_Horizontal_CheckBox", true);
        globals.cpAzimuth = settings_UserDefault.getBoolean("CP_Azimuth_CheckBox", true);
        globals.cpPitchL = settings_UserDefault.getBoolean("CP_PitchL_CheckBox", true);
        globals.cpPitchR = settings_UserDefault.getBoolean("CP_PitchR_CheckBox", false);
        // orientationSetting and savedOrientation both start from the same stored value, with
        // portrait (1) as the default.
        globals.orientationSetting = globals.savedOrientation = settings_UserDefault.getInt("Orientation_No_Spinner", 1);/* 0:rotaion 1:portraint 2:landscape */
        globals.rotationBug = settings_UserDefault.getBoolean("Orientation_RotationBug_CheckBox", false);
        globals.uploadRotationBug = settings_UserDefault.getBoolean("UploadOrientationRotationBug_bool", true);
        globals.textColor = settings_UserDefault.getInt("Text_Color", 0);
        globals.textTransparency = settings_UserDefault.getInt("Text_Transparency", 10);
        globals.textStyle = settings_UserDefault.getInt("Text_Style", 0);
        globals.textFontFamily = settings_UserDefault.getInt("Text_FontFamily", 0);
        // The old size key is converted once with 14 minus the old value, so an old 5 becomes 9,
        // which matches the new key's default. The old key is then set to -9999 so the conversion
        // does not repeat.
        if (settings_UserDefault.getInt("Text_Size", -9999) != -9999) {
            globals.textSize = 14 - settings_UserDefault.getInt("Text_Size", 5);
            settings_UserDefault.edit().putInt("Text_Size", -9999).putInt("Text_Size2", globals.textSize).commit();
        } else {
            globals.textSize = settings_UserDefault.getInt("Text_Size2", 9);
        }
        globals.textPosition = settings_UserDefault.getInt("Text_Position", 6);
        globals.textStrokeWidth = settings_UserDefault.getInt("Text_Stroke_Width", 0);
        globals.textStrokeColor = settings_UserDefault.getInt("Text_Stroke_Color", 4);
        globals.backgroundColor = settings_UserDefault.getInt("Background_Color", 4);
        globals.backgroundTransparency = settings_UserDefault.getInt("Background_Transparency", 5);
        // Background width uses the same one-time conversion as text size: 14 minus the old value,
        // with -9999 marking it as done.
        if (settings_UserDefault.getInt("Background_Width", -9999) != -9999) {
            globals.backgroundWidth = 14 - settings_UserDefault.getInt("Background_Width", 5);
            settings_UserDefault.edit().putInt("Background_Width", -9999).putInt("Background_Width2", globals.backgroundWidth).commit();
        } else {
            globals.backgroundWidth = settings_UserDefault.getInt("Background_Width2", 9);
        }
        globals.backgroundHeight = settings_UserDefault.getInt("Background_Height", 0);
        globals.textCameraPreview = settings_UserDefault.getInt("Text_CameraPreview", 0);
        // Value 2 is turned into 0 with the preview's GPS, azimuth and both pitch items switched
        // off, and all five values are stored.
        if (globals.textCameraPreview == 2) {/* Preview will not show those items */
            globals.textCameraPreview = 0;
            globals.cpGps = false;
            globals.cpAzimuth = false;
            globals.cpPitchL = false;
            globals.cpPitchR = false;
            settings_UserDefault.edit().putInt("Text_CameraPreview", globals.textCameraPreview).putBoolean("CP_GPS_CheckBox", globals.cpGps).putBoolean("CP_Azimuth_CheckBox", globals.cpAzimuth).putBoolean("CP_PitchL_CheckBox", globals.cpPitchL).putBoolean("CP_PitchR_CheckBox", globals.cpPitchR).commit();
        }
        globals.watermarkType = settings_UserDefault.getInt("Watermark_Type", 0);
        globals.watermarkTransparency = settings_UserDefault.getInt("Watermark_Transparency", 4);
        globals.watermarkLocation = settings_UserDefault.getInt("Watermark_Location", 8);
        globals.watermarkText = settings_UserDefault.getString("Watermark_Text_Content", "Watermark");
        globals.watermarkTextColor = settings_UserDefault.getInt("Watermark_Text_Color", 6);
        globals.watermarkTextStyle = settings_UserDefault.getInt("Watermark_Text_Style", 0);
        globals.watermarkFontFamily = settings_UserDefault.getInt("Watermark_Text_FontFamily", 2);
        globals.watermarkTextSize = settings_UserDefault.getInt("Watermark_Text_Size", 5);
        globals.lastPhotoPath = settings_UserDefault.getString("LastPhotoPath", "NoPhotoYet");
        globals.displayFontSize = settings_UserDefault.getInt("Display_FontSize", 12);
        globals.screenDensity = settings_UserDefault.getFloat("Screen_Density", 0f);
        /* Make sure global.screenDensity has correct value */
        if (globals.screenDensity == 0.0f) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            globals.screenDensity = dm.density;
        }
        globals.screenSize = settings_UserDefault.getFloat("Screen_Size", 0f);
        /* Make sure global.screenSize has correct value */
        if (globals.screenSize == 0.0f) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            double x = Math.pow((double) dm.widthPixels / (double) dm.densityDpi, 2);
            double y = Math.pow((double) dm.heightPixels / (double) dm.densityDpi, 2);
            globals.screenSize = (float) Math.sqrt(x + y);
        }
        globals.unitFormat = settings_UserDefault.getInt("Unit_Format_Spinner1", 0);
        globals.gpsFormat = settings_UserDefault.getInt("GPS_Format_Spinner1", 0);
        globals.gpsSystem = settings_UserDefault.getInt("GPS_System_Spinner1", 0);
        globals.gpsDetect = settings_UserDefault.getBoolean("GPS_Detect_CheckBox", false);
        globals.gpsLastKnown = settings_UserDefault.getBoolean("GPS_LastKnown_CheckBox", true);
        globals.pictureLimit = settings_UserDefault.getInt("Picture_Proposed_Limit", -1);
        // The limit is computed once from the app's memory class and stored. Trace: a memory class
        // of 256 gives (256 - 15) x 174762.67, which is about 42117803.
        if (globals.pictureLimit == -1) {
            ActivityManager am = ((ActivityManager) getSystemService(ACTIVITY_SERVICE));
            globals.pictureLimit = (int) ((double) (am.getMemoryClass() - 15) * 174762.67);
            settings_UserDefault.edit().putInt("Picture_Proposed_Limit", globals.pictureLimit).commit();
        }
        globals.installVersion = settings_UserDefault.getInt("InstallSDKVersion", -1);
        // This block runs on the first launch only, marked by the missing stored version code. It
        // also switches on rotationBug for the listed brands and for Android 10 and later. If the
        // package lookup throws, the version stays -1 and the block runs again next launch.
        if (globals.installVersion == -1) {
            try {
                PackageInfo packageinfo;
                packageinfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
                globals.installVersion = packageinfo.versionCode;
                settings_UserDefault.edit().putInt("InstallSDKVersion", globals.installVersion).commit();
            } catch (PackageManager.NameNotFoundException e) {
            }
            if (Build.BRAND.equalsIgnoreCase("samsung") ||
                    Build.BRAND.equalsIgnoreCase("Sony") ||
                    Build.BRAND.equalsIgnoreCase("lge") ||
                    Build.BRAND.indexOf("P02") != -1 ||
                    Build.BRAND.indexOf("ASUS_T00") != -1 ||
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                globals.rotationBug = true;
                settings_UserDefault.edit().putBoolean("Orientation_RotationBug_CheckBox", globals.rotationBug).commit();
            }
        }
        globals.visibleAngleHorizontal = settings_UserDefault.getFloat("VisibleAngle_Horizontal", 0f);
        globals.visibleAngleVertical = settings_UserDefault.getFloat("VisibleAngle_Vertical", 0f);
        globals.uploadVisibleAngle = settings_UserDefault.getBoolean("UploadVisibleAngle_bool", true);
        globals.azimuthOffset = settings_UserDefault.getFloat("AngleOffset_Azimuth", 0f);
        globals.pitchOffset = settings_UserDefault.getFloat("AngleOffset_Pitch", 0f);
        // A single old offset angle is copied into both the portrait and landscape values, and the
        // old key is set to -9999 so the copy happens once.
        if (settings_UserDefault.getFloat("AngleOffset_OffsetAngle", -9999.0f) != -9999.0f) {
            globals.offsetAnglePortrait = settings_UserDefault.getFloat("AngleOffset_OffsetAngle", 0f);
            globals.offsetAngleLandscape = globals.offsetAnglePortrait;
            settings_UserDefault.edit().putFloat("AngleOffset_OffsetAngle", -9999.0f).putFloat("AngleOffset_OffsetAngle_Landscape", globals.offsetAngleLandscape).putFloat("AngleOffset_OffsetAngle_Portrait", globals.offsetAnglePortrait).commit();
        } else {
            globals.offsetAngleLandscape = settings_UserDefault.getFloat("AngleOffset_OffsetAngle_Landscape", 0f);
            globals.offsetAnglePortrait = settings_UserDefault.getFloat("AngleOffset_OffsetAngle_Portrait", 0f);
        }
        globals.sensorSensitivity = settings_UserDefault.getInt("SensorSensitivity", 4);
        // Trace: the default sensitivity 4 gives (4 + 1) x 20 = 100 ms, 0 gives 20 ms and 9 gives
        // 200 ms. onResume passes this on to registerListener and onSensorChanged throttles by it.
        globals.sensorInterval = (globals.sensorSensitivity + 1) * 20;
        /* Upload flag */
        globals.uploadAngleOffset = settings_UserDefault.getBoolean("UploadAngleOffset_bool", true);
        globals.keepCountDown = settings_UserDefault.getBoolean("KeepCountDownStatus", false);
        // The countdown starts at 0 on each load unless the user chose to keep it.
        if (!globals.keepCountDown) {
            globals.countDownTimer = 0; /* Default: NO COUNTDOWN */
        } else {
            globals.countDownTimer = settings_UserDefault.getInt("CountDownTimer", 0);
        }
        globals.debugBug1 = settings_UserDefault.getBoolean("DebugMode_Bug1_bool", false);
        globals.debugBug2 = settings_UserDefault.getBoolean("DebugMode_Bug2_bool", false);
        globals.debugBug3 = settings_UserDefault.getBoolean("DebugMode_Bug3_bool", false);
        globals.volumeKeyZoom = settings_UserDefault.getBoolean("Other_VolumeKey2Zoom_bool", false);
        globals.otherAppCall = false;
        globals.otherAppSave = settings_UserDefault.getBoolean("OtherApps_SaveFlag", false);
        // getCallingPackage is non-null only when another app started this activity for a result.
        // An EXTRA_OUTPUT value then marks the call as coming from another app; without it a toast
        // names the caller.
        if (this.getCallingPackage() != null) {
            Uri output = null;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                Object outputExtra = extras.get(MediaStore.EXTRA_OUTPUT);
                if (outputExtra != null) {
                    output = Uri.parse(outputExtra.toString());
                }
            }
            if (output != null) {
                globals.otherAppCall = true;
                globals.otherAppSave = settings_UserDefault.getBoolean("OtherApps_SaveFlag", false);
            } else {
                Toast.makeText(getApplicationContext(), "CallingPackage error: " + this.getCallingPackage(), Toast.LENGTH_LONG).show();
            }
        }
        globals.importMediaLocation = settings_UserDefault.getBoolean("Import_Media_Location", true);
        globals.reprocessFilenameFormat = settings_UserDefault.getInt("Reprocess_Filename_Format", 0);
    }

    /**
     * Only a subset of settings is written here: comments, overlay toggles, camera id, flash
     * indexes, last photo path and the sequence counter. The rest are stored where they are
     * edited.
     */
    public final void savePreferences() {
        SharedPreferences settings_UserDefault = getSharedPreferences("UserDefault", Context.MODE_PRIVATE);
        // commit writes synchronously, so the values are on disk before exitApp ends the process.
        settings_UserDefault.edit().putBoolean("Comment_CheckBox1", globals.stampComment).putBoolean("Comment_Title_CheckBox1", globals.stampCommentTitle).putBoolean("Comment_CheckBox2", globals.keepComment).putString("Comment0", globals.comments[0]).putString("Comment1", globals.comments[1]).putString("Comment2", globals.comments[2]).putString("Comment3", globals.comments[3]).putString("Comment4", globals.comments[4]).putString("Comment5", globals.comments[5]).putString("Comment6", globals.comments[6]).putString("Comment7", globals.comments[7]).putString("Comment8", globals.comments[8]).putString("Comment9", globals.comments[9]).putString("Comment10", globals.comments[10]).putString("Comment11", globals.comments[11]).putString("Comment12", globals.comments[12]).putString("Comment13", globals.comments[13]).putString("Comment14", globals.comments[14]).putString("Comment15", globals.comments[15]).putString("Comment16", globals.comments[16]).putString("Comment17", globals.comments[17]).putString("Comment18", globals.comments[18]).putString("Comment19", globals.comments[19]).putString("Comment20", globals.comments[20]).putString("Comment21", globals.comments[21]).putString("Comment22", globals.comments[22]).putString("Comment23", globals.comments[23]).putString("Comment24", globals.comments[24]).putString("Comment25", globals.comments[25]).putString("Comment26", globals.comments[26]).putString("Comment27", globals.comments[27]).putString("Comment28", globals.comments[28]).putString("Comment29", globals.comments[29]).putBoolean("Latitude_CheckBox1", globals.stampLatitude).putBoolean("Longitude_CheckBox1", globals.stampLongitude).putBoolean("Altitude_CheckBox1", globals.stampAltitude).putBoolean("Accuracy_CheckBox1", globals.stampAccuracy).putBoolean("Azimuth_CheckBox1", globals.stampAzimuth).putBoolean("PitchAngle_CheckBox1", globals.stampPitch).putBoolean("SaveTime_CheckBox1", globals.stampTime).putString("LastPhotoPath", globals.lastPhotoPath).putInt("Reprocess_Filename_Format", globals.reprocessFilenameFormat).putInt("Camera_ID_Spinner1", globals.cameraId).putInt("Camera_SupportedFlashModes_Spinner1_cid0", globals.flashModeIndexes[0]).putInt("Camera_SupportedFlashModes_Spinner1_cid1", globals.flashModeIndexes[1]).putInt("Camera_SupportedFlashModes_Spinner1_cid2", globals.flashModeIndexes[2]).putInt("Camera_SupportedFlashModes_Spinner1_cid3", globals.flashModeIndexes[3]).putInt("Storage_Filename_Sequence_CurrentValue", globals.sequenceNumber).commit();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Each sensor is throttled to one reading per globals.sensorInterval ms. Extra events are
        // dropped before copying.
        if (event.sensor == accelerometer) {
            lastAccelEventTime = System.currentTimeMillis();
            if ((lastAccelEventTime - lastAccelTime) < globals.sensorInterval) {
                return;
            }
            lastAccelTime = lastAccelEventTime;
            System.arraycopy(event.values, 0, accelValues, 0, event.values.length);
            // Axes are remapped by the applied rotation. At 0, x and y become (y, -x), so (1, 2,
            // z) turns into (2, -1, z); at 270 both are negated; at 90 they stay as they are.
            if (currentRotation == 0) {
                float temp = accelValues[0];
                accelValues[0] = accelValues[1];
                accelValues[1] = -temp;
            } else if (currentRotation == 270) {
                accelValues[0] = -accelValues[0];
                accelValues[1] = -accelValues[1];
            }
            hasAccel = true;
            // The overlay gets the buffer itself rather than a copy, so it sees every later
            // accepted reading written into the same array.
            overlayView.rawSensor = accelValues;
        } else if (event.sensor == magnetometer) {
            lastMagnetEventTime = System.currentTimeMillis();
            if ((lastMagnetEventTime - lastMagnetTime) < globals.sensorInterval) {
                return;
            }
            lastMagnetTime = lastMagnetEventTime;
            System.arraycopy(event.values, 0, magnetValues, 0, event.values.length);
            if (currentRotation == 0) {
                float temp = magnetValues[0];
                magnetValues[0] = magnetValues[1];
                magnetValues[1] = -temp;
            } else if (currentRotation == 270) {
                magnetValues[0] = -magnetValues[0];
                magnetValues[1] = -magnetValues[1];
            }
            hasMagnet = true;
            overlayView.hasSensorData = true;
        }
        if (hasAccel && hasMagnet) {
            // Angles are computed on every accepted event once both sensors have reported, using
            // the latest value of each.
            SensorManager.getRotationMatrix(rotationMatrix, null, accelValues, magnetValues);
            SensorManager.getOrientation(rotationMatrix, orientationAngles);
            /* Azimuth, pitch and roll in degrees, each passed through the overlay's filter */
            float currentAngle = (float) (Math.toDegrees(orientationAngles[0]) + 360.0) % 360.0f;
            overlayView.sensorAngles[0] = overlayView.smoothAzimuth(currentAngle, 0);
            currentAngle = (float) Math.toDegrees(orientationAngles[1]);
            overlayView.sensorAngles[1] = overlayView.smoothAzimuth(currentAngle, 1);
            currentAngle = (float) (Math.toDegrees(orientationAngles[2]) + 360.0) % 360.0f;
            overlayView.sensorAngles[2] = overlayView.smoothAzimuth(currentAngle, 2);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 0x65 brings back a picked image. The raw bytes go to center.new in the cache and a
        // copy no larger than 150 px on its longest side goes to center_s.new.
        if (requestCode == 0x65 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                // The stream copy stops when read returns 0 or -1. An IOException leaves a partial
                // or missing file, and the scaled copy is still attempted.
                File rawCopy = new File(getCacheDir() + File.separator + "center.new");
                byte[] buffer = new byte[1024];
                int length;
                try {
                    InputStream in = getContentResolver().openInputStream(uri);
                    OutputStream out = new FileOutputStream(rawCopy);
                    while ((length = in.read(buffer)) > 0) {
                        out.write(buffer, 0, length);
                    }
                    in.close();
                    out.close();
                } catch (IOException e) {
                }
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                    int longestSide = bitmap.getWidth() > bitmap.getHeight() ? bitmap.getWidth() : bitmap.getHeight();
                    double scaleRate = (double) 150 / (double) longestSide;
                    if (scaleRate > 1.0)
                        scaleRate = 1.0;
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) ((double) bitmap.getWidth() * scaleRate), (int) ((double) bitmap.getHeight() * scaleRate), false);
                    File file = new File(getCacheDir() + File.separator + "center_s.new");
                    file.createNewFile();
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    scaledBitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
                    byte[] byteArray = stream.toByteArray();
                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(byteArray);
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                }
                // isShowing makes onOrientationChanged and onKeyDown ignore input, as they do
                // while the settings panel is up.
                PreviewController.isShowing = true;
            }
        } else if (requestCode == 0x66 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                File rawCopy = new File(getCacheDir() + File.separator + "watermark.new");
                byte[] buffer = new byte[1024];
                int length;
                try {
                    InputStream in = getContentResolver().openInputStream(uri);
                    OutputStream out = new FileOutputStream(rawCopy);
                    while ((length = in.read(buffer)) > 0) {
                        out.write(buffer, 0, length);
                    }
                    in.close();
                    out.close();
                } catch (IOException e) {
                }
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                    int longestSide = bitmap.getWidth() > bitmap.getHeight() ? bitmap.getWidth() : bitmap.getHeight();
                    double scaleRate = (double) 400 / (double) longestSide;
                    if (scaleRate > 1.0)
                        scaleRate = 1.0;
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) ((double) bitmap.getWidth() * scaleRate), (int) ((double) bitmap.getHeight() * scaleRate), false);
                    File file = new File(getCacheDir() + File.separator + "watermark_s.new");
                    file.createNewFile();
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    scaledBitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
                    byte[] byteArray = stream.toByteArray();
                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(byteArray);
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                }
                PreviewController.isShowing = true;
            }
        } else if (requestCode == 0xC9 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                File rawCopy = new File(getCacheDir() + File.separator + "reprocess.jpg");
                byte[] buffer = new byte[1024];
                int length;
                try {
                    InputStream in = getContentResolver().openInputStream(uri);
                    OutputStream out = new FileOutputStream(rawCopy);
                    while ((length = in.read(buffer)) > 0) {
                        out.write(buffer, 0, length);
                    }
                    in.close();
                    out.close();
                } catch (IOException e) {
                }
                /* Find out filename */
                globals.reprocessFilename = null;
                if (uri.getScheme().equals("content")) {
                    Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                    try {
                        if (cursor != null && cursor.moveToFirst()) {
                            globals.reprocessFilename = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        }
                    } finally {
                        if (cursor != null) cursor.close();
                    }
                }
                if (globals.reprocessFilename == null) {
                    globals.reprocessFilename = uri.getPath();
                    int cut = globals.reprocessFilename.lastIndexOf('/');
                    if (cut != -1) {
                        globals.reprocessFilename = globals.reprocessFilename.substring(cut + 1);
                    }
                }
                // Trace: IMG_00012_Original.jpg becomes IMG_00012_Reprocess.jpg, photo.jpeg
                // becomes photo_Reprocess.jpg, and a name with no dot such as photo becomes
                // photo_Reprocess.jpg.
                if (globals.reprocessFilename != null) {
                    int cutA = globals.reprocessFilename.lastIndexOf("_Original.jpg");
                    int cutB = globals.reprocessFilename.lastIndexOf('.');
                    if (cutA != -1) {
                        globals.reprocessFilename = globals.reprocessFilename.substring(0, cutA) + "_Reprocess.jpg";
                    } else {/* Reprocess from other source */
                        if (cutB != -1) {
                            globals.reprocessFilename = globals.reprocessFilename.substring(0, cutB) + "_Reprocess.jpg";
                        } else {
                            globals.reprocessFilename += "_Reprocess.jpg";
                        }
                    }
                }
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                    int longestSide = bitmap.getWidth() > bitmap.getHeight() ? bitmap.getWidth() : bitmap.getHeight();
                    double scaleRate = (double) 600 / (double) longestSide;
                    if (scaleRate > 1.0)
                        scaleRate = 1.0;
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) ((double) bitmap.getWidth() * scaleRate), (int) ((double) bitmap.getHeight() * scaleRate), false);
                    File file = new File(getCacheDir() + File.separator + "reprocess_s.png");
                    file.createNewFile();
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    scaledBitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
                    byte[] byteArray = stream.toByteArray();
                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(byteArray);
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                }
                PreviewController.isShowing = true;
                // reprocessPending marks that reprocess.jpg and its name are ready to be used.
                globals.reprocessPending = true;
            }
        }
    }

    /**
     * getExternalVolumeNames needs Android 10, and loadPreferences calls this only there. A single
     * volume returns 1 and leaves globals.volumeNames untouched. Otherwise up to four names are
     * copied in the set's iteration order and the full count is returned.
     */
    public int countStorageVolumes() {
        int storagecount = 0;
        Set<String> volumeNames = MediaStore.getExternalVolumeNames(this);
        ArrayList<String> volumeNameList = new ArrayList<String>(volumeNames);
        storagecount = volumeNameList.size();
        if (volumeNameList.size() == 1)
            return storagecount;
        for (int i = 0; i < volumeNameList.size() && i < 4; i++) {
            globals.volumeNames[i] = volumeNameList.get(i);
        }
        return storagecount;
    }

    public void applyLocale() {
        java.util.Locale locale;
        // Index 0 keeps the system default and any index outside 0 to 26 falls back to English.
        switch (globals.userLanguage) {
            case 0: {
                locale = java.util.Locale.getDefault();
            }
            break;
            case 1: {/* Indonesian */
                locale = new java.util.Locale("in");
            }
            break;
            case 2: {/* German */
                locale = new java.util.Locale("de");
            }
            break;
            case 3: {/* English */
                locale = new java.util.Locale("en");
            }
            break;
            case 4: {/* Spanish */
                locale = new java.util.Locale("es");
            }
            break;
            case 5: {/* French */
                locale = new java.util.Locale("fr");
            }
            break;
            case 6: {/* Italian */
                locale = new java.util.Locale("it");
            }
            break;
            case 7: {/* Nederlands */
                locale = new java.util.Locale("nl");
            }
            break;
            case 8: {/* Portuguese */
                locale = new java.util.Locale("pt");
            }
            break;
            case 9: {/* Swedish */
                locale = new java.util.Locale("sv");
            }
            break;
            case 10: {/* Vietnamese */
                locale = new java.util.Locale("vi");
            }
            break;
            case 11: {/* Turkish */
                locale = new java.util.Locale("tr");
            }
            break;
            case 12: {/* Greek */
                locale = new java.util.Locale("el");
            }
            break;
            case 13: {/* Russian */
                locale = new java.util.Locale("ru");
            }
            break;
            case 14: {/* Ukrainian */
                locale = new java.util.Locale("uk");
            }
            break;
            case 15: {/* Arabic */
                locale = new java.util.Locale("ar");
            }
            break;
            case 16: {/* Marathi */
                locale = new java.util.Locale("mr");
            }
            break;
            case 17: {/* Hindi */
                locale = new java.util.Locale("hi");
            }
            break;
            case 18: {/* Bengali */
                locale = new java.util.Locale("bn");
            }
            break;
            case 19: {/* Thai */
                locale = new java.util.Locale("th");
            }
            break;
            case 20: {/* Korean */
                locale = new java.util.Locale("ko");
            }
            break;
            case 21: {/* Chinese (Traditional) */
                locale = new java.util.Locale("zh", "TW");
            }
            break;
            case 22: {/* Chinese (Traditional) */
                locale = new java.util.Locale("zh", "HK");
            }
            break;
            case 23: {/* Chinese (Simplified) */
                locale = new java.util.Locale("zh", "CN");
            }
            break;
            case 24: {/* Japanese */
                locale = new java.util.Locale("ja");
            }
            break;
            case 25: {/* Polish */
                locale = new java.util.Locale("pl");
            }
            break;
            case 26: {/* Burmese */
                locale = new java.util.Locale("my");
            }
            break;
            default: {/* English */
                locale = new java.util.Locale("en");
            }
        }
        // The locale is stored in globals and applied to both the activity's and the application's
        // resources, so strings read through either context use it.
        globals.locale = locale;
        Resources res = getResources();
        Configuration config = res.getConfiguration();
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
        /* Also update the application context's resources */
        Resources resApplicationContext = getApplicationContext().getResources();
        Configuration configApplicationContext = resApplicationContext.getConfiguration();
        configApplicationContext.setLocale(locale);
        resApplicationContext.updateConfiguration(configApplicationContext, resApplicationContext.getDisplayMetrics());
    }

    /**
     * Set by startLocationUpdates when gpsLastKnown is on, and shown in onResume with the
     * stale-coordinate warning.
     */
    public Location lastLocation = null;
    /**
     * The single listener registered with both providers; onDestroy removes it.
     */
    public LocationListener gpsListener;

    /**
     * Stays null until startLocationUpdates builds the client; once set, that block is not run
     * again.
     */
    public e apiClient;

}
