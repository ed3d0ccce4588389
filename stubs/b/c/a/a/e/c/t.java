// Stand-in for the Play Services location-settings client (under the names the code uses):
// the location-settings check of a client. Its result is worked out from the device's location
// providers: with both GPS and network off it asks for a resolution (code 6) that opens the
// system's location-source settings screen, otherwise it reports success (code 0).
package b.c.a.a.e.c;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.api.Status;

import b.c.a.a.c.k.e;
import b.c.a.a.c.k.i;
import b.c.a.a.f.b_2;

public class t {
    public final e client;
    public final b_2 request;

    public t(e client, b_2 request) {
        this.client = client;
        this.request = request;
    }

    /**
     * Sets the result callback, which receives the result on the main thread.
     */
    public void a(final i callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.a(new b.c.a.a.f.c(check()));
            }
        });
    }

    public Status check() {
        Context context = client.context;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            return new Status(6, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
        }
        return new Status(0, null);
    }
}
