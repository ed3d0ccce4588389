// Stand-in for the Play Services location-settings client (under the names the code uses):
// the result of a location-settings check; b is its status.
package b.c.a.a.f;

import com.google.android.gms.common.api.Status;

public class c implements b.c.a.a.c.k.h {
    public final Status b;

    public c(Status status) {
        b = status;
    }
}
