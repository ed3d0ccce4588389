// Stand-in for the Play Services location-settings client (under the names the code uses):
// a location request: b_4 priority, c interval and d fastest interval in milliseconds, e set
// once the fastest interval was given explicitly.
package com.google.android.gms.location;

public class LocationRequest {
    public int b_4;
    public long c;
    public long d;
    public boolean e;

    /**
     * Checks an interval: negative values are refused.
     */
    public static void a(long millis) {
        if (millis < 0L) {
            throw new IllegalArgumentException("invalid interval: " + millis);
        }
    }
}
