/*
 * Click handler that starts a countdown capture on the MainActivity given to its constructor.
 */
package app.camera;

import android.view.View;

import com.valtarix.AngleCamPro.MainActivity;

public class ActivityActionListener implements View.OnClickListener {

    public final MainActivity activity;

    public ActivityActionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.startCountdownCapture();
    }
}
