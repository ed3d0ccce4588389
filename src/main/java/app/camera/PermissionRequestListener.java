/*
 * Dialog button handler that copies the stored raw List into a String array and requests those
 * permissions with request code 124, which the activity's result callback receives; every element
 * must be a String.
 */
package app.camera;

import android.content.DialogInterface;

import com.valtarix.AngleCamPro.MainActivity;

import java.util.List;

public class PermissionRequestListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final List permissions;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.requestPermissions((String[]) permissions.toArray(new String[permissions.size()]), 124);
    }

    public PermissionRequestListener(MainActivity activity,List permissions) {
        this.activity=activity;
        this.permissions=permissions;
    }
}
