/*
 * Draws a round, shadowed button with a bitmap icon at its centre, and dims the button while it is
 * touched. ButtonBuilder sizes the button in density-independent pixels, gives it a color and an
 * icon, and adds it to a FrameLayout with gravity and margins. LargeButtonBuilder works out a
 * larger LayoutParams in the same way. The icon must be set through
 * setFloatingActionButtonDrawable before the first draw, because onDraw reads its size.
 */
package app.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

public class FloatingActionButton extends View {
	public Bitmap icon;
	
	public Paint fillPaint;
	public Paint imagePaint;
	    
	public boolean pressed = false;
	
	public static final OvershootInterpolator overshootInterpolator = new OvershootInterpolator();
    public static final AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
	
	public FloatingActionButton(Context context) {
		super(context);
		initPaint(Color.WHITE);
	}
	
	/**
	 * Runs again on every color change. It replaces both paints instead of recoloring them, and
	 * invalidate() schedules a redraw with the new fill.
	 */
	public void initPaint(int color) {
	    setWillNotDraw(false);
	    // A software layer makes the shadow layer on fillPaint render for the circle, because
	    // hardware-accelerated canvases on older Android versions ignore shadow layers on shapes.
	    setLayerType(View.LAYER_TYPE_SOFTWARE, null);

	    fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    fillPaint.setColor(color);
	    fillPaint.setStyle(Paint.Style.FILL);
	    // The shadow has a blur radius of 10 px, sits 3.5 px lower than the circle, and is black
	    // at alpha 100 of 255.
	    fillPaint.setShadowLayer(10.0f, 0.0f, 3.5f, Color.argb(100, 0, 0, 0));
	    
	    imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		invalidate();
	}
	
	@Override
	public void onDraw(Canvas canvas) {
	    setClickable(true);
	    
	    // getWidth() / 2 is integer division done before the float conversion, so a view 201 px
	    // wide gives cx 100, not 100.5.
	    float cx = getWidth() / 2, cy = getHeight() / 2;
	    // The radius is width / 2.6. At 160 px wide (80dp at density 2.0) that is about 61.5 px,
	    // so the circle spans about 123 px.
	    canvas.drawCircle(cx, cy, (float) (getWidth() / 2.6), fillPaint);
	    	  
	    // The leftover space is split evenly: a 48 px icon in a 160 px view gets a 56 px margin on
	    // each side. An icon wider than the view gives a negative margin, so the bitmap is clipped
	    // on both sides.
	    int leftMargin = (getWidth() - icon.getWidth()) / 2;
	    int topMargin = (getHeight() - icon.getHeight()) / 2;
	    canvas.drawBitmap(icon, leftMargin, topMargin, imagePaint);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {	
		
		// Dims to 60% while pressed and restores on release or when the gesture is cancelled.
		if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
			setAlpha(1.0f);
		}else if(event.getAction() == MotionEvent.ACTION_DOWN){
			setAlpha(0.6f);
		}
			
		// Passing the event to super keeps the normal click handling, which consumes the event
		// once onDraw has made the view clickable.
		return super.onTouchEvent(event);
	}
		
	public void setFloatingActionButtonColor(int color) {
		initPaint(color);
	}
	
	public void setFloatingActionButtonDrawable(Drawable drawable) {
	    // The drawable must be a BitmapDrawable, or the cast throws ClassCastException; a null
	    // drawable throws NullPointerException at getBitmap().
	    icon = ((BitmapDrawable) drawable).getBitmap();
	    invalidate();
	}
	
    public static class ButtonBuilder {
    	public final Activity activity;
    	
        public int gravity = Gravity.BOTTOM | Gravity.RIGHT;
        public int color = Color.WHITE;
        public Drawable icon;
        
        public FrameLayout.LayoutParams params;
        public int size = 0;
        public float density = 0;
        
        public ButtonBuilder(Activity activity) {
        	this.activity = activity;
        	
            density = activity.getResources().getDisplayMetrics().density;
            // With density 2.0, 80dp gives 160.5, which is truncated to 160 px; with density 1.5
            // it gives 120 px.
            size = dpToPixels(80, density);
            params = new FrameLayout.LayoutParams(size, size);
            params.gravity = gravity;
        }
        
        /**
         * Adding 0.5 before the int cast rounds positive values to the nearest pixel instead of
         * truncating them.
         */
        public final int dpToPixels(int dp, float density) {
            return (int) (dp * density + 0.5f);
        }
        
        /**
         * Margins are given in dp and converted with the same density. The method returns this, so
         * calls can be chained before addTo.
         */
        public ButtonBuilder setMargins(int   left,
                                        int   top,
                                        int   right,
                                        int   bottom) {
            params.setMargins(dpToPixels(left, density),
                              dpToPixels(top, density),
                              dpToPixels(right, density),
                              dpToPixels(bottom, density));
            return this;
        }
        
        /**
         * color, icon and gravity are read when this is called, so changes made after construction
         * apply. Every call from the same builder passes the same LayoutParams object to the
         * layout.
         */
        public FloatingActionButton addTo(android.widget.FrameLayout layout) {
        	FloatingActionButton actionButton = new FloatingActionButton(activity);
        	actionButton.setFloatingActionButtonColor(color);
    		actionButton.setFloatingActionButtonDrawable(icon);
            
            // Gravity is copied again because the public field may have changed after the
            // constructor first set it.
            params.gravity = gravity;

            layout.addView(actionButton, params);
            
            return actionButton;
        }
    }
    
    /**
     * Follows the same sizing as ButtonBuilder, but with a 100dp square, which is 200 px at
     * density 2.0.
     */
    public static class LargeButtonBuilder {
    	public final Activity activity;
    	
        public int gravity = Gravity.BOTTOM | Gravity.RIGHT;
        public int color = Color.WHITE;
        public Drawable icon;
        
        public FrameLayout.LayoutParams params;
        public int size = 0;
        public float density = 0;
        
        public LargeButtonBuilder(Activity activity) {
        	this.activity = activity;
        	
            density = activity.getResources().getDisplayMetrics().density;
            size = dpToPixels(100, density);
            params = new FrameLayout.LayoutParams(size, size);
            params.gravity = gravity;
        }
        
        public final int dpToPixels(int dp, float density) {
            return (int) (dp * density + 0.5f);
        }
    }
}
