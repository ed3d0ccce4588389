// Stand-in for the Play Services location-settings client (under the names the code uses):
// the client, built by a_2 from the APIs, scopes and listeners, connected by a() and handed
// requests by a(t).
package b.c.a.a.c.k;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class e {
    public final Context context;
    public final List<b_2> connectionCallbacks;
    public final List<c> failedListeners;

    public e(Context context, List<b_2> connectionCallbacks, List<c> failedListeners) {
        this.context = context;
        this.connectionCallbacks = connectionCallbacks;
        this.failedListeners = failedListeners;
    }

    /**
     * Connects: the connection listeners are told on the main thread.
     */
    public void a() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (b_2 callback : connectionCallbacks) {
                    callback.a((Bundle) null);
                }
            }
        });
    }

    /**
     * Takes a request; its result is asked for through the returned request.
     */
    public b.c.a.a.e.c.t a(b.c.a.a.e.c.t request) {
        return request;
    }

    /**
     * Builder: collects the APIs, scopes and listeners, then builds the client with a().
     */
    public static class a_2 {
        public final Context context;
        public final Map<b.c.a.a.c.k.a_2, Object> g = new HashMap<b.c.a.a.c.k.a_2, Object>();
        public final Set<Object> a_4 = new HashSet<Object>();
        public final Set<Object> b_4 = new HashSet<Object>();
        public final ArrayList<b_2> l = new ArrayList<b_2>();
        public final ArrayList<c> m = new ArrayList<c>();

        public a_2(Context context) {
            this.context = context;
        }

        public e a() {
            return new e(context, new ArrayList<b_2>(l), new ArrayList<c>(m));
        }
    }

    /**
     * Connection listener: a(Bundle) on connection, a(int) on suspension.
     */
    public interface b_2 {
        void a(Bundle bundle);

        void a(int cause);
    }

    /**
     * Connection-failure listener.
     */
    public interface c {
        void a(b.c.a.a.c.a_2 connectionResult);
    }
}
