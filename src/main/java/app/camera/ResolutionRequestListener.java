/*
 * Handles a location-settings result. When the result's status field c equals 6 and its field e is
 * non-null, it starts e's IntentSender for a result with request code 199. Any other code does
 * nothing, and a SendIntentException is caught and ignored.
 */
package app.camera;

import android.content.IntentSender;

import com.valtarix.AngleCamPro.MainActivity;
import com.google.android.gms.common.api.Status;

public class ResolutionRequestListener implements b.c.a.a.c.k.i {
    public final MainActivity activity;

    @Override
    public void a(b.c.a.a.c.k.h locationSettingsResult) {
        Status status = ((b.c.a.a.f.c) locationSettingsResult).b;
        switch (status.c) {
            case 6:
                try {
                    if (status.e != null) {
                        activity.startIntentSenderForResult(status.e.getIntentSender(), 199, null, 0, 0, 0);
                    }
                } catch (IntentSender.SendIntentException e) {
                }
        }
    }


    public ResolutionRequestListener(MainActivity activity) {
        this.activity = activity;
    }

}
