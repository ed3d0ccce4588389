/*
 * Lets the user pick, preview and remove two overlay images, a center point image and a watermark,
 * through a two-stage file scheme. Picked images wait in the cache directory as
 * center.new/center_s.new and watermark.new/watermark_s.new, while accepted ones live in the files
 * directory as .png files, and the _s files are the small previews shown in the dialog. The insert
 * listeners open an image chooser and set a pending flag that ImageRefresher, posted by
 * RefreshTask, checks before showing a staged preview. The delete listeners only mark a removal,
 * and nothing in the files directory changes until OK moves or deletes files and updates settings
 * and preferences; Cancel throws the staged files away.
 */
package app.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.valtarix.AngleCamPro.GlobalVariable;
import com.valtarix.AngleCamPro.R;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import app.ui.util.DialogUtils;

public class GraphicsWatermarkDialog {
	public Button okButton,cancelButton,insertCenterButton,insertWatermarkButton, deleteCenterButton, deleteWatermarkButton;
	public Dialog dialog;
	public Context context;
	public Activity activity;
	public Resources resources;
	public GlobalVariable settings;
	public ImageView centerImage, watermarkImage;
	/**
	 * The removed flags record a delete tap for OK to act on. The pending flags say a chooser was
	 * opened, so ImageRefresher should look for a staged preview. ImageRefresher sets the matching
	 * removed flag back to false when it loads a new preview.
	 */
	public boolean centerRemoved= false, watermarkRemoved= false, centerPending= false, watermarkPending= false;
	/**
	 * Static, so one timer is shared by every dialog instance. OK and Cancel both cancel it and
	 * clear it, so its RefreshTask stops posting refreshes for a dialog that has closed.
	 */
	public static Timer refreshTimer = null;
	/**
	 * Built with the no-argument constructor, so it posts to the looper of the thread that creates
	 * the dialog. RefreshTask uses it to move work off the timer thread onto that thread.
	 */
	public Handler handler = new Handler();
    /**
     * Scratch slot for a decoded preview. Each user hands it to an ImageView and clears it right
     * away.
     */
    public Bitmap bitmap = null;

	public GraphicsWatermarkDialog(Dialog aDialog, Context aContext, Activity aActivity, final RefreshCallback refresh) {
		dialog = aDialog;
		context = aContext;
		activity = aActivity;
		resources = context.getResources();
		settings = (GlobalVariable)context.getApplicationContext();
		dialog.setTitle(resources.getString(R.string.Setting_ImportImage));
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.dialog_importimage);
		dialog.getWindow().setTitleColor(Color.rgb(54, 182, 229));
		DialogUtils.setWindowBackgroundColor(Color.WHITE, dialog.getWindow());
		okButton = (Button)dialog.findViewById(R.id.Dlg_ButtonOK);
		cancelButton = (Button)dialog.findViewById(R.id.Dlg_ButtonCancel);
		insertCenterButton = (Button)dialog.findViewById(R.id.Dlg_CentralPoint_InsertButton);
		deleteCenterButton = (Button)dialog.findViewById(R.id.Dlg_CentralPoint_DeleteButton);
		insertWatermarkButton = (Button)dialog.findViewById(R.id.Dlg_Watermark_InsertButton);
		deleteWatermarkButton = (Button)dialog.findViewById(R.id.Dlg_Watermark_DeleteButton);
		centerImage = (ImageView) dialog.findViewById(R.id.Dlg_CentralPoint_Image);
		watermarkImage = (ImageView) dialog.findViewById(R.id.Dlg_Watermark_Image);
		// Loads center_s.png, the small copy of the installed center image, so the dialog opens
		// showing what is active now. A missing file leaves the view as the layout defines it, and
		// decode errors are swallowed.
		File previewFile = new File(DialogUtils.appendTwo(new StringBuilder().append(context.getFilesDir()), File.separator, "center_s.png"));
		if (previewFile.exists()) {
			try {
				bitmap = BitmapFactory.decodeFile(previewFile.getAbsolutePath());
				centerImage.setImageBitmap(bitmap);
				bitmap = null;
			} catch (Exception e) {
			}
		}
		previewFile = new File(DialogUtils.appendTwo(new StringBuilder().append(context.getFilesDir()), File.separator, "watermark_s.png"));
		if (previewFile.exists()) {
			try {
				bitmap = BitmapFactory.decodeFile(previewFile.getAbsolutePath());
				watermarkImage.setImageBitmap(bitmap);
				bitmap = null;
			} catch (Exception e) {
			}
		}
		okButton.setOnClickListener(saveListener);

		cancelButton.setOnClickListener(cancelListener);

		insertCenterButton.setOnClickListener(insertCenterListener);

		deleteCenterButton.setOnClickListener(deleteCenterListener);

		insertWatermarkButton.setOnClickListener(insertWatermarkListener);

		deleteWatermarkButton.setOnClickListener(deleteWatermarkListener);

	}
	
	public View.OnClickListener saveListener = new View.OnClickListener() {	
		public void onClick(View v) {
	    	SharedPreferences prefs = activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE);
	    	SharedPreferences.Editor editor;

			// Center image first. A staged center.new is checked before a pending delete, so a
			// delete followed by a new pick installs the new image. The rename moves the staged
			// file from the cache directory to center.png in the files directory.
			File stagedFile = new File(DialogUtils.appendTwo(new StringBuilder().append(context.getCacheDir()), File.separator, "center.new"));
	    	File installedFile = new File(DialogUtils.appendTwo(new StringBuilder().append(context.getFilesDir()), File.separator, "center.png"));
	    	if(stagedFile.exists()){
	    		stagedFile.renameTo(installedFile) ;
				// The preview is moved only inside this branch, so a staged center_s.new with no
				// center.new stays in the cache.
				stagedFile = new File(DialogUtils.appendTwo(new StringBuilder().append(context.getCacheDir()), File.separator, "center_s.new"));
				installedFile = new File(DialogUtils.appendTwo(new StringBuilder().append(context.getFilesDir()), File.separator, "center_s.png"));
				if (stagedFile.exists()) {
					stagedFile.renameTo(installedFile);
				}
		    	// A zero centralPointType is raised to 4 and stored under "CentralPoint_Spinner1". A
		    	// non-zero value is kept as it is.
		    	if(settings.centralPointType == 0){
			    	settings.centralPointType = 4;
			    	editor = prefs.edit();
			    	editor.putInt("CentralPoint_Spinner1", settings.centralPointType);
			    	editor.commit();
		    	}
		    	// Signals that the overlay must be rebuilt from the new files. It is set both on
		    	// install and on an actual removal of the center image.
		    	settings.overlayPending = true;
	    	}
	    	else if (centerRemoved) {
	    		// Removal runs only when center.png exists. Confirming a delete with nothing
	    		// installed leaves centralPointType and the preferences as they were.
	    		installedFile= new File(DialogUtils.appendTwo(new StringBuilder().append(context.getFilesDir()), File.separator, "center.png"));
		    	if(installedFile.exists()){
		    		installedFile.delete() ;
					installedFile= new File(DialogUtils.appendTwo(new StringBuilder().append(context.getFilesDir()), File.separator, "center_s.png"));
					if (installedFile.exists()) installedFile.delete();
			    	// Zero is the value the install branch treats as unset, so clearing the image
			    	// returns the type to that state and saves it.
			    	settings.centralPointType = 0;
			    	editor = prefs.edit();
			    	editor.putInt("CentralPoint_Spinner1", settings.centralPointType);
			    	editor.commit();
		    		settings.overlayPending = true;
		    	}
			}

			stagedFile = new File(DialogUtils.appendTwo(new StringBuilder().append(context.getCacheDir()), File.separator, "watermark.new"));
	    	installedFile = new File(DialogUtils.appendTwo(new StringBuilder().append(context.getFilesDir()), File.separator, "watermark.png"));
	    	if(stagedFile.exists()){
	    		stagedFile.renameTo(installedFile) ;
				stagedFile = new File(DialogUtils.appendTwo(new StringBuilder().append(context.getCacheDir()), File.separator, "watermark_s.new"));
				installedFile = new File(DialogUtils.appendTwo(new StringBuilder().append(context.getFilesDir()), File.separator, "watermark_s.png"));
				if (stagedFile.exists()) {
					stagedFile.renameTo(installedFile);
				}
		    	// Installing a watermark always sets watermarkType to 2 and persists it.
		    	settings.watermarkType = 2;
		    	editor = prefs.edit();
		    	editor.putInt("Watermark_Type", settings.watermarkType);
		    	editor.commit();
		    	settings.overlayPending = true;
	    	}
	    	else if (watermarkRemoved) {
	    		// Unlike the center branch, a confirmed watermark delete resets watermarkType to 0
	    		// and writes it even when no watermark.png exists. It also does not set
	    		// overlayPending.
	    		installedFile= new File(DialogUtils.appendTwo(new StringBuilder().append(context.getFilesDir()), File.separator, "watermark.png"));
		    	if(installedFile.exists()){
		    		installedFile.delete() ;
					installedFile= new File(DialogUtils.appendTwo(new StringBuilder().append(context.getFilesDir()), File.separator, "watermark_s.png"));
					if (installedFile.exists()) installedFile.delete();
		    	}
		    	settings.watermarkType = 0;
		    	editor = prefs.edit();
		    	editor.putInt("Watermark_Type", settings.watermarkType);
		    	editor.commit();
			}
			// Stops the shared refresh timer before closing. Timer.cancel lets a task that is
			// already running finish, but no further runs are scheduled.
			if (refreshTimer != null) {
				refreshTimer.cancel();
				refreshTimer = null;
			}
			// dismiss, not cancel, so any cancel listener set on the dialog is not called on a
			// save.
			dialog.dismiss();
		}
	};

	public View.OnClickListener cancelListener = new View.OnClickListener() {
		public void onClick(View v) {
			// close dialog
			File stagedFile = new File(DialogUtils.appendTwo(new StringBuilder().append(context.getCacheDir()), File.separator, "center.new"));
			// Throws away both staged pairs, so a later dialog's OK does not install an image that
			// was never confirmed. The preview is deleted only together with its full image.
			if(stagedFile.exists()){
    			stagedFile.delete();
				stagedFile = new File(DialogUtils.appendTwo(new StringBuilder().append(context.getCacheDir()), File.separator, "center_s.new"));
				if (stagedFile.exists()) {
					stagedFile.delete();
				}
			}
			stagedFile = new File(DialogUtils.appendTwo(new StringBuilder().append(context.getCacheDir()), File.separator, "watermark.new"));
			if(stagedFile.exists()){
    			stagedFile.delete();
				stagedFile = new File(DialogUtils.appendTwo(new StringBuilder().append(context.getCacheDir()), File.separator, "watermark_s.new"));
				if (stagedFile.exists()) {
					stagedFile.delete();
				}
			}
			if (refreshTimer != null) {
				refreshTimer.cancel();
				refreshTimer = null;
			}
			dialog.cancel();			
		}
	};

	public View.OnClickListener insertCenterListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			// The request code 101 comes back in the activity's onActivityResult, which is how a
			// center pick is told apart from a watermark pick using 102.
			activity.startActivityForResult( Intent.createChooser(intent, "Select Picture"), 101);
			// Set after the chooser is launched. It tells ImageRefresher to look for center_s.new
			// on its runs.
			centerPending = true;
		}
	};

	public View.OnClickListener insertWatermarkListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			activity.startActivityForResult( Intent.createChooser(intent, "Select Picture"), 102);
			watermarkPending = true;
		}
	};

	public View.OnClickListener deleteCenterListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Only marks the removal, and the installed files are deleted on OK. Disabling the
			// button and hiding the preview show the effect at once. Any staged pick is dropped,
			// so OK falls through to the removal branch.
			centerRemoved = true;
			if (deleteCenterButton.isEnabled())
				deleteCenterButton.setEnabled(false);
			centerImage.setVisibility(View.INVISIBLE);
			File stagedFile = new File(DialogUtils.appendTwo(new StringBuilder().append(context.getCacheDir()), File.separator, "center.new"));
			if(stagedFile.exists()){
				stagedFile.delete();
				stagedFile = new File(DialogUtils.appendTwo(new StringBuilder().append(context.getCacheDir()), File.separator, "center_s.new"));
				if (stagedFile.exists()) {
					stagedFile.delete();
				}
			}
		}
	};

	public View.OnClickListener deleteWatermarkListener = new View.OnClickListener() {
		public void onClick(View v) {
			watermarkRemoved = true;
			if (deleteWatermarkButton.isEnabled())
				deleteWatermarkButton.setEnabled(false);
			watermarkImage.setVisibility(View.INVISIBLE);
			File stagedFile = new File(DialogUtils.appendTwo(new StringBuilder().append(context.getCacheDir()), File.separator, "watermark.new"));
			if(stagedFile.exists()){
				stagedFile.delete();
				stagedFile = new File(DialogUtils.appendTwo(new StringBuilder().append(context.getCacheDir()), File.separator, "watermark_s.new"));
				if (stagedFile.exists()) {
					stagedFile.delete();
				}
			}
		}
	};

    /**
     * Runs on the Timer's background thread, so it does no view work itself. It posts an
     * ImageRefresher to the dialog's handler instead.
     */
    public class RefreshTask extends TimerTask {
        @Override
        public void run() {
            handler.post(new ImageRefresher(GraphicsWatermarkDialog.this));
     }
  }

}
