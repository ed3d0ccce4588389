/*
 * Holds the Resources fetched from the given context, once, at construction.
 */
package app.camera;

import android.content.Context;
import android.content.res.Resources;

public class ResourcesHolder {
    public Resources resources = null;

    public ResourcesHolder(Context context) {
        resources = context.getResources();
    }
}
