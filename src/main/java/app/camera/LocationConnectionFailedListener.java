/*
 * Connection-failure callback whose handler and constructor both have empty bodies, so a reported
 * failure changes nothing.
 */
package app.camera;

import com.valtarix.AngleCamPro.MainActivity;

public class LocationConnectionFailedListener implements b.c.a.a.c.k.e.c {

    @Override
    public void a(b.c.a.a.c.a_2 connectionResult) {
    }

    public LocationConnectionFailedListener(MainActivity activity) {
    }
}
