/*
 * Starts the app under Robolectric with native graphics on a fixed portrait xhdpi screen, renders
 * the window's decor view and then the overlay into one bitmap, and writes it as a PNG. It then
 * prints the tree of visible views with their sizes and positions, the overlay's coordinate
 * strings and the type of any dialog still showing. The overlay is drawn into a bitmap of its own
 * and composited last, so it always sits above the views.
 */
package com.valtarix.AngleCamPro;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: runs the app on Robolectric as its host, draws the main screen with the overlay into
 * target/main-screen.png and prints what shows. Run it with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowOsFd.class, ShadowCameraJpeg.class}, qualifiers = "w411dp-h731dp-port-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        MainActivity activity = AppHost.start().get();
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a width or height of zero would make
        // createBitmap throw, so the screen must be measured and laid out before this point.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Fills the canvas dark grey first, so transparent parts of the window come out grey in
        // the PNG rather than transparent.
        canvas.drawColor(0xFF404040);
        screen.draw(canvas);
        // The overlay clears its own canvas before it draws, so it is drawn apart and laid on top.
        Bitmap overlay = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        activity.overlayView.drawOverlay(new Canvas(overlay));
        // A null paint draws with plain source-over, so the overlay's transparent pixels let the
        // screen beneath show through.
        canvas.drawBitmap(overlay, 0, 0, null);
        // The relative path resolves against the working directory, and the target folder must
        // already exist or FileOutputStream throws FileNotFoundException.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen drawn into " + png.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
        describe(screen, "");
        System.out.println("Overlay: " + String.join(" | ", activity.overlayView.coordinateStrings));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog on top: " + dialog.getClass().getSimpleName());
        }
    }

    // Walks the view tree depth-first, adding two spaces of indent per level; a view that is not
    // VISIBLE is skipped together with all of its children, so INVISIBLE and GONE subtrees never
    // print.
    private static void describe(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight()
                + " at " + view.getLeft() + "," + view.getTop());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
