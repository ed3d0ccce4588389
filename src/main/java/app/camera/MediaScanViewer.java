/*
 * Asks the media scanner to index one file, then opens it in a viewer. The constructor connects at
 * once, the connect callback scans the file, and completion opens the returned URI as an image and
 * disconnects.
 */
package app.camera;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public class MediaScanViewer implements MediaScannerConnection.MediaScannerConnectionClient
{
	public Context context;
	public File file;
	public MediaScannerConnection msc;
	
	public MediaScanViewer(Context context, File file)
	{
		this.context = context;
		this.file = file;
		this.msc = new MediaScannerConnection(context, this);
		this.msc.connect();
	}
	
	@Override
	public void onMediaScannerConnected()
	{
		msc.scanFile(file.getAbsolutePath(), null);
	}
	
	@Override
	public void onScanCompleted(String path, Uri uri)
	{
		// begin new intent
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "image/*");
		// NEW_TASK is needed because the stored context may not be an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		msc.disconnect();
	}
}
