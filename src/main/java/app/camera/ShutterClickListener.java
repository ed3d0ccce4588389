package app.camera;

import android.os.SystemClock;
import android.view.View;

import com.valtarix.AngleCamPro.MainActivity;

/** Click listener that cycles the selection and restarts the camera preview. */
public class ShutterClickListener implements View.OnClickListener {
  public final MainActivity activity;

  public ShutterClickListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    // Taps closer than one second to the last accepted one are ignored. The time is recorded only
    // when the shutter button is clickable.

    long now = SystemClock.elapsedRealtime();
    if (now - activity.lastActionTime < 1000L) {
      return;

    } else if (activity.shutterButton.isClickable()) {
      activity.lastActionTime = SystemClock.elapsedRealtime();


      if (activity.switchCameraButton.isClickable()) {

        // Blocks switch-camera taps while the camera is reopened, and re-enabled afterwards. If
        // reopenCamera or startPreview throws, it stays disabled.
        activity.switchCameraButton.setClickable(false);


        // cameraId cycles from 0 to cameraCount-1, then wraps. For example, with 3 options it
        // goes 0, 1, 2, 0.
        if( activity.globals.cameraCount >= 2 ) {   // more than one option: cycle to the next
          if( activity.globals.cameraId < activity.globals.cameraCount - 1 ) {

            activity.globals.cameraId++;
          }
          else{

            activity.globals.cameraId = 0;
          }
        }


        activity.cameraPreview.reopenCamera();
        activity.cameraPreview.camera.startPreview();
        activity.updateFlashButton();


        activity.switchCameraButton.setClickable(true);
      }
    }
  }
}
