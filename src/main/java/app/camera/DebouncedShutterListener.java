package app.camera;

import android.os.SystemClock;
import android.view.View;

import com.valtarix.AngleCamPro.MainActivity;

/**
 * Shutter click handler that ignores clicks within 1000 ms of the last accepted one, and also
 * while the shutter button is busy.
 */
public class DebouncedShutterListener implements View.OnClickListener {
    public final MainActivity activity;

    public DebouncedShutterListener(MainActivity activityInstance) {
        activity = activityInstance;
    }

    @Override
    public void onClick(View v) {
        if (SystemClock.elapsedRealtime() - activity.lastActionTime > 1000
                && !activity.shutterButton.pressed) {
            // The time is recorded before the panel opens, so repeated clicks during the opening
            // are dropped.
            activity.lastActionTime = SystemClock.elapsedRealtime();
            // Pause the camera preview and open the control panel
            // The static isShowing flag is set before the preview stops and the panel is shown.
            PreviewController.isShowing = true;
            activity.controlPanel.cameraPreview.camera.stopPreview();
            activity.controlPanel.dialog.show();
        }
    }
}
