/*
 * Click listener that passes every click straight to the stored activity's exitApp(). Nothing else
 * happens.
 */
package app.camera;

import android.view.View;

import com.valtarix.AngleCamPro.MainActivity;

public class MainButtonListener implements View.OnClickListener {
    public final MainActivity activity;

    public MainButtonListener(MainActivity activityInstance) {
        activity = activityInstance;
    }

    @Override
    public void onClick(View v) {
        activity.exitApp();
    }
}
