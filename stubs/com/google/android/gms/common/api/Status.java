// Stand-in for the Play Services location-settings client (under the names the code uses):
// the status of a result: c the code (0 success, 6 resolution required), e the intent that
// resolves it, if any.
package com.google.android.gms.common.api;

import android.app.PendingIntent;

public class Status {
    public final int c;
    public final PendingIntent e;

    public Status(int code, PendingIntent resolution) {
        c = code;
        e = resolution;
    }
}
