/*
 * Connection callbacks for the activity: the Bundle callback does nothing, while the int callback
 * calls a() on the activity's apiClient.
 */
package app.camera;

import android.os.Bundle;

import com.valtarix.AngleCamPro.MainActivity;

public class MainActivityConnectionListener implements b.c.a.a.c.k.e.b_2 {
    public final MainActivity activity;

    @Override
    public void a(Bundle bundle) {
    }

    @Override
    public void a(int cause) {
        activity.apiClient.a();
    }

    public MainActivityConnectionListener(MainActivity activity) {
        this.activity=activity;
    }
}
