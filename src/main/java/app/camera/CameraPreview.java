/*
 * Shows the live feed of an android.hardware.Camera in a SurfaceView and configures that camera
 * from the shared GlobalVariable application state: orientation, picture size, flash, focus and
 * zoom. The constructor and reopenCamera run the same setup chain. In it, pickPictureSize must
 * come before applyPictureSize and setSaveFontSize, and loadFlashModes before applyFlashMode,
 * because the later steps read the arrays and per-camera indexes that the earlier ones store in
 * globals under globals.cameraId. Surface callbacks bind and restart the preview. pictureCallback
 * hands the captured bytes to the photo or panorama saver and then restarts the preview. When no
 * view angles are stored yet, the constructor also fills in angles and offsets and commits them to
 * the UserDefault preferences.
 */
package app.camera;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.valtarix.AngleCamPro.GlobalVariable;
import com.valtarix.AngleCamPro.R;

import app.ui.util.DialogUtils;

import java.io.IOException;
import java.util.List;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, Camera.AutoFocusCallback {
    /**
     * The body is empty, so nothing extra happens at the shutter moment; the object can be passed
     * wherever a shutter callback is required.
     */
    public ShutterCallback shutterCallback = new ShutterCallback() {
        public void onShutter() {
        }
    };

    public GlobalVariable globals;
    public Context context;
    public Resources resources;
    public Activity activity;
    public ImageButton shutterButton;
    public Camera camera;
    public PhotoSaver photoSaver;
    public PanoramaSaver panoramaSaver;
    /**
     * -1 until applyOrientationSetting stores 0, 90 or 270; updateDisplayOrientation uses the
     * value as a rotation in degrees.
     */
    public int deviceRotation = -1;
    public SurfaceHolder surfaceHolder;
    public boolean frozen = false;
    public int pictureRotation;
    public int displayOrientation;
    public boolean zoomSupported = false;
    public int maxZoom;
    public List<Integer> zoomRatios;
    public int minZoom = 0;
    public int defaultOrientation;
    public int zoomIndex = 0;
    /**
     * Stays -1 until applyZoom accepts an index, then holds the current zoom as a plain multiplier
     * such as 1.5.
     */
    public float zoomRatio = -1;
    public RefreshCallback overlayView;

    /**
     * previewMode 0 or 2 goes to photoSaver and any other value to panoramaSaver. The preview
     * restart below runs even when saving failed, because the platform camera stops its preview
     * after a picture is taken.
     */
    public PictureCallback pictureCallback = new PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {
            try {
                if (globals.previewMode == 0 || globals.previewMode == 2)
                    photoSaver.savePicture(data, shutterButton);
                else
                    panoramaSaver.savePicture(data, shutterButton);
            } catch (IOException e) {
                // A storage failure only shows a long toast; control still falls through to
                // restart the preview.
                DialogUtils.showResToast(resources, R.string.ErrorMsg_StorageFile, getContext(), Toast.LENGTH_LONG);
            }
            try {
                // Rebinds the surface and starts the preview again; an IOException is swallowed
                // and leaves the preview stopped.
                CameraPreview.this.camera.setPreviewDisplay(surfaceHolder);
                CameraPreview.this.camera.startPreview();
            } catch (IOException ex) {
                // ignore
            }
        }
    };

    public CameraPreview(Context context, Camera camera, Activity activity) {
        super(context);

        this.context = context;
        this.activity = activity;
        this.camera = camera;

        resources = getResources();
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // The application object must be a GlobalVariable, otherwise this cast throws
        // ClassCastException; every camera setting in this class is read from or written to it.
        globals = (GlobalVariable) context.getApplicationContext();

        // Must run before applyOrientationSetting, which branches on this value to pick the
        // rotation.
        defaultOrientation = getDeviceDefaultOrientation();

        applyOrientationSetting();

        // The returned Size is not used here; the call is made so that globals.pictureSizes and
        // the index for this camera exist before applyPictureSize and setSaveFontSize read them.
        pickPictureSize(this.camera);

        applyPictureSize();

        // Flash modes are loaded first because applyFlashMode only runs when flashModes is
        // non-null.
        loadFlashModes(this.camera);

        applyFlashMode();

        applyFocusMode();

        // Runs after the other parameter changes and syncs zoomIndex and zoomRatio with the
        // camera's current zoom.
        initZoom();
        try {
            this.camera.setPreviewDisplay(surfaceHolder);
            this.camera.startPreview();
        } catch (IOException ex) {
            // ignore
        }

        setSaveFontSize(globals.pictureSizes[globals.pictureSizeIndexes[globals.cameraId]]);

        // Set the default view angles if they have never been set; some devices get fixed values
        if (globals.visibleAngleHorizontal == 0 || globals.visibleAngleVertical == 0) {
            // This is a separate if and not part of the chain below, so the chain still runs for
            // this model; the final else writes only the two angles, so the offsets set here are
            // kept.
            if (Build.MODEL.indexOf("Redmi 7") != -1) {
                globals.visibleAngleVertical = 42;
                globals.pitchOffset = -0.5f;
                globals.offsetAngleLandscape = -1.8f;
                globals.offsetAnglePortrait = 1.0f;
            }
            if (Build.MODEL.equals("GT-P3100")) {
                globals.visibleAngleHorizontal = 53.8f;
                globals.visibleAngleVertical = 40;
                globals.pitchOffset = 1.0f;
            } else if (Build.MODEL.equals("IN815")) {
                globals.visibleAngleHorizontal = 61.5f;
                globals.visibleAngleVertical = 40;
                globals.pitchOffset = -0.5f;
                globals.offsetAngleLandscape = 1.0f;
                globals.offsetAnglePortrait = 1.0f;
            } else if (Build.MODEL.equals("P022")) {
                globals.visibleAngleHorizontal = 70.5f;
                globals.visibleAngleVertical = 45;
                globals.pitchOffset = 1.8f;
            } else if (Build.MODEL.indexOf("P024") != -1 || Build.MODEL.indexOf("P01M") != -1) {
                globals.visibleAngleHorizontal = 70.5f;
                globals.visibleAngleVertical = 45;
            } else if (Build.MODEL.indexOf("ASUS_Z00E") != -1) {
                globals.visibleAngleHorizontal = 62.5f;
                globals.visibleAngleVertical = 40;
                globals.pitchOffset = -0.1f;
                globals.offsetAngleLandscape = -1.0f;
                globals.offsetAnglePortrait = -1.0f;
            } else if (Build.MODEL.indexOf("ASUS_Z01BDA") != -1) {
                globals.visibleAngleHorizontal = 63.5f;
                globals.visibleAngleVertical = 40;
            } else {
                // Take the view angles reported by the camera, scaled by fixed factors
                globals.visibleAngleHorizontal = Math.round(getCameraHorizontalViewAngle() * 10 / 1.015) / 10f;
                // On API 26 and later the vertical divisor is 1.18, otherwise 1.0625; a reported
                // 48 gives 40.7 or 45.2 respectively.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
                    globals.visibleAngleVertical = Math.round(getCameraVerticalViewAngle() * 10 / 1.18) / 10f;
                else
                    globals.visibleAngleVertical = Math.round(getCameraVerticalViewAngle() * 10 / 1.0625) / 10f;
                // Angles outside 10 to 180 degrees, including a 0 reported by the camera, are
                // replaced with fixed fallbacks.
                if (globals.visibleAngleHorizontal > 180 || globals.visibleAngleHorizontal < 10) globals.visibleAngleHorizontal = 62.50002f;
                if (globals.visibleAngleVertical > 180 || globals.visibleAngleVertical < 10) globals.visibleAngleVertical = 40.00002f;
            }
            // commit writes synchronously. azimuthOffset is stored unchanged alongside the values
            // set above.
            context.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit()
                    .putFloat("VisibleAngle_Horizontal", globals.visibleAngleHorizontal)
                    .putFloat("VisibleAngle_Vertical", globals.visibleAngleVertical)
                    .putFloat("AngleOffset_Azimuth", globals.azimuthOffset)
                    .putFloat("AngleOffset_Pitch", globals.pitchOffset)
                    .putFloat("AngleOffset_OffsetAngle_Landscape", globals.offsetAngleLandscape)
                    .putFloat("AngleOffset_OffsetAngle_Portrait", globals.offsetAnglePortrait)
                    .commit();
        }
    }

    /**
     * Pass -1 to adopt the zoom the camera already has. The result is the zoom ratio, -10 for an
     * index outside 0..maxZoom, or -9 when zoom is unsupported. The field is assigned before the
     * range check, so a rejected index stays in zoomIndex while the camera keeps its old zoom.
     */
    public float applyZoom(int zoomIndex) {
        if (zoomSupported) {
            Parameters params = camera.getParameters();
            this.zoomIndex = (zoomIndex == -1) ? params.getZoom() : zoomIndex;
            if (this.zoomIndex < 0 || this.zoomIndex > maxZoom)
                return -10;
            params.setZoom(this.zoomIndex);
            camera.setParameters(params);
            // Zoom ratios from Camera.Parameters are scaled by 100, so an entry of 250 becomes
            // 2.5.
            zoomRatio = (float) (zoomRatios.get(this.zoomIndex).intValue() / 100.0);
            return zoomRatio;
        } else
            return -9;
    }

    public void onAutoFocus(boolean success, Camera camera) {
    }

    /**
     * Bounds are inclusive. If min exceeds max, any x above max returns max, because max is tested
     * first.
     */
    public final int clamp(int x, int min, int max) {
        if (x > max)
            return max;
        if (x < min)
            return min;
        return x;
    }

    /**
     * x and y are touch positions from 0 to 1 and are mapped onto the camera's -1000..1000
     * focus-area grid as a square with side r * 300. For x = y = 0.5 and r = 1 the result is
     * (-150, -150, 150, 150). right and down are computed from the already clamped left and up, so
     * at x = 0 the box keeps its full width (-1000 to -700), while at x = 1 it shrinks to
     * 850..1000.
     */
    public final Rect getFocusArea(float x, float y, float r) {
        // Convert the touch point (0~1) to the focus point (-1000~1000)
        int centerX = (int) (x * 2 * 1000 - 1000);
        int centerY = (int) (y * 2 * 1000 - 1000);

        int left = clamp(centerX - (int) (r * 300) / 2, -1000, 1000);
        int right = clamp(left + (int) (r * 300), -1000, 1000);
        int up = clamp(centerY - (int) (r * 300) / 2, -1000, 1000);
        int down = clamp(up + (int) (r * 300), -1000, 1000);

        return new Rect(left, up, right, down);

    }

    /**
     * Does nothing when loadFlashModes found no flash support. Otherwise it applies the mode
     * chosen for the current cameraId, so loadFlashModes must run first for the same camera.
     */
    public void applyFlashMode() {
        if (globals.flashModes != null) {
            Parameters params = camera.getParameters();
            // flashModes holds the flash mode names; flashModeIndexes stores the chosen index per
            // camera mode.
            params.setFlashMode(globals.flashModes[globals.flashModeIndexes[globals.cameraId]]);
            camera.setParameters(params);
        }
    }

    /**
     * A null supported list means no flash: flashModes becomes null and the index -1. Otherwise
     * the modes are copied into an array, and an unset index of -1 becomes 0, the first supported
     * mode; an index that is already set is kept as it is.
     */
    public final void loadFlashModes(Camera camera) {
        Parameters params = camera.getParameters();
        List<String> modes = params.getSupportedFlashModes();

        // Check for flash support, if not supported set the flash modes to null, which is checked when the flash mode is applied
        if (modes == null) {
            globals.flashModes = null;
            globals.flashModeIndexes[globals.cameraId] = -1;
        } else {
            globals.flashModes = new String[modes.size()];
            modes.toArray(globals.flashModes);
            if (globals.flashModeIndexes[globals.cameraId] == -1)
                globals.flashModeIndexes[globals.cameraId] = 0;
        }
    }

    /**
     * Rebuilds globals.pictureSizes from the camera every time, but chooses an index only when the
     * stored one is -1: the largest pixel count that satisfies both the 5992704 cap and
     * globals.pictureLimit. Ties keep the earlier size because of the strict comparison, and index
     * 0 is used when no size fits. Example with a large pictureLimit: among 4000x3000, 2592x1944
     * and 1920x1080 it picks 2592x1944.
     */
    public final Size pickPictureSize(Camera camera) {
        Parameters params = camera.getParameters();

        List<Size> allSupportedSize = params.getSupportedPictureSizes();
        globals.pictureSizes = new Size[allSupportedSize.size()];
        allSupportedSize.toArray(globals.pictureSizes);

        if (globals.pictureSizeIndexes[globals.cameraId] == -1) {
            // By default, there is no resolution specified for this mode selection, so find one automatically
            // Choose the largest resolution that is not too large, or else the first one
            int pickedIndex = 0, useIndex = -1;
            for (int i = 0; i < globals.pictureSizes.length; i++) {
                if (globals.pictureSizes[i].width * globals.pictureSizes[i].height <= 5992704 && 
                        globals.pictureSizes[i].width * globals.pictureSizes[i].height <= globals.pictureLimit)
                    if (useIndex == -1 || globals.pictureSizes[i].width * globals.pictureSizes[i].height > 
                            globals.pictureSizes[useIndex].width * globals.pictureSizes[useIndex].height)
                        useIndex = i;
            }
            if (useIndex != -1) pickedIndex = useIndex;
            globals.pictureSizeIndexes[globals.cameraId] = pickedIndex;
            return globals.pictureSizes[pickedIndex];
        } else {
            return globals.pictureSizes[globals.pictureSizeIndexes[globals.cameraId]];
        }
    }

    /**
     * maxZoom and zoomRatios are refreshed only when zoom is supported; otherwise they keep the
     * values from the previous camera, and zoomSupported blocks their use.
     */
    public void initZoom() {
        Parameters params = camera.getParameters();
        zoomSupported = params.isZoomSupported();
        if (zoomSupported) {
            maxZoom = params.getMaxZoom();
            zoomRatios = params.getZoomRatios();

            applyZoom(-1);
        }
    }

    /**
     * Prefers continuous-picture, then infinity, then auto focus; if none of these is supported,
     * the parameters are not written at all.
     */
    public void applyFocusMode() {
        Parameters params = camera.getParameters();
        List<String> focusModes = params.getSupportedFocusModes();
        if (focusModes.contains(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
            params.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        else if (focusModes.contains(Parameters.FOCUS_MODE_INFINITY))
            params.setFocusMode(Parameters.FOCUS_MODE_INFINITY);
        else if (focusModes.contains(Parameters.FOCUS_MODE_AUTO))
            params.setFocusMode(Parameters.FOCUS_MODE_AUTO);
        else
            return;

        camera.setParameters(params);
    }

    /**
     * Derives the JPEG rotation and the preview rotation from the sensor mounting angle and
     * deviceRotation. For a back camera mounted at 90 with rotation 0, both are 90. For a front
     * camera at 270 with rotation 0, the picture rotation is 270 and the display orientation 90,
     * because the mirror step flips 270 to 90.
     */
    public void updateDisplayOrientation() {
        if (camera == null)
            return;
        CameraInfo info = new CameraInfo();
        // cameraId is used as the camera id here and in Camera.open.
        Camera.getCameraInfo(globals.cameraId, info);
        int rotation = this.deviceRotation;

        boolean mirror = (info.facing == CameraInfo.CAMERA_FACING_FRONT);

        // Adding 360 keeps the value non-negative before the modulo, since up to 270 may be
        // subtracted.
        pictureRotation = info.orientation + 360;
        pictureRotation = (mirror) ? pictureRotation + rotation : pictureRotation - rotation;
        pictureRotation %= 360;

        if (mirror) {
            displayOrientation = (info.orientation + rotation) % 360;
            // compensate the mirror of the front camera
            displayOrientation = (360 - displayOrientation) % 360;
        } else {
            displayOrientation = (info.orientation - rotation + 360) % 360;
        }

        camera.setDisplayOrientation(displayOrientation);
        Parameters params = camera.getParameters();
        params.setRotation(pictureRotation);
        // Rotations 0 and 180 are reported to the camera as landscape, and 90 and 270 as portrait,
        // through the "orientation" parameter key.
        String orientation = (rotation % 180 == 0) ? "landscape" : "portrait";
        params.set("orientation", orientation);
        camera.setParameters(params);
    }

    /**
     * Requires pickPictureSize to have run for the current cameraId; otherwise the index may be -1
     * or point into another camera's size array.
     */
    public void applyPictureSize() {
        Parameters params = camera.getParameters();

        Size size = globals.pictureSizes[globals.pictureSizeIndexes[globals.cameraId]];
        params.setPictureSize(size.width, size.height);
        camera.setParameters(params);
    }

    /**
     * Repeats the constructor's setup for the camera selected by globals.cameraId. It calls
     * updateDisplayOrientation directly, so the existing deviceRotation is reused. It binds the
     * surface but does not call startPreview.
     */
    public void reopenCamera() {
        // The old camera is released first so that Camera.open can claim the device; the previous
        // handle must not be used afterwards.
        camera.release();
        camera = Camera.open(globals.cameraId);
        updateDisplayOrientation();
        pickPictureSize(camera);
        applyPictureSize();
        loadFlashModes(camera);
        applyFlashMode();
        applyFocusMode();
        initZoom();
        setSaveFontSize(globals.pictureSizes[globals.pictureSizeIndexes[globals.cameraId]]);
        try {
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            DialogUtils.showResToast(resources, R.string.ErrorMsg_CameraPreview, getContext(), Toast.LENGTH_LONG);
        }
    }

    public float getCameraHorizontalViewAngle() {
        return camera.getParameters().getHorizontalViewAngle();
    }

    public float getCameraVerticalViewAngle() {
        return camera.getParameters().getVerticalViewAngle();
    }

    /**
     * Reports the device's natural orientation by comparing the current rotation with the current
     * configuration. Rotation 0 in landscape means a landscape-natural device, while rotation 90
     * in landscape means a portrait-natural phone held sideways.
     */
    public int getDeviceDefaultOrientation() {

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Configuration config = getResources().getConfiguration();

        int rotation = windowManager.getDefaultDisplay().getRotation();

        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
                config.orientation == Configuration.ORIENTATION_LANDSCAPE) ||
                ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
                        config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
            return Configuration.ORIENTATION_LANDSCAPE;
        } else {
            return Configuration.ORIENTATION_PORTRAIT;
        }
    }

    /**
     * orientationSetting 2 forces portrait and 1 forces landscape. A landscape-natural device gets
     * deviceRotation 270 or 0, and a portrait-natural one gets 0 or 90.
     */
    public void applyOrientationSetting() {
        // On devices whose natural orientation is landscape,
        // the rotation has to be corrected manually

        if (camera == null)
            return;

        // orientationSetting 1 forces landscape and 2 portrait; any other value keeps the current
        // rotation and skips the orientation update.
        if (defaultOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            switch (globals.orientationSetting) {
                case 2:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    deviceRotation = 270;
                    break;
                case 1:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    deviceRotation = 0;
                    break;
                default:
                    return;
            }
        } else {
            switch (globals.orientationSetting) {
                case 2:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    deviceRotation = 0;
                    break;
                case 1:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    deviceRotation = 90;
                    break;
                default:
                    return;
            }
        }
        updateDisplayOrientation();
    }

    /**
     * Uses integer arithmetic: a 4000x3000 picture gives ((3000 / 4) - 24) / 8 = 90, while 640x480
     * gives 12, and anything at or below 12 is stored as 12.
     */
    public void setSaveFontSize(Size picSize) {
        // Font size derived from the shorter side of the picture size, at least 12
        int shortSide = (picSize.width > picSize.height) ? picSize.height : picSize.width;
        int markFontSize = ((shortSide / 4) - 24) / 8;
        if (markFontSize <= 12) globals.fontSize = 12;
        else globals.fontSize = markFontSize;
    }

    /**
     * Binds the new surface and starts the preview; an IOException leaves the preview off without
     * notice.
     */
    public void surfaceCreated(SurfaceHolder holder) {

        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            // ignore
        }
    }

    /**
     * The camera is not stopped or released here.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * The preview is stopped before it is rebound and restarted so that the new surface size or
     * format takes effect. Failures in either step are swallowed.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // If your preview can change or rotate, take care of those events here.
        // Make sure to stop the preview before resizing or reformatting it.

        if (surfaceHolder.getSurface() == null) {
            // preview surface does not exist anymore
            return;
        }
        // stop preview before making changes
        try {
            camera.stopPreview();
        } catch (Exception e) {
            // If the preview does not exist, just ignore it
        }

        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (Exception e) {
            // If the preview cannot be restarted, just ignore it
        }
    }
}
