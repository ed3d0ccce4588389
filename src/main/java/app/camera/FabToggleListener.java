/*
 * Toggles the main floating menu between open and closed. Each click reads and flips
 * activity.mainMenuOpen, then changes the activity's views to match. Opening swaps the menu
 * button's icon and colour, shows the exit, settings, switch-camera and flash buttons, and
 * refreshes the flash button. Closing reverses all of this. When globals.cpShutter is set, the
 * shutter button is hidden while the menu is open.
 */
package app.camera;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import com.valtarix.AngleCamPro.MainActivity;
import com.valtarix.AngleCamPro.R;

public class FabToggleListener implements View.OnClickListener {
    public final MainActivity activity;

    public FabToggleListener(MainActivity activityInstance) {
        activity = activityInstance;
    }

    @Override
    public void onClick(View v) {
        // mainMenuOpen is the only state the toggle uses. Each click flips it and then applies
        // the matching icon, colour and visibility.
        if (!activity.mainMenuOpen) {
            activity.mainMenuOpen = true;
            // The getDrawable(int, Theme) overload exists only from Lollipop (API 21), so older
            // devices fall back to the one-argument form. Both branches load the same mipmap. The
            // null passes no theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                activity.mainMenuButton.setFloatingActionButtonDrawable(activity.getResources().getDrawable(R.mipmap.base2,null));
            else
                activity.mainMenuButton.setFloatingActionButtonDrawable(activity.getResources().getDrawable(R.mipmap.base2));
            // Color code is a negative value
            activity.mainMenuButton.setFloatingActionButtonColor(-12417548);
            activity.exitButton.setVisibility(View.VISIBLE);
            activity.settingButton.setVisibility(View.VISIBLE);
            activity.switchCameraButton.setVisibility(View.VISIBLE);
            activity.flashButton.setVisibility(View.VISIBLE);
            // The flash button is refreshed only on opening, right after it becomes visible.
            // Closing just hides it.
            activity.updateFlashButton();
            // The shutter button's visibility is changed only when cpShutter is true. Otherwise
            // the toggle leaves it untouched in both directions.
            if (activity.globals.cpShutter) activity.shutterButton.setVisibility(View.INVISIBLE);
        } else {
            activity.mainMenuOpen = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                activity.mainMenuButton.setFloatingActionButtonDrawable(activity.getResources().getDrawable(R.mipmap.base1,null));
            else
                activity.mainMenuButton.setFloatingActionButtonDrawable(activity.getResources().getDrawable(R.mipmap.base1));
            // Color code is a negative value
            activity.mainMenuButton.setFloatingActionButtonColor(-289784);
            // Closing hides the same four buttons that opening showed, so the two branches must be
            // kept in step when buttons are added.
            activity.exitButton.setVisibility(View.INVISIBLE);
            activity.settingButton.setVisibility(View.INVISIBLE);
            activity.switchCameraButton.setVisibility(View.INVISIBLE);
            activity.flashButton.setVisibility(View.INVISIBLE);
            if (activity.globals.cpShutter) activity.shutterButton.setVisibility(View.VISIBLE);
        }
    }
}
