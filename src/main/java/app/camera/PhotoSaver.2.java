/*
 * Takes a captured JPEG, stamps an information overlay on it and saves the result. savePhoto
 * decodes pictureData, may rotate it, and copies it onto a drawable bitmap. It then draws a
 * crosshair, a box of text lines taken from the supplied TextViews and EditText, and a text or
 * image watermark. The JPEG it compresses from that is written through MediaStore or straight to a
 * file, followed by EXIF via writeExif and a bordered square thumbnail. For capture intents the
 * same bytes go back to the calling app. Every input is a public field the caller must fill before
 * the call, and pictureData is cleared at the end.
 */
package app.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valtarix.AngleCamPro.GlobalVariable;
import com.valtarix.AngleCamPro.R;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * All inputs arrive through public fields rather than parameters, so one instance holds the state
 * for a single photo; savePhoto reads them, draws, writes and then releases its bitmaps, so the
 * fields must be set again before the next call.
 */
public class PhotoSaver implements MediaScannerConnection.MediaScannerConnectionClient {
    /**
     * Destination file for the PNG thumbnail, used only when globals2.saveThumbnail is set.
     */
    public String thumbnailPath;
    /**
     * Working picture size, re-read after rotation; near the end savePhoto overwrites both with
     * the thumbnail's size, so after the call they describe the thumbnail, not the photo.
     */
    public int pictureWidth;
    public int pictureHeight;
    public Bitmap pictureBitmap;
    public Bitmap overlayBitmap;
    /**
     * Encoded image bytes decoded at the start of savePhoto; it must be non-null on entry because
     * data.length is read directly, and savePhoto sets it to null when done.
     */
    public byte[] pictureData;
    /**
     * Compared against -99999.0 when the altitude line is drawn: that exact value keeps the
     * Altitude label, any other value switches to the Elevation label.
     */
    public double altitudeOverride;
    /**
     * A nonzero value, together with globals2.useGpsTime, selects the GPS variant of the time
     * label; zero always falls back to the plain label.
     */
    public long fixTime;
    /**
     * Used as the MediaStore display name on API 29 and later, and as the final part of the file
     * path on older systems.
     */
    public String fileName;
    public String altFileName;
    /**
     * Joined as folderPath + subFolder + fileName with no separators added, so on the pre-29 path
     * both must already end with a separator; subFolder is also appended under DCIM for
     * MediaStore.
     */
    public String folderPath = "";
    public String subFolder = "";
    /**
     * Chooses the time layout: 0 draws one line from timeView, 1 draws two lines from
     * overlayLines, any other value draws three; the line count adds extraLineIndex + 1 for the
     * time block.
     */
    public int extraLineIndex = 0;
    /**
     * Date, time and timezone texts for the multi-line time layouts, read by index 0 to 2 in place
     * of timeView's text.
     */
    public String[] overlayLines = new String[3];
    /**
     * When true, writeExif is called after the JPEG is written, with the file path or the
     * MediaStore Uri depending on the branch taken.
     */
    public boolean isGPS = false;
    public String gpsDateStamp = null;
    public String exifDigitalZoomRatio = null;
    public String exifExposureIndex = null;
    public String exifExposureProgram = null;
    public String exifFlashEnergy = null;
    public String exifFocalPlaneXResolution = null;
    public String exifGainControl = null;
    public String gpsAreaInformation = null;
    public String gpsDestDistance = null;
    public String gpsDestDistanceRef = null;
    public String gpsDestLatitude = null;
    public String gpsDifferential = null;
    public String gpsDop = null;
    public String exifResolutionUnit = null;
    public String exifRowsPerStrip = null;
    public String exifSamplesPerPixel = null;
    public String exifSceneType = null;
    public String exifShutterSpeedValue = null;
    public String exifSpectralSensitivity = null;
    public String exifSubjectDistance = null;
    public String exifSubjectLocation = null;
    public Dialog dialog;
    public Context context2;
    public CameraPreview preview;
    public DeviceOrientation deviceOrientation;
    public Activity activity2;
    public Resources resources2;
    public GlobalVariable globals2;
    /**
     * The note text; its newline-separated parts decide how many overlay lines the note takes when
     * globals2.noteLines is 0.
     */
    public EditText noteInput;
    public Spinner formatSpinner;
    public TextView dateView;
    public TextView statusView;
    public TextView addressView;
    public TextView labelView;
    /**
     * These views supply the overlay values; a view whose text is empty is skipped both when lines
     * are counted and when they are drawn.
     */
    public TextView latitudeView;
    public TextView longitudeView;
    public TextView altitudeView;
    public TextView accuracyView;
    public TextView azimuthView;
    public TextView pitchView;
    public TextView timeView;

    /**
     * Runs the full pipeline in a fixed order: decode and rotate, copy to a mutable bitmap,
     * crosshair, text box, watermark, JPEG compression, save, thumbnail, capture result, then
     * release. Later steps read state earlier ones set, such as pictureWidth, lineIndex and the
     * shared JPEG bytes.
     */
    public void savePhoto() {
        // The preview's paints are copied so the text size set here does not change the paints the
        // preview keeps drawing with.
        Paint textPaint = new Paint(preview.textPaint);
        // Picture text is scaled by the preview's factor; for example a textSize of 20 with
        // textScale 2 gives 40-pixel text.
        float textSize = globals2.textSize * preview.textScale;
        textPaint.setTextSize(textSize);
        Paint shadowPaint = new Paint(preview.shadowPaint);
        shadowPaint.setTextSize(globals2.textSize * preview.textScale);
        Paint boxPaint = new Paint(preview.boxPaint);
        Paint accentPaint = new Paint();
        accentPaint.setAntiAlias(true);
        accentPaint.setColor(-45056);
        double baseTextSize = globals2.textSize;
        accentPaint.setTextSize((int) (baseTextSize * 1.2));
        accentPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        accentPaint.setTextSkewX(-0.25F);
        Paint crossInnerPaint = new Paint();
        crossInnerPaint.setAntiAlias(true);
        crossInnerPaint.setColor(-65536);
        Paint crossOuterPaint = new Paint();
        crossOuterPaint.setAntiAlias(true);
        crossOuterPaint.setColor(-256);

        byte[] data = pictureData;
        // BitmapFactory returns an immutable bitmap, which is why the picture is later drawn onto
        // a separate mutable bitmap rather than drawn on directly.
        pictureBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        pictureWidth = pictureBitmap.getWidth();
        pictureHeight = pictureBitmap.getHeight();
        // Rotation is applied only when enabled and non-zero; the size is re-read because a
        // 90-degree turn swaps it, for example 4000x3000 becomes 3000x4000.
        if (globals2.rotateByOrientation && deviceOrientation.rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(deviceOrientation.rotation);
            pictureBitmap = Bitmap.createBitmap(pictureBitmap, 0, 0, pictureWidth, pictureHeight, matrix, true);
            pictureWidth = pictureBitmap.getWidth();
            pictureHeight = pictureBitmap.getHeight();
        }
        // A Canvas needs a mutable bitmap, so a blank one of the same size and config is created
        // and the photo copied onto it; all overlay drawing and the saved JPEG use overlayBitmap.
        overlayBitmap = Bitmap.createBitmap(pictureWidth, pictureHeight, pictureBitmap.getConfig());
        Canvas canvas = new Canvas(overlayBitmap);
        canvas.drawBitmap(pictureBitmap, 0.0F, 0.0F, null);

        int crosshairSize = globals2.crosshairSize;
        // A crosshairSize of zero or less draws no crosshair at all.
        if (crosshairSize > 0) {
            // Sizes 1-6 are quarter steps, 7-25 whole steps starting at 2
            float crosshairScale;
            // Traced: size 3 gives 0.75, size 4 gives 1.0, size 10 gives 5.0 and size 25 gives
            // 20.0; sizes above 25 fall back to 1.0.
            if (crosshairSize >= 1 && crosshairSize <= 6) {
                crosshairScale = crosshairSize * 0.25F;
            } else if (crosshairSize >= 7 && crosshairSize <= 25) {
                crosshairScale = 1.0F * (crosshairSize - 5);
            } else {
                crosshairScale = 1.0F;
            }
            // Both sizes derive from the longer side; for a 4000x3000 picture at scale 1.0,
            // scaledSize is 4000, outerSize 100 and innerSize 80.
            double scaledSize = Math.max(pictureWidth, pictureHeight) * crosshairScale;
            int outerSize = (int) (0.025 * scaledSize);
            int innerSize = (int) (scaledSize * 0.02);
            // A user-supplied image in the app's files directory replaces the drawn cross when it
            // exists.
            File crosshairFile = new File(context2.getFilesDir() + File.separator + "center.png");
            if (crosshairFile.exists()) {
                Bitmap crosshair = BitmapFactory.decodeFile(crosshairFile.getAbsolutePath());
                Rect source = new Rect(0, 0, crosshair.getWidth(), crosshair.getHeight());
                int half = outerSize / 2;
                // The image is stretched into a square of side 2 * half centred on the picture, so
                // innerSize plays no part here.
                canvas.drawBitmap(crosshair, source, new Rect(pictureWidth / 2 - half, pictureHeight / 2 - half,
                        pictureWidth / 2 + half, pictureHeight / 2 + half), null);
            } else {
                // Default crosshair: a yellow cross with a thinner red cross on top
                if (outerSize < 24) {
                    // Small pictures or small scales are lifted to a 24-pixel cross so it stays
                    // visible; innerSize is forced to 16 to match.
                    outerSize = 24;
                    innerSize = 16;
                }
                int half = outerSize / 2;
                // With outerSize 100, half is 50 and the bars are 24 pixels thick (12 each side of
                // the centre); with the 24 minimum, half is 12 and the thickness 3.
                int outerThickness = outerSize / 8;
                canvas.drawRect(pictureWidth / 2 - half, pictureHeight / 2 - outerThickness,
                        pictureWidth / 2 + half, pictureHeight / 2 + outerThickness, crossOuterPaint);
                canvas.drawRect(pictureWidth / 2 - outerThickness, pictureHeight / 2 - half,
                        pictureWidth / 2 + outerThickness, pictureHeight / 2 + half, crossOuterPaint);
                // The inner bars reach 0.48 of outerSize from the centre, just short of the outer
                // bars' 0.5, so the outer cross shows around the ends; 100 gives 48, and 24 gives
                // 11.
                int innerHalf = (int) (outerSize * 0.48);
                int innerThickness = innerSize / 8;
                canvas.drawRect(pictureWidth / 2 - innerHalf, pictureHeight / 2 - innerThickness,
                        pictureWidth / 2 + innerHalf, pictureHeight / 2 + innerThickness, crossInnerPaint);
                canvas.drawRect(pictureWidth / 2 - innerThickness, pictureHeight / 2 - innerHalf,
                        pictureWidth / 2 + innerThickness, pictureHeight / 2 + innerHalf, crossInnerPaint);
            }
        }

        // Count the overlay lines to size the background box
        int lineIndex;
        // This counting pass must test exactly the same conditions as the drawing pass below; any
        // mismatch would leave the box the wrong height and the lines misplaced.
        if (globals2.showLatitude && latitudeView.getText().length() > 0) {
            lineIndex = 1;
        } else {
            lineIndex = 0;
        }
        if (globals2.showLongitude && longitudeView.getText().length() > 0) {
            lineIndex++;
        }
        if (globals2.showAltitude && altitudeView.getText().length() > 0) {
            lineIndex++;
        }
        if (globals2.showAccuracy && accuracyView.getText().length() > 0) {
            lineIndex++;
        }
        if (globals2.showAzimuth && azimuthView.getText().length() > 0) {
            lineIndex++;
        }
        if (globals2.showPitch && pitchView.getText().length() > 0) {
            lineIndex++;
        }
        if (globals2.showTime && timeView.getText().length() > 0) {
            // The time block adds one line plus extraLineIndex extra lines, so extraLineIndex 2
            // reserves three lines.
            lineIndex += extraLineIndex + 1;
        }
        if (globals2.showNote && noteInput.getText().length() > 0) {
            int noteLines = globals2.noteLines;
            // A noteLines setting of 0 means count the note's newline-separated parts, capped at
            // 10; any other setting reserves that fixed number of lines.
            if (noteLines == 0) {
                String[] parts = noteInput.getText().toString().split("\n");
                if (parts.length >= 10) {
                    lineIndex += 10;
                } else {
                    lineIndex += parts.length;
                }
            } else {
                lineIndex += noteLines;
            }
        }

        float boxWidth;
        if (globals2.useGpsTime) {
            // Width scales with text size and the overlayWidth setting; GPS time uses a 13.5
            // factor instead of 12, so textSize 40 with overlayWidth 9 gives 550 instead of 490.
            boxWidth = (float) (textSize * 13.5 * (globals2.overlayWidth + 1) * 0.1 + 10.0);
        } else {
            double width = 12.0F * textSize * (globals2.overlayWidth + 1);
            boxWidth = (float) (width * 0.1 + 10.0);
        }
        float lineHeight = textSize + 3.0F;
        // Each line takes the text size plus 3 pixels; five lines at textSize 40 give 5 * 43 + 8 =
        // 223.
        float boxHeight = lineIndex * lineHeight + 8.0F;

        float left;
        float bottom;
        // Positions 0 to 2 place the box 8 pixels from the top, 3 to 5 centre it vertically, and
        // 7, 8 and every other value sit 5 pixels above the bottom; within each row the box is
        // left, centred or right.
        switch (globals2.overlayPosition) {
            case 0:
                left = 8.0F;
                bottom = boxHeight + 8.0F;
                break;
            case 1:
                left = (pictureWidth - boxWidth) / 2.0F;
                bottom = boxHeight + 8.0F;
                break;
            case 2:
                left = pictureWidth - 8 - boxWidth;
                bottom = boxHeight + 8.0F;
                break;
            case 3:
                left = 8.0F;
                bottom = (pictureHeight + boxHeight) / 2.0F;
                break;
            case 4:
                left = (pictureWidth - boxWidth) / 2.0F;
                bottom = (pictureHeight + boxHeight) / 2.0F;
                break;
            case 5:
                left = pictureWidth - 8 - boxWidth;
                bottom = (pictureHeight + boxHeight) / 2.0F;
                break;
            case 7:
                left = (pictureWidth - boxWidth) / 2.0F;
                bottom = pictureHeight - 5;
                break;
            case 8:
                left = pictureWidth - 8 - boxWidth;
                bottom = pictureHeight - 5;
                break;
            default:
                left = 8.0F;
                bottom = pictureHeight - 5;
                break;
        }
        // Clamps keep the box from starting left of 8 pixels or ending below height - 5, for
        // example when a wide box is centred on a narrow picture.
        if (left < 8.0F) {
            left = 8.0F;
        }
        if (bottom > pictureHeight - 5) {
            bottom = pictureHeight - 5;
        }
        canvas.drawRect(left, bottom - boxHeight, left + boxWidth, bottom, boxPaint);

        // Each line is drawn with the shadow paint first when enabled, then with the text paint
        float textX = left + 2.0F;
        if (globals2.showLatitude && latitudeView.getText().length() > 0) {
            // lineIndex counts down from the total, and each line decrements it before drawing, so
            // the first line drawn gets the largest remaining index and sits highest.
            lineIndex--;
            String label = globals2.coordinateFormat == 6
                    ? resources2.getString(R.string.UTM_Zone_s)
                    : resources2.getString(R.string.Latitude_s);
            String text = label + ": " + latitudeView.getText();
            // With five lines and lineHeight 43, the first line is drawn at bottom - 182 and the
            // last, at index 0, at bottom - 10.
            float y = bottom - (lineIndex * lineHeight + 10.0F);
            if (globals2.textShadow > 0) {
                canvas.drawText(text, textX, y, shadowPaint);
            }
            canvas.drawText(text, textX, y, textPaint);
        }
        if (globals2.showLongitude && longitudeView.getText().length() > 0) {
            lineIndex--;
            String text;
            // Coordinate format 6 relabels the latitude and longitude lines for UTM output instead
            // of plain latitude and longitude.
            if (globals2.coordinateFormat == 6) {
                text = resources2.getString(R.string.UTM_LatLon_s) + " " + longitudeView.getText();
            } else {
                text = resources2.getString(R.string.Longitude_s) + ": " + longitudeView.getText();
            }
            float y = bottom - (lineIndex * lineHeight + 10.0F);
            if (globals2.textShadow > 0) {
                canvas.drawText(text, textX, y, shadowPaint);
            }
            canvas.drawText(text, textX, y, textPaint);
        }
        if (globals2.showAltitude && altitudeView.getText().length() > 0) {
            lineIndex--;
            String label = altitudeOverride != -99999.0
                    ? resources2.getString(R.string.Elevation_s)
                    : resources2.getString(R.string.Altitude_s);
            // unitSystem 0 appends the metres unit string and any other value the feet unit; the
            // view's text is used as given, with no conversion.
            String unit = globals2.unitSystem == 0
                    ? resources2.getString(R.string.Unit_meters)
                    : resources2.getString(R.string.Unit_feet);
            String text = label + ": " + altitudeView.getText() + unit;
            float y = bottom - (lineIndex * lineHeight + 10.0F);
            if (globals2.textShadow > 0) {
                canvas.drawText(text, textX, y, shadowPaint);
            }
            canvas.drawText(text, textX, y, textPaint);
        }
        if (globals2.showAccuracy && accuracyView.getText().length() > 0) {
            lineIndex--;
            String unit = globals2.unitSystem == 0
                    ? resources2.getString(R.string.Unit_meters)
                    : resources2.getString(R.string.Unit_feet);
            String text = resources2.getString(R.string.Accuracy_s) + ": " + accuracyView.getText() + unit;
            float y = bottom - (lineIndex * lineHeight + 10.0F);
            if (globals2.textShadow > 0) {
                canvas.drawText(text, textX, y, shadowPaint);
            }
            canvas.drawText(text, textX, y, textPaint);
        }
        if (globals2.showAzimuth && azimuthView.getText().length() > 0) {
            lineIndex--;
            String text = resources2.getString(R.string.Azimuth_s) + ": " + azimuthView.getText();
            float y = bottom - (lineIndex * lineHeight + 10.0F);
            if (globals2.textShadow > 0) {
                canvas.drawText(text, textX, y, shadowPaint);
            }
            canvas.drawText(text, textX, y, textPaint);
        }
        if (globals2.showPitch && pitchView.getText().length() > 0) {
            lineIndex--;
            String text = resources2.getString(R.string.Pitch_s) + ": " + pitchView.getText();
            float y = bottom - (lineIndex * lineHeight + 10.0F);
            if (globals2.textShadow > 0) {
                canvas.drawText(text, textX, y, shadowPaint);
            }
            canvas.drawText(text, textX, y, textPaint);
        }
        if (globals2.showTime && timeView.getText().length() > 0) {
            lineIndex--;
            // lineIndex was decremented once on entry, and each extra time line decrements it
            // again, matching the extraLineIndex + 1 lines reserved earlier.
            if (extraLineIndex == 0) {
                String label = globals2.useGpsTime && fixTime != 0L
                        ? resources2.getString(R.string.Time_s_GPS)
                        : resources2.getString(R.string.Time_s);
                String text = label + ": " + timeView.getText();
                float y = bottom - (lineIndex * lineHeight + 10.0F);
                if (globals2.textShadow > 0) {
                    canvas.drawText(text, textX, y, shadowPaint);
                }
                canvas.drawText(text, textX, y, textPaint);
            } else if (extraLineIndex == 1) {
                // dateTimeFormat 4 splits overlayLines[0] and [1] into date then time; any other
                // format treats them as time then timezone.
                if (globals2.dateTimeFormat == 4) {
                    // Date and time on two lines
                    String dateText = resources2.getString(R.string.Date_s) + ": " + overlayLines[0];
                    float y = bottom - (lineIndex * lineHeight + 10.0F);
                    if (globals2.textShadow > 0) {
                        canvas.drawText(dateText, textX, y, shadowPaint);
                    }
                    canvas.drawText(dateText, textX, y, textPaint);
                    lineIndex--;
                    String label = globals2.useGpsTime && fixTime != 0L
                            ? resources2.getString(R.string.Time_s_GPS)
                            : resources2.getString(R.string.Time_s);
                    String timeText = label + ": " + overlayLines[1];
                    y = bottom - (lineIndex * lineHeight + 10.0F);
                    if (globals2.textShadow > 0) {
                        canvas.drawText(timeText, textX, y, shadowPaint);
                    }
                    canvas.drawText(timeText, textX, y, textPaint);
                } else {
                    // Time and timezone on two lines
                    String label = globals2.useGpsTime && fixTime != 0L
                            ? resources2.getString(R.string.Time_s_GPS)
                            : resources2.getString(R.string.Time_s);
                    String timeText = label + ": " + overlayLines[0];
                    float y = bottom - (lineIndex * lineHeight + 10.0F);
                    if (globals2.textShadow > 0) {
                        canvas.drawText(timeText, textX, y, shadowPaint);
                    }
                    canvas.drawText(timeText, textX, y, textPaint);
                    lineIndex--;
                    String zoneText = resources2.getString(R.string.Timezone_s) + ": " + overlayLines[1];
                    y = bottom - (lineIndex * lineHeight + 10.0F);
                    if (globals2.textShadow > 0) {
                        canvas.drawText(zoneText, textX, y, shadowPaint);
                    }
                    canvas.drawText(zoneText, textX, y, textPaint);
                }
            } else {
                // Date, time and timezone on three lines
                String dateText = resources2.getString(R.string.Date_s) + ": " + overlayLines[0];
                float y = bottom - (lineIndex * lineHeight + 10.0F);
                if (globals2.textShadow > 0) {
                    canvas.drawText(dateText, textX, y, shadowPaint);
                }
                canvas.drawText(dateText, textX, y, textPaint);
                lineIndex--;
                String label = globals2.useGpsTime && fixTime != 0L
                        ? resources2.getString(R.string.Time_s_GPS)
                        : resources2.getString(R.string.Time_s);
                String timeText = label + ": " + overlayLines[1];
                y = bottom - (lineIndex * lineHeight + 10.0F);
                if (globals2.textShadow > 0) {
                    canvas.drawText(timeText, textX, y, shadowPaint);
                }
                canvas.drawText(timeText, textX, y, textPaint);
                lineIndex--;
                String zoneText = resources2.getString(R.string.Timezone_s) + ": " + overlayLines[2];
                y = bottom - (lineIndex * lineHeight + 10.0F);
                if (globals2.textShadow > 0) {
                    canvas.drawText(zoneText, textX, y, shadowPaint);
                }
                canvas.drawText(zoneText, textX, y, textPaint);
            }
        }
        if (globals2.showNote && noteInput.getText().length() > 0) {
            // The note branch never decrements lineIndex itself, so the first note line goes one
            // step below whatever the earlier lines left.
            int noteLine = lineIndex - 1;
            if (globals2.noteLines != 1) {
                String note = noteInput.getText().toString();
                // A note that equals the decimal text of this double is swapped for the single
                // character in the escape before splitting.
                String[] noteParts = (note.equals(String.valueOf(3.1415926535)) ? "\u03c0" : note).split("\n");
                String firstLine = globals2.showNoteLabel
                        ? resources2.getString(R.string.Note_s) + ": " + noteParts[0]
                        : noteParts[0];
                float y = bottom - (noteLine * lineHeight + 10.0F);
                if (globals2.textShadow > 0) {
                    canvas.drawText(firstLine, textX, y, shadowPaint);
                }
                canvas.drawText(firstLine, textX, y, textPaint);
                int part = 1;
                while (part < noteParts.length) {
                    noteLine--;
                    if (noteLine > 0) {
                        String text = globals2.showNoteLabel ? " " + noteParts[part] : noteParts[part];
                        y = bottom - (noteLine * lineHeight + 10.0F);
                        if (globals2.textShadow > 0) {
                            canvas.drawText(text, textX, y, shadowPaint);
                        }
                        canvas.drawText(text, textX, y, textPaint);
                        part++;
                        continue;
                    }
                    // Out of room: the remaining parts go on the last line
                    String rest = globals2.showNoteLabel ? " " : "";
                    for (; part < noteParts.length; part++) {
                        rest = rest + noteParts[part] + " ";
                    }
                    y = bottom - (noteLine * lineHeight + 10.0F);
                    if (globals2.textShadow > 0) {
                        canvas.drawText(rest, textX, y, shadowPaint);
                    }
                    canvas.drawText(rest, textX, y, textPaint);
                    break;
                }
            } else {
                // A noteLines setting of 1 draws the whole note text unsplit on one line, with the
                // optional label in front.
                String prefix = globals2.showNoteLabel ? resources2.getString(R.string.Note_s) + ": " : "";
                String text = prefix + noteInput.getText().toString();
                float y = bottom - (noteLine * lineHeight + 10.0F);
                if (globals2.textShadow > 0) {
                    canvas.drawText(text, textX, y, shadowPaint);
                }
                canvas.drawText(text, textX, y, textPaint);
            }
        }

        // watermarkMode 1 draws globals2.watermarkText; any other positive mode draws
        // watermark.png from the app's files directory.
        if (globals2.watermarkMode > 0) {
            Paint watermarkPaint = new Paint(preview.watermarkPaint);
            if (globals2.watermarkMode == 1) {
                // The 3x3 position grid offsets from the edges by fractions of the text size; at
                // size 60, position 0 draws at x 12 and baseline y 66.
                float watermarkSize = globals2.textSize * preview.watermarkScale;
                watermarkPaint.setTextSize(watermarkSize);
                int position = globals2.watermarkPosition;
                float watermarkX;
                float watermarkY;
                if (position == 0) {
                    watermarkX = (int) (0.2 * watermarkSize);
                    watermarkY = (int) (watermarkSize * 1.1);
                } else if (position == 1) {
                    watermarkX = pictureWidth / 2;
                    watermarkY = (int) (watermarkSize * 1.1);
                } else if (position == 2) {
                    watermarkX = (int) (pictureWidth - 0.2 * watermarkSize);
                    watermarkY = (int) (watermarkSize * 1.1);
                } else if (position == 3) {
                    watermarkX = (int) (0.2 * watermarkSize);
                    watermarkY = (int) (watermarkSize * 0.5 + pictureHeight / 2.0);
                } else if (position == 4) {
                    watermarkX = pictureWidth / 2;
                    watermarkY = (int) (watermarkSize * 0.5 + pictureHeight / 2.0);
                } else if (position == 5) {
                    watermarkX = (int) (pictureWidth - 0.2 * watermarkSize);
                    watermarkY = (int) (watermarkSize * 0.5 + pictureHeight / 2.0);
                } else if (position == 6) {
                    watermarkX = (int) (watermarkSize * 0.2);
                    watermarkY = (int) (pictureHeight - watermarkSize * 0.2);
                } else if (position == 7) {
                    watermarkX = pictureWidth / 2;
                    watermarkY = (int) (pictureHeight - watermarkSize * 0.2);
                } else {
                    watermarkX = (int) (pictureWidth - watermarkSize * 0.2);
                    watermarkY = (int) (pictureHeight - watermarkSize * 0.2);
                }
                canvas.drawText(globals2.watermarkText, watermarkX, watermarkY, watermarkPaint);
            } else {
                // A missing image only shows a toast; the photo is still saved without a
                // watermark.
                File watermarkFile = new File(context2.getFilesDir() + File.separator + "watermark.png");
                if (!watermarkFile.exists()) {
                    Toast.makeText(context2, resources2.getString(R.string.ErrorMsg_Watermark_Upload),
                            Toast.LENGTH_LONG).show();
                } else {
                    Bitmap watermark = BitmapFactory.decodeFile(watermarkFile.getAbsolutePath());
                    int width = watermark.getWidth();
                    int height = watermark.getHeight();
                    Rect source = new Rect(0, 0, width, height);
                    // Each axis is capped at the picture size independently; an 800x200 image on a
                    // 4000x3000 picture keeps its 800x200 size.
                    int drawWidth = pictureWidth;
                    if (width <= drawWidth) {
                        drawWidth = width;
                    }
                    int drawHeight = pictureHeight;
                    if (height <= drawHeight) {
                        drawHeight = height;
                    }
                    // These centred bounds serve the middle positions; for 800x200 on 4000x3000
                    // they are 1600 to 2400 across and 1400 to 1600 down, which position 4 uses
                    // directly.
                    int centerLeft = (int) (pictureWidth * 0.5 - drawWidth * 0.5);
                    int centerRight = (int) (pictureWidth * 0.5 + drawWidth * 0.5);
                    int centerTop = (int) (pictureHeight * 0.5 - drawHeight * 0.5);
                    int centerBottom = (int) (pictureHeight * 0.5 + drawHeight * 0.5);
                    int position = globals2.watermarkPosition;
                    Rect target;
                    if (position == 0) {
                        target = new Rect(0, 0, drawWidth, drawHeight);
                    } else if (position == 1) {
                        target = new Rect(centerLeft, 0, centerRight, drawHeight);
                    } else if (position == 2) {
                        target = new Rect(pictureWidth - drawWidth, 0, pictureWidth, drawHeight);
                    } else if (position == 3) {
                        target = new Rect(0, centerTop, drawWidth, centerBottom);
                    } else if (position == 4) {
                        target = new Rect(centerLeft, centerTop, centerRight, centerBottom);
                    } else if (position == 5) {
                        target = new Rect(pictureWidth - drawWidth, centerTop, pictureWidth, centerBottom);
                    } else if (position == 6) {
                        target = new Rect(0, pictureHeight - drawHeight, drawWidth, pictureHeight);
                    } else if (position == 7) {
                        target = new Rect(centerLeft, pictureHeight - drawHeight, centerRight, pictureHeight);
                    } else {
                        target = new Rect(pictureWidth - drawWidth, pictureHeight - drawHeight, pictureWidth,
                                pictureHeight);
                    }
                    canvas.drawBitmap(watermark, source, target, watermarkPaint);
                }
            }
        }

        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // These JPEG bytes are reused for the saved photo and for the capture-intent result, so
        // both receive the overlaid image.
        overlayBitmap.compress(Bitmap.CompressFormat.JPEG, globals2.jpegQuality, jpeg);
        boolean captureIntent = globals2.isCaptureIntent;
        // The photo is saved unless this is a capture intent without the save-a-copy option.
        if (!captureIntent || captureIntent && globals2.saveCaptureCopy) {
            // From API 29 the image goes through MediaStore with a relative path, instead of a
            // direct file path.
            if (Build.VERSION.SDK_INT >= 29) {
                ContentResolver contentResolver = context2.getContentResolver();
                ContentValues values = new ContentValues();
                values.put("_display_name", fileName);
                values.put("mime_type", "image/jpeg");
                values.put("relative_path", Environment.DIRECTORY_DCIM + File.separator + subFolder);
                OutputStream output = null;
                Uri uri = null;
                try {
                    // storageIndex 0 uses the primary external images collection; any other index
                    // picks that entry of globals2.storageVolumes.
                    uri = contentResolver.insert(globals2.storageIndex == 0
                            ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            : MediaStore.Images.Media.getContentUri(globals2.storageVolumes[globals2.storageIndex]),
                            values);
                    if (uri == null) {
                        Toast.makeText(context2, "Failed to create new MediaStore record. [Com]", Toast.LENGTH_LONG)
                                .show();
                    } else {
                        output = contentResolver.openOutputStream(uri, "w");
                        if (output == null) {
                            Toast.makeText(context2, "Failed to get output stream. [Com]", Toast.LENGTH_LONG).show();
                        } else {
                            try {
                                output.write(jpeg.toByteArray());
                                // lastPhotoPath becomes the content Uri string, and only after a
                                // successful write.
                                globals2.lastPhotoPath = uri.toString();
                            } catch (IOException e) {
                                Toast.makeText(context2, "Error in Stream.write. [Com]", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (IOException e) {
                    // An IOException removes the half-created MediaStore record, so no empty entry
                    // is left behind.
                    if (uri != null) {
                        contentResolver.delete(uri, null, null);
                    }
                    Toast.makeText(context2, "Error #15 [Com]", Toast.LENGTH_SHORT).show();
                } finally {
                    // The stream is flushed and closed here, before writeExif runs below, so EXIF
                    // is written to a complete file.
                    if (output != null) {
                        try {
                            output.flush();
                            output.close();
                        } catch (IOException e) {
                            // nothing more to do once closing fails
                        }
                    }
                }
                if (isGPS && uri != null) {
                    writeExif(null, uri);
                }
            } else {
                try {
                    // On older systems the JPEG is written directly to the joined path.
                    String path = folderPath + subFolder + fileName;
                    FileOutputStream output = new FileOutputStream(path);
                    output.write(jpeg.toByteArray());
                    output.close();
                } catch (IOException e) {
                    // the photo is simply not written
                }
                // lastPhotoPath is set even when the write above failed.
                globals2.lastPhotoPath = folderPath + subFolder + fileName;
                if (isGPS) {
                    writeExif(globals2.lastPhotoPath, null);
                }
            }

            // Square thumbnail cropped from the centre of the picture
            float thumbSize = (int) (globals2.screenDensity * 50.0F);
            // thumbSize is density * 50 truncated, so density 2 gives a 100-pixel square.
            float scaleX = thumbSize / pictureWidth;
            float scaleY = thumbSize / pictureHeight;
            Matrix thumbMatrix = new Matrix();
            int cropX;
            int cropY;
            int cropWidth;
            int cropHeight;
            // The larger scale belongs to the shorter side. For 3000x4000 at thumbSize 100, scaleX
            // is about 0.033, so a 3000x3000 square starting at y 500 is scaled to 100x100;
            // landscape pictures crop horizontally instead.
            if (scaleX >= scaleY) {
                thumbMatrix.postScale(scaleX, scaleX);
                cropX = 0;
                cropY = (pictureHeight - pictureWidth) / 2;
                cropWidth = pictureWidth;
                cropHeight = pictureHeight - cropY * 2;
            } else {
                thumbMatrix.postScale(scaleY, scaleY);
                cropX = (pictureWidth - pictureHeight) / 2;
                cropY = 0;
                cropWidth = pictureWidth - cropX * 2;
                cropHeight = pictureHeight;
            }
            Bitmap thumbnail = Bitmap.createBitmap(overlayBitmap, cropX, cropY, cropWidth, cropHeight, thumbMatrix,
                    true);
            Canvas thumbCanvas = new Canvas(thumbnail);
            // The picture fields are overwritten with the thumbnail's size, so the border below
            // spans the thumbnail.
            pictureWidth = thumbnail.getWidth();
            pictureHeight = thumbnail.getHeight();
            Paint borderPaint = new Paint();
            borderPaint.setAntiAlias(false);
            borderPaint.setColor(-1996488705);
            borderPaint.setStrokeWidth(globals2.screenDensity);
            // A one-density-wide frame is drawn along all four edges of the thumbnail.
            thumbCanvas.drawLine(0.0F, 0.0F, pictureWidth, 0.0F, borderPaint);
            thumbCanvas.drawLine(pictureWidth, 0.0F, pictureWidth, pictureHeight, borderPaint);
            thumbCanvas.drawLine(0.0F, pictureHeight, pictureWidth, pictureHeight, borderPaint);
            thumbCanvas.drawLine(0.0F, 0.0F, 0.0F, pictureHeight, borderPaint);
            thumbCanvas.setBitmap(thumbnail);
            if (globals2.saveThumbnail) {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument has no effect on this output.
                thumbnail.compress(Bitmap.CompressFormat.PNG, globals2.jpegQuality, png);
                try {
                    FileOutputStream output = new FileOutputStream(thumbnailPath);
                    output.write(png.toByteArray());
                    output.close();
                } catch (IOException e) {
                    // the thumbnail is simply not written
                }
            }
            // The thumbnail is recycled here because it is used only to write thumbnailPath.
            thumbnail.recycle();
        }

        // Hand the picture back to the app that asked for it
        if (globals2.isCaptureIntent) {
            // For a capture intent, the target Uri comes from the caller's "output" extra; with no
            // extras or no such entry, error #101 is reported.
            Intent intent = activity2.getIntent();
            Bundle extras = intent.getExtras();
            Object output;
            Uri outputUri;
            if (extras != null && (output = extras.get("output")) != null) {
                outputUri = Uri.parse(output.toString());
            } else {
                outputUri = null;
            }
            String error = null;
            if (outputUri == null) {
                error = "Image capture error #101";
            } else {
                try {
                    // The Uri is first opened as a read-write descriptor to check it can be
                    // reached; a null result or FileNotFoundException ends with an error code
                    // instead of a write.
                    if (context2.getContentResolver().openFileDescriptor(outputUri, "rw", null) == null) {
                        error = "Image capture error #201";
                    } else {
                        FileOutputStream stream = (FileOutputStream) context2.getContentResolver()
                                .openOutputStream(outputUri);
                        if (stream == null) {
                            error = "Image capture error #301";
                        } else {
                            try {
                                // On success the same Uri is put back into the intent and
                                // RESULT_OK is set on the activity.
                                stream.write(jpeg.toByteArray());
                                intent.putExtra("output", outputUri);
                                activity2.setResult(Activity.RESULT_OK, intent);
                            } catch (IOException e) {
                                error = "Image capture error #302";
                            }
                        }
                    }
                } catch (FileNotFoundException e) {
                    error = "Image capture error #202";
                }
            }
            // Any error code shows a toast and sets RESULT_CANCELED, which overrides RESULT_OK set
            // earlier in the same call.
            if (error != null) {
                Toast.makeText(context2, error, Toast.LENGTH_LONG).show();
                activity2.setResult(Activity.RESULT_CANCELED);
            }
        }
        // Both bitmaps are released and pictureData is dropped, so the caller must set pictureData
        // again before the next call.
        pictureBitmap.recycle();
        overlayBitmap.recycle();
        pictureData = null;
    }
}
