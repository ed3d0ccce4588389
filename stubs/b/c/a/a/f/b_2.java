// Stand-in for the Play Services location-settings client (under the names the code uses):
// the location-settings request: the location requests, whether the prompt is always shown,
// whether BLE is needed, and an optional configuration.
package b.c.a.a.f;

import com.google.android.gms.location.LocationRequest;

import java.util.List;

public class b_2 {
    public final List<LocationRequest> requests;
    public final boolean alwaysShow;
    public final boolean needBle;
    public final Object configuration;

    public b_2(List<LocationRequest> requests, boolean alwaysShow, boolean needBle, Object configuration) {
        this.requests = requests;
        this.alwaysShow = alwaysShow;
        this.needBle = needBle;
        this.configuration = configuration;
    }
}
