/*
 * Opens the most recently saved photo in a viewer on click. On API 29 and later
 * globals.lastPhotoPath is treated as a content Uri; before that it is treated as a file path. A
 * toast is shown when the photo cannot be found.
 */
package app.camera;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.valtarix.AngleCamPro.MainActivity;

import java.io.File;

import app.ui.util.DialogUtils;

/**
 * Opens the image whose location is held in lastPhotoPath.
 */
public class OpenFileClickListener implements View.OnClickListener {
	public final MainActivity activity;

	public OpenFileClickListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
        // Open File
        if (Build.VERSION.SDK_INT >= 29) {
            Uri contentUri = Uri.parse(activity.globals.lastPhotoPath);
            if (contentUri == null) return;
	        // The projection columns are never read. The query only checks that the Uri still
	        // resolves to a row.
	        Cursor cursor = activity.getContentResolver().query(contentUri,
		            new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.RELATIVE_PATH, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE },
		            null,null,null);
	        if (cursor == null) {
		        Toast.makeText(activity.getApplicationContext(), "The file no longer exists.\nContent Uri was invalid or some other error occurred.", Toast.LENGTH_LONG).show();
		        return;
	        }
            // Exactly one row means the item exists. Any other count is shown in the toast, for
            // example zero rows gives "The file no longer exists.(0)".
            if (cursor.getCount() == 1) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(activity.globals.lastPhotoPath);
                intent.setDataAndType(uri, "image/*");
                activity.startActivity(intent);
            } else
                Toast.makeText(activity.getApplicationContext(), DialogUtils.newBuilder("The file no longer exists.(").append(cursor.getCount()).append(")").toString(), Toast.LENGTH_LONG).show();
            cursor.close();
        } else {
            // Before API 29 the path is checked on disk, and MediaScanViewer is given the file
            // only when it exists.
            File f = new File(activity.globals.lastPhotoPath);
            if (f.exists()) {
                new MediaScanViewer(activity.getApplicationContext() , f);
            } else
                Toast.makeText( activity.getApplicationContext(), "The file no longer exists.", Toast.LENGTH_LONG ).show();
        }

	}

}
