/*
 * Click handler that changes the flash mode by passing its MainActivity to the static
 * cycleFlashMode method.
 */
package app.camera;

import android.view.View;

import com.valtarix.AngleCamPro.MainActivity;

public class StartClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public StartClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MainActivity.cycleFlashMode(this.activity);
    }
}
