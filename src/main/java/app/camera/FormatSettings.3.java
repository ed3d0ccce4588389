/*
 * Fills a photo-details dialog for one capture and builds a date, weekday, time and zone stamp for
 * it. bindPhoto reads the location fix and orientation from locationSource and the display choices
 * from globals2. It writes formatted text into the views and keeps the raw numbers in public
 * fields, with -99999 where a value is not available. When globals2.selectedIndex is 2 it skips
 * the dialog and runs whichever saves and exports the globals2 flags enable, then finishes the
 * capture. The context, resources, globals, location source, views and dialog must all be set
 * before bindPhoto runs, because it uses each of them without a null check.
 */
package app.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.util.DialogUtils;
import com.valtarix.AngleCamPro.GlobalVariable;
import com.valtarix.AngleCamPro.R;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Keeps every view and every per-capture value in public fields, so bindPhoto's results stay
 * readable after it returns; the stamp rows and overlay text are rebuilt on each call.
 */
public class FormatSettings implements MediaScannerConnection.MediaScannerConnectionClient {
    public Activity activity2;
    public Context context2;
    public Resources resources2;
    public GlobalVariable globals2;
    /**
     * bindPhoto reads hasFix, location, coordinateText, geoidOffset, hasOrientation, orientation,
     * orientationOffset and gravity from this object, so all of them must be filled before the
     * call.
     */
    public RefreshCallback locationSource;

    public TextView captionView;
    public TextView latitudeView;
    public TextView longitudeView;
    public TextView altitudeView;
    public TextView accuracyView;
    public TextView azimuthView;
    public TextView pitchView;
    public TextView dateView;
    public TextView pitchAngleView1;
    public TextView azimuthLabel;
    public TextView accuracyLabel;
    public TextView statusView;
    public EditText noteInput;
    public Spinner formatSpinner;
    public ImageButton imageButton;

    // -99999 marks a value that is not available
    public double latitude;
    /**
     * Copied from the fix without rounding, as latitude is; only altitude and accuracy are rounded
     * before display.
     */
    public double longitude;
    public double altitude;
    /**
     * Altitude minus locationSource.geoidOffset, rounded to two decimals; it stays at -99999 when
     * the fix has no altitude or when geoidOffset is -200 or below.
     */
    public double altitudeOverride;
    public double accuracy;
    /**
     * Degrees from orientation[0] plus its offset, taken modulo 360; set to -99999 as a float when
     * no orientation is available.
     */
    public float azimuth;
    /**
     * One decimal, wrapped into the range -180 to under 180 degrees.
     */
    public float pitch;
    /**
     * Wrapped into the range -90 to under 90, then mirrored toward ±180 when gravity[0] is
     * negative.
     */
    public float offset;
    /**
     * One of the eight compass-point strings, or null when no orientation is available.
     */
    public String azimuthName;
    public byte[] exifBytes;
    public TextView altitudeView1;
    /**
     * Time of the location fix in milliseconds, or 0 when there is no fix; in debug mode it
     * replaces the clock time used for the stamp.
     */
    public long fixTime;
    /**
     * Set to the current clock time in milliseconds each time bindPhoto runs.
     */
    public long savedDayFileName;
    public TextView addressView;
    public Dialog dialog;
    /**
     * Index of the last row of overlayLines in use. It is 0, 1 or 2, because the time and the zone
     * can each move onto a new row.
     */
    public int extraLineIndex = 0;
    /**
     * Rows of the stamp text. Only rows 0 through extraLineIndex hold text for the current
     * capture; higher rows may keep text from an earlier call.
     */
    public String[] overlayLines = new String[3];
    /**
     * Holds the boolean returned by applyFocusMode on the save path.
     */
    public boolean flagged = false;
    /**
     * Text lines in the form "Azimuth: n", "Pitch: n" and, when shown, "Offset: n", each ending
     * with a newline.
     */
    public String overlayString = "";
    public String exifDigitalZoomRatio = null;
    public String exifExposureBiasValue = null;
    public String exifExposureIndex = null;
    public String exifExposureMode = null;
    public String exifFocalPlaneXResolution = null;
    public String gpsDestDistance = null;
    public String gpsDop = null;
    public String exifResolutionUnit = null;
    public String exifRowsPerStrip = null;

    /**
     * Stores the photo bytes and button, fills the location, orientation and time views, then
     * either shows the dialog or takes the direct save path. The steps run in a fixed order:
     * measurements first, then stamp text, then text colours and the note field, and finally the
     * save or export calls.
     */
    public void bindPhoto(byte[] photoBytes, ImageButton button) {
        this.exifBytes = photoBytes;
        this.imageButton = button;
        applyFlashMode();
        // Both times are cleared before the fix check, so a fix time from an earlier capture is
        // never used for the debug stamp when this capture has no fix.
        this.fixTime = 0L;
        this.savedDayFileName = 0L;
        if (this.locationSource.hasFix) {
            this.latitude = this.locationSource.location.getLatitude();
            this.longitude = this.locationSource.location.getLongitude();
            this.accuracy = this.locationSource.location.getAccuracy();
            this.fixTime = this.locationSource.location.getTime();
            // Format 6 changes the captions to the UTM wording. latitudeView shows
            // coordinateText[0], and longitudeView shows the easting and northing joined with
            // units; for example, "123" and "456" become "123mE 456mN".
            if (this.globals2.coordinateFormat == 6) {
                TextView textView = this.captionView;
                StringBuilder sb = new StringBuilder();
                DialogUtils.appendResToView(this.context2, R.string.Setting_UTM_Zone, sb, ": ", textView);
                this.latitudeView.setText(this.locationSource.coordinateText[0]);
                TextView textView2 = this.statusView;
                StringBuilder sb2 = new StringBuilder();
                DialogUtils.appendResToView(this.context2, R.string.Setting_UTM_LatLon, sb2, ": ", textView2);
                this.longitudeView.setText(DialogUtils.appendTwo(new StringBuilder().append(this.locationSource.coordinateText[1]).append("mE "), this.locationSource.coordinateText[2], "mN"));
            } else {
                TextView textView3 = this.captionView;
                StringBuilder sb3 = new StringBuilder();
                DialogUtils.appendResToView(this.context2, R.string.Setting_Latitude, sb3, ": ", textView3);
                this.latitudeView.setText(this.locationSource.coordinateText[0]);
                TextView textView4 = this.statusView;
                StringBuilder sb4 = new StringBuilder();
                DialogUtils.appendResToView(this.context2, R.string.Setting_Longitude, sb4, ": ", textView4);
                this.longitudeView.setText(this.locationSource.coordinateText[1]);
            }
            // A reported altitude of exactly 0.0 counts as missing, just like a fix that has no
            // altitude, and both altitude fields get the sentinel.
            if (!this.locationSource.location.hasAltitude() || this.locationSource.location.getAltitude() == 0.0d) {
                this.altitudeView.setText("");
                this.altitude = -99999.0d;
                this.altitudeOverride = -99999.0d;
            } else {
                // Rounds to two decimals by scaling: 123.456 becomes 12345.6, which rounds to
                // 12346 and is divided back to 123.46.
                this.altitude = Math.round(this.locationSource.location.getAltitude() * 100.0d) / 100.0d;
                // A geoidOffset above -200 is treated as usable. For example, 123.46 with an
                // offset of 30.5 gives an altitudeOverride of 92.96.
                if (this.locationSource.geoidOffset > -200.0f) {
                    this.altitudeOverride = Math.round((this.altitude - ((double) this.locationSource.geoidOffset)) * 100.0d) / 100.0d;
                } else {
                    this.altitudeOverride = -99999.0d;
                }
                // With unitSystem 0 the number is shown unchanged. The Elevation caption is used
                // when the corrected value exists; otherwise the Altitude caption and the raw
                // altitude are shown.
                if (this.globals2.unitSystem == 0) {
                    if (this.altitudeOverride != -99999.0d) {
                        TextView textView5 = this.altitudeView1;
                        StringBuilder sb5 = new StringBuilder();
                        DialogUtils.appendResToView(this.context2, R.string.Setting_Elevation, sb5, ": ", textView5);
                        this.altitudeView.setText(new StringBuilder().append(this.altitudeOverride).append("").toString());
                    } else {
                        TextView textView6 = this.altitudeView1;
                        StringBuilder sb6 = new StringBuilder();
                        DialogUtils.appendResToView(this.context2, R.string.Setting_Altitude, sb6, ": ", textView6);
                        this.altitudeView.setText(new StringBuilder().append(this.altitude).append("").toString());
                    }
                } else if (this.altitudeOverride != -99999.0d) {
                    TextView textView7 = this.altitudeView1;
                    StringBuilder sb7 = new StringBuilder();
                    DialogUtils.appendResToView(this.context2, R.string.Setting_Elevation, sb7, ": ", textView7);
                    this.altitudeView.setText(new StringBuilder().append(((double) DialogUtils.roundScaled(this.altitudeOverride, 100.0d, 0.3048d)) / 100.0d).append("").toString());
                } else {
                    TextView textView8 = this.altitudeView1;
                    StringBuilder sb8 = new StringBuilder();
                    DialogUtils.appendResToView(this.context2, R.string.Setting_Altitude, sb8, ": ", textView8);
                    this.altitudeView.setText(new StringBuilder().append(((double) DialogUtils.roundScaled(this.altitude, 100.0d, 0.3048d)) / 100.0d).append("").toString());
                }
            }
            TextView textView9 = this.accuracyLabel;
            StringBuilder sb9 = new StringBuilder();
            DialogUtils.appendResToView(this.context2, R.string.Setting_Accuracy, sb9, ": ", textView9);
            // Rounds to one decimal, so 4.567 becomes 46 after scaling by ten and rounding, then
            // 4.6. The rounded value is kept in the field as well as shown.
            this.accuracy = Math.round(this.accuracy * 10.0d) / 10.0d;
            if (this.globals2.unitSystem == 0) {
                this.accuracyView.setText(new StringBuilder().append(this.accuracy).append("").toString());
            } else {
                this.accuracyView.setText(new StringBuilder().append(((double) DialogUtils.roundScaled(this.accuracy, 10.0d, 0.3048d)) / 10.0d).append("").toString());
            }
            // Runs only when there is a fix; the no-fix branch leaves the address lookup
            // untouched.
            updateAddresses();
        } else {
            // Without a fix, all four location views are blanked and every location field gets the
            // -99999 sentinel.
            this.latitudeView.setText("");
            this.latitude = -99999.0d;
            this.longitudeView.setText("");
            this.longitude = -99999.0d;
            this.altitudeView.setText("");
            this.altitude = -99999.0d;
            this.altitudeOverride = -99999.0d;
            this.accuracyView.setText("");
            this.accuracy = -99999.0d;
        }
        updateDisplayOrientation();
        TextView textView10 = this.azimuthLabel;
        StringBuilder sb10 = new StringBuilder();
        DialogUtils.appendResToView(this.context2, R.string.Setting_Azimuth, sb10, ": ", textView10);
        // Without orientation, the azimuth view is blanked and the fields get sentinels. Pitch and
        // offset below are still computed from whatever is in the orientation arrays.
        if (this.locationSource.hasOrientation) {
            // The offset is added before the wrap. For example, a reading of 350 with an offset of
            // 20 gives 370, and 370 modulo 360 is 10.
            this.azimuth = (this.locationSource.orientation[0] + this.locationSource.orientationOffset[0]) % 360.0f;
            // Splits the circle into eight 45-degree sectors, each centred on a compass point.
            // North is the only sector that crosses 0, so it is tested with an OR; for example, 10
            // degrees gives N.
            if ((((double) this.azimuth) >= 337.5d) || (((double) this.azimuth) < 22.5d)) {
                this.azimuthName = this.resources2.getString(R.string.Azimuth_N);
            } else if ((((double) this.azimuth) >= 22.5d) && (((double) this.azimuth) < 67.5d)) {
                this.azimuthName = this.resources2.getString(R.string.Azimuth_NE);
            } else if ((((double) this.azimuth) >= 67.5d) && (((double) this.azimuth) < 112.5d)) {
                this.azimuthName = this.resources2.getString(R.string.Azimuth_E);
            } else if ((((double) this.azimuth) >= 112.5d) && (((double) this.azimuth) < 157.5d)) {
                this.azimuthName = this.resources2.getString(R.string.Azimuth_SE);
            } else if ((((double) this.azimuth) >= 157.5d) && (((double) this.azimuth) < 202.5d)) {
                this.azimuthName = this.resources2.getString(R.string.Azimuth_S);
            } else if ((((double) this.azimuth) >= 202.5d) && (((double) this.azimuth) < 247.5d)) {
                this.azimuthName = this.resources2.getString(R.string.Azimuth_SW);
            } else if ((((double) this.azimuth) >= 247.5d) && (((double) this.azimuth) < 292.5d)) {
                this.azimuthName = this.resources2.getString(R.string.Azimuth_W);
            } else if ((((double) this.azimuth) >= 292.5d) && (((double) this.azimuth) < 337.5d)) {
                this.azimuthName = this.resources2.getString(R.string.Azimuth_NW);
            }
            // Mode 0 shows the rounded degrees followed by the name in parentheses, mode 1 shows
            // only the degrees, and mode 2 shows only the name. Any other mode leaves the view
            // unchanged.
            if (this.globals2.mode == 0) {
                this.azimuthView.setText(Math.round(this.azimuth) + "° (" + this.azimuthName + ")");
            } else if (this.globals2.mode == 1) {
                this.azimuthView.setText(Math.round(this.azimuth) + "°");
            } else if (this.globals2.mode == 2) {
                this.azimuthView.setText(this.azimuthName);
            }
            // Assigning instead of appending starts a new overlay text for this capture, and the
            // Pitch and Offset lines are then appended to it.
            this.overlayString = DialogUtils.newBuilder("Azimuth: ").append(Math.round(this.azimuth)).append("\n").toString();
        } else {
            this.azimuthView.setText("");
            this.azimuth = -99999.0f;
            this.azimuthName = null;
        }

        TextView textView11 = this.pitchAngleView1;
        StringBuilder sb11 = new StringBuilder();
        DialogUtils.appendResToView(this.context2, R.string.Setting_Pitch, sb11, ": ", textView11);
        // The sign is flipped, then 540 is added so the dividend stays positive before the modulo,
        // and 180 is subtracted to centre the result. For example, a reading of 30 gives -30 + 540
        // = 510, 510 mod 360 = 150, and 150 - 180 = -30.0.
        this.pitch = Math.round(((((-this.locationSource.orientation[2] + this.locationSource.orientationOffset[2]) + 540.0f) % 360.0f) - 180.0f) * 10.0f) / 10.0f;

        // The same wrap, on half the range. For example, a reading of 100 gives 100 + 270 = 370,
        // 370 mod 180 = 10, and 10 - 90 = -80.0.
        this.offset = Math.round(((((this.locationSource.orientation[1] + this.locationSource.orientationOffset[1]) + 270.0f) % 180.0f) - 90.0f) * 10.0f) / 10.0f;

        this.overlayString = DialogUtils.appendFloatText(new StringBuilder().append(this.overlayString).append("Pitch: "), this.pitch, "\n");
        // The offset is shown only when it rounds to a non-zero value or the device reports
        // negative gravity[0]. The same test later decides whether the pitch view includes it.
        if (Math.round(this.offset) != 0 || this.locationSource.gravity[0] < 0.0f) {
            if (this.locationSource.gravity[0] < 0.0f) {
                // Mirrors the offset about ±180 on the side of its sign: 30 becomes 150, -30
                // becomes -150, and 0 becomes -180.
                this.offset = (this.offset > 0.0f ? 180.0f : -180.0f) - this.offset;
            }
            this.overlayString = DialogUtils.appendFloatText(new StringBuilder().append(this.overlayString).append("Offset: "), this.offset, "\n");
        }
        // Quality 0 shows the pitch, adding the offset in parentheses when the test above passes;
        // quality 1 shows only the pitch; quality 2 shows only the offset. Any other value leaves
        // the view unchanged.
        if (this.globals2.quality == 0) {
            if (Math.round(this.offset) != 0 || this.locationSource.gravity[0] < 0.0f) {
                this.pitchView.setText(new StringBuilder().append(this.pitch).append("° (").append(this.offset).append("°)").toString());
            } else {
                this.pitchView.setText(new StringBuilder().append(this.pitch).append("°").toString());
            }
        } else if (this.globals2.quality != 1) {
            if (this.globals2.quality == 2) {
                this.pitchView.setText(new StringBuilder().append(this.offset).append("°").toString());
            }
        } else {
            this.pitchView.setText(new StringBuilder().append(this.pitch).append("°").toString());
        }

        // The stamp uses the clock time of this call. The fix time replaces it only in debug mode,
        // and only when a fix supplied a non-zero time.
        Calendar calendar = Calendar.getInstance();
        this.savedDayFileName = calendar.getTimeInMillis();
        long stampTime = this.savedDayFileName;
        if (this.globals2.debugMode && this.fixTime != 0) {
            stampTime = this.fixTime;
        }
        SimpleDateFormat dateFormatter = null;
        String dateStamp = "";
        // frameCount selects the date pattern, and 0 means no date. Values 1 to 37 each pick one
        // pattern, and any other value falls through to the last one. All patterns use
        // globals2.locale, so month and day names follow it.
        if (this.globals2.frameCount != 0) {
            try {
                if (this.globals2.frameCount == 1) {
                    dateFormatter = new SimpleDateFormat("yyyy-MM-dd", this.globals2.locale);
                } else if (this.globals2.frameCount == 2) {
                    dateFormatter = new SimpleDateFormat("MM-dd-yyyy", this.globals2.locale);
                } else if (this.globals2.frameCount == 3) {
                    dateFormatter = new SimpleDateFormat("dd-MM-yyyy", this.globals2.locale);
                } else if (this.globals2.frameCount == 4) {
                    dateFormatter = new SimpleDateFormat("yyyy/MM/dd", this.globals2.locale);
                } else if (this.globals2.frameCount == 5) {
                    dateFormatter = new SimpleDateFormat("MM/dd/yyyy", this.globals2.locale);
                } else if (this.globals2.frameCount == 6) {
                    dateFormatter = new SimpleDateFormat("dd/MM/yyyy", this.globals2.locale);
                } else if (this.globals2.frameCount == 7) {
                    dateFormatter = new SimpleDateFormat("yyyy.MM.dd", this.globals2.locale);
                } else if (this.globals2.frameCount == 8) {
                    dateFormatter = new SimpleDateFormat("MM.dd.yyyy", this.globals2.locale);
                } else if (this.globals2.frameCount == 9) {
                    dateFormatter = new SimpleDateFormat("dd.MM.yyyy", this.globals2.locale);
                } else if (this.globals2.frameCount == 10) {
                    dateFormatter = new SimpleDateFormat("yy-MM-dd", this.globals2.locale);
                } else if (this.globals2.frameCount == 11) {
                    dateFormatter = new SimpleDateFormat("MM-dd-yy", this.globals2.locale);
                } else if (this.globals2.frameCount == 12) {
                    dateFormatter = new SimpleDateFormat("dd-MM-yy", this.globals2.locale);
                } else if (this.globals2.frameCount == 13) {
                    dateFormatter = new SimpleDateFormat("yy/MM/dd", this.globals2.locale);
                } else if (this.globals2.frameCount == 14) {
                    dateFormatter = new SimpleDateFormat("MM/dd/yy", this.globals2.locale);
                } else if (this.globals2.frameCount == 15) {
                    dateFormatter = new SimpleDateFormat("dd/MM/yy", this.globals2.locale);
                } else if (this.globals2.frameCount == 16) {
                    dateFormatter = new SimpleDateFormat("yy.MM.dd", this.globals2.locale);
                } else if (this.globals2.frameCount == 17) {
                    dateFormatter = new SimpleDateFormat("MM.dd.yy", this.globals2.locale);
                } else if (this.globals2.frameCount == 18) {
                    dateFormatter = new SimpleDateFormat("dd.MM.yy", this.globals2.locale);
                } else if (this.globals2.frameCount == 19) {
                    dateFormatter = new SimpleDateFormat("d MMM yyyy", this.globals2.locale);
                } else if (this.globals2.frameCount == 20) {
                    dateFormatter = new SimpleDateFormat("MMM d yyyy", this.globals2.locale);
                } else if (this.globals2.frameCount == 21) {
                    // In SimpleDateFormat a doubled single quote produces a literal apostrophe, so
                    // "''yy" prints an apostrophe followed by the two-digit year.
                    dateFormatter = new SimpleDateFormat("d MMM ''yy", this.globals2.locale);
                } else if (this.globals2.frameCount == 22) {
                    dateFormatter = new SimpleDateFormat("MMM d ''yy", this.globals2.locale);
                } else if (this.globals2.frameCount == 23) {
                    dateFormatter = new SimpleDateFormat("d MMM, yyyy", this.globals2.locale);
                } else if (this.globals2.frameCount == 24) {
                    dateFormatter = new SimpleDateFormat("MMM d, yyyy", this.globals2.locale);
                } else if (this.globals2.frameCount == 25) {
                    dateFormatter = new SimpleDateFormat("d MMM, ''yy", this.globals2.locale);
                } else if (this.globals2.frameCount == 26) {
                    dateFormatter = new SimpleDateFormat("MMM d, ''yy", this.globals2.locale);
                } else if (this.globals2.frameCount == 27) {
                    dateFormatter = new SimpleDateFormat("dd MMMM yyyy", this.globals2.locale);
                } else if (this.globals2.frameCount == 28) {
                    dateFormatter = new SimpleDateFormat("MMMM dd yyyy", this.globals2.locale);
                } else if (this.globals2.frameCount == 29) {
                    dateFormatter = new SimpleDateFormat("dd MMMM ''yy", this.globals2.locale);
                } else if (this.globals2.frameCount == 30) {
                    dateFormatter = new SimpleDateFormat("MMMM dd ''yy", this.globals2.locale);
                } else if (this.globals2.frameCount == 31) {
                    dateFormatter = new SimpleDateFormat("dd MMMM, yyyy", this.globals2.locale);
                } else if (this.globals2.frameCount == 32) {
                    dateFormatter = new SimpleDateFormat("MMMM dd, yyyy", this.globals2.locale);
                } else if (this.globals2.frameCount == 33) {
                    dateFormatter = new SimpleDateFormat("dd MMMM, ''yy", this.globals2.locale);
                } else if (this.globals2.frameCount == 34) {
                    dateFormatter = new SimpleDateFormat("MMMM dd, ''yy", this.globals2.locale);
                } else if (this.globals2.frameCount == 35) {
                    dateFormatter = new SimpleDateFormat("yyyy MMM dd", this.globals2.locale);
                } else if (this.globals2.frameCount == 36) {
                    dateFormatter = new SimpleDateFormat("''yy MMM d", this.globals2.locale);
                } else if (this.globals2.frameCount == 37) {
                    dateFormatter = new SimpleDateFormat("yyyy MMMMM dd", this.globals2.locale);
                } else {
                    dateFormatter = new SimpleDateFormat("''yy MMMMM dd", this.globals2.locale);
                }
                // Formats the millisecond value, boxed as a Long, which SimpleDateFormat accepts
                // as a Number.
                dateStamp = dateFormatter.format(Long.valueOf(stampTime));
            } catch (IllegalArgumentException expression) {
                Toast.makeText(this.context2, DialogUtils.newBuilder("Date error: ").append(expression.toString()).toString(), 1).show();
            }
        }

        String weekStamp = "";
        // countdown picks the weekday form from its value modulo 3: a remainder of 1 gives
        // "EEEEE", 2 gives "E", and 0 gives "EEEE". Each separator style below therefore comes in
        // three weekday forms; for example, 4 gives "EEEEE" with the ", " separator.
        if (this.globals2.countdown != 0) {
            try {
                if (this.globals2.countdown % 3 == 1) {
                    dateFormatter = new SimpleDateFormat("EEEEE", this.globals2.locale);
                } else if (this.globals2.countdown % 3 == 2) {
                    dateFormatter = new SimpleDateFormat("E", this.globals2.locale);
                } else {
                    dateFormatter = new SimpleDateFormat("EEEE", this.globals2.locale);
                }
                weekStamp = dateFormatter.format(Long.valueOf(stampTime));
            } catch (IllegalArgumentException e4) {
                Toast.makeText(this.context2, DialogUtils.newBuilder("Week error: ").append(e4.toString()).toString(), 1).show();
            }
        }

        String timeStamp = "";
        // delay picks one of eight time patterns. The H and h forms give 24-hour and 12-hour
        // clocks; the single-letter forms do not pad with zeros, and "a" adds the AM/PM marker.
        if (this.globals2.delay != 0) {
            try {
                if (this.globals2.delay == 1) {
                    dateFormatter = new SimpleDateFormat("HH:mm:ss", this.globals2.locale);
                } else if (this.globals2.delay == 2) {
                    dateFormatter = new SimpleDateFormat("HH:mm", this.globals2.locale);
                } else if (this.globals2.delay == 3) {
                    dateFormatter = new SimpleDateFormat("hh:mm:ss a", this.globals2.locale);
                } else if (this.globals2.delay == 4) {
                    dateFormatter = new SimpleDateFormat("hh:mm a", this.globals2.locale);
                } else if (this.globals2.delay == 5) {
                    dateFormatter = new SimpleDateFormat("H:m:s", this.globals2.locale);
                } else if (this.globals2.delay == 6) {
                    dateFormatter = new SimpleDateFormat("H:m", this.globals2.locale);
                } else if (this.globals2.delay == 7) {
                    dateFormatter = new SimpleDateFormat("h:m:s a", this.globals2.locale);
                } else if (this.globals2.delay == 8) {
                    dateFormatter = new SimpleDateFormat("h:m a", this.globals2.locale);
                }
                timeStamp = dateFormatter.format(Long.valueOf(stampTime));
            } catch (IllegalArgumentException e6) {
                Toast.makeText(this.context2, DialogUtils.newBuilder("Time error: ").append(e6.toString()).toString(), 1).show();
            }
        }

        String zoneStamp = "";
        // tiltAxis picks the zone form. X gives an ISO 8601 offset, Z gives an RFC 822 offset and
        // XXX gives an offset with a colon, each optionally after a literal UTC or GMT prefix; z
        // and zzzz give the short and long zone names.
        if (this.globals2.tiltAxis != 0) {
            try {
                if (this.globals2.tiltAxis == 1) {
                    dateFormatter = new SimpleDateFormat("X", this.globals2.locale);
                } else if (this.globals2.tiltAxis == 2) {
                    dateFormatter = new SimpleDateFormat("'UTC'X", this.globals2.locale);
                } else if (this.globals2.tiltAxis == 3) {
                    dateFormatter = new SimpleDateFormat("'GMT'X", this.globals2.locale);
                } else if (this.globals2.tiltAxis == 4) {
                    dateFormatter = new SimpleDateFormat("Z", this.globals2.locale);
                } else if (this.globals2.tiltAxis == 5) {
                    dateFormatter = new SimpleDateFormat("'UTC'Z", this.globals2.locale);
                } else if (this.globals2.tiltAxis == 6) {
                    dateFormatter = new SimpleDateFormat("'GMT'Z", this.globals2.locale);
                } else if (this.globals2.tiltAxis == 7) {
                    dateFormatter = new SimpleDateFormat("XXX", this.globals2.locale);
                } else if (this.globals2.tiltAxis == 8) {
                    dateFormatter = new SimpleDateFormat("'UTC'XXX", this.globals2.locale);
                } else if (this.globals2.tiltAxis == 9) {
                    dateFormatter = new SimpleDateFormat("'GMT'XXX", this.globals2.locale);
                } else if (this.globals2.tiltAxis == 10) {
                    dateFormatter = new SimpleDateFormat("z", this.globals2.locale);
                } else {
                    dateFormatter = new SimpleDateFormat("zzzz", this.globals2.locale);
                }
                zoneStamp = dateFormatter.format(Long.valueOf(stampTime));
            } catch (IllegalArgumentException e8) {
                Toast.makeText(this.context2, DialogUtils.newBuilder("Timezone error: ").append(e8.toString()).toString(), 1).show();
            }
        }

        // Assembly always starts at row 0. Later parts are either appended to the current row or
        // placed on the next row, which advances extraLineIndex.
        this.extraLineIndex = 0;
        // With no weekday, row 0 is the date alone, and with no date it is the weekday alone.
        // Otherwise countdown picks the order and separator in groups of three, for example 4 to 6
        // give "weekday, date".
        if (this.globals2.countdown == 0) {
            this.overlayLines[0] = dateStamp;
        } else if (this.globals2.frameCount == 0) {
            this.overlayLines[0] = weekStamp;
        } else if (this.globals2.countdown == 1 || this.globals2.countdown == 2 || this.globals2.countdown == 3) {
            this.overlayLines[0] = weekStamp + " " + dateStamp;
        } else if (this.globals2.countdown == 4 || this.globals2.countdown == 5 || this.globals2.countdown == 6) {
            this.overlayLines[0] = weekStamp + ", " + dateStamp;
        } else if (this.globals2.countdown == 7 || this.globals2.countdown == 8 || this.globals2.countdown == 9) {
            this.overlayLines[0] = dateStamp + " " + weekStamp;
        } else if (this.globals2.countdown == 10 || this.globals2.countdown == 11 || this.globals2.countdown == 12) {
            this.overlayLines[0] = dateStamp + ", " + weekStamp;
        } else if (this.globals2.countdown == 13 || this.globals2.countdown == 14 || this.globals2.countdown == 15) {
            this.overlayLines[0] = DialogUtils.concatFour(dateStamp, "(", weekStamp, ")");
        } else if (this.globals2.countdown == 16 || this.globals2.countdown == 17 || this.globals2.countdown == 18) {
            this.overlayLines[0] = DialogUtils.concatFour(dateStamp, " (", weekStamp, ")");
        } else {
            this.overlayLines[0] = DialogUtils.concatFour(" (", weekStamp, ") ", dateStamp);
        }
        // The time replaces row 0 when it is the only part so far. Otherwise shutterCount joins it
        // with no separator, a space, a comma, or "T", or with 3 puts it on a row of its own.
        if (this.globals2.delay != 0) {
            if (this.globals2.frameCount == 0 && this.globals2.countdown == 0) {
                this.overlayLines[0] = timeStamp;
            } else if (this.globals2.shutterCount == 0) {
                this.overlayLines[0] = DialogUtils.appendTwo(new StringBuilder(), this.overlayLines[0], timeStamp);
            } else if (this.globals2.shutterCount == 1) {
                this.overlayLines[0] = DialogUtils.appendThree(new StringBuilder(), this.overlayLines[0], " ", timeStamp);
            } else if (this.globals2.shutterCount == 2) {
                this.overlayLines[0] = DialogUtils.appendThree(new StringBuilder(), this.overlayLines[0], ", ", timeStamp);
            } else if (this.globals2.shutterCount == 3) {
                this.extraLineIndex++;
                this.overlayLines[this.extraLineIndex] = timeStamp;
            } else if (this.globals2.shutterCount == 4) {
                this.overlayLines[0] = DialogUtils.appendThree(new StringBuilder(), this.overlayLines[0], "T", timeStamp);
            }
        }
        // The zone follows the same scheme using burstCount, with "Z" as the fifth separator. It
        // always joins whichever row is current, so it lands on the time's row when that row was
        // split off.
        if (this.globals2.tiltAxis != 0) {
            if (this.globals2.frameCount == 0 && this.globals2.countdown == 0 && this.globals2.delay == 0) {
                this.overlayLines[this.extraLineIndex] = zoneStamp;
            } else if (this.globals2.burstCount == 0) {
                this.overlayLines[this.extraLineIndex] = DialogUtils.appendTwo(new StringBuilder(), this.overlayLines[this.extraLineIndex], zoneStamp);
            } else if (this.globals2.burstCount == 1) {
                this.overlayLines[this.extraLineIndex] = DialogUtils.appendThree(new StringBuilder(), this.overlayLines[this.extraLineIndex], " ", zoneStamp);
            } else if (this.globals2.burstCount == 2) {
                this.overlayLines[this.extraLineIndex] = DialogUtils.appendThree(new StringBuilder(), this.overlayLines[this.extraLineIndex], ", ", zoneStamp);
            } else if (this.globals2.burstCount == 3) {
                // Example: shutterCount 3 and burstCount 3 put the date on row 0, the time on row
                // 1 and the zone on row 2, which is the last slot of the three-row array.
                this.extraLineIndex++;
                this.overlayLines[this.extraLineIndex] = zoneStamp;
            } else if (this.globals2.burstCount == 4) {
                this.overlayLines[this.extraLineIndex] = DialogUtils.appendThree(new StringBuilder(), this.overlayLines[this.extraLineIndex], "Z", zoneStamp);
            }
        }
        TextView textView12 = this.dateView;
        StringBuilder sb12 = new StringBuilder();
        DialogUtils.appendResToView(this.context2, R.string.Setting_Time, sb12, ": ", textView12);
        // Shows row 0 and then appends each further row in use after a newline.
        this.addressView.setText(this.overlayLines[0]);
        for (int i = 1; i <= this.extraLineIndex; i++) {
            this.addressView.append(DialogUtils.newBuilder("\n").append(this.overlayLines[i]).toString());
        }

        // Each setting flag picks one of two fixed colours for the matching value view, so turning
        // a flag off dims that value without hiding it.
        if (this.globals2.saveLocation) {
            this.latitudeView.setTextColor(-8355712);
        } else {
            this.latitudeView.setTextColor(-2236963);
        }
        if (this.globals2.showGrid) {
            this.longitudeView.setTextColor(-8355712);
        } else {
            this.longitudeView.setTextColor(-2236963);
        }
        if (this.globals2.autoSave) {
            this.altitudeView.setTextColor(-8355712);
        } else {
            this.altitudeView.setTextColor(-2236963);
        }
        if (this.globals2.showLevel) {
            this.accuracyView.setTextColor(-8355712);
        } else {
            this.accuracyView.setTextColor(-2236963);
        }
        if (this.globals2.showTimer) {
            this.azimuthView.setTextColor(-8355712);
        } else {
            this.azimuthView.setTextColor(-2236963);
        }
        if (this.globals2.enableZoom) {
            this.pitchView.setTextColor(-8355712);
        } else {
            this.pitchView.setTextColor(-2236963);
        }
        if (this.globals2.showHistogram) {
            this.addressView.setTextColor(-8355712);
        } else {
            this.addressView.setTextColor(-2236963);
        }
        // The note field and the format spinner are enabled only when soundEnabled is set. The
        // note starts with labels[0] when hints are on or on the direct save path, and starts
        // empty otherwise.
        this.noteInput.setEnabled(this.globals2.soundEnabled);
        if (this.globals2.showHints || this.globals2.selectedIndex == 2) {
            this.noteInput.setText(this.globals2.labels[0]);
        } else {
            this.noteInput.setText("");
        }
        this.formatSpinner.setEnabled(this.globals2.soundEnabled);
        // Any selectedIndex other than 2 only shows the dialog and returns, leaving every save and
        // export to be triggered elsewhere.
        if (this.globals2.selectedIndex != 2) {
            dialog.show();
            return;
        }
        // When finishAfterSave is set but saveConfirmed is not, all the saves and exports are
        // skipped, yet the capture is still completed below.
        if (!this.globals2.finishAfterSave || this.globals2.saveConfirmed) {
            if (this.globals2.isRecording) {
                applyPictureSize();
            }
            // Runs after the optional picture-size step, and its result is kept in flagged.
            this.flagged = applyFocusMode();
            if (this.globals2.isPaused) {
                // Each save or export has its own try, so an IOException in one is dropped
                // silently and the later ones still run. The argument 0, 1 or 2 selects the
                // variant for each enabled flag.
                try {
                    saveRecord(0);
                } catch (IOException ignore) {
                }
            }
            if (this.globals2.hasLocation) {
                try {
                    saveRecord(1);
                } catch (IOException ignore) {
                }
            }
            if (this.globals2.isLocked) {
                try {
                    saveRecord(2);
                } catch (IOException ignore) {
                }
            }
            if (this.globals2.isMuted) {
                try {
                    exportRecord(0);
                } catch (IOException ignore) {
                }
            }
            if (this.globals2.isDark) {
                try {
                    exportRecord(1);
                } catch (IOException ignore) {
                }
            }
            if (this.globals2.isFlipped) {
                try {
                    exportRecord(2);
                } catch (IOException ignore) {
                }
            }
            if (this.globals2.isSaved) {
                try {
                    exportCsv(0);
                } catch (IOException ignore) {
                }
            }
            if (this.globals2.isDirty) {
                try {
                    exportCsv(1);
                } catch (IOException ignore) {
                }
            }
            if (this.globals2.isReady) {
                try {
                    exportCsv(2);
                } catch (IOException ignore) {
                }
            }
            if (this.globals2.isBusy) {
                try {
                    exportKml(0);
                } catch (IOException ignore) {
                }
            }
            if (this.globals2.isSelected) {
                try {
                    exportKml(1);
                } catch (IOException ignore) {
                }
            }
            if (this.globals2.isVisible) {
                try {
                    exportKml(2);
                } catch (IOException ignore) {
                }
            }
            if (this.globals2.isEnabled) {
                try {
                    exportKml2(1);
                } catch (IOException ignore) {
                }
            }
            if (this.globals2.isFirstRun) {
                try {
                    exportKml2(2);
                } catch (IOException ignore) {
                }
            }
        }
        // Reached on the direct path whether or not the saves ran, so the capture is always
        // completed before the activity can be finished.
        completeCapture();
        // initZoom runs only on releases older than Android 10 (API level 29).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            initZoom();
        }
        if (this.globals2.showPhotoAfterSave) {
            showPhoto();
        }
        // The activity is finished last, after the capture is completed and the optional photo
        // view has been opened.
        if (!this.globals2.finishAfterSave) {
            return;
        }
        this.activity2.finish();
    }

}
