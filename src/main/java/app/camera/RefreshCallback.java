/*
 * Draws a transparent overlay from a background render thread: a grid, level and heading marks, a
 * crosshair or centre image, and a bottom-left panel with heading, pitch and location data. Paints
 * and the watermark are built from the shared application settings in the constructor, and again
 * whenever refresh is called. Sensor and location state sit in public fields that drawOverlay, and
 * then drawCompass, read on every frame. setLocation looks up magnetic declination and a geoid
 * offset once and caches them; drawCompass then uses them to correct heading and altitude.
 * formatCoordinates and toUtm write display strings into coordinateStrings, which drawCompass
 * reads right after each call.
 */
package app.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.GeomagneticField;
import android.location.Location;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.valtarix.AngleCamPro.GlobalVariable;
import com.valtarix.AngleCamPro.R;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;

/**
 * Serves as the view, its own surface callback and its render loop. surfaceCreated starts a thread
 * on run(), and each pass of that loop locks the canvas, calls drawOverlay and posts the frame.
 * All the state a frame needs lives in the public fields below, so a change written to them shows
 * up on the next frame.
 */
public class RefreshCallback extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    public Context appContext;
    public SurfaceHolder surfaceHolder;
    public boolean running = false;
    public Handler handler;
    public GlobalVariable settings;
    public SimpleDateFormat timeFormat;

    public String azimuthText = null;
    /**
     * Fraction of the canvas width left empty at each end of the horizon line. The half-length is
     * (0.5 - horizonMargin) times the width, so 0.125 makes the line span 75 % of the width.
     */
    public float horizonMargin = 0.125f;

    public Paint textPaint;
    public Paint whitePaint;
    public Paint dimWhitePaint;
    public Paint grayPaint;
    public Paint faintGrayPaint;
    public Paint mediumGrayPaint;
    public Paint warningPaint;
    public Paint yellowPaint;

    /**
     * Only the sign of element 0 is read here; a negative value switches the roll readouts in
     * drawCompass to their past-90-degree form.
     */
    public float[] rawSensor = new float[3];
    /**
     * Gates the level marks, the horizon line and the heading and pitch text; while it is false,
     * drawCompass counts frames in sensorWaitCount instead.
     */
    public boolean hasSensorData = false;
    /**
     * Set on the first frame past the wait limit, so the sensor-error toast is scheduled only
     * once; later frames draw the error text on the canvas instead.
     */
    public boolean magWarningShown = false;
    /**
     * Counts frames drawn with the GPS panel on and no sensor data; it stops rising at 100, the
     * point at which the sensor error appears.
     */
    public int sensorWaitCount = 0;

    /**
     * Index 0 is the heading, and 1 and 2 are the two tilt axes as drawCompass uses them. These
     * values are copied into adjustedAngles each frame, so declination is never added to the
     * stored values twice.
     */
    public float[] sensorAngles = new float[3];
    public float[] adjustedAngles = new float[3];
    /**
     * Rebuilt from scratch on each drawCompass call, so changed offsets take effect on the next
     * frame without piling up.
     */
    public float[] displayOffsets = new float[3];

    /**
     * Ten past values per component for smoothAzimuth, newest at index 0.
     */
    public float[][] azimuthHistory = new float[3][10];
    /**
     * Chooses between the horizontal and vertical visible angle for the horizon line, and which
     * stored tilt offset applies to axis 1.
     */
    public boolean landscape;
    /**
     * Scratch copy of one history row; smoothAzimuth sorts this copy so the row itself keeps its
     * time order.
     */
    public float[] sortedHistory = new float[10];
    public float averageValue = 0;

    /**
     * True only while the latest setLocation call passed gpsFix true; drawCompass then reads
     * currentLocation and previousLocation, which setLocation has set by that point.
     */
    public boolean gpsActive = false;
    public Location currentLocation;
    public Location previousLocation;

    /**
     * Output of formatCoordinates (latitude, longitude) and toUtm (zone, easting, northing); only
     * the slots written by the last call are current.
     */
    public String[] coordinateStrings = new String[3];
    /**
     * Held as longitude then latitude, the reverse of the argument order of formatCoordinates and
     * toUtm; the transform branches in drawCompass replace the whole array.
     */
    public double[] coordinates = new double[2];
    public boolean coordinateWarning = false;

    /**
     * -9999 marks a declination not yet looked up; setLocation replaces it once, and drawCompass
     * adds it to the heading only after that.
     */
    public float declination = -9999f;
    /**
     * -9999 marks a geoid offset not yet looked up. setLocation stores -9998 when the grid read
     * fails, and -9997 when the result falls outside ±200, including the -9996 that getGeoidOffset
     * returns for an out-of-range position. Any value not above -200 makes drawCompass show raw
     * altitude instead of elevation.
     */
    public float geoidOffset = -9999f;

    public Paint mainTextPaint;
    public Paint outlinePaint;
    public Paint accentPaint;
    /**
     * Runs from 0.1 to 1.0 in tenths for settings.textSize 0..9, and multiplies the display font
     * size of the main and outline paints.
     */
    public float textScale;
    public float sizeScale;
    public Paint panelTextPaint;
    public Paint panelAccentPaint;
    /**
     * panelScale sets the vertical step between panel rows and panelSpacing sets the panel width;
     * both are 1 unless the panel uses the camera-preview text style.
     */
    public float panelScale;
    public float panelSpacing;
    public Paint watermarkPaint;
    public float watermarkScale;

    public int canvasWidth;
    public int canvasHeight;
    public float rollOffset;
    /**
     * Counts frames in which the location time has not changed; setLocation resets it to 0, and
     * above 100 the stale marker appears.
     */
    public long staleCount;

    /**
     * Optional image from center.png in the app files directory; when present it replaces the
     * drawn cross for centralPointType above 0.
     */
    public Bitmap centerBitmap = null;

    public RefreshCallback(Context context) {
        super(context);
        setFocusable(true);
        appContext = context;

        surfaceHolder = getHolder();
        // A transparent surface lets whatever lies below this view show through wherever the
        // overlay draws nothing; drawOverlay clears each frame to transparent for the same reason.
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        surfaceHolder.addCallback(this);

        // Created on the constructing thread, so runnables posted from the render thread, such as
        // the sensor-error toast, run on this thread rather than on the drawing one.
        handler = new Handler();
        setWillNotDraw(false);

        // The application object doubles as the settings store, so the cast throws unless the
        // app's Application class is GlobalVariable.
        settings = (GlobalVariable) context.getApplicationContext();
        timeFormat = new SimpleDateFormat("HH:mm:ss");

        new SimpleDateFormat("yyyy-MM-dd HH:mm");

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(settings.displayFontSize * settings.screenDensity);

        whitePaint = new Paint();
        whitePaint.setAntiAlias(true);
        whitePaint.setColor(Color.WHITE);

        dimWhitePaint = new Paint();
        dimWhitePaint.setAntiAlias(true);
        dimWhitePaint.setColor(Color.WHITE);
        dimWhitePaint.setAlpha(128);

        grayPaint = new Paint();
        grayPaint.setAntiAlias(true);
        grayPaint.setColor(Color.GRAY);

        faintGrayPaint = new Paint();
        faintGrayPaint.setAntiAlias(true);
        faintGrayPaint.setColor(Color.GRAY);
        faintGrayPaint.setAlpha(64);

        mediumGrayPaint = new Paint();
        mediumGrayPaint.setAntiAlias(true);
        mediumGrayPaint.setColor(Color.GRAY);
        mediumGrayPaint.setAlpha(192);

        warningPaint = new Paint();
        warningPaint.setAntiAlias(true);
        warningPaint.setColor(Color.RED);
        warningPaint.setTextSize(settings.displayFontSize * settings.screenDensity);
        warningPaint.setStrokeWidth(settings.screenDensity);

        yellowPaint = new Paint();
        yellowPaint.setAntiAlias(true);
        yellowPaint.setColor(Color.YELLOW);
        yellowPaint.setStrokeWidth(settings.screenDensity);
        // initPaints copies textPaint and dimWhitePaint and resizes warningPaint, so it has to run
        // after those three are built above.
        initPaints();
        initWatermark();
        loadCenterBitmap();
    }

    // Rebuilds the paints, watermark and centre image from the current settings.
    public void refresh() {
        // The three steps read the settings independently of each other, so any one of them can
        // also be called alone after a change that touches only its part.
        initPaints();
        initWatermark();
        loadCenterBitmap();
    }

    public void loadCenterBitmap() {
        // Read from the app's private files directory. A missing file leaves centerBitmap null,
        // and so does an image that decodeFile cannot read; in both cases drawOverlay draws its
        // own cross bars instead.
        File file = new File(appContext.getFilesDir() + File.separator + "center.png");
        centerBitmap = file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    public void initPaints() {
        // The settings hold indexes, not colours or styles: textColor, textStrokeColor and
        // backgroundColor pick from these 17 colours, textStyle from the 4 styles and
        // textFontFamily from the 9 families. An index outside its table throws
        // ArrayIndexOutOfBoundsException.
        int[] colors = {
                Color.BLACK, Color.DKGRAY, Color.GRAY, Color.LTGRAY, Color.WHITE,
                Color.RED, Color.rgb(255, 68, 0), Color.rgb(255, 136, 0), Color.rgb(255, 204, 0), Color.YELLOW,
                Color.rgb(136, 255, 0), Color.GREEN, Color.CYAN, Color.BLUE,
                Color.rgb(136, 0, 255), Color.MAGENTA, Color.rgb(255, 0, 136)
        };

        int[] styles = {
                Typeface.NORMAL, Typeface.BOLD, Typeface.ITALIC, Typeface.BOLD_ITALIC
        };

        // The null family at index 0 makes Typeface.create fall back to the default family, still
        // with the chosen style.
        String[] families = {
                null, "monospace", "serif", "sans-serif", "sans-serif-light",
                "sans-serif-condensed", "sans-serif-black", "sans-serif-thin", "sans-serif-medium"
        };

        // With textSize and backgroundWidth both at 9 the panel spacing is 1.0 * 1.0 = 1.0; at 0 and 0 it
        // is 0.01.
        sizeScale = (float) ((settings.textSize + 1) * 0.1 * (settings.backgroundWidth + 1) * 0.1);
        // textSize 9 gives 1.0 and 0 gives 0.1; the same factor sizes the outline paint, so the
        // stroke and the fill line up.
        textScale = (float) (0.1 * (settings.textSize + 1));

        mainTextPaint = new Paint();
        mainTextPaint.setAntiAlias(true);
        mainTextPaint.setColor(colors[settings.textColor]);
        // textTransparency is treated as 0..10 and mapped onto alpha 0..255; 5 gives 127.
        mainTextPaint.setAlpha((int) (settings.textTransparency * 255.0 / 10));
        mainTextPaint.setTextSize(settings.displayFontSize * settings.screenDensity * textScale);

        // A user font file in the output path overrides the family and style settings, and
        // font.otf wins when both exist. A file that yields no typeface leaves the paint's default
        // and shows a toast.
        File otfFile = new File(settings.outputPath + "/font.otf");
        File ttfFile = new File(settings.outputPath + "/font.ttf");

        if (otfFile.exists()) {
            Typeface typeface = Typeface.createFromFile(otfFile);
            if (typeface != null) {
                mainTextPaint.setTypeface(typeface);
            } else {
                Toast.makeText(appContext, "font.otf error", Toast.LENGTH_LONG).show();
            }
        } else if (ttfFile.exists()) {
            Typeface typeface = Typeface.createFromFile(ttfFile);
            if (typeface != null) {
                mainTextPaint.setTypeface(typeface);
            } else {
                Toast.makeText(appContext, "font.ttf error", Toast.LENGTH_LONG).show();
            }
        } else {
            mainTextPaint.setTypeface(Typeface.create(families[settings.textFontFamily], styles[settings.textStyle]));
        }

        // Drawn as a stroke with the same text size and the same typeface choice as mainTextPaint,
        // so text drawn with both paints gets a border in textStrokeColor.
        outlinePaint = new Paint();
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStyle(Paint.Style.STROKE);
        // Outline stroke width grows with the text size; textStrokeWidth 10 makes it 30 % of that
        // size.
        outlinePaint.setStrokeWidth((float) (settings.displayFontSize * settings.screenDensity * textScale * 0.03 * settings.textStrokeWidth));

        outlinePaint.setColor(colors[settings.textStrokeColor]);
        // Shares the fill's transparency, so the outline and the fill fade together.
        outlinePaint.setAlpha((int) (settings.textTransparency * 255.0 / 10));
        outlinePaint.setTextSize(settings.displayFontSize * settings.screenDensity * textScale);

        // The font lookup is repeated rather than reusing the fill's typeface, so a broken font
        // file shows its toast twice per call.
        if (otfFile.exists()) {
            Typeface typeface = Typeface.createFromFile(otfFile);
            if (typeface != null) {
                outlinePaint.setTypeface(typeface);
            } else {
                Toast.makeText(appContext, "font.otf error", Toast.LENGTH_LONG).show();
            }
        } else if (ttfFile.exists()) {
            Typeface typeface = Typeface.createFromFile(ttfFile);
            if (typeface != null) {
                outlinePaint.setTypeface(typeface);
            } else {
                Toast.makeText(appContext, "font.ttf error", Toast.LENGTH_LONG).show();
            }
        } else {
            outlinePaint.setTypeface(Typeface.create(families[settings.textFontFamily], styles[settings.textStyle]));
        }

        // Background fill for the panel when the camera-preview text style is on;
        // backgroundTransparency uses the same 0..10 to 0..255 mapping as the text.
        accentPaint = new Paint();
        accentPaint.setColor(colors[settings.backgroundColor]);
        accentPaint.setAlpha((int) (settings.backgroundTransparency * 255.0 / 10));

        // textCameraPreview 1 gives the panel the styled text, its background and the configured
        // scales; any other value gives black text on half-transparent white at scale 1. The Paint
        // copy constructor makes separate objects, so drawCompass switching textPaint's alignment
        // does not move the panel text.
        if (settings.textCameraPreview == 1) {
            panelTextPaint = new Paint(mainTextPaint);
            panelAccentPaint = new Paint(accentPaint);
            panelScale = textScale;
            panelSpacing = sizeScale;
        } else {
            panelTextPaint = new Paint(textPaint);
            panelAccentPaint = new Paint(dimWhitePaint);
            panelScale = 1f;
            panelSpacing = 1f;
        }

        // When the panel is styled, the warning text follows the panel scale, so warnings drawn on
        // panel rows keep the height of those rows.
        if (settings.textCameraPreview == 1) {
            warningPaint.setTextSize(settings.displayFontSize * settings.screenDensity * panelScale);
        } else {
            warningPaint.setTextSize(settings.displayFontSize * settings.screenDensity);
        }
    }

    public void initWatermark() {
        // Type 0 returns early and leaves watermarkPaint as it was, which is null if no earlier
        // call built one.
        if (settings.watermarkType == 0) {
            return;
        }

        if (settings.watermarkType == 1) {
            // These are the same colour, style and family tables as in initPaints, here indexed by
            // the watermark settings.
            int[] colors = {
                    Color.BLACK, Color.DKGRAY, Color.GRAY, Color.LTGRAY, Color.WHITE,
                    Color.RED, Color.rgb(255, 68, 0), Color.rgb(255, 136, 0), Color.rgb(255, 204, 0), Color.YELLOW,
                    Color.rgb(136, 255, 0), Color.GREEN, Color.CYAN, Color.BLUE,
                    Color.rgb(136, 0, 255), Color.MAGENTA, Color.rgb(255, 0, 136)
            };

            int[] styles = {
                    Typeface.NORMAL, Typeface.BOLD, Typeface.ITALIC, Typeface.BOLD_ITALIC
            };

            String[] families = {
                    null, "monospace", "serif", "sans-serif", "sans-serif-light",
                    "sans-serif-condensed", "sans-serif-black", "sans-serif-thin", "sans-serif-medium"
            };

            // watermarkTextSize below 8 give a scale of 0.25 to 2.0 in quarter steps; from 8 upward it
            // grows by 1 per step, starting at 3.
            if (settings.watermarkTextSize < 8) {
                watermarkScale = (float) (0.25 * (settings.watermarkTextSize + 1));
            } else {
                watermarkScale = settings.watermarkTextSize - 5;
            }

            watermarkPaint = new Paint();
            watermarkPaint.setAntiAlias(true);
            watermarkPaint.setColor(colors[settings.watermarkTextColor]);
            // watermarkTransparency 0..9 maps to 25..255 in steps of 25.5.
            watermarkPaint.setAlpha((int) (25.5 * (settings.watermarkTransparency + 1)));
            // The text size comes from settings.fontSize, not from displayFontSize times density;
            // watermarkTextSize 3 gives scale 1.0 and 10 gives 5, i.e. five times fontSize.
            watermarkPaint.setTextSize(settings.fontSize * watermarkScale);
            watermarkPaint.setTypeface(Typeface.create(families[settings.watermarkFontFamily], styles[settings.watermarkTextStyle]));

            // watermarkLocation % 3 picks the column: 0 left, 1 centre, 2 right, so 0, 3 and 6
            // align left and 4 aligns centre. A negative value gives a negative remainder and
            // falls to the right-align branch.
            if (settings.watermarkLocation % 3 == 0) {
                watermarkPaint.setTextAlign(Paint.Align.LEFT);
            } else if (settings.watermarkLocation % 3 == 1) {
                watermarkPaint.setTextAlign(Paint.Align.CENTER);
            } else {
                watermarkPaint.setTextAlign(Paint.Align.RIGHT);
            }
        } else {
            // Any other type uses an image: this paint carries only alpha, and the raw resources
            // are copied once into the app files directory as watermark.png and watermark_s.png.
            watermarkPaint = new Paint();
            watermarkPaint.setAlpha((int) (25.5 * (settings.watermarkTransparency + 1)));

            File file = new File(appContext.getFilesDir() + File.separator + "watermark.png");
            if (!file.exists()) {
                // Copies in 1 KB chunks until read returns 0 or less.
                InputStream stream = appContext.getResources().openRawResource(R.raw.watermark);
                try {
                    FileOutputStream output = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int size;
                    while ((size = stream.read(buffer)) > 0) {
                        output.write(buffer, 0, size);
                    }
                    stream.close();
                    output.close();
                } catch (IOException e) {
                    // A partial copy would stand for the image from now on: drop it, so the next pass copies again.
                    file.delete();
                }

                // The scaled copy sits inside the check for watermark.png, so it is only attempted
                // in a pass that also found watermark.png missing.
                File scaledFile = new File(appContext.getFilesDir() + File.separator + "watermark_s.png");
                if (!scaledFile.exists()) {
                    InputStream scaledStream = appContext.getResources().openRawResource(R.raw.watermark_s);
                    try {
                        FileOutputStream scaledOutput = new FileOutputStream(scaledFile);
                        byte[] buffer = new byte[1024];
                        int size;
                        while ((size = scaledStream.read(buffer)) > 0) {
                            scaledOutput.write(buffer, 0, size);
                        }
                        scaledStream.close();
                        scaledOutput.close();
                    } catch (IOException e) {
                        // Same clean-up as above, for the scaled copy.
                        scaledFile.delete();
                    }
                }
            }
        }
    }

    // Smooths the new reading into the history and returns the mean of the middle sorted values,
    // shifting values near 0 by 360 when the history wraps around north.
    public float smoothAzimuth(float newValue, int component) {
        // Shifts the row one place toward its end and drops the oldest value, so index 1 now holds
        // the previous smoothed value that the blend below uses.
        for (int i = azimuthHistory[component].length - 2; i >= 0; i--) {
            azimuthHistory[component][i + 1] = azimuthHistory[component][i];
        }
        // When the previous value and the new one lie on opposite sides of north, one side is
        // moved by 360 before blending and the result is folded back with % 360. With
        // sensorSensitivity 5 (weight 0.55), previous 10 and new 350 give 350 + 0.55 * (370 - 350)
        // = 361, stored as 1; previous 350 and new 10 give 370 + 0.55 * (350 - 370) = 359.
        if (azimuthHistory[component][1] < 20f && newValue > 340f) {
            azimuthHistory[component][0] = (float) (newValue + (0.1 * settings.sensorSensitivity + 0.05) * (azimuthHistory[component][1] + 360 - newValue)) % 360;
        } else if (azimuthHistory[component][1] > 340f && newValue < 20f) {
            azimuthHistory[component][0] = (float) ((newValue + 360) + (0.1 * settings.sensorSensitivity + 0.05) * (azimuthHistory[component][1] - (newValue + 360))) % 360;
        } else {
            // The weight on the previous value is 0.1 * sensorSensitivity + 0.05; sensorSensitivity 5 keeps 55 %
            // of the old value and takes 45 % of the new one.
            azimuthHistory[component][0] = (float) (newValue + (0.1 * settings.sensorSensitivity + 0.05) * (azimuthHistory[component][1] - newValue));
        }
        // clone keeps azimuthHistory in its time order; only the copy is unwrapped and sorted.
        sortedHistory = azimuthHistory[component].clone();

        // If any value is above 340, values below 20 get 360 added, so a cluster around north
        // sorts as one run: 355, 358, 2 and 5 become 355, 358, 362 and 365. The returned mean may
        // therefore be above 360.
        boolean hasHighValue = false;
        for (int i = 0; i < sortedHistory.length; i++) {
            if (sortedHistory[i] > 340f) {
                hasHighValue = true;
                break;
            }
        }
        if (hasHighValue) {
            for (int i = 0; i < sortedHistory.length; i++) {
                if (sortedHistory[i] < 20f) {
                    sortedHistory[i] += 360f;
                }
            }
        }

        // After sorting, the two lowest and the two highest of the ten values are skipped and
        // indices 2..7 are averaged, which keeps single spikes out of the result; the divisor 10 -
        // 4 = 6 matches that count.
        Arrays.sort(sortedHistory);
        averageValue = 0;
        for (int i = 2; i < sortedHistory.length - 2; i++) {
            averageValue += sortedHistory[i];
        }
        averageValue /= sortedHistory.length - 4;
        return averageValue;
    }

    public void drawOverlay(Canvas canvas) {
        // The canvas size is kept in fields so drawCompass, called at the end, can use it. CLEAR
        // mode wipes the previous frame to full transparency before anything is drawn.
        canvasWidth = canvas.getWidth();
        canvasHeight = canvas.getHeight();
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // Horizontal lines fall at sixths of the height. Vertical lines fall at odd eighteenths
        // from 1/18 to 17/18, i.e. nine columns of width/9, each offset by half a column. The
        // coordinates use int division, so on a canvas 1080 wide the first vertical line is at 60.
        if (settings.cpGrid) {
            canvas.drawLine(0, canvasHeight / 6, canvasWidth, canvasHeight / 6, faintGrayPaint);
            canvas.drawLine(0, canvasHeight * 2 / 6, canvasWidth, canvasHeight * 2 / 6, faintGrayPaint);
            canvas.drawLine(0, canvasHeight * 3 / 6, canvasWidth, canvasHeight * 3 / 6, faintGrayPaint);
            canvas.drawLine(0, canvasHeight * 4 / 6, canvasWidth, canvasHeight * 4 / 6, faintGrayPaint);
            canvas.drawLine(0, canvasHeight * 5 / 6, canvasWidth, canvasHeight * 5 / 6, faintGrayPaint);
            canvas.drawLine(canvasWidth / 18, 0, canvasWidth / 18, canvasHeight, faintGrayPaint);
            canvas.drawLine(canvasWidth * 3 / 18, 0, canvasWidth * 3 / 18, canvasHeight, faintGrayPaint);
            canvas.drawLine(canvasWidth * 5 / 18, 0, canvasWidth * 5 / 18, canvasHeight, faintGrayPaint);
            canvas.drawLine(canvasWidth * 7 / 18, 0, canvasWidth * 7 / 18, canvasHeight, faintGrayPaint);
            canvas.drawLine(canvasWidth * 9 / 18, 0, canvasWidth * 9 / 18, canvasHeight, faintGrayPaint);
            canvas.drawLine(canvasWidth * 11 / 18, 0, canvasWidth * 11 / 18, canvasHeight, faintGrayPaint);
            canvas.drawLine(canvasWidth * 13 / 18, 0, canvasWidth * 13 / 18, canvasHeight, faintGrayPaint);
            canvas.drawLine(canvasWidth * 15 / 18, 0, canvasWidth * 15 / 18, canvasHeight, faintGrayPaint);
            canvas.drawLine(canvasWidth * 17 / 18, 0, canvasWidth * 17 / 18, canvasHeight, faintGrayPaint);
        }

        // Light boxes go behind the pitch readouts at mid-height on either side and behind the
        // heading readout at top centre. Each has a short black tick at its reference point, and
        // all sizes are multiples of screenDensity.
        if (hasSensorData) {
            if (settings.cpPitchL) {
                canvas.drawRect(0, canvasHeight / 2 - settings.screenDensity * 15, settings.screenDensity * 40, canvasHeight / 2 + settings.screenDensity * 18, dimWhitePaint);
                canvas.drawLine(0, canvasHeight / 2, settings.screenDensity * 8, canvasHeight / 2, textPaint);
            }
            if (settings.cpPitchR) {
                canvas.drawRect(canvasWidth - settings.screenDensity * 40, canvasHeight / 2 - settings.screenDensity * 15, canvasWidth, canvasHeight / 2 + settings.screenDensity * 18, dimWhitePaint);
                canvas.drawLine(canvasWidth - settings.screenDensity * 8, canvasHeight / 2, canvasWidth, canvasHeight / 2, textPaint);
            }
            if (settings.cpAzimuth) {
                canvas.drawRect(canvasWidth / 2 - settings.screenDensity * 35, 0, canvasWidth / 2 + settings.screenDensity * 35, settings.screenDensity * 25, dimWhitePaint);
                canvas.drawLine(canvasWidth / 2, 0, canvasWidth / 2, settings.screenDensity * 8, textPaint);
                canvas.drawLine(canvasWidth / 2, canvasHeight - settings.screenDensity * 8, canvasWidth / 2, canvasHeight, textPaint);
            }
        }

        // centralPointType 0 or below draws a cross of paired yellow lines, 20 times screenDensity
        // long, with a red centre line. Higher types draw a filled cross, or the centre image,
        // scaled to the longer canvas side.
        if (settings.showCrosshair) {
            float sizeMultiplier;
            if (settings.centralPointType <= 0) {
                canvas.drawLine(canvasWidth / 2 - settings.screenDensity * 10, canvasHeight / 2 - settings.screenDensity * 1,
                        canvasWidth / 2 + settings.screenDensity * 10, canvasHeight / 2 - settings.screenDensity * 1, yellowPaint);
                canvas.drawLine(canvasWidth / 2 - settings.screenDensity * 10, canvasHeight / 2 + settings.screenDensity * 1,
                        canvasWidth / 2 + settings.screenDensity * 10, canvasHeight / 2 + settings.screenDensity * 1, yellowPaint);
                canvas.drawLine(canvasWidth / 2 - settings.screenDensity * 10, canvasHeight / 2,
                        canvasWidth / 2 + settings.screenDensity * 10, canvasHeight / 2, warningPaint);
                canvas.drawLine(canvasWidth / 2 - settings.screenDensity * 1, canvasHeight / 2 - settings.screenDensity * 10,
                        canvasWidth / 2 - settings.screenDensity * 1, canvasHeight / 2 + settings.screenDensity * 10, yellowPaint);
                canvas.drawLine(canvasWidth / 2 + settings.screenDensity * 1, canvasHeight / 2 - settings.screenDensity * 10,
                        canvasWidth / 2 + settings.screenDensity * 1, canvasHeight / 2 + settings.screenDensity * 10, yellowPaint);
                canvas.drawLine(canvasWidth / 2, canvasHeight / 2 - settings.screenDensity * 10,
                        canvasWidth / 2, canvasHeight / 2 + settings.screenDensity * 10, warningPaint);
            } else {
                // Types 1..6 give 0.25..1.5 in quarter steps, 7..25 give 2..20, and anything above
                // 25 gives 1.0. On 1920x1080 with type 4, the multiplier is 1.0, size is 1920,
                // lineLength is 48 and lineWidth is 38.
                if (settings.centralPointType >= 1 && settings.centralPointType <= 6) {
                    sizeMultiplier = 0.25f * settings.centralPointType;
                } else if (settings.centralPointType >= 7 && settings.centralPointType <= 25) {
                    sizeMultiplier = 1f * (settings.centralPointType - 5);
                } else {
                    sizeMultiplier = 1.0f;
                }

                double size = sizeMultiplier * (canvasWidth > canvasHeight ? canvasWidth : canvasHeight);
                int lineLength = (int) (0.025 * size);
                int lineWidth = (int) (0.02 * size);

                // The image is stretched into a lineLength square at the centre, whatever its own
                // aspect ratio.
                if (centerBitmap != null) {
                    Rect srcRect = new Rect(0, 0, centerBitmap.getWidth(), centerBitmap.getHeight());
                    Rect dstRect = new Rect(
                            canvasWidth / 2 - lineLength / 2,
                            canvasHeight / 2 - lineLength / 2,
                            canvasWidth / 2 + lineLength / 2,
                            canvasHeight / 2 + lineLength / 2
                    );
                    canvas.drawBitmap(centerBitmap, srcRect, dstRect, null);
                } else {
                    // Small sizes are raised to a 24-pixel arm and a 16-pixel width for the drawn
                    // cross; the image branch above has no such floor.
                    if (lineLength < 24) {
                        lineLength = 24;
                        lineWidth = 16;
                    }

                    // The yellow bars are lineLength long and a quarter of it thick; the red bars
                    // on top are 96 % as long and a quarter of lineWidth thick, leaving a yellow
                    // border around a red cross. With lineLength 48 and lineWidth 38, the int
                    // arithmetic gives yellow 48 by 12 and red 46 by 8.
                    canvas.drawRect(canvasWidth / 2 - lineLength / 2, canvasHeight / 2 - lineLength / 8,
                            canvasWidth / 2 + lineLength / 2, canvasHeight / 2 + lineLength / 8, yellowPaint);
                    canvas.drawRect(canvasWidth / 2 - lineLength / 8, canvasHeight / 2 - lineLength / 2,
                            canvasWidth / 2 + lineLength / 8, canvasHeight / 2 + lineLength / 2, yellowPaint);
                    canvas.drawRect(canvasWidth / 2 - (int) (0.48 * lineLength), canvasHeight / 2 - lineWidth / 8,
                            canvasWidth / 2 + (int) (0.48 * lineLength), canvasHeight / 2 + lineWidth / 8, warningPaint);
                    canvas.drawRect(canvasWidth / 2 - lineWidth / 8, canvasHeight / 2 - (int) (0.48 * lineLength),
                            canvasWidth / 2 + lineWidth / 8, canvasHeight / 2 + (int) (0.48 * lineLength), warningPaint);
                }
            }
        }

        drawCompass(canvas);
    }

    public final void drawCompass(Canvas canvas) {
        // Each axis has a fixed base offset of 90, 0 and 270 degrees plus a user offset; the pitch
        // offset is taken from offsetAnglePortrait in landscape and offsetAngleLandscape otherwise.
        displayOffsets[0] = 90f;
        displayOffsets[1] = 0f;
        displayOffsets[2] = 270f;
        displayOffsets[0] += settings.azimuthOffset;

        if (landscape) {
            displayOffsets[1] += settings.offsetAnglePortrait;
        } else {
            displayOffsets[1] += settings.offsetAngleLandscape;
        }

        displayOffsets[2] += settings.pitchOffset;
        // Declination goes into the copy, not into sensorAngles, so it is applied once per frame;
        // it stays off until setLocation has looked it up.
        adjustedAngles[0] = sensorAngles[0];

        if (declination != -9999f) {
            adjustedAngles[0] += declination;
        }

        adjustedAngles[1] = sensorAngles[1];
        adjustedAngles[2] = sensorAngles[2];

        if (hasSensorData) {
            float viewAngle;
            if (landscape) {
                viewAngle = settings.visibleAngleHorizontal;
            } else {
                viewAngle = settings.visibleAngleVertical;
            }

            // The horizon is drawn when cpHorizontal is on and either the axis-2 value lies within
            // half the visible angle or the axis-1 value lies within ±45 degrees; each && pair
            // binds before the ||.
            if (settings.cpHorizontal &&
                    ((-adjustedAngles[2] + displayOffsets[2]) % 360 <= viewAngle / 2 && (-adjustedAngles[2] + displayOffsets[2]) % 360 >= -viewAngle / 2 ||
                    (adjustedAngles[1] + displayOffsets[1]) <= 45 && (adjustedAngles[1] + displayOffsets[1]) >= -45)) {
                // The ends sit halfLength from the centre at angle + 180 and at angle, so the line
                // turns with axis 1. The vertical shift turns the axis-2 value into pixels at
                // canvasHeight / viewAngle per degree: with viewAngle 60 on a canvas 1080 high, 10
                // degrees moves the line down 180 pixels.
                float halfLength = (0.5f - horizonMargin) * canvasWidth;
                float angle = adjustedAngles[1] + displayOffsets[1];

                int x1 = (int) (canvasWidth / 2 + halfLength * Math.cos(Math.toRadians(angle + 180)));
                int y1 = (int) (canvasHeight / 2 + halfLength * Math.sin(Math.toRadians(angle + 180)) +
                        (-adjustedAngles[2] + displayOffsets[2]) % 360 * canvasHeight / viewAngle);

                int x2 = (int) (canvasWidth / 2 + halfLength * Math.cos(Math.toRadians(angle)));
                int y2 = (int) (canvasHeight / 2 + halfLength * Math.sin(Math.toRadians(angle)) +
                        (-adjustedAngles[2] + displayOffsets[2]) % 360 * canvasHeight / viewAngle);

                // The line turns yellow when the axis-1 value, folded into -90..90, is within 2
                // degrees of level, and red otherwise.
                if (Math.abs(-((adjustedAngles[1] + displayOffsets[1] + 270) % 180 - 90)) < 2) {
                    canvas.drawLine(x1, y1, x2, y2, yellowPaint);
                } else {
                    canvas.drawLine(x1, y1, x2, y2, warningPaint);
                }
            }

            // Heading and pitch labels are centred on their marks; alignment is set back to LEFT
            // further down because textPaint is shared with other drawing.
            textPaint.setTextAlign(Paint.Align.CENTER);

            if (settings.cpPitchL || settings.cpPitchR) {
                // (x + 540) % 360 - 180 folds a value into -180..180 as long as x is at least
                // -540: x = 350 gives 890 % 360 - 180 = -10. Only the rounded whole degree is
                // shown here.
                azimuthText = Math.round((-adjustedAngles[2] + displayOffsets[2] + 540) % 360 - 180) + "°";

                if (settings.cpPitchL) {
                    canvas.drawText(azimuthText, 18 * settings.screenDensity, canvasHeight / 2 - 2 * settings.screenDensity, textPaint);
                }
                if (settings.cpPitchR) {
                    canvas.drawText(azimuthText, canvasWidth - 18 * settings.screenDensity, canvasHeight / 2 - 2 * settings.screenDensity, textPaint);
                }

                // The bracketed value is axis 1 folded by (v + 270) % 180 - 90 into -90..90, so v
                // = 10 gives 10 and v = -10 gives -10; the right side shows it negated. When
                // rawSensor[0] is negative the value is shown past 90 instead: a folded 30 shows
                // 150 on the left and -150 on the right.
                if (rawSensor[0] >= 0) {
                    if (settings.cpPitchL) {
                        azimuthText = "(" + Math.round((adjustedAngles[1] + displayOffsets[1] + 270) % 180 - 90) + "°)";
                        canvas.drawText(azimuthText, 18 * settings.screenDensity, canvasHeight / 2 + 14 * settings.screenDensity, textPaint);
                    }
                    if (settings.cpPitchR) {
                        azimuthText = "(" + Math.round(-((adjustedAngles[1] + displayOffsets[1] + 270) % 180 - 90)) + "°)";
                        canvas.drawText(azimuthText, canvasWidth - 18 * settings.screenDensity, canvasHeight / 2 + 14 * settings.screenDensity, textPaint);
                    }
                } else if (((adjustedAngles[1] + displayOffsets[1] + 270) % 180 - 90) > 0) {
                    if (settings.cpPitchL) {
                        azimuthText = "(" + (180 - Math.round((adjustedAngles[1] + displayOffsets[1] + 270) % 180 - 90)) + "°)";
                        canvas.drawText(azimuthText, 18 * settings.screenDensity, canvasHeight / 2 + 14 * settings.screenDensity, textPaint);
                    }
                    if (settings.cpPitchR) {
                        azimuthText = "(" + (Math.round((adjustedAngles[1] + displayOffsets[1] + 270) % 180 - 90) - 180) + "°)";
                        canvas.drawText(azimuthText, canvasWidth - 18 * settings.screenDensity, canvasHeight / 2 + 14 * settings.screenDensity, textPaint);
                    }
                } else {
                    if (settings.cpPitchL) {
                        azimuthText = "(" + (-180 - Math.round((adjustedAngles[1] + displayOffsets[1] + 270) % 180 - 90)) + "°)";
                        canvas.drawText(azimuthText, 18 * settings.screenDensity, canvasHeight / 2 + 14 * settings.screenDensity, textPaint);
                    }
                    if (settings.cpPitchR) {
                        azimuthText = "(" + (Math.round((adjustedAngles[1] + displayOffsets[1] + 270) % 180 - 90) + 180) + "°)";
                        canvas.drawText(azimuthText, canvasWidth - 18 * settings.screenDensity, canvasHeight / 2 + 14 * settings.screenDensity, textPaint);
                    }
                }
            }

            // Eight 45-degree sectors are centred on the compass points. North is the one sector
            // that wraps past 360, so it is tested with OR. The label is kept in azimuthText for
            // the heading line and for the panel below.
            if (((adjustedAngles[0] + displayOffsets[0]) % 360 >= 337.5) || ((adjustedAngles[0] + displayOffsets[0]) % 360 < 22.5)) {
                azimuthText = getResources().getString(R.string.Azimuth_N);
            } else if ((adjustedAngles[0] + displayOffsets[0]) % 360 >= 22.5 && (adjustedAngles[0] + displayOffsets[0]) % 360 < 67.5) {
                azimuthText = getResources().getString(R.string.Azimuth_NE);
            } else if ((adjustedAngles[0] + displayOffsets[0]) % 360 >= 67.5 && (adjustedAngles[0] + displayOffsets[0]) % 360 < 112.5) {
                azimuthText = getResources().getString(R.string.Azimuth_E);
            } else if ((adjustedAngles[0] + displayOffsets[0]) % 360 >= 112.5 && (adjustedAngles[0] + displayOffsets[0]) % 360 < 157.5) {
                azimuthText = getResources().getString(R.string.Azimuth_SE);
            } else if ((adjustedAngles[0] + displayOffsets[0]) % 360 >= 157.5 && (adjustedAngles[0] + displayOffsets[0]) % 360 < 202.5) {
                azimuthText = getResources().getString(R.string.Azimuth_S);
            } else if ((adjustedAngles[0] + displayOffsets[0]) % 360 >= 202.5 && (adjustedAngles[0] + displayOffsets[0]) % 360 < 247.5) {
                azimuthText = getResources().getString(R.string.Azimuth_SW);
            } else if ((adjustedAngles[0] + displayOffsets[0]) % 360 >= 247.5 && (adjustedAngles[0] + displayOffsets[0]) % 360 < 292.5) {
                azimuthText = getResources().getString(R.string.Azimuth_W);
            } else if ((adjustedAngles[0] + displayOffsets[0]) % 360 >= 292.5 && (adjustedAngles[0] + displayOffsets[0]) % 360 < 337.5) {
                azimuthText = getResources().getString(R.string.Azimuth_NW);
            }

            // The heading is shown in whole degrees followed by the sector label, so 93 degrees
            // gets the east label.
            if (settings.cpAzimuth) {
                canvas.drawText(Math.round((adjustedAngles[0] + displayOffsets[0]) % 360) + "° (" + azimuthText + ")",
                        canvasWidth / 2, 20 * settings.screenDensity, textPaint);
            }
            textPaint.setTextAlign(Paint.Align.LEFT);
        }

        // The panel box is anchored 8 pixels from the bottom-left corner. Without a position lock
        // it is 200 instead of 135 units wide, both times panelSpacing. Rows sit 15 units times
        // panelScale apart above the bottom: time at 0, pitch at 15, heading at 30, accuracy at
        // 45, altitude at 60, longitude or easting at 75, and latitude or zone at 90; the box top
        // at 112 covers all of them.
        if (settings.cpGps) {
            if (gpsActive) {
                float boxTop = canvasHeight - 112 * settings.screenDensity * panelScale;
                float boxRight = 8 + settings.screenDensity * 135 * panelSpacing;
                canvas.drawRect(8, boxTop, boxRight, canvasHeight - 8, panelAccentPaint);
            } else {
                float boxTop = canvasHeight - 112 * settings.screenDensity * panelScale;
                float boxRight = 8 + settings.screenDensity * 200 * panelSpacing;
                canvas.drawRect(8, boxTop, boxRight, canvasHeight - 8, panelAccentPaint);
            }

            String text;
            if (hasSensorData) {
                text = getResources().getString(R.string.Azimuth_s) + ": " +
                        Math.round((adjustedAngles[0] + displayOffsets[0]) % 360) + "° (" + azimuthText + ")";
                canvas.drawText(text, 10, canvasHeight - 10 - 30 * settings.screenDensity * panelScale, panelTextPaint);

                // The panel shows pitch to the nearest half degree: round(x * 2) / 2f turns -10.3
                // into -10.5.
                azimuthText = Math.round(((-adjustedAngles[2] + displayOffsets[2] + 540) % 360 - 180) * 2) / 2f + "°";

                // The roll part is appended only when axis 1, once rounded, is not a whole
                // multiple of 180, or when rawSensor[0] is negative. Its three forms mirror the
                // left-side readout above, but to half a degree.
                if (Math.round((adjustedAngles[1] + displayOffsets[1]) % 180) != 0 || rawSensor[0] < 0) {
                    if (rawSensor[0] >= 0) {
                        azimuthText = azimuthText + " (" + Math.round(((adjustedAngles[1] + displayOffsets[1] + 270) % 180 - 90) * 2) / 2f + "°)";
                    } else if (((adjustedAngles[1] + displayOffsets[1] + 270) % 180 - 90) > 0) {
                        azimuthText = azimuthText + " (" + (180 - Math.round(((adjustedAngles[1] + displayOffsets[1] + 270) % 180 - 90) * 2) / 2f) + "°)";
                    } else {
                        azimuthText = azimuthText + " (" + (-180 - Math.round(((adjustedAngles[1] + displayOffsets[1] + 270) % 180 - 90) * 2) / 2f) + "°)";
                    }
                }

                text = getResources().getString(R.string.Pitch_s) + ": " + azimuthText;
                canvas.drawText(text, 10, canvasHeight - 10 - 15 * settings.screenDensity * panelScale, panelTextPaint);
            } else {
                // After 100 frames without sensor data, the first frame schedules the error toast
                // through handler one second later, on the handler's thread; every frame after
                // that draws the two error lines in the panel instead. Before the limit, the count
                // just rises.
                if (sensorWaitCount >= 100) {
                    if (!magWarningShown) {
                        magWarningShown = true;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(appContext, getResources().getString(R.string.Msg_MagneticSensor_Error3), Toast.LENGTH_LONG).show();
                            }
                        }, 1000);
                    } else {
                        canvas.drawText(getResources().getString(R.string.Msg_MagneticSensor_Error1), 10,
                                canvasHeight - 10 - 30 * settings.screenDensity * panelScale, warningPaint);
                        canvas.drawText(getResources().getString(R.string.Msg_MagneticSensor_Error2), 10,
                                canvasHeight - 10 - 15 * settings.screenDensity * panelScale, warningPaint);
                    }
                } else {
                    sensorWaitCount++;
                }
            }

            // gpsSystem 0 uses the location as given, while 1 and 2 pass it through CoordTransform
            // and replace coordinates with the returned array. Any other value keeps the array
            // from the previous frame.
            if (gpsActive) {
                if (settings.gpsSystem == 0) {
                    coordinates[0] = currentLocation.getLongitude();
                    coordinates[1] = currentLocation.getLatitude();
                } else if (settings.gpsSystem == 1) {
                    coordinates = CoordTransform.transformOffset(currentLocation.getLongitude(), currentLocation.getLatitude());
                } else if (settings.gpsSystem == 2) {
                    coordinates = CoordTransform.toBd09(currentLocation.getLongitude(), currentLocation.getLatitude());
                }

                if (settings.gpsFormat == 6) {
                    // toUtm and formatCoordinates take latitude first, so coordinates[1] is passed
                    // before coordinates[0]. Each call rewrites coordinateStrings just before the
                    // strings are read.
                    toUtm(coordinates[1], coordinates[0]);
                    if (coordinateWarning) {
                        text = getResources().getString(R.string.UTM_Zone_s) + ": " + coordinateStrings[0] + " (!)";
                    } else {
                        text = getResources().getString(R.string.UTM_Zone_s) + ": " + coordinateStrings[0];
                    }
                    canvas.drawText(text, 10, canvasHeight - 10 - 90 * settings.screenDensity * panelScale, panelTextPaint);
                    text = getResources().getString(R.string.UTM_LatLon_s) + " " + coordinateStrings[1] + "mE " + coordinateStrings[2] + "mN";
                } else {
                    formatCoordinates(coordinates[1], coordinates[0], settings.gpsFormat);
                    if (coordinateWarning) {
                        text = getResources().getString(R.string.Latitude_s) + ": " + coordinateStrings[0] + " (!)";
                        canvas.drawText(text, 10, canvasHeight - 10 - 90 * settings.screenDensity * panelScale, panelTextPaint);
                        text = getResources().getString(R.string.Longitude_s) + ": " + coordinateStrings[1] + " (!)";
                    } else {
                        text = getResources().getString(R.string.Latitude_s) + ": " + coordinateStrings[0];
                        canvas.drawText(text, 10, canvasHeight - 10 - 90 * settings.screenDensity * panelScale, panelTextPaint);
                        text = getResources().getString(R.string.Longitude_s) + ": " + coordinateStrings[1];
                    }
                }
                canvas.drawText(text, 10, canvasHeight - 10 - 75 * settings.screenDensity * panelScale, panelTextPaint);

                // An altitude of exactly 0 counts as missing. With a geoid offset above -200, the
                // row shows elevation (altitude minus offset); otherwise it shows raw altitude.
                // Feet divide by 0.3048, so 100 m shows 328.08, and both units round to two
                // decimals.
                if (currentLocation.hasAltitude() && currentLocation.getAltitude() != 0) {
                    if (settings.unitFormat == 0) {
                        if (geoidOffset > -200f) {
                            text = getResources().getString(R.string.Elevation_s) + ": " + (Math.round((currentLocation.getAltitude() - geoidOffset) * 100.0) / 100.0);
                        } else {
                            text = getResources().getString(R.string.Altitude_s) + ": " + (Math.round(currentLocation.getAltitude() * 100.0) / 100.0);
                        }
                        text = text + getResources().getString(R.string.Unit_meters);
                    } else {
                        if (geoidOffset > -200f) {
                            text = getResources().getString(R.string.Elevation_s) + ": " + (Math.round((currentLocation.getAltitude() - geoidOffset) * 100.0 / 0.3048) / 100.0);
                        } else {
                            text = getResources().getString(R.string.Altitude_s) + ": " + (Math.round(currentLocation.getAltitude() * 100.0 / 0.3048) / 100.0);
                        }
                        text = text + getResources().getString(R.string.Unit_feet);
                    }
                    canvas.drawText(text, 10, canvasHeight - 10 - 60 * settings.screenDensity * panelScale, panelTextPaint);
                }

                // Accuracy is shown in metres or feet to two decimals: 4.567 m gives round(456.7)
                // / 100.0 = 4.57.
                if (currentLocation.hasAccuracy()) {
                    if (settings.unitFormat == 0) {
                        text = getResources().getString(R.string.Accuracy_s) + ": " + (Math.round(currentLocation.getAccuracy() * 100) / 100.0);
                        text = text + getResources().getString(R.string.Unit_meters);
                    } else {
                        text = getResources().getString(R.string.Accuracy_s) + ": " + (Math.round(currentLocation.getAccuracy() * 100 / 0.3048) / 100.0);
                        text = text + getResources().getString(R.string.Unit_feet);
                    }
                    canvas.drawText(text, 10, canvasHeight - 10 - 45 * settings.screenDensity * panelScale, panelTextPaint);
                }

                // timeFormat prints the location time as HH:mm:ss in the default time zone.
                if (currentLocation.getTime() != 0) {
                    text = getResources().getString(R.string.Time_s) + ": " + timeFormat.format(currentLocation.getTime());
                    canvas.drawText(text, 10, canvasHeight - 10, panelTextPaint);
                }

                // A location whose time matches previousLocation counts as stale, and after more
                // than 100 such frames a red asterisk marks the time row. A new time moves
                // previousLocation on, and setLocation resets the count.
                if (currentLocation.getTime() == previousLocation.getTime()) {
                    if (staleCount > 100) {
                        canvas.drawText("*", 5, canvasHeight - 10, warningPaint);
                    } else {
                        staleCount++;
                    }
                } else {
                    previousLocation = currentLocation;
                }
            } else if (settings.gpsStatus != -1) {
                canvas.drawText(getResources().getString(R.string.GPS_Waiting) + "", 10, canvasHeight - 10, warningPaint);
            } else {
                canvas.drawText(getResources().getString(R.string.GPS_Unopen2) + "", 10, canvasHeight - 10, warningPaint);
            }
        } else if (settings.gpsStatus == -1) {
            canvas.drawText(getResources().getString(R.string.GPS_Unopen2) + "", 10, canvasHeight - 10, warningPaint);
        }
    }

    /**
     * Formats 0..5 write latitude into coordinateStrings[0] and longitude into [1]. Format 0 gives
     * decimal degrees to six places; 1 and 2 give signed degrees with decimal minutes, or with
     * minutes and seconds. 3 gives the unsigned full decimal and 4 and 5 the same splits as 1 and
     * 2, each with an N/S or E/W letter. Any other format leaves both strings unchanged.
     */
    public void formatCoordinates(double latitude, double longitude, int format) {
        int wholeDegrees;

        if (format == 0) {
            coordinateStrings[0] = Math.round(latitude * 1000000) / 1000000.0 + "";
            coordinateStrings[1] = Math.round(longitude * 1000000) / 1000000.0 + "";
        } else if (format == 1) {
            // The sign is written separately because (int) truncates toward zero, so for -0.5 the
            // degree part is 0 and would lose its minus; -12.5 gives -12°30.0′.
            if (latitude >= 0) {
                coordinateStrings[0] = "";
            } else {
                coordinateStrings[0] = "-";
            }
            coordinateStrings[0] = coordinateStrings[0] + Math.abs((int) latitude) + "°";
            double decimalMinutes = Math.abs(latitude - (int) latitude) * 60;
            coordinateStrings[0] = coordinateStrings[0] + Math.round(decimalMinutes * 1000) / 1000.0f + "′";

            if (longitude >= 0) {
                coordinateStrings[1] = "";
            } else {
                coordinateStrings[1] = "-";
            }
            coordinateStrings[1] = coordinateStrings[1] + Math.abs((int) longitude) + "°";
            decimalMinutes = Math.abs(longitude - (int) longitude) * 60;
            coordinateStrings[1] = coordinateStrings[1] + Math.round(decimalMinutes * 1000) / 1000.0f + "′";
        } else if (format == 2) {
            if (latitude >= 0) {
                coordinateStrings[0] = "";
            } else {
                coordinateStrings[0] = "-";
            }
            coordinateStrings[0] = coordinateStrings[0] + Math.abs((int) latitude) + "°";
            double decimalMinutes = Math.abs(latitude - (int) latitude) * 60;
            // Seconds come from the fraction of the minutes: 12.2525 gives 15.15 minutes, so 15′
            // and round(0.15 * 60) = 9″.
            coordinateStrings[0] = coordinateStrings[0] + (int) decimalMinutes + "′";
            coordinateStrings[0] = coordinateStrings[0] + Math.round((decimalMinutes - (int) decimalMinutes) * 60) + "″";

            if (longitude >= 0) {
                coordinateStrings[1] = "";
            } else {
                coordinateStrings[1] = "-";
            }
            coordinateStrings[1] = coordinateStrings[1] + Math.abs((int) longitude) + "°";
            decimalMinutes = Math.abs(longitude - (int) longitude) * 60;
            coordinateStrings[1] = coordinateStrings[1] + (int) decimalMinutes + "′";
            coordinateStrings[1] = coordinateStrings[1] + Math.round((decimalMinutes - (int) decimalMinutes) * 60) + "″";
        } else if (format == 3) {
            // Format 3 prints the absolute value at full double precision, unlike the six places
            // of format 0.
            coordinateStrings[0] = Math.abs(latitude) + "°";
            if (latitude >= 0) {
                coordinateStrings[0] = coordinateStrings[0] + "N";
            } else {
                coordinateStrings[0] = coordinateStrings[0] + "S";
            }

            coordinateStrings[1] = Math.abs(longitude) + "°";
            if (longitude >= 0) {
                coordinateStrings[1] = coordinateStrings[1] + "E";
            } else {
                coordinateStrings[1] = coordinateStrings[1] + "W";
            }
        } else if (format == 4) {
            // These are the same degree-minute and degree-minute-second splits as formats 1 and 2,
            // with the sign replaced by a hemisphere letter; 0 counts as N and E.
            wholeDegrees = (int) latitude;
            coordinateStrings[0] = Math.abs(wholeDegrees) + "°";
            double decimalMinutes = Math.abs(latitude - (double) wholeDegrees) * 60;
            coordinateStrings[0] = coordinateStrings[0] + Math.round(decimalMinutes * 1000) / 1000.0f + "′";
            if (latitude >= 0) {
                coordinateStrings[0] = coordinateStrings[0] + "N";
            } else {
                coordinateStrings[0] = coordinateStrings[0] + "S";
            }

            wholeDegrees = (int) longitude;
            coordinateStrings[1] = Math.abs(wholeDegrees) + "°";
            decimalMinutes = Math.abs(longitude - (double) wholeDegrees) * 60;
            coordinateStrings[1] = coordinateStrings[1] + Math.round(decimalMinutes * 1000) / 1000.0f + "′";
            if (longitude >= 0) {
                coordinateStrings[1] = coordinateStrings[1] + "E";
            } else {
                coordinateStrings[1] = coordinateStrings[1] + "W";
            }
        } else if (format == 5) {
            wholeDegrees = (int) latitude;
            coordinateStrings[0] = Math.abs(wholeDegrees) + "°";
            double decimalMinutes = Math.abs(latitude - (double) wholeDegrees) * 60;
            coordinateStrings[0] = coordinateStrings[0] + (int) decimalMinutes + "′";
            coordinateStrings[0] = coordinateStrings[0] + Math.round((decimalMinutes - (int) decimalMinutes) * 60) + "″";
            if (latitude >= 0) {
                coordinateStrings[0] = coordinateStrings[0] + "N";
            } else {
                coordinateStrings[0] = coordinateStrings[0] + "S";
            }

            wholeDegrees = (int) longitude;
            coordinateStrings[1] = Math.abs(wholeDegrees) + "°";
            decimalMinutes = Math.abs(longitude - (double) wholeDegrees) * 60;
            coordinateStrings[1] = coordinateStrings[1] + (int) decimalMinutes + "′";
            coordinateStrings[1] = coordinateStrings[1] + Math.round((decimalMinutes - (int) decimalMinutes) * 60) + "″";
            if (longitude >= 0) {
                coordinateStrings[1] = coordinateStrings[1] + "E";
            } else {
                coordinateStrings[1] = coordinateStrings[1] + "W";
            }
        }
    }

    /**
     * While gpsActive is false, a call only records the location as previousLocation. Because
     * gpsActive is updated last, the declination and geoid lookups run on the first call after one
     * made with gpsFix true. Each lookup runs once, guarded by its -9999 marker, and staleCount
     * restarts on every call.
     */
    public void setLocation(Location location, boolean gpsFix) {
        if (!gpsActive) {
            previousLocation = location;
        } else {
            if (declination == -9999f) {
                // GeomagneticField takes latitude, longitude, altitude in metres and time in
                // milliseconds; getDeclination returns degrees, positive when east of true north,
                // which drawCompass adds to the heading.
                GeomagneticField field = new GeomagneticField(
                        (float) location.getLatitude(),
                        (float) location.getLongitude(),
                        (float) location.getAltitude(),
                        location.getTime()
                );
                declination = field.getDeclination();
            }

            if (geoidOffset == -9999f) {
                try {
                    geoidOffset = getGeoidOffset(location.getLongitude(), location.getLatitude());
                    // Results beyond ±200 m are replaced by -9997, so the -200 test in drawCompass
                    // rejects them too, and a read failure stores -9998. Neither value is looked
                    // up again, since both differ from -9999.
                    if (geoidOffset > 200f || geoidOffset < -200f) {
                        geoidOffset = -9997f;
                    }
                } catch (IOException e) {
                    geoidOffset = -9998f;
                }
            }
        }

        currentLocation = location;
        gpsActive = gpsFix;
        staleCount = 0;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {}

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Each surface creation starts a new render thread; surfaceDestroyed does nothing, so
        // stopping the loop is left to the running flag.
        new Thread(this).start();
    }

    @Override
    public void run() {
        // Frames are drawn back to back with no sleep, and a frame is skipped when the surface is
        // not valid or lockCanvas returns null. unlockCanvasAndPost sits in finally, so a locked
        // canvas is released even if drawOverlay throws.
        while (running && surfaceHolder != null) {
            Canvas canvas = null;
            try {
                if (surfaceHolder.getSurface().isValid()) {
                    canvas = surfaceHolder.lockCanvas();
                    synchronized (surfaceHolder) {
                        if (canvas != null) {
                            drawOverlay(canvas);
                        }
                    }
                }
            } finally {
                if (canvas != null) {
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    // Bilinear lookup in the quarter-degree grid of elevation offsets (stored in centimetres).
    public float getGeoidOffset(double longitude, double latitude) throws IOException {
        // Negative longitudes are moved into 0..360, so -10 becomes 350. Anything still outside
        // that range, or a latitude outside ±90, returns -9996.
        if (longitude < 0) {
            longitude += 360;
        }

        if (longitude < 0 || longitude >= 360 || latitude < -90 || latitude > 90) {
            return -9996f;
        }

        int xIndex, xIndex1;
        // Rows run south from latitude 90 in 0.25-degree steps, so 45.1 gives row (44.9 / 0.25) =
        // 179; -90 would give 720 and is held at 719.
        int yIndex = (int) ((90 - latitude) / 0.25);
        if (latitude <= -90) {
            yIndex = 719;
        }

        // Columns run east from 0 in 0.25-degree steps. From 359.75 on, the right neighbour wraps
        // to column 0 and the left one is column 1439.
        xIndex = (int) (longitude / 0.25);
        xIndex1 = xIndex + 1;

        if (longitude >= 359.75) {
            xIndex1 = 0;
            xIndex = 1439;
        }

        // y and x are the latitude and longitude of the cell's top-left corner, the point the
        // fractions below are measured from; for latitude 45.1, y is 45.25.
        double y = 90.0 - yIndex * 0.25;
        double x = xIndex * 0.25;
        // Each grid value is a 2-byte big-endian short read through DataInputStream, and a row of
        // 1440 columns is 2880 bytes. The resource is reopened and closed on every call.
        DataInputStream stream = new DataInputStream(new BufferedInputStream(appContext.getResources().openRawResource(R.raw.elevoffs)));

        double elev00, elev01, elev10, elev11;
        if (xIndex < xIndex1) {
            // The reads must keep this order. After two shorts at (row, col) and (row, col+1) the
            // stream is 4 bytes on, and skipping 2876 more reaches (row+1, col), where the next
            // two shorts are read. elev00 and elev01 are the top pair, and elev11 and elev10 the
            // bottom pair, at col and col+1.
            stream.skip((yIndex * 1440 + xIndex) * 2);
            elev00 = stream.readShort();
            elev01 = stream.readShort();
            stream.skip(2876);
            elev11 = stream.readShort();
            elev10 = stream.readShort();
        } else {
            // In the wrap case column 0 comes first in each row. elev01 is read at column 0, and
            // the skip lands on column 1439 of the same row for elev00. The next short is column 0
            // of the row below (elev10), and one more skip reaches column 1439 there (elev11).
            stream.skip(yIndex * 1440 * 2);
            elev01 = stream.readShort();
            stream.skip(2876);
            elev00 = stream.readShort();
            elev10 = stream.readShort();
            stream.skip(2876);
            elev11 = stream.readShort();
        }

        stream.close();

        elev00 /= 100;
        elev01 /= 100;
        elev10 /= 100;
        elev11 /= 100;

        // Both fractions lie in 0..1 within the cell, and the four weights below sum to 1. At 0.6
        // east and 0.4 south, elev00 gets 0.24, elev01 0.36, elev10 0.24 and elev11 0.16.
        longitude = (longitude - x) / 0.25;
        latitude = (y - latitude) / 0.25;

        return (float) ((1 - longitude) * (1 - latitude) * elev00 + (longitude * (1 - latitude) * elev01 +
                (longitude * latitude * elev10 + (1 - longitude) * latitude * elev11)));
    }

    // Fills coordinateStrings with the UTM zone, easting and northing.
    public void toUtm(double latitude, double longitude) {
        double scaleFactor = 0.9996;
        double e = 0.0820944379;
        // Zones are 6 degrees wide and numbered from 1 at -180, so longitude 13.4 gives
        // floor(33.23) = 33 and longitude 0 gives 31.
        int zone = (int) Math.floor(longitude / 6 + 31);
        double einsq = Math.pow(e, 2);
        // Band letters are kept as character codes and turned into a char when the zone string is
        // built; every letter before 'N' belongs to a latitude below 0, which is what the
        // false-northing step further down relies on.
        int zoneLetter = latitude < -72 ? 'C' : latitude < -64 ? 'D' : latitude < -56 ? 'E' :
                latitude < -48 ? 'F' : latitude < -40 ? 'G' : latitude < -32 ? 'H' :
                        latitude < -24 ? 'J' : latitude < -16 ? 'K' : latitude < -8 ? 'L' :
                                latitude < 0 ? 'M' : latitude < 8 ? 'N' : latitude < 16 ? 'P' :
                                        latitude < 24 ? 'Q' : latitude < 32 ? 'R' : latitude < 40 ? 'S' :
                                                latitude < 48 ? 'T' : latitude < 56 ? 'U' : latitude < 64 ? 'V' :
                                                        latitude < 72 ? 'W' : 'X';

        double lat = latitude * Math.PI / 180.0;

        double polarRadius = 6.39959362E06;
        // S is the zone's central meridian in degrees (zone 33 gives 15), and deltaS is the
        // point's offset from it in radians; the easting and northing series below are built on
        // it.
        double S = zone * 6 - 183;
        double deltaS = longitude * Math.PI / 180.0 - S * Math.PI / 180.0;
        double a = Math.sin(deltaS) * Math.cos(lat);
        double epsilon = Math.log((a + 1.0) / (1.0 - a)) * 0.5;
        double v = epsilon * scaleFactor * polarRadius / Math.pow(Math.pow(Math.cos(lat), 2) * einsq + 1.0, 0.5);
        double z = Math.pow(epsilon, 2) * (einsq / 2.0);
        // 500000 is added as the false easting, so points west of the central meridian keep a
        // positive easting. The value is rounded to centimetres here and truncated to whole metres
        // when stored.
        double xVal = (Math.pow(Math.cos(lat), 2) * z / 3.0 + 1.0) * v + 500000.0;
        xVal = Math.round((xVal * 100)) * 0.01;

        double nu = (Math.atan(Math.tan(lat) / Math.cos(deltaS)) - lat) * scaleFactor * 6.399593625E06
                / Math.sqrt(Math.pow(Math.cos(lat), 2) * 0.006739496742 + 1.0);
        double ta = Math.pow(epsilon, 2) * 0.003369748371;
        double nVal = (Math.pow(Math.cos(lat), 2) * ta + 1.0) * nu;
        double a1 = Math.sin(latitude * 2.0 * Math.PI / 180.0);
        double j2 = a1 / 2.0 + lat;
        double a2 = Math.pow(Math.cos(lat), 2) * a1;
        double j4 = (a2 + j2 * 3.0) * 4.258201531e-05 / 4.0 + (lat - j2 * 0.005054622556);
        double j6 = (a2 + j2 * 3.0) * 5.0 / 4.0;
        double bm = (j4 - (Math.pow(Math.cos(lat), 2) * a2 + j6) * 1.674057895e-07 / 3.0) * 6.3970337875500005E06;
        double yVal = bm + nVal;
        // Points whose band letter comes before 'N' lie south of the equator and get 10,000,000 m
        // added, so their northing stays positive.
        if (zoneLetter < 'N') {
            yVal += 10000000;
        }
        yVal = Math.round((yVal * 100)) * 0.01;
        // The zone string joins the number and the band letter, so latitude 45 at longitude 13.4
        // gives 33T; easting and northing are stored as whole metres.
        coordinateStrings[0] = zone + String.valueOf((char) zoneLetter);
        coordinateStrings[1] = "" + (int) xVal;
        coordinateStrings[2] = "" + (int) yVal;
    }
}
