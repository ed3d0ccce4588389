/*
 * Applies a newly staged preview image to the dialog on the handler's thread, each time
 * RefreshTask posts it. For each image whose pick is pending and whose _s.new file exists, it
 * decodes the file into the preview. It then clears the matching removed flag so OK will not
 * delete that image, shows the view again and re-enables its delete button.
 */
package app.camera;

import android.graphics.BitmapFactory;
import android.view.View;

import java.io.File;

import app.ui.util.DialogUtils;

public class ImageRefresher implements Runnable {
    public final GraphicsWatermarkDialog owner;
    
    public ImageRefresher(final GraphicsWatermarkDialog owner) {
        this.owner = owner;
    }
    
    @Override
    public void run() {
        File f;
        // The check repeats on every run while the flag is set, so once the file exists the
        // preview is decoded again on each tick.
        if (owner.centerPending) {
            f = new File(DialogUtils.appendTwo(new StringBuilder().append(owner.context.getCacheDir()), File.separator, "center_s.new"));
            if (f.exists()) {
                try {
                    // decodeFile returns null for data it cannot decode, which empties the view.
                    // Thrown exceptions are swallowed so a bad center file does not stop the
                    // watermark check below.
                    owner.bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
                    owner.centerImage.setImageBitmap(owner.bitmap);
                    owner.bitmap = null;
                    // A new pick replaces an earlier delete tap, so the removal mark is withdrawn.
                    owner.centerRemoved = false;
                    // Visibility and the button state are posted through each view's own handler,
                    // undoing what the delete listener did.
                    owner.centerImage.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            owner.centerImage.setVisibility(View.VISIBLE);
                        }
                    });
                    owner.deleteCenterButton.getHandler().post(new Runnable() {
                        public void run() {
                            if (!owner.deleteCenterButton.isEnabled())
                                owner.deleteCenterButton.setEnabled(true);
                        }
                    });
                } catch (Exception e) {
                }
            }
        }

        if (owner.watermarkPending) {
            f = new File(DialogUtils.appendTwo(new StringBuilder().append(owner.context.getCacheDir()), File.separator, "watermark_s.new"));
            if (f.exists()) {
                try {
                    owner.bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
                    owner.watermarkImage.setImageBitmap(owner.bitmap);
                    owner.bitmap = null;
                    owner.watermarkRemoved = false;
                    owner.watermarkImage.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            owner.watermarkImage.setVisibility(View.VISIBLE);
                        }
                    });
                    owner.deleteWatermarkButton.getHandler().post(new Runnable() {
                        public void run() {
                            if (!owner.deleteWatermarkButton.isEnabled())
                                owner.deleteWatermarkButton.setEnabled(true);
                        }
                    });
                } catch (Exception e) {
                }
            }
        }
    }
}
