package app.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

// Saver for preview mode Full (1): the same dialog and save path as PhotoSaver, under the names
// MainActivity, CameraPreview and PreviewSettingDialog call for that mode.
public class PanoramaSaver extends PhotoSaver {

    public PanoramaSaver(Dialog dialog, Context context, RefreshCallback refreshCallback, CameraPreview preview, Activity activity) {
        super(dialog, context, refreshCallback, preview, activity);
    }

    // Puts the comment first in the comment history.
    public void applyComment(String comment) {
        addToCommentHistory(comment);
    }

    // Rebuilds the comment spinner from the addresses and the comment history.
    public void update() {
        refreshCommentSpinner();
    }
}
