/*
 * Restores the main camera screen after a dialog is cancelled. It compares settings in the
 * activity's globals with their saved copies and reapplies only what changed. It also refreshes
 * the overlay if one is pending, restarts the camera preview, updates the flash button, clears
 * PreviewController.isShowing and returns the main menu to its collapsed look. The listener reads
 * and writes state owned by the activity, so it must be built with the same MainActivity whose
 * dialog it watches.
 */
package app.camera;

import android.content.DialogInterface;
import android.os.Build;
import android.view.View;

import com.valtarix.AngleCamPro.MainActivity;
import com.valtarix.AngleCamPro.R;

public class MainActivityCancelListener implements DialogInterface.OnCancelListener {
    public final MainActivity activity;

    @Override
    public void onCancel(DialogInterface dialog) {
        // Orientation is reapplied only on a change. When the device can detect orientation, the
        // sensor listener is enabled for setting 0 and disabled for any other value; otherwise it
        // is left alone.
        if (activity.globals.savedOrientation != activity.globals.orientationSetting) {
            activity.cameraPreview.applyOrientationSetting();
            activity.currentRotation = activity.getPreferredRotation();
            if (activity.orientationListener.canDetectOrientation())
                if (activity.globals.orientationSetting == 0)
                    activity.orientationListener.enable();
                else
                    activity.orientationListener.disable();
        }
        // A language change recreates the activity, and applyLocale runs first only when
        // userLanguage is 0.
        if (activity.globals.savedLanguage != activity.globals.userLanguage) {
            if (activity.globals.userLanguage == 0)
                activity.applyLocale();
            activity.recreate();
        }
        if (activity.globals.cpGallery)
            activity.thumbnailButton.setVisibility(View.VISIBLE);
        else
            activity.thumbnailButton.setVisibility(View.INVISIBLE);
        // The pending flag is cleared after refresh so the overlay refreshes only once per change.
        if (activity.globals.overlayPending) {
            activity.overlayView.refresh();
            activity.globals.overlayPending = false;
        }
        activity.cameraPreview.camera.startPreview();
        activity.updateFlashButton();
        PreviewController.isShowing = false;
        activity.mainMenuOpen = false;
        // From API 21 the getDrawable overload that takes a theme is used, with a null theme;
        // older versions use the one-argument form.
        if (Build.VERSION.SDK_INT >= 21)
            activity.mainMenuButton.setFloatingActionButtonDrawable(activity.getResources().getDrawable(R.mipmap.base1,null));
        else
            activity.mainMenuButton.setFloatingActionButtonDrawable(activity.getResources().getDrawable(R.mipmap.base1));
        activity.mainMenuButton.setFloatingActionButtonColor(0xfffb9408);
        // The menu's sub-buttons are hidden. The shutter is made visible only when cpShutter is
        // set and otherwise keeps its current visibility.
        activity.exitButton.setVisibility(View.INVISIBLE);
        activity.settingButton.setVisibility(View.INVISIBLE);
        activity.switchCameraButton.setVisibility(View.INVISIBLE);
        activity.flashButton.setVisibility(View.INVISIBLE);
        if (activity.globals.cpShutter) activity.shutterButton.setVisibility(View.VISIBLE);
    }

    public MainActivityCancelListener(MainActivity activity) {
        this.activity = activity;
    }
}
