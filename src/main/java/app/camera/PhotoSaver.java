/*
 * Runs the photo save dialog, and a static helper measures the 3-D distance between two geodetic
 * points. The constructor styles a dialog that cannot be dismissed by back or outside touch, then
 * binds its buttons, comment field, spinner and two columns of text views, and attaches three
 * listeners held in fields. Pressing OK records the comment and wipes every cached EXIF, GPS and
 * DNG tag string. It then runs whichever save and export steps the flags on the shared
 * GlobalVariable application object enable, and handles media scanning, optional photo display and
 * activity finish before dismissing. Cancel only unfreezes the camera preview, and the spinner
 * copies its chosen entry into the comment field except at positions that reset it.
 */
package app.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.exifinterface.media.ExifInterface;
import app.ui.util.DialogUtils;
import com.valtarix.AngleCamPro.GlobalVariable;
import com.valtarix.AngleCamPro.R;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

// Photo save dialog: binds its widgets, handles the OK and cancel buttons, and lets the comment
// spinner fill the comment field.
public class PhotoSaver implements MediaScannerConnection.MediaScannerConnectionClient {

    /**
     * Both the OK and the cancel listener clear its frozen flag, and so does the direct save
     * path, so the preview resumes however the photo is handled.
     */
    public CameraPreview cameraPreview;

    public Button okButton;
    public Button cancelButton;
    public Spinner commentSpinner;
    /**
     * The note text; its newline-separated parts decide how many overlay lines the note takes when
     * globals.backgroundHeight is 0.
     */
    public EditText noteInput;
    public Dialog dialog;
    public Context context;
    public Resources resources;
    public Activity activity;
    public RefreshCallback locationSource;
    /**
     * The same application object cast in the constructor; every save and export switch is read
     * from it at click time, so flags changed while the dialog is open still take effect.
     */
    public GlobalVariable globals;
    public TextView latitudeLabel;
    public TextView longitudeLabel;
    public TextView altitudeLabel;
    public TextView accuracyLabel;
    public TextView azimuthLabel;
    public TextView pitchLabel;
    public TextView timeLabel;
    /**
     * These views supply the overlay values; a view whose text is empty is skipped both when lines
     * are counted and when they are drawn.
     */
    public TextView latitudeView;
    public TextView longitudeView;
    public TextView altitudeView;
    public TextView accuracyView;
    /**
     * The azimuth and pitch texts are taken exactly as shown in the views and appended after their
     * labels without any parsing.
     */
    public TextView azimuthView;
    public TextView pitchView;
    public TextView timeView;


    /**
     * The refreshCallback argument is kept as locationSource; nothing in the constructor calls it.
     */
    public PhotoSaver(Dialog dialog, Context context, RefreshCallback refreshCallback, CameraPreview preview, Activity activity) {
        this.dialog = dialog;
        this.context = context;
        this.locationSource = refreshCallback;
        this.cameraPreview = preview;
        this.activity = activity;
        this.resources = context.getResources();
        // The cast requires the application class to be GlobalVariable; any other application
        // object throws ClassCastException here.
        this.globals = (GlobalVariable) context.getApplicationContext();

        dialog.setTitle(resources.getString(R.string.Setting_Photo_Standard));
        // With cancelable off, the back key and outside touches leave the dialog open, so the two
        // buttons are the only way to close it.
        dialog.setCancelable(false);
        // The content view must be set before any findViewById below; without it every lookup
        // returns null.
        dialog.setContentView(R.layout.preview_standard);
        dialog.getWindow().setTitleColor(Color.rgb(54, 182, 229));
        DialogUtils.setWindowBackgroundColor(Color.WHITE, dialog.getWindow());

        // The casts assume each id in preview_standard maps to that widget type; an id absent from
        // the layout leaves a null field and the listener calls at the end of the constructor
        // throw.
        this.okButton = (Button) dialog.findViewById(R.id.Dlg_ButtonOK2);
        this.cancelButton = (Button) dialog.findViewById(R.id.Dlg_ButtonCancel2);
        this.noteInput = (EditText) dialog.findViewById(R.id.Dlg_Comment_EditText);
        this.commentSpinner = (Spinner) dialog.findViewById(R.id.Dlg_Comment_Spinner);

        // First column of text views, from the ids ending in 1.
        this.latitudeLabel = (TextView) dialog.findViewById(R.id.Dlg_Latitude_TextView1);
        this.longitudeLabel = (TextView) dialog.findViewById(R.id.Dlg_Longitude_TextView1);
        this.altitudeLabel = (TextView) dialog.findViewById(R.id.Dlg_Altitude_TextView1);
        this.accuracyLabel = (TextView) dialog.findViewById(R.id.Dlg_Accuracy_TextView1);
        this.azimuthLabel = (TextView) dialog.findViewById(R.id.Dlg_Azimuth_TextView1);
        this.pitchLabel = (TextView) dialog.findViewById(R.id.Dlg_PitchAngle_TextView1);
        this.timeLabel = (TextView) dialog.findViewById(R.id.Dlg_SaveTime_TextView1);

        // Second column, from the matching ids ending in 2.
        this.latitudeView = (TextView) dialog.findViewById(R.id.Dlg_Latitude_TextView2);
        this.longitudeView = (TextView) dialog.findViewById(R.id.Dlg_Longitude_TextView2);
        this.altitudeView = (TextView) dialog.findViewById(R.id.Dlg_Altitude_TextView2);
        this.accuracyView = (TextView) dialog.findViewById(R.id.Dlg_Accuracy_TextView2);
        this.azimuthView = (TextView) dialog.findViewById(R.id.Dlg_Azimuth_TextView2);
        this.pitchView = (TextView) dialog.findViewById(R.id.Dlg_PitchAngle_TextView2);
        this.timeView = (TextView) dialog.findViewById(R.id.Dlg_SaveTime_TextView2);

        // The listener fields are declared further down but are set by field initializers, which
        // Java runs before the constructor body, so they are already non-null here.
        this.okButton.setOnClickListener(this.okClickListener);
        this.cancelButton.setOnClickListener(this.cancelClickListener);
        this.commentSpinner.setOnItemSelectedListener(this.spinnerSelectedListener);
    }

    // Vincenty's inverse formula on the WGS-84 ellipsoid, combined with the altitude difference.
    public static double distanceBetween(double startLongitude, double startLatitude, double startAltitude, double endLongitude, double endLatitude, double endAltitude) {
        // Arguments come longitude first, then latitude, both in degrees; the surface part is in
        // metres, so altitudes must be metres too.
        double longitudeDifference = Math.toRadians(endLongitude - startLongitude);
        // Vincenty's reduced latitude, tanU = (1 − f)·tanφ, with this constant playing the role of
        // 1 − f; for latitude 0 the result is 0.
        double reducedLatitude1 = Math.atan(Math.tan(Math.toRadians(startLatitude)) * 0.9966471893352525);
        double reducedLatitude2 = Math.atan(Math.tan(Math.toRadians(endLatitude)) * 0.9966471893352525);
        double sineOfLatitude1 = Math.sin(reducedLatitude1);
        double cosineOfLatitude1 = Math.cos(reducedLatitude1);
        double sineOfLatitude2 = Math.sin(reducedLatitude2);
        double cosineOfLatitude2 = Math.cos(reducedLatitude2);
        // Counts down from 100 as a double; it is exactly 0.0 only when all 100 passes failed to
        // converge.
        double iterationLimit = 100.0;
        double lambda = longitudeDifference;
        double sineSigma;
        double cosineSigma;
        double sigma;
        double cosSqAlpha;
        double cos2SigmaM;
        double cos2SigmaMTerm;
        // The loop body always runs at least once, which is why sigma, cosSqAlpha and the other
        // results are definitely assigned after it.
        while (true) {
            double sineLambda = Math.sin(lambda);
            double cosineLambda = Math.cos(lambda);
            double x = cosineOfLatitude2 * sineLambda;
            double y = cosineOfLatitude1 * sineOfLatitude2 - sineOfLatitude1 * cosineOfLatitude2 * cosineLambda;
            sineSigma = Math.sqrt(y * y + x * x);
            // Coincident points give sineSigma 0; returning here avoids the division by sineSigma
            // on the sinAlpha line.
            if (sineSigma == 0.0) {
                return 0.0;
            }
            double cosineProduct = cosineOfLatitude1 * cosineOfLatitude2;
            cosineSigma = cosineLambda * cosineProduct + sineOfLatitude1 * sineOfLatitude2;
            sigma = Math.atan2(sineSigma, cosineSigma);
            double sinAlpha = cosineProduct * sineLambda / sineSigma;
            cosSqAlpha = 1.0 - sinAlpha * sinAlpha;
            // On an equatorial line both sines are 0 and cosSqAlpha is 0, so the quotient is 0/0 =
            // NaN, which the next check replaces with 0.
            cos2SigmaM = cosineSigma - sineOfLatitude1 * 2.0 * sineOfLatitude2 / cosSqAlpha;
            if (Double.isNaN(cos2SigmaM)) {
                cos2SigmaM = 0.0;
            }
            // Vincenty's C = f/16·cos²α·(4 + f·(4 − 3cos²α)), with the f/16 factor folded into one
            // constant.
            double C = ((4.0 - 3.0 * cosSqAlpha) * 0.0033528106647474805 + 4.0) * (0.00020955066654671753 * cosSqAlpha);
            cos2SigmaMTerm = cos2SigmaM * 2.0 * cos2SigmaM + -1.0;
            // The next estimate of lambda adds the ellipsoid correction to the plain longitude
            // difference, so with f = 0 it would equal longitudeDifference at once.
            double nextLambda = ((C * cosineSigma * cos2SigmaMTerm + cos2SigmaM) * (C * sineSigma) + sigma) * ((1.0 - C) * 0.0033528106647474805 * sinAlpha)
                    + longitudeDifference;
            // Stops when lambda moves by at most 1e-12 radians; because the test is negated, a NaN
            // difference also stops the loop here.
            if (!(Math.abs(nextLambda - lambda) > 1e-12)) {
                break;
            }
            // The counter drops only after a failed convergence test, so a pass that converges
            // never uses up the last count.
            iterationLimit -= 1.0;
            if (!(iterationLimit > 0.0)) {
                break;
            }
            lambda = nextLambda;
        }
        // Reached with 0.0 only after the hundredth unconverged pass, as can happen for nearly
        // antipodal points; NaN then marks the distance as unknown.
        if (iterationLimit == 0.0) {
            return Double.NaN;
        }
        // Vincenty's u² = cos²α·(a² − b²)/b², with both squared semi-axes written out as
        // constants.
        double uSq = cosSqAlpha * 2.7233160610984375E11 / 4.040829998465916E13;
        // Vincenty's B coefficient, a polynomial in u² used in the Δσ term.
        double coefficientB = (((74.0 - 47.0 * uSq) * uSq + -128.0) * uSq + 256.0) * (uSq / 1024.0);
        // Geodesic length s = b·A·(σ − Δσ), with b as the leading constant and A from the inline
        // u² polynomial, squared so it can be combined with the height difference.
        double surfaceDistanceSquared = Math.pow(6.356752314245E06
                * ((((320.0 - 175.0 * uSq) * uSq + -768.0) * uSq + 4096.0) * (uSq / 16384.0) + 1.0) * (sigma - ((cosineSigma
                * cos2SigmaMTerm - (4.0 * cos2SigmaM * cos2SigmaM + -3.0) * ((sineSigma * 4.0 * sineSigma + -3.0) * (coefficientB / 6.0 * cos2SigmaM))) * (coefficientB / 4.0) + cos2SigmaM)
                * (coefficientB * sineSigma)), 2.0);
        // Treats the surface length and the altitude difference as legs of a right triangle; for
        // example longitudes 0 and 1 on the equator give about 111319.49 m, and a 100 m height
        // difference lifts that only to about 111319.54 m.
        return Math.pow(Math.pow(Math.abs(endAltitude - startAltitude), 2.0) + surfaceDistanceSquared, 0.5);
    }

    /**
     * OK handler: every step below runs in order on the UI thread, then the dialog closes.
     */
    public View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String commentText = noteInput.getText().toString();
            // The text is read and passed on before any state is reset, so the comment survives
            // the clearing below.
            addToCommentHistory(commentText);
            // Reset here; it is reassigned from readExifTags only when the save block below
            // runs, so otherwise it stays false.
            exifCopied = false;
            defaultDescription = "";
            // Every tag string is set back to null so none of the previous press's values remain
            // when the save steps below run; defaultNote is not among them and keeps its value.
            exifSubSecTime = null;
            dateTimeDigitized = null;
            exifExposureTime = null;
            gpsAltitudeRef = null;
            gpsAltitude = null;
            exifWhiteBalance = null;
            exifOrientation = null;
            exifModel = null;
            exifMake = null;
            exifImageWidth = null;
            exifImageLength = null;
            gpsTimeStamp = null;
            gpsProcessingMethod = null;
            gpsLongitudeRef = null;
            gpsLongitude = null;
            gpsLatitudeRef = null;
            gpsLatitude = null;
            gpsDateStamp = null;
            exifFocalLength = null;
            exifFlash = null;
            dateTime = null;
            exifYResolution = null;
            exifYCbCrSubSampling = null;
            exifYCbCrPositioning = null;
            exifYCbCrCoefficients = null;
            exifXResolution = null;
            exifWhitePoint = null;
            exifUserComment = null;
            exifTransferFunction = null;
            exifThumbnailImageWidth = null;
            exifThumbnailImageLength = null;
            exifSubSecTimeOriginal = null;
            exifSubSecTimeDigitized = null;
            exifSubjectLocation = null;
            exifSubjectDistanceRange = null;
            exifSubjectDistance = null;
            exifSubjectArea = null;
            exifStripOffsets = null;
            exifStripByteCounts = null;
            exifSpectralSensitivity = null;
            exifSpatialFrequencyResponse = null;
            exifSoftware = null;
            exifShutterSpeedValue = null;
            exifSharpness = null;
            exifSensingMethod = null;
            exifSceneType = null;
            exifSceneCaptureType = null;
            exifSaturation = null;
            exifSamplesPerPixel = null;
            exifRowsPerStrip = null;
            exifResolutionUnit = null;
            exifRelatedSoundFile = null;
            exifReferenceBlackWhite = null;
            exifPrimaryChromaticities = null;
            exifPlanarConfiguration = null;
            exifPixelYDimension = null;
            exifPixelXDimension = null;
            exifPhotometricInterpretation = null;
            exifOecf = null;
            exifMeteringMode = null;
            exifMaxApertureValue = null;
            exifMakerNote = null;
            exifLightSource = null;
            exifJpegInterchangeFormatLength = null;
            exifJpegInterchangeFormat = null;
            exifIsoSpeedRatings = null;
            exifInteroperabilityIndex = null;
            exifImageUniqueId = null;
            exifImageDescription = null;
            gpsVersionId = null;
            gpsTrackRef = null;
            gpsTrack = null;
            gpsStatus = null;
            gpsSpeedRef = null;
            gpsSpeed = null;
            gpsSatellites = null;
            gpsMeasureMode = null;
            gpsMapDatum = null;
            gpsImgDirectionRef = null;
            gpsImgDirection = null;
            gpsDop = null;
            gpsDifferential = null;
            gpsDestLongitudeRef = null;
            gpsDestLongitude = null;
            gpsDestLatitudeRef = null;
            gpsDestLatitude = null;
            gpsDestDistanceRef = null;
            gpsDestDistance = null;
            gpsDestBearingRef = null;
            gpsDestBearing = null;
            gpsAreaInformation = null;
            exifGainControl = null;
            exifFNumber = null;
            exifFocalPlaneYResolution = null;
            exifFocalPlaneXResolution = null;
            exifFocalPlaneResolutionUnit = null;
            exifFocalLength35mmFilm = null;
            exifFlashEnergy = null;
            exifFlashpixVersion = null;
            exifFileSource = null;
            exifExposureProgram = null;
            exifExposureMode = null;
            exifExposureIndex = null;
            exifExposureBiasValue = null;
            exifExifVersion = null;
            exifDigitalZoomRatio = null;
            exifDeviceSettingDescription = null;
            dateTimeOriginal = null;
            exifCustomRendered = null;
            exifCopyright = null;
            exifContrast = null;
            exifCompression = null;
            exifCompressedBitsPerPixel = null;
            exifComponentsConfiguration = null;
            exifColorSpace = null;
            exifCfaPattern = null;
            exifBrightnessValue = null;
            exifBitsPerSample = null;
            exifArtist = null;
            exifApertureValue = null;
            subfileType = null;
            sensorTopBorder = null;
            sensorRightBorder = null;
            sensorLeftBorder = null;
            sensorBottomBorder = null;
            jpgFromRaw = null;
            exifIso = null;
            thumbnailImage = null;
            previewImageStart = null;
            previewImageLength = null;
            aspectFrame = null;
            dngNewSubfileType = null;
            dngVersion = null;
            defaultCropSize = null;
            xmp = null;

            // Equivalent to !otherAppCall || otherAppSave; for example
            // otherAppCall true with otherAppSave false skips the whole block, yet
            // orientation, scanning, display and finish below still run.
            if (!globals.otherAppCall || (globals.otherAppCall && globals.otherAppSave)) {
                if (globals.originalFile) {
                    // Runs before readExifTags, and only while originalFile is set.
                    saveOriginalPhoto();
                }

                // The boolean result is kept in exifCopied for later use; the saves below run
                // whatever it returns.
                exifCopied = readExifTags();
                if (globals.txtFilePhoto) {
                    try {
                        // Each of the three saveTextRecord indexes has its own flag; an IOException is
                        // shown in a toast and does not stop the later steps.
                        saveTextRecord(0);
                    } catch (IOException e) {
                        Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
                    }
                }

                if (globals.txtFileDay) {
                    try {
                        saveTextRecord(1);
                    } catch (IOException e) {
                        Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
                    }
                }

                if (globals.txtFileMonth) {
                    try {
                        saveTextRecord(2);
                    } catch (IOException e) {
                        Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
                    }
                }

                if (globals.csvFilePhoto) {
                    try {
                        // exportCsvRecord runs for indexes 0 to 2, each behind its own flag, with the
                        // same report-and-continue handling.
                        exportCsvRecord(0);
                    } catch (IOException e) {
                        Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
                    }
                }

                if (globals.csvFileDay) {
                    try {
                        exportCsvRecord(1);
                    } catch (IOException e) {
                        Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
                    }
                }

                if (globals.csvFileMonth) {
                    try {
                        exportCsvRecord(2);
                    } catch (IOException e) {
                        Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
                    }
                }

                if (globals.csvScalarFilePhoto) {
                    try {
                        // exportValueCsv follows the same pattern for indexes 0 to 2.
                        exportValueCsv(0);
                    } catch (IOException e) {
                        Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
                    }
                }

                if (globals.csvScalarFileDay) {
                    try {
                        exportValueCsv(1);
                    } catch (IOException e) {
                        Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
                    }
                }

                if (globals.csvScalarFileMonth) {
                    try {
                        exportValueCsv(2);
                    } catch (IOException e) {
                        Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
                    }
                }

                if (globals.kmlFilePhoto) {
                    try {
                        // exportKml follows the same pattern for indexes 0 to 2.
                        exportKml(0);
                    } catch (IOException e) {
                        Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
                    }
                }

                if (globals.kmlFileDay) {
                    try {
                        exportKml(1);
                    } catch (IOException e) {
                        Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
                    }
                }

                if (globals.kmlFileMonth) {
                    try {
                        exportKml(2);
                    } catch (IOException e) {
                        Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
                    }
                }

                if (globals.kmlConnFileDay) {
                    try {
                        // exportConnectedKml is called only with indexes 1 and 2.
                        exportConnectedKml(1);
                    } catch (IOException e) {
                        Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
                    }
                }

                if (globals.kmlConnFileMonth) {
                    try {
                        exportConnectedKml(2);
                    } catch (IOException e) {
                        Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            // Runs whether or not the save block ran.
            savePhoto();

            // Below API 29 a new scanner connection is opened, with this object receiving its
            // callbacks as the MediaScannerConnectionClient; the connection is kept in scannerConnection.
            if (Build.VERSION.SDK_INT < 29) {
                (scannerConnection = new MediaScannerConnection(context, PhotoSaver.this)).connect();
            }

            if (globals.cpThumbnail) {
                // Photo display happens before the preview is unfrozen and before any finish.
                showThumbnail();
            }

            // Unfrozen before finishing so the flag is already clear whichever way the activity
            // continues.
            cameraPreview.frozen = false;
            if (globals.otherAppCall) {
                // Finishing the activity does not end this method; dismiss below still runs
                // afterwards.
                activity.finish();
            }

            dialog.dismiss();
        }
    };

    /**
     * Cancel handler: no record, export or scan step runs, and the tag fields keep their values.
     */
    public View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            cameraPreview.frozen = false;
            // cancel rather than dismiss, so any cancel listener set on the dialog also fires.
            dialog.cancel();
        }
    };

    /**
     * Copies the chosen spinner entry into the comment field, except at reset positions.
     */
    public AdapterView.OnItemSelectedListener spinnerSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long rowId) {
            // Position 0 always resets; position 1 + addressLineCount resets only when there are
            // address lines, e.g. with 3 lines positions 0 and 4 reset while 1 to 3 copy their
            // text.
            if ((position == 0) || ((addressLineCount > 0) && (position == 1 + addressLineCount))) {
                // With hints on, the field gets comments[0]; otherwise it is emptied.
                String text = globals.keepComment ? globals.comments[0] : "";
                noteInput.setText(text);
                return;
            }
            // getSelectedItem is the entry at the selected position, so its string form becomes
            // the comment text.
            noteInput.setText(commentSpinner.getSelectedItem().toString());
        }

        // Leaving nothing selected keeps whatever text the comment field holds.
        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };

    /**
     * makeFileNames assigns this only below API 29. On API 29 and later it keeps its previous
     * value, and filePrefix is treated as a path relative to DCIM instead.
     */
    public String folderPath = "";    //ex."/mnt/sdcard/DCIM/AngleCamPro/"
    /**
     * Absolute path read by showThumbnail; nothing is shown when no file exists there.
     */
    public String thumbnailPath;
    /**
     * Joined with no separator as folderPath + filePrefix + fileName; for example
     * "/storage/DCIM/" + "A_" + "x.jpg" gives "/storage/DCIM/A_x.jpg". The folder path must
     * therefore end with a separator itself.
     */
    public String fileName;

    /**
     * File names picked by exportCsvRecord's type: 0 uses csvName, 1 uses csvDayName, and 2 or any
     * other value uses csvMonthName. Each is placed after filePrefix.
     */
    public String csvName;
    /**
     * One of the eight compass-point strings, or null when no orientation is available.
     */
    public String azimuthName;
    public String imagePath2;
    public String threadName;
    public String fileNameMonth;	//per month ".txt"
    public String fileNameDay;		//per day ".txt"
    public String valCsvMonthName;
    public String valCsvDayName;
    public String fileNameAll3;
    public String kmlMonthName;
    /**
     * Every tag read in readExifTags comes from these bytes. A null here makes the
     * ByteArrayInputStream constructor throw a NullPointerException, which the IOException handler
     * does not catch.
     */
    public byte[] photoBytes;
    /**
     * The connection whose callbacks arrive in this object; onMediaScannerConnected issues scans
     * through it and onScanCompleted disconnects it once the last of them has completed.
     */
    public MediaScannerConnection scannerConnection;
    // Scans issued through scannerConnection that have not completed yet.
    public int pendingScans;

    /**
     * Computed coordinates that go into their own columns. -99999 in latitude or longitude leaves
     * that cell empty.
     */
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
     * Text lines in the form "Azimuth: n", "Pitch: n" and, when shown, "Offset: n", each ending
     * with a newline.
     */
    public String overlayString = "";
    public long currentTime;
    public long startTime;
    public String kmlDayName;
    /**
     * Prefix and suffix start empty rather than null, so they can be concatenated without a null
     * check.
     */
    public String filePrefix = "";
    public String fileSuffix = "";
    /**
     * Only the first address line of the first entry is exported. A null or empty list leaves the
     * Address cell empty.
     */
    public List<Address> addresses = null;
    /**
     * Number of address entries in the spinner; the spinner listener uses it to find the reset
     * position that follows them, and 0 disables that second reset.
     */
    public int addressLineCount = 0;
    /**
     * Chooses the time layout: 0 draws one line from timeView, 1 draws two lines from
     * overlayLines, any other value draws three; the line count adds extraLineIndex + 1 for the
     * time block.
     */
    public int extraLineIndex = 0;
    /**
     * Rows of the stamp text. Only rows 0 through extraLineIndex hold text for the current
     * capture; higher rows may keep text from an earlier call.
     */
    public String[] overlayLines = new String[3];
    /**
     * Holds the readExifTags result from the last OK press, or false when that press skipped the
     * save block.
     */
    public boolean exifCopied = false;
    /**
     * Initialised to an empty string so the length check in writeExif works before any
     * description is set. It fills ImageDescription when none was copied, and UserComment when the
     * note field has text.
     */
    public String defaultDescription = "";
    public String defaultNote = "";
    /**
     * This field and the String fields after it hold null until readExifTags stores what getAttribute
     * returns for the matching tag name. A call that fails partway leaves the fields after the
     * failing read at their earlier values.
     */
    public String dateTime = null;
    /**
     * Every tag field uses null to mean "absent". buildExifText emits a line only for non-null
     * fields and prints each value verbatim, except exifFlash, which must parse as an integer.
     */
    public String exifFlash = null;
    public String exifFocalLength = null;
    public String gpsDateStamp = null;
    public String gpsLatitude = null;
    public String gpsLatitudeRef = null;
    public String gpsLongitude = null;
    public String gpsLongitudeRef = null;
    public String gpsProcessingMethod = null;
    public String gpsTimeStamp = null;
    public String exifImageLength = null;
    public String exifImageWidth = null;
    public String exifMake = null;
    public String exifModel = null;
    /**
     * Passed only while globals.rotationBug is false.
     */
    public String exifOrientation;
    public String exifWhiteBalance = null;
    /**
     * Unlike the other GPS fields, the altitude pair is filled only when locationSource reports
     * GPS enabled and its last location has an altitude.
     */
    public String gpsAltitude = null;
    public String gpsAltitudeRef = null;
    public String exifExposureTime = null;
    public String dateTimeDigitized = null;
    public String exifSubSecTime = null;
    public String exifApertureValue = null;
    public String exifArtist = null;
    public String exifBitsPerSample = null;
    public String exifBrightnessValue = null;
    public String exifCfaPattern = null;
    public String exifColorSpace = null;
    public String exifComponentsConfiguration = null;
    public String exifCompressedBitsPerPixel = null;
    public String exifCompression = null;
    public String exifContrast = null;
    public String exifCopyright = null;
    public String exifCustomRendered = null;
    public String dateTimeOriginal = null;
    public String exifDeviceSettingDescription = null;
    /**
     * When null, the preview's current zoom ratio is passed instead.
     */
    public String exifDigitalZoomRatio;
    public String exifExifVersion = null;
    public String exifExposureBiasValue = null;
    public String exifExposureIndex = null;
    public String exifExposureMode = null;
    public String exifExposureProgram = null;
    public String exifFileSource = null;
    public String exifFlashpixVersion = null;
    public String exifFlashEnergy = null;
    public String exifFocalLength35mmFilm = null;
    public String exifFocalPlaneResolutionUnit = null;
    public String exifFocalPlaneXResolution = null;
    public String exifFocalPlaneYResolution = null;
    public String exifFNumber = null;
    public String exifGainControl = null;
    public String gpsAreaInformation = null;
    /**
     * Used only together with gpsDestBearingRef; when either is null, the bearing is derived from
     * azimuth and locationSource.declination.
     */
    public String gpsDestBearing;
    public String gpsDestBearingRef = null;
    public String gpsDestDistance = null;
    public String gpsDestDistanceRef = null;
    public String gpsDestLatitude = null;
    public String gpsDestLatitudeRef = null;
    public String gpsDestLongitude = null;
    public String gpsDestLongitudeRef = null;
    public String gpsDifferential = null;
    public String gpsDop = null;
    /**
     * Used only together with gpsImgDirectionRef; when either is null, the direction comes from
     * azimuth as a true bearing.
     */
    public String gpsImgDirection;
    public String gpsImgDirectionRef = null;
    public String gpsMapDatum = null;
    public String gpsMeasureMode = null;
    public String gpsSatellites = null;
    public String gpsSpeed = null;
    public String gpsSpeedRef = null;
    public String gpsStatus = null;
    public String gpsTrack = null;
    public String gpsTrackRef = null;
    public String gpsVersionId = null;
    /**
     * When null, defaultDescription is passed instead, if it is non-empty.
     */
    public String exifImageDescription;
    public String exifImageUniqueId = null;
    public String exifInteroperabilityIndex = null;
    public String exifIsoSpeedRatings = null;
    public String exifJpegInterchangeFormat = null;
    public String exifJpegInterchangeFormatLength = null;
    public String exifLightSource = null;
    public String exifMakerNote = null;
    public String exifMaxApertureValue = null;
    public String exifMeteringMode = null;
    public String exifOecf = null;
    public String exifPhotometricInterpretation = null;
    public String exifPixelXDimension = null;
    public String exifPixelYDimension = null;
    public String exifPlanarConfiguration = null;
    public String exifPrimaryChromaticities = null;
    public String exifReferenceBlackWhite = null;
    public String exifRelatedSoundFile = null;
    public String exifResolutionUnit = null;
    public String exifRowsPerStrip = null;
    public String exifSamplesPerPixel = null;
    public String exifSaturation = null;
    public String exifSceneCaptureType = null;
    public String exifSceneType = null;
    public String exifSensingMethod = null;
    public String exifSharpness = null;
    public String exifShutterSpeedValue = null;
    public String exifSoftware = null;
    public String exifSpatialFrequencyResponse = null;
    public String exifSpectralSensitivity = null;
    public String exifStripByteCounts = null;
    public String exifStripOffsets = null;
    public String exifSubjectArea = null;
    public String exifSubjectDistance = null;
    public String exifSubjectDistanceRange = null;
    public String exifSubjectLocation = null;
    public String exifSubSecTimeDigitized = null;
    public String exifSubSecTimeOriginal = null;
    public String exifThumbnailImageLength = null;
    public String exifThumbnailImageWidth = null;
    public String exifTransferFunction = null;
    /**
     * When null and noteInput has text, defaultDescription is passed under UserComment.
     */
    public String exifUserComment;
    public String exifWhitePoint = null;
    public String exifXResolution = null;
    public String exifYCbCrCoefficients = null;
    public String exifYCbCrPositioning = null;
    public String exifYCbCrSubSampling = null;
    public String exifYResolution = null;
    /**
     * The DNG and raw image strings below are cleared on OK along with the EXIF and GPS tags
     * above.
     */
    public String defaultCropSize = null;
    /**
     * These raw-format fields are printed by buildExifText under labels with DNG-, ORF- and
     * RW2-style names, which do not always match the field names; for example, aspectFrame appears
     * as ORF_ASPECT_FRAME.
     */
    public String dngVersion = null;
    public String dngNewSubfileType = null;
    public String aspectFrame = null;
    public String previewImageLength = null;
    public String previewImageStart = null;
    public String thumbnailImage = null;
    public String exifIso = null;
    public String jpgFromRaw = null;
    public String sensorBottomBorder = null;
    public String sensorLeftBorder = null;
    public String sensorRightBorder = null;
    public String sensorTopBorder = null;
    public String subfileType = null;
    // misc
    public String xmp = null;

    /*
     * Builds the names and folder for each captured photo and its side files (text, CSV, value CSV and
     * KML, plus their day, month and connection variants). It also provides two formatting helpers:
     * one turns a decimal into a fraction string, and the other turns a flash code into a label.
     * makeFileNames reads settings and counters from the shared globals object and writes its results
     * into this object's public name fields. It also advances globals.sequenceNumber or globals.dailyNumber as it
     * uses up serial numbers, so callers should read the fields only after calling it. On API 29 and
     * later, candidate names are checked against MediaStore under DCIM; below that, they are checked
     * against files under folderPath, which is created if needed and may be replaced by a DCIM
     * fallback that is saved to preferences. addToCommentHistory keeps globals.comments ordered with
     * the most recent entry first.
     */

	/**
	 * Display name of the single-file target (fileType 0); on Android Q and later a new Downloads
	 * record is inserted under this name on every save.
	 */
	public String textFileName;
	/**
	 * The day and month variants use the same extension as the per-photo name, but their base is
	 * the yyyyMMdd or yyyyMM date string instead of the photo's base name.
	 */
	public String csvDayName;
	public String csvMonthName;
	public String valCsvName;		//per photo "_val.csv"
	public String kmlName;			//per photo ".kml"
	/**
	 * Display names of the day and month KML files. Each must contain a dot, because the document
	 * name is cut at the last dot.
	 */
	public String connKmlDayName;
	public String connKmlMonthName;
	public String altFileName;		//per photo "_Original.jpg"

	// Approximates a decimal value by a fraction using continued fractions, ex. "1.0/3.0"
	public String toFraction(double value) {
		// A negative input is converted as its magnitude and then given a minus sign, ex. -0.5
		// returns "-1.0/2.0".
		if (value < 0.0) {
			return "-" + toFraction(-value);
		}
		// The pairs numerator1/denominator1 and numerator2/denominator2 hold the two previous
		// convergents. They start as 1/0 and 0/1, so the first convergent is floor(value)/1.
		double x = value;
		double numerator2 = 0.0;
		double denominator1 = 0.0;
		double numerator1 = 1.0;
		double denominator2 = 1.0;
		// Each pass takes the next continued-fraction term, builds the convergent from the two
		// before it, and stops once that convergent is within a relative error of 1e-6 of value.
		// Trace for 0.75: the terms 0, 1 and 3 give the convergents 0/1, 1/1 and 3/4, and the last
		// one is exact, so "3.0/4.0" is returned.
		while (true) {
			double whole = Math.floor(x);
			double numerator = whole * numerator1 + numerator2;
			double denominator = whole * denominator1 + denominator2;
			x = 1.0 / (x - whole);
			// The test is written as "not greater than", so a zero error passes even when the
			// tolerance itself is zero. For example, value 0 returns "0.0/1.0" on the first pass.
			if (!(Math.abs(value - numerator / denominator) > 1e-06 * value)) {
				// Both parts are doubles, so the returned text always contains ".0" style
				// decimals.
				return numerator + "/" + denominator;
			}
			// This shift makes the current convergent the previous one, and the previous one the
			// one before it, ready for the next term.
			denominator2 = denominator1;
			denominator1 = denominator;
			numerator2 = numerator1;
			numerator1 = numerator;
		}
	}

	public final String getFlashLabel(int flash) {
		// Any code that has no case below is returned unchanged as its decimal text, ex. 3 returns
		// "3".
		String value = "" + flash;

		switch (flash)
		{
		case 0:	//DBL Flash not fired
			value = "No Flash";
			break;
		case 1:	//DBL Flash fired
			value = "Fired";
			break;
		case 5:	//DBL Flash fired, Strobe not detected by sensor
			value = "Fired, Return not detected";
			break;
		case 7:	//DBL Flash fired, Returned light detected by sensor
			value = "Fired, Return detected";
			break;
		case 8:	//DBL Flash on, did not fire
			value = "On, Did not fire";
			break;
		case 9:	//DBL Flash on, fired
			value = "On, Fired";
			break;
		case 13:	//DBL Flash on, strobe not detected by sensor
			value = "On, Return not detected";
			break;
		case 15:	//DBL Flash on, returned light detected by sensor
			value = "On, Return detected";
			break;
		case 16:	//DBL Flash off, did not fire
			value = "Off, Did not fire";
			break;
		case 20:	//DBL Flash off, did not fire, Strobe not detected by sensor
			value = "Off, Did not fire, Return not detected";
			break;
		case 24:	//DBL Flash auto, did not fire
			value = "Auto, Did not fire";
			break;
		case 25:	//DBL Flash auto, fired
			value = "Auto, Fired";
			break;
		case 29:	//DBL Flash auto, fired, Strobe not detected by sensor
			value = "Auto, Fired, Return not detected";
			break;
		case 31:
			value = "Auto, Fired, Return detected";
			break;
		case 32:	//DBL Flash not available
			value = "No flash function";
			break;
		case 48:	//DBL Flash not available, flash off
			value = "Off, No flash function";
			break;
		case 65:	//DBL Flash fired,red-eye reduction mode
			value = "Fired, Red-eye reduction";
			break;
		case 69:
			value = "Fired, Red-eye reduction, Return not detected";
			break;
		case 71:
			value = "Fired, Red-eye reduction, Return detected";
			break;
		case 73:	//DBL Flash on,red-eye reduction mode
			value = "On, Red-eye reduction";
			break;
		case 77:
			value = "On, Red-eye reduction, Return not detected";
			break;
		case 79:
			value = "On, Red-eye reduction, Return detected";
			break;
		case 80:	//DBL Flash off,red-eye reduction mode
			value = "Off, Red-eye reduction";
			break;
		case 88:	//DBL Flash auto, did not fire, red-eye reduction
			value = "Auto, Did not fire, Red-eye reduction";
			break;
		case 89:
			value = "Auto, Fired, Red-eye reduction";
			break;
		case 93:
			value = "Auto, Fired, Red-eye reduction, Return not detected";
			break;
		case 95:
			value = "Auto, Fired, Red-eye reduction, Return detected";
			break;
		}

		return value;
	}


	public void makeFileNames( )
	{
		// Every date-based name and folder in this call is formatted from this one Calendar
		// instant, so they all agree even if the clock passes midnight while the method runs.
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
		SimpleDateFormat monthFormat = new SimpleDateFormat("yyyyMM");
		SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
		// photoTimeFormat produces per-photo timestamps with seconds, in the form yyyyMMdd_HHmmss. yearFormat,
		// monthFormat and dayFormat produce the year, month and day strings.
		SimpleDateFormat photoTimeFormat = new SimpleDateFormat("yyyyMMdd'_'HHmmss");

						// sub folder of the photos
						if( android.os.Build.VERSION.SDK_INT >= 29 )
						{
							// On API 29 and later, every mode except 0 starts the sub folder with
							// appName. Any mode value without a case leaves filePrefix as the
							// previous call set it.
							switch( globals.subDirectoryFormatA10 ){
								case 0:
									filePrefix = "";
									break;
								case 1:
									filePrefix = globals.appName +"/";
									break;
								case 2:
									filePrefix = globals.appName +"/" +dayFormat.format(cal.getTime()) + "/";
									break;
								case 3:
									filePrefix = globals.appName +"/" +monthFormat.format(cal.getTime()) + "/";
									break;
								case 4:
									filePrefix = globals.appName +"/" +yearFormat.format(cal.getTime()) + "/";
							}
						} else
						{
							// Below API 29, folderPath is rebuilt from outputPath on every call,
							// and subDirectoryFormat chooses no sub folder or a day, month or year sub
							// folder.
							this.folderPath = globals.outputPath + "/";
							switch( globals.subDirectoryFormat ){
								case 0:
									filePrefix = "";
									break;
								case 1:
									filePrefix = dayFormat.format(cal.getTime()) + "/";
									break;
								case 2:
									filePrefix = monthFormat.format(cal.getTime()) + "/";
									break;
								case 3:
									filePrefix = yearFormat.format(cal.getTime()) + "/";
							}
						}



						String baseName = "";
						// Any filenameFormat other than 0, 1 or 2 leaves the per-photo names from the
						// previous call unchanged.
						switch( globals.filenameFormat )
						{
							// Timestamp mode does not check whether a file with that name already
							// exists.
							case 0:
								fileName            = photoTimeFormat.format(cal.getTime()) +".jpg";
								textFileName = photoTimeFormat.format(cal.getTime()) + ".txt";
								csvName        = photoTimeFormat.format(cal.getTime()) + ".csv";
								valCsvName          = photoTimeFormat.format(cal.getTime()) + "_val.csv";
								kmlName      = photoTimeFormat.format(cal.getTime()) + ".kml";
								altFileName = photoTimeFormat.format(cal.getTime()) + "_Original.jpg";

								break;
							case 1:
								// serial number: take the next number whose file does not exist yet
								while(true)
								{
									// sequenceDigits sets the zero padding, and any value outside 3
									// to 8 gives nine digits. Ex. prefix IMG with 4 digits and
									// sequenceNumber 12 gives IMG0012.
									switch( globals.sequenceDigits ){
										case 3:
											baseName = globals.filePrefix +String.format("%03d", globals.sequenceNumber);
											break;
										case 4:
											baseName = globals.filePrefix +String.format("%04d", globals.sequenceNumber);
											break;
										case 5:
											baseName = globals.filePrefix +String.format("%05d", globals.sequenceNumber);
											break;
										case 6:
											baseName = globals.filePrefix +String.format("%06d", globals.sequenceNumber);
											break;
										case 7:
											baseName = globals.filePrefix +String.format("%07d", globals.sequenceNumber);
											break;
										case 8:
											baseName = globals.filePrefix +String.format("%08d", globals.sequenceNumber);
											break;
										default:
											baseName = globals.filePrefix +String.format("%09d", globals.sequenceNumber);
											break;
									}
									// sequenceNumber is increased before the existence check, so after the
									// loop it already holds the number for the next photo, ex. 13
									// after IMG0012 is taken.
									globals.sequenceNumber++;
									fileName = baseName + ".jpg";

									if( android.os.Build.VERSION.SDK_INT >= 29 )
									{
										ContentResolver contentResolver = context.getContentResolver();
										// The query looks for an image with the same display name
										// in the same DCIM-relative folder. A count above zero
										// means the name is taken, so the loop tries the next
										// number.
										String []projection = new String[]{MediaStore.Images.Media._ID,MediaStore.Images.Media.RELATIVE_PATH, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE};
										String selection = MediaStore.Images.Media.RELATIVE_PATH + "=?" + " AND " +  	MediaStore.Images.Media.DISPLAY_NAME + "=?";
										String []selectionArgs = new String[]{Environment.DIRECTORY_DCIM + File.separator + filePrefix, fileName};
										Cursor mediaCursor;
										// deviceFlagA10 0 queries the primary external volume; any
										// other value queries the volume named at that index in
										// volumeNames.
										if(globals.deviceFlagA10 == 0)
											mediaCursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
										else
											mediaCursor = contentResolver.query(MediaStore.Images.Media.getContentUri(globals.volumeNames[globals.deviceFlagA10]), projection, selection, selectionArgs, null);
										// If the cursor is null, a toast is shown and control
										// reaches the break below, so the name is accepted without
										// being checked.
										if (mediaCursor != null) {
											int count = mediaCursor.getCount();
											mediaCursor.close();
											if (count != 0)//すでに存在
											{
												continue;
											}
										} else
											Toast.makeText(context, "Content Uri was invalid or some other error occurred. #01", Toast.LENGTH_LONG).show();
									} else
									{
										// Below API 29 the check is a plain file existence test
										// under folderPath + filePrefix.
										File fileTmp = new File(folderPath + filePrefix +fileName);
										if( fileTmp.exists() == true ){
											continue;
										}
									}
									break;
								}



								// Every side file takes the same base name as the chosen photo
								// name.
								fileName = baseName + ".jpg";
								textFileName = baseName + ".txt";
								csvName = baseName + ".csv";
								valCsvName = baseName + "_val.csv";
								kmlName = baseName + ".kml";
								altFileName = baseName + "_Original.jpg";

								break;
							case 2:
								// date and daily number: take the next number whose file does not exist yet
								if( !dayFormat.format(cal.getTime()).equals("19700101") )
								{
									globals.dailyNumber = 1;
								}
								while(true)
								{
									// Ex. if numbers 1 and 2 are taken, the name is the day string
									// followed by _003. From 1000 upward the number simply gets
									// wider, because %03d only sets a minimum width.
									baseName = dayFormat.format(cal.getTime()) + String.format("_%03d", globals.dailyNumber);
									globals.dailyNumber++;
									fileName = baseName + ".jpg";

									if( android.os.Build.VERSION.SDK_INT >= 29  )
									{
										ContentResolver contentResolver = context.getContentResolver();
										String []projection = new String[]{MediaStore.Images.Media._ID,MediaStore.Images.Media.RELATIVE_PATH, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE};
										String selection = MediaStore.Images.Media.RELATIVE_PATH + "=?" + " AND " +  	MediaStore.Images.Media.DISPLAY_NAME + "=?";
										String []selectionArgs = new String[]{Environment.DIRECTORY_DCIM + File.separator + filePrefix, fileName};
										Cursor mediaCursor;
										if(globals.deviceFlagA10 == 0)
											mediaCursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
										else
											mediaCursor = contentResolver.query(MediaStore.Images.Media.getContentUri(globals.volumeNames[globals.deviceFlagA10]), projection, selection, selectionArgs, null);
										if (mediaCursor != null) {
											int count = mediaCursor.getCount();
											mediaCursor.close();
											if (count != 0)//すでに存在
											{
												continue;
											}
										} else
											Toast.makeText(context, "Content Uri was invalid or some other error occurred. #01", Toast.LENGTH_LONG).show();
									} else
									{
										File fileTmp = new File(folderPath +  filePrefix +fileName);
										if( fileTmp.exists() == true ){
											continue;
										}
									}
									break;
								}
								fileName            = baseName +".jpg";
								textFileName = baseName +".txt";
								csvName		= baseName +".csv";
								valCsvName = baseName +"_val.csv";
								kmlName	= baseName +".kml";
								altFileName = baseName + "_Original.jpg";

								break;
						}

						// The day and month side file names are rebuilt on every call, whatever
						// filenameFormat is.
						fileNameDay         = dayFormat.format(cal.getTime()) + ".txt";
						fileNameMonth       = monthFormat.format(cal.getTime()) + ".txt";
						csvDayName          = dayFormat.format(cal.getTime()) + ".csv";
						csvMonthName        = monthFormat.format(cal.getTime()) + ".csv";
						valCsvDayName       = dayFormat.format(cal.getTime()) + "_val.csv";
						valCsvMonthName     = monthFormat.format(cal.getTime()) + "_val.csv";
						kmlDayName          = dayFormat.format(cal.getTime()) + ".kml";
						kmlMonthName        = monthFormat.format(cal.getTime()) + ".kml";
						connKmlDayName      = dayFormat.format(cal.getTime()) + "_conn.kml";
						connKmlMonthName    = monthFormat.format(cal.getTime()) + "_conn.kml";
						// The thumbnail path points into the app's private files directory, not
						// the photo folder.
						thumbnailPath           = this.context.getFilesDir() + "/thumbnail.png";


						// Folder creation and the fallback below run only below API 29 and only
						// when external storage is mounted. On API 29 and later, this method
						// creates no folder.
						boolean legacyStorageMounted = (Build.VERSION.SDK_INT < 29) && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
						if (legacyStorageMounted == true) {
							File folder = new File(folderPath +  filePrefix );
							if( !folder.exists() )
							{
								// mkdirs also creates any missing parent folders. Its return value
								// is not read; the exists() test further down decides whether
								// creation worked.
								folder.mkdirs();
								// new folder: restart the serial number from 1
								if( globals.filenameFormat == 1 )
								{
									// When the folder is new and this option is on, numbering
									// restarts at 1, checks only the file system, and replaces the
									// names chosen above.
									if( globals.sequenceReset == true )
									{
										globals.sequenceNumber = 1;
										while(true)
										{
											switch( globals.sequenceDigits ){
												case 3:
													baseName = globals.filePrefix +String.format("%03d", globals.sequenceNumber);
													break;
												case 4:
													baseName = globals.filePrefix +String.format("%04d", globals.sequenceNumber);
													break;
												case 5:
													baseName = globals.filePrefix +String.format("%05d", globals.sequenceNumber);
													break;
												case 6:
													baseName = globals.filePrefix +String.format("%06d", globals.sequenceNumber);
													break;
												case 7:
													baseName = globals.filePrefix +String.format("%07d", globals.sequenceNumber);
													break;
												case 8:
													baseName = globals.filePrefix +String.format("%08d", globals.sequenceNumber);
													break;
												default:
													baseName = globals.filePrefix +String.format("%09d", globals.sequenceNumber);
													break;
											}
											globals.sequenceNumber++;
											fileName = baseName +".jpg";

											File fileTmp = new File(folderPath +  filePrefix +fileName);
											if( fileTmp.exists() == false ){
												break;
											}
										}
										// The loop leaves baseName set to the first number
										// with no existing file, and sequenceNumber set one past it.
										fileName = baseName +".jpg";
										textFileName = baseName +".txt";
										csvName		= baseName +".csv";
										valCsvName = baseName +"_val.csv";
										kmlName = baseName +".kml";
										altFileName = baseName + "_Original.jpg";
									}


								}


								// folder could not be made: fall back to the default folder under DCIM
								if( Build.VERSION.SDK_INT < 29 && !folder.exists() )
								{
									CharSequence text = this.resources.getString(R.string.ErrorMsg_StoragePath) +" (" +folderPath  +  filePrefix +")";
									int duration = Toast.LENGTH_LONG;
									Toast toast = Toast.makeText(context, text, duration);
									toast.show();

									folderPath = Environment.getExternalStorageDirectory() +"/DCIM/" + globals.appName +"/";

									// The base names chosen earlier are reused here and are not
									// checked again in the new folder. filenameFormat 2 is handled the
									// same way as 1, using its date-and-number name.
									switch( globals.filenameFormat ){
										case 0:
											fileName = photoTimeFormat.format(cal.getTime()) +".jpg";
											altFileName = photoTimeFormat.format(cal.getTime()) + "_Original.jpg";
											textFileName = photoTimeFormat.format(cal.getTime()) +".txt";
											csvName		= photoTimeFormat.format(cal.getTime()) +".csv";
											valCsvName = photoTimeFormat.format(cal.getTime()) +"_val.csv";
											kmlName	= photoTimeFormat.format(cal.getTime()) +".kml";
											break;
										case 1:
										case 2:
											fileName = baseName +".jpg";
											altFileName = baseName +"_Original.jpg";
											textFileName = baseName +".txt";
											csvName		= baseName +".csv";
											valCsvName = baseName +"_val.csv";
											kmlName = baseName +".kml";
											break;
									}

									fileNameDay         = dayFormat.format(cal.getTime()) + ".txt";
									fileNameMonth       = monthFormat.format(cal.getTime()) + ".txt";
									csvDayName          = dayFormat.format(cal.getTime()) + ".csv";
									csvMonthName        = monthFormat.format(cal.getTime()) + ".csv";
									valCsvDayName       = dayFormat.format(cal.getTime()) + "_val.csv";
									valCsvMonthName     = monthFormat.format(cal.getTime()) + "_val.csv";
									kmlDayName          = dayFormat.format(cal.getTime()) + ".kml";
									kmlMonthName        = monthFormat.format(cal.getTime()) + ".kml";
									connKmlDayName      = dayFormat.format(cal.getTime()) + "_conn.kml";
									connKmlMonthName    = monthFormat.format(cal.getTime()) + "_conn.kml";
									thumbnailPath           = this.context.getFilesDir() +"/thumbnail.png";



									// The fallback folder is created at this point, and the result
									// is tested with exists().
									folder = new File(folderPath + filePrefix );
									folder.mkdirs();
									if( folder.exists() )
									{
										text = this.resources.getString(R.string.ErrorMsg_StoragePath2);
										toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
										toast.show();
										// The fallback becomes the new outputPath and is saved
										// under UserDefault_StorageDirectory only if the fallback
										// folder exists. commit writes the change synchronously
										// before returning.
										globals.outputPath = Environment.getExternalStorageDirectory() +"/DCIM/" + globals.appName;
										SharedPreferences savedata = this.activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE);
										savedata.edit().putString("UserDefault_StorageDirectory", globals.outputPath).commit();

									}
								}
							}
						}
	}



	public void addToCommentHistory(String comment)
	{
		// Nothing changes if comment is already first. comment must not be null, because
		// equals is called on it.
		if( !comment.equals( globals.comments[0] ) )
		{
			// Walking down from index 29, each entry moves one slot toward the end, which frees
			// slot 0. An entry equal to comment is instead removed by pulling the entries
			// after it one slot forward. Indexes up to 30 are read and written, so comments
			// needs at least 31 slots. Ex. adding B to A, B, C gives B, A, C.
			for( int i=29; i>=0; i-- ){
				if( comment.equals( globals.comments[i] ) )
				{
					for( int j=i; j<30; j++ ){
						globals.comments[j] = globals.comments[j+1];
					}
				} else
				{
					globals.comments[i+1] = globals.comments[i];
				}
			}
			globals.comments[0] = comment;
		}
	}

    /*
     * Fills a photo-details dialog for one capture and builds a date, weekday, time and zone stamp for
     * it. savePicture reads the location fix and orientation from locationSource and the display choices
     * from globals. It writes formatted text into the views and keeps the raw numbers in public
     * fields, with -99999 where a value is not available. When globals.previewMode is 2 it skips
     * the dialog and runs whichever saves and exports the globals flags enable, then finishes the
     * capture. The context, resources, globals, location source, views and dialog must all be set
     * before savePicture runs, because it uses each of them without a null check.
     */
    /*
     * Keeps every view and every per-capture value in public fields, so savePicture's results stay
     * readable after it returns; the stamp rows and overlay text are rebuilt on each call.
     */
    public ImageButton imageButton;
    /**
     * Wrapped into the range -90 to under 90, then mirrored toward ±180 when rawSensor[0] is
     * negative.
     */
    public float offset;
    /**
     * Time of the location fix in milliseconds, or 0 when there is no fix; in debug mode it
     * replaces the clock time used for the stamp.
     */
    public long fixTime;
    /**
     * Set to the current clock time in milliseconds each time savePicture runs.
     */
    public long captureTime;

    /**
     * Stores the photo bytes and button, fills the location, orientation and time views, then
     * either shows the dialog or takes the direct save path. The steps run in a fixed order:
     * measurements first, then stamp text, then text colours and the note field, and finally the
     * save or export calls.
     */
    public void savePicture(byte[] photoBytes, ImageButton button) throws IOException {
        this.photoBytes = photoBytes;
        this.imageButton = button;
        makeFileNames();
        // Both times are cleared before the fix check, so a fix time from an earlier capture is
        // never used for the debug stamp when this capture has no fix.
        this.fixTime = 0L;
        this.captureTime = 0L;
        if (this.locationSource.gpsActive) {
            this.latitude = this.locationSource.currentLocation.getLatitude();
            this.longitude = this.locationSource.currentLocation.getLongitude();
            this.accuracy = this.locationSource.currentLocation.getAccuracy();
            this.fixTime = this.locationSource.currentLocation.getTime();
            // Format 6 changes the captions to the UTM wording. latitudeView shows
            // coordinateStrings[0], and longitudeView shows the easting and northing joined with
            // units; for example, "123" and "456" become "123mE 456mN".
            if (this.globals.gpsFormat == 6) {
                TextView textView = this.latitudeLabel;
                StringBuilder sb = new StringBuilder();
                DialogUtils.appendResToView(this.context, R.string.Setting_UTM_Zone, sb, ": ", textView);
                this.latitudeView.setText(this.locationSource.coordinateStrings[0]);
                TextView textView2 = this.longitudeLabel;
                StringBuilder sb2 = new StringBuilder();
                DialogUtils.appendResToView(this.context, R.string.Setting_UTM_LatLon, sb2, ": ", textView2);
                this.longitudeView.setText(DialogUtils.appendTwo(new StringBuilder().append(this.locationSource.coordinateStrings[1]).append("mE "), this.locationSource.coordinateStrings[2], "mN"));
            } else {
                TextView textView3 = this.latitudeLabel;
                StringBuilder sb3 = new StringBuilder();
                DialogUtils.appendResToView(this.context, R.string.Setting_Latitude, sb3, ": ", textView3);
                this.latitudeView.setText(this.locationSource.coordinateStrings[0]);
                TextView textView4 = this.longitudeLabel;
                StringBuilder sb4 = new StringBuilder();
                DialogUtils.appendResToView(this.context, R.string.Setting_Longitude, sb4, ": ", textView4);
                this.longitudeView.setText(this.locationSource.coordinateStrings[1]);
            }
            // A reported altitude of exactly 0.0 counts as missing, just like a fix that has no
            // altitude, and both altitude fields get the sentinel.
            if (!this.locationSource.currentLocation.hasAltitude() || this.locationSource.currentLocation.getAltitude() == 0.0d) {
                this.altitudeView.setText("");
                this.altitude = -99999.0d;
                this.altitudeOverride = -99999.0d;
            } else {
                // Rounds to two decimals by scaling: 123.456 becomes 12345.6, which rounds to
                // 12346 and is divided back to 123.46.
                this.altitude = Math.round(this.locationSource.currentLocation.getAltitude() * 100.0d) / 100.0d;
                // A geoidOffset above -200 is treated as usable. For example, 123.46 with an
                // offset of 30.5 gives an altitudeOverride of 92.96.
                if (this.locationSource.geoidOffset > -200.0f) {
                    this.altitudeOverride = Math.round((this.altitude - ((double) this.locationSource.geoidOffset)) * 100.0d) / 100.0d;
                } else {
                    this.altitudeOverride = -99999.0d;
                }
                // With unitFormat 0 the number is shown unchanged. The Elevation caption is used
                // when the corrected value exists; otherwise the Altitude caption and the raw
                // altitude are shown.
                if (this.globals.unitFormat == 0) {
                    if (this.altitudeOverride != -99999.0d) {
                        TextView textView5 = this.altitudeLabel;
                        StringBuilder sb5 = new StringBuilder();
                        DialogUtils.appendResToView(this.context, R.string.Setting_Elevation, sb5, ": ", textView5);
                        this.altitudeView.setText(new StringBuilder().append(this.altitudeOverride).append("").toString());
                    } else {
                        TextView textView6 = this.altitudeLabel;
                        StringBuilder sb6 = new StringBuilder();
                        DialogUtils.appendResToView(this.context, R.string.Setting_Altitude, sb6, ": ", textView6);
                        this.altitudeView.setText(new StringBuilder().append(this.altitude).append("").toString());
                    }
                } else if (this.altitudeOverride != -99999.0d) {
                    TextView textView7 = this.altitudeLabel;
                    StringBuilder sb7 = new StringBuilder();
                    DialogUtils.appendResToView(this.context, R.string.Setting_Elevation, sb7, ": ", textView7);
                    this.altitudeView.setText(new StringBuilder().append(((double) DialogUtils.roundScaled(this.altitudeOverride, 100.0d, 0.3048d)) / 100.0d).append("").toString());
                } else {
                    TextView textView8 = this.altitudeLabel;
                    StringBuilder sb8 = new StringBuilder();
                    DialogUtils.appendResToView(this.context, R.string.Setting_Altitude, sb8, ": ", textView8);
                    this.altitudeView.setText(new StringBuilder().append(((double) DialogUtils.roundScaled(this.altitude, 100.0d, 0.3048d)) / 100.0d).append("").toString());
                }
            }
            TextView textView9 = this.accuracyLabel;
            StringBuilder sb9 = new StringBuilder();
            DialogUtils.appendResToView(this.context, R.string.Setting_Accuracy, sb9, ": ", textView9);
            // Rounds to one decimal, so 4.567 becomes 46 after scaling by ten and rounding, then
            // 4.6. The rounded value is kept in the field as well as shown.
            this.accuracy = Math.round(this.accuracy * 10.0d) / 10.0d;
            if (this.globals.unitFormat == 0) {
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
        refreshCommentSpinner();
        TextView textView10 = this.azimuthLabel;
        StringBuilder sb10 = new StringBuilder();
        DialogUtils.appendResToView(this.context, R.string.Setting_Azimuth, sb10, ": ", textView10);
        // Without orientation, the azimuth view is blanked, the fields get sentinels and the
        // overlay text starts empty. Pitch and offset below are still computed from whatever is
        // in the orientation arrays.
        if (this.locationSource.hasSensorData) {
            // The offset is added before the wrap. For example, a reading of 350 with an offset of
            // 20 gives 370, and 370 modulo 360 is 10.
            this.azimuth = (this.locationSource.adjustedAngles[0] + this.locationSource.displayOffsets[0]) % 360.0f;
            // Splits the circle into eight 45-degree sectors, each centred on a compass point.
            // North is the only sector that crosses 0, so it is tested with an OR; for example, 10
            // degrees gives N.
            if ((((double) this.azimuth) >= 337.5d) || (((double) this.azimuth) < 22.5d)) {
                this.azimuthName = this.resources.getString(R.string.Azimuth_N);
            } else if ((((double) this.azimuth) >= 22.5d) && (((double) this.azimuth) < 67.5d)) {
                this.azimuthName = this.resources.getString(R.string.Azimuth_NE);
            } else if ((((double) this.azimuth) >= 67.5d) && (((double) this.azimuth) < 112.5d)) {
                this.azimuthName = this.resources.getString(R.string.Azimuth_E);
            } else if ((((double) this.azimuth) >= 112.5d) && (((double) this.azimuth) < 157.5d)) {
                this.azimuthName = this.resources.getString(R.string.Azimuth_SE);
            } else if ((((double) this.azimuth) >= 157.5d) && (((double) this.azimuth) < 202.5d)) {
                this.azimuthName = this.resources.getString(R.string.Azimuth_S);
            } else if ((((double) this.azimuth) >= 202.5d) && (((double) this.azimuth) < 247.5d)) {
                this.azimuthName = this.resources.getString(R.string.Azimuth_SW);
            } else if ((((double) this.azimuth) >= 247.5d) && (((double) this.azimuth) < 292.5d)) {
                this.azimuthName = this.resources.getString(R.string.Azimuth_W);
            } else if ((((double) this.azimuth) >= 292.5d) && (((double) this.azimuth) < 337.5d)) {
                this.azimuthName = this.resources.getString(R.string.Azimuth_NW);
            }
            // Mode 0 shows the rounded degrees followed by the name in parentheses, mode 1 shows
            // only the degrees, and mode 2 shows only the name. Any other mode leaves the view
            // unchanged.
            if (this.globals.azimuthFormat == 0) {
                this.azimuthView.setText(Math.round(this.azimuth) + "° (" + this.azimuthName + ")");
            } else if (this.globals.azimuthFormat == 1) {
                this.azimuthView.setText(Math.round(this.azimuth) + "°");
            } else if (this.globals.azimuthFormat == 2) {
                this.azimuthView.setText(this.azimuthName);
            }
            // Assigning instead of appending starts a new overlay text for this capture, and the
            // Pitch and Offset lines are then appended to it.
            this.overlayString = DialogUtils.newBuilder("Azimuth: ").append(Math.round(this.azimuth)).append("\n").toString();
        } else {
            this.azimuthView.setText("");
            this.azimuth = -99999.0f;
            this.azimuthName = null;
            this.overlayString = "";
        }

        TextView textView11 = this.pitchLabel;
        StringBuilder sb11 = new StringBuilder();
        DialogUtils.appendResToView(this.context, R.string.Setting_Pitch, sb11, ": ", textView11);
        // The sign is flipped, then 540 is added so the dividend stays positive before the modulo,
        // and 180 is subtracted to centre the result. For example, a reading of 30 gives -30 + 540
        // = 510, 510 mod 360 = 150, and 150 - 180 = -30.0.
        this.pitch = Math.round(((((-this.locationSource.adjustedAngles[2] + this.locationSource.displayOffsets[2]) + 540.0f) % 360.0f) - 180.0f) * 10.0f) / 10.0f;

        // The same wrap, on half the range. For example, a reading of 100 gives 100 + 270 = 370,
        // 370 mod 180 = 10, and 10 - 90 = -80.0.
        this.offset = Math.round(((((this.locationSource.adjustedAngles[1] + this.locationSource.displayOffsets[1]) + 270.0f) % 180.0f) - 90.0f) * 10.0f) / 10.0f;

        this.overlayString = DialogUtils.appendFloatText(new StringBuilder().append(this.overlayString).append("Pitch: "), this.pitch, "\n");
        // The offset is shown only when it rounds to a non-zero value or the device reports
        // negative rawSensor[0]. The same test later decides whether the pitch view includes it.
        if (Math.round(this.offset) != 0 || this.locationSource.rawSensor[0] < 0.0f) {
            if (this.locationSource.rawSensor[0] < 0.0f) {
                // Mirrors the offset about ±180 on the side of its sign: 30 becomes 150, -30
                // becomes -150, and 0 becomes -180.
                this.offset = (this.offset > 0.0f ? 180.0f : -180.0f) - this.offset;
            }
            this.overlayString = DialogUtils.appendFloatText(new StringBuilder().append(this.overlayString).append("Offset: "), this.offset, "\n");
        }
        // Quality 0 shows the pitch, adding the offset in parentheses when the test above passes;
        // pitchFormat 1 shows only the pitch; pitchFormat 2 shows only the offset. Any other value leaves
        // the view unchanged.
        if (this.globals.pitchFormat == 0) {
            if (Math.round(this.offset) != 0 || this.locationSource.rawSensor[0] < 0.0f) {
                this.pitchView.setText(new StringBuilder().append(this.pitch).append("° (").append(this.offset).append("°)").toString());
            } else {
                this.pitchView.setText(new StringBuilder().append(this.pitch).append("°").toString());
            }
        } else if (this.globals.pitchFormat != 1) {
            if (this.globals.pitchFormat == 2) {
                this.pitchView.setText(new StringBuilder().append(this.offset).append("°").toString());
            }
        } else {
            this.pitchView.setText(new StringBuilder().append(this.pitch).append("°").toString());
        }

        // The stamp uses the clock time of this call. The fix time replaces it only in debug mode,
        // and only when a fix supplied a non-zero time.
        Calendar calendar = Calendar.getInstance();
        this.captureTime = calendar.getTimeInMillis();
        long stampTime = this.captureTime;
        if (this.globals.useGpsTime && this.fixTime != 0) {
            stampTime = this.fixTime;
        }
        SimpleDateFormat dateFormatter = null;
        String dateStamp = "";
        // dateFormat selects the date pattern, and 0 means no date. Values 1 to 37 each pick one
        // pattern, and any other value falls through to the last one. All patterns use
        // globals.locale, so month and day names follow it.
        if (this.globals.dateFormat != 0) {
            try {
                if (this.globals.dateFormat == 1) {
                    dateFormatter = new SimpleDateFormat("yyyy-MM-dd", this.globals.locale);
                } else if (this.globals.dateFormat == 2) {
                    dateFormatter = new SimpleDateFormat("MM-dd-yyyy", this.globals.locale);
                } else if (this.globals.dateFormat == 3) {
                    dateFormatter = new SimpleDateFormat("dd-MM-yyyy", this.globals.locale);
                } else if (this.globals.dateFormat == 4) {
                    dateFormatter = new SimpleDateFormat("yyyy/MM/dd", this.globals.locale);
                } else if (this.globals.dateFormat == 5) {
                    dateFormatter = new SimpleDateFormat("MM/dd/yyyy", this.globals.locale);
                } else if (this.globals.dateFormat == 6) {
                    dateFormatter = new SimpleDateFormat("dd/MM/yyyy", this.globals.locale);
                } else if (this.globals.dateFormat == 7) {
                    dateFormatter = new SimpleDateFormat("yyyy.MM.dd", this.globals.locale);
                } else if (this.globals.dateFormat == 8) {
                    dateFormatter = new SimpleDateFormat("MM.dd.yyyy", this.globals.locale);
                } else if (this.globals.dateFormat == 9) {
                    dateFormatter = new SimpleDateFormat("dd.MM.yyyy", this.globals.locale);
                } else if (this.globals.dateFormat == 10) {
                    dateFormatter = new SimpleDateFormat("yy-MM-dd", this.globals.locale);
                } else if (this.globals.dateFormat == 11) {
                    dateFormatter = new SimpleDateFormat("MM-dd-yy", this.globals.locale);
                } else if (this.globals.dateFormat == 12) {
                    dateFormatter = new SimpleDateFormat("dd-MM-yy", this.globals.locale);
                } else if (this.globals.dateFormat == 13) {
                    dateFormatter = new SimpleDateFormat("yy/MM/dd", this.globals.locale);
                } else if (this.globals.dateFormat == 14) {
                    dateFormatter = new SimpleDateFormat("MM/dd/yy", this.globals.locale);
                } else if (this.globals.dateFormat == 15) {
                    dateFormatter = new SimpleDateFormat("dd/MM/yy", this.globals.locale);
                } else if (this.globals.dateFormat == 16) {
                    dateFormatter = new SimpleDateFormat("yy.MM.dd", this.globals.locale);
                } else if (this.globals.dateFormat == 17) {
                    dateFormatter = new SimpleDateFormat("MM.dd.yy", this.globals.locale);
                } else if (this.globals.dateFormat == 18) {
                    dateFormatter = new SimpleDateFormat("dd.MM.yy", this.globals.locale);
                } else if (this.globals.dateFormat == 19) {
                    dateFormatter = new SimpleDateFormat("d MMM yyyy", this.globals.locale);
                } else if (this.globals.dateFormat == 20) {
                    dateFormatter = new SimpleDateFormat("MMM d yyyy", this.globals.locale);
                } else if (this.globals.dateFormat == 21) {
                    // In SimpleDateFormat a doubled single quote produces a literal apostrophe, so
                    // "''yy" prints an apostrophe followed by the two-digit year.
                    dateFormatter = new SimpleDateFormat("d MMM ''yy", this.globals.locale);
                } else if (this.globals.dateFormat == 22) {
                    dateFormatter = new SimpleDateFormat("MMM d ''yy", this.globals.locale);
                } else if (this.globals.dateFormat == 23) {
                    dateFormatter = new SimpleDateFormat("d MMM, yyyy", this.globals.locale);
                } else if (this.globals.dateFormat == 24) {
                    dateFormatter = new SimpleDateFormat("MMM d, yyyy", this.globals.locale);
                } else if (this.globals.dateFormat == 25) {
                    dateFormatter = new SimpleDateFormat("d MMM, ''yy", this.globals.locale);
                } else if (this.globals.dateFormat == 26) {
                    dateFormatter = new SimpleDateFormat("MMM d, ''yy", this.globals.locale);
                } else if (this.globals.dateFormat == 27) {
                    dateFormatter = new SimpleDateFormat("dd MMMM yyyy", this.globals.locale);
                } else if (this.globals.dateFormat == 28) {
                    dateFormatter = new SimpleDateFormat("MMMM dd yyyy", this.globals.locale);
                } else if (this.globals.dateFormat == 29) {
                    dateFormatter = new SimpleDateFormat("dd MMMM ''yy", this.globals.locale);
                } else if (this.globals.dateFormat == 30) {
                    dateFormatter = new SimpleDateFormat("MMMM dd ''yy", this.globals.locale);
                } else if (this.globals.dateFormat == 31) {
                    dateFormatter = new SimpleDateFormat("dd MMMM, yyyy", this.globals.locale);
                } else if (this.globals.dateFormat == 32) {
                    dateFormatter = new SimpleDateFormat("MMMM dd, yyyy", this.globals.locale);
                } else if (this.globals.dateFormat == 33) {
                    dateFormatter = new SimpleDateFormat("dd MMMM, ''yy", this.globals.locale);
                } else if (this.globals.dateFormat == 34) {
                    dateFormatter = new SimpleDateFormat("MMMM dd, ''yy", this.globals.locale);
                } else if (this.globals.dateFormat == 35) {
                    dateFormatter = new SimpleDateFormat("yyyy MMM dd", this.globals.locale);
                } else if (this.globals.dateFormat == 36) {
                    dateFormatter = new SimpleDateFormat("''yy MMM d", this.globals.locale);
                } else if (this.globals.dateFormat == 37) {
                    dateFormatter = new SimpleDateFormat("yyyy MMMMM dd", this.globals.locale);
                } else {
                    dateFormatter = new SimpleDateFormat("''yy MMMMM dd", this.globals.locale);
                }
                // Formats the millisecond value, boxed as a Long, which SimpleDateFormat accepts
                // as a Number.
                dateStamp = dateFormatter.format(Long.valueOf(stampTime));
            } catch (IllegalArgumentException e) {
                Toast.makeText(this.context, DialogUtils.newBuilder("Date error: ").append(e.toString()).toString(), Toast.LENGTH_LONG).show();
            }
        }

        String weekStamp = "";
        // weekFormat picks the weekday form from its value modulo 3: a remainder of 1 gives
        // "EEEEE", 2 gives "E", and 0 gives "EEEE". Each separator style below therefore comes in
        // three weekday forms; for example, 4 gives "EEEEE" with the ", " separator.
        if (this.globals.weekFormat != 0) {
            try {
                if (this.globals.weekFormat % 3 == 1) {
                    dateFormatter = new SimpleDateFormat("EEEEE", this.globals.locale);
                } else if (this.globals.weekFormat % 3 == 2) {
                    dateFormatter = new SimpleDateFormat("E", this.globals.locale);
                } else {
                    dateFormatter = new SimpleDateFormat("EEEE", this.globals.locale);
                }
                weekStamp = dateFormatter.format(Long.valueOf(stampTime));
            } catch (IllegalArgumentException e) {
                Toast.makeText(this.context, DialogUtils.newBuilder("Week error: ").append(e.toString()).toString(), Toast.LENGTH_LONG).show();
            }
        }

        String timeStamp = "";
        // timeFormat picks one of eight time patterns. The H and h forms give 24-hour and 12-hour
        // clocks; the single-letter forms do not pad with zeros, and "a" adds the AM/PM marker.
        if (this.globals.timeFormat != 0) {
            try {
                if (this.globals.timeFormat == 1) {
                    dateFormatter = new SimpleDateFormat("HH:mm:ss", this.globals.locale);
                } else if (this.globals.timeFormat == 2) {
                    dateFormatter = new SimpleDateFormat("HH:mm", this.globals.locale);
                } else if (this.globals.timeFormat == 3) {
                    dateFormatter = new SimpleDateFormat("hh:mm:ss a", this.globals.locale);
                } else if (this.globals.timeFormat == 4) {
                    dateFormatter = new SimpleDateFormat("hh:mm a", this.globals.locale);
                } else if (this.globals.timeFormat == 5) {
                    dateFormatter = new SimpleDateFormat("H:m:s", this.globals.locale);
                } else if (this.globals.timeFormat == 6) {
                    dateFormatter = new SimpleDateFormat("H:m", this.globals.locale);
                } else if (this.globals.timeFormat == 7) {
                    dateFormatter = new SimpleDateFormat("h:m:s a", this.globals.locale);
                } else if (this.globals.timeFormat == 8) {
                    dateFormatter = new SimpleDateFormat("h:m a", this.globals.locale);
                }
                timeStamp = dateFormatter.format(Long.valueOf(stampTime));
            } catch (IllegalArgumentException e) {
                Toast.makeText(this.context, DialogUtils.newBuilder("Time error: ").append(e.toString()).toString(), Toast.LENGTH_LONG).show();
            }
        }

        String zoneStamp = "";
        // timezoneFormat picks the zone form. X gives an ISO 8601 offset, Z gives an RFC 822 offset and
        // XXX gives an offset with a colon, each optionally after a literal UTC or GMT prefix; z
        // and zzzz give the short and long zone names.
        if (this.globals.timezoneFormat != 0) {
            try {
                if (this.globals.timezoneFormat == 1) {
                    dateFormatter = new SimpleDateFormat("X", this.globals.locale);
                } else if (this.globals.timezoneFormat == 2) {
                    dateFormatter = new SimpleDateFormat("'UTC'X", this.globals.locale);
                } else if (this.globals.timezoneFormat == 3) {
                    dateFormatter = new SimpleDateFormat("'GMT'X", this.globals.locale);
                } else if (this.globals.timezoneFormat == 4) {
                    dateFormatter = new SimpleDateFormat("Z", this.globals.locale);
                } else if (this.globals.timezoneFormat == 5) {
                    dateFormatter = new SimpleDateFormat("'UTC'Z", this.globals.locale);
                } else if (this.globals.timezoneFormat == 6) {
                    dateFormatter = new SimpleDateFormat("'GMT'Z", this.globals.locale);
                } else if (this.globals.timezoneFormat == 7) {
                    dateFormatter = new SimpleDateFormat("XXX", this.globals.locale);
                } else if (this.globals.timezoneFormat == 8) {
                    dateFormatter = new SimpleDateFormat("'UTC'XXX", this.globals.locale);
                } else if (this.globals.timezoneFormat == 9) {
                    dateFormatter = new SimpleDateFormat("'GMT'XXX", this.globals.locale);
                } else if (this.globals.timezoneFormat == 10) {
                    dateFormatter = new SimpleDateFormat("z", this.globals.locale);
                } else {
                    dateFormatter = new SimpleDateFormat("zzzz", this.globals.locale);
                }
                zoneStamp = dateFormatter.format(Long.valueOf(stampTime));
            } catch (IllegalArgumentException e) {
                Toast.makeText(this.context, DialogUtils.newBuilder("Timezone error: ").append(e.toString()).toString(), Toast.LENGTH_LONG).show();
            }
        }

        // Assembly always starts at row 0. Later parts are either appended to the current row or
        // placed on the next row, which advances extraLineIndex.
        this.extraLineIndex = 0;
        // With no weekday, row 0 is the date alone, and with no date it is the weekday alone.
        // Otherwise weekFormat picks the order and separator in groups of three, for example 4 to 6
        // give "weekday, date".
        if (this.globals.weekFormat == 0) {
            this.overlayLines[0] = dateStamp;
        } else if (this.globals.dateFormat == 0) {
            this.overlayLines[0] = weekStamp;
        } else if (this.globals.weekFormat == 1 || this.globals.weekFormat == 2 || this.globals.weekFormat == 3) {
            this.overlayLines[0] = weekStamp + " " + dateStamp;
        } else if (this.globals.weekFormat == 4 || this.globals.weekFormat == 5 || this.globals.weekFormat == 6) {
            this.overlayLines[0] = weekStamp + ", " + dateStamp;
        } else if (this.globals.weekFormat == 7 || this.globals.weekFormat == 8 || this.globals.weekFormat == 9) {
            this.overlayLines[0] = dateStamp + " " + weekStamp;
        } else if (this.globals.weekFormat == 10 || this.globals.weekFormat == 11 || this.globals.weekFormat == 12) {
            this.overlayLines[0] = dateStamp + ", " + weekStamp;
        } else if (this.globals.weekFormat == 13 || this.globals.weekFormat == 14 || this.globals.weekFormat == 15) {
            this.overlayLines[0] = DialogUtils.concatFour(dateStamp, "(", weekStamp, ")");
        } else if (this.globals.weekFormat == 16 || this.globals.weekFormat == 17 || this.globals.weekFormat == 18) {
            this.overlayLines[0] = DialogUtils.concatFour(dateStamp, " (", weekStamp, ")");
        } else {
            this.overlayLines[0] = DialogUtils.concatFour(" (", weekStamp, ") ", dateStamp);
        }
        // The time replaces row 0 when it is the only part so far. Otherwise dateTimeSeparator joins it
        // with no separator, a space, a comma, or "T", or with 3 puts it on a row of its own.
        if (this.globals.timeFormat != 0) {
            if (this.globals.dateFormat == 0 && this.globals.weekFormat == 0) {
                this.overlayLines[0] = timeStamp;
            } else if (this.globals.dateTimeSeparator == 0) {
                this.overlayLines[0] = DialogUtils.appendTwo(new StringBuilder(), this.overlayLines[0], timeStamp);
            } else if (this.globals.dateTimeSeparator == 1) {
                this.overlayLines[0] = DialogUtils.appendThree(new StringBuilder(), this.overlayLines[0], " ", timeStamp);
            } else if (this.globals.dateTimeSeparator == 2) {
                this.overlayLines[0] = DialogUtils.appendThree(new StringBuilder(), this.overlayLines[0], ", ", timeStamp);
            } else if (this.globals.dateTimeSeparator == 3) {
                this.extraLineIndex++;
                this.overlayLines[this.extraLineIndex] = timeStamp;
            } else if (this.globals.dateTimeSeparator == 4) {
                this.overlayLines[0] = DialogUtils.appendThree(new StringBuilder(), this.overlayLines[0], "T", timeStamp);
            }
        }
        // The zone follows the same scheme using timeTimezoneSeparator, with "Z" as the fifth separator. It
        // always joins whichever row is current, so it lands on the time's row when that row was
        // split off.
        if (this.globals.timezoneFormat != 0) {
            if (this.globals.dateFormat == 0 && this.globals.weekFormat == 0 && this.globals.timeFormat == 0) {
                this.overlayLines[this.extraLineIndex] = zoneStamp;
            } else if (this.globals.timeTimezoneSeparator == 0) {
                this.overlayLines[this.extraLineIndex] = DialogUtils.appendTwo(new StringBuilder(), this.overlayLines[this.extraLineIndex], zoneStamp);
            } else if (this.globals.timeTimezoneSeparator == 1) {
                this.overlayLines[this.extraLineIndex] = DialogUtils.appendThree(new StringBuilder(), this.overlayLines[this.extraLineIndex], " ", zoneStamp);
            } else if (this.globals.timeTimezoneSeparator == 2) {
                this.overlayLines[this.extraLineIndex] = DialogUtils.appendThree(new StringBuilder(), this.overlayLines[this.extraLineIndex], ", ", zoneStamp);
            } else if (this.globals.timeTimezoneSeparator == 3) {
                // Example: dateTimeSeparator 3 and timeTimezoneSeparator 3 put the date on row 0, the time on row
                // 1 and the zone on row 2, which is the last slot of the three-row array.
                this.extraLineIndex++;
                this.overlayLines[this.extraLineIndex] = zoneStamp;
            } else if (this.globals.timeTimezoneSeparator == 4) {
                this.overlayLines[this.extraLineIndex] = DialogUtils.appendThree(new StringBuilder(), this.overlayLines[this.extraLineIndex], "Z", zoneStamp);
            }
        }
        TextView textView12 = this.timeLabel;
        StringBuilder sb12 = new StringBuilder();
        DialogUtils.appendResToView(this.context, R.string.Setting_Time, sb12, ": ", textView12);
        // Shows row 0 and then appends each further row in use after a newline.
        this.timeView.setText(this.overlayLines[0]);
        for (int i = 1; i <= this.extraLineIndex; i++) {
            this.timeView.append(DialogUtils.newBuilder("\n").append(this.overlayLines[i]).toString());
        }

        // Each setting flag picks one of two fixed colours for the matching value view, so turning
        // a flag off dims that value without hiding it.
        if (this.globals.stampLatitude) {
            this.latitudeView.setTextColor(-8355712);
        } else {
            this.latitudeView.setTextColor(-2236963);
        }
        if (this.globals.stampLongitude) {
            this.longitudeView.setTextColor(-8355712);
        } else {
            this.longitudeView.setTextColor(-2236963);
        }
        if (this.globals.stampAltitude) {
            this.altitudeView.setTextColor(-8355712);
        } else {
            this.altitudeView.setTextColor(-2236963);
        }
        if (this.globals.stampAccuracy) {
            this.accuracyView.setTextColor(-8355712);
        } else {
            this.accuracyView.setTextColor(-2236963);
        }
        if (this.globals.stampAzimuth) {
            this.azimuthView.setTextColor(-8355712);
        } else {
            this.azimuthView.setTextColor(-2236963);
        }
        if (this.globals.stampPitch) {
            this.pitchView.setTextColor(-8355712);
        } else {
            this.pitchView.setTextColor(-2236963);
        }
        if (this.globals.stampTime) {
            this.timeView.setTextColor(-8355712);
        } else {
            this.timeView.setTextColor(-2236963);
        }
        // The note field and the comment spinner are enabled only when stampComment is set. The
        // note starts with comments[0] when hints are on or on the direct save path, and starts
        // empty otherwise.
        this.noteInput.setEnabled(this.globals.stampComment);
        if (this.globals.keepComment || this.globals.previewMode == 2) {
            this.noteInput.setText(this.globals.comments[0]);
        } else {
            this.noteInput.setText("");
        }
        this.commentSpinner.setEnabled(this.globals.stampComment);
        // Any previewMode other than 2 only shows the dialog and returns, leaving every save and
        // export to be triggered elsewhere.
        if (this.globals.previewMode != 2) {
            dialog.show();
            return;
        }
        this.defaultDescription = "";
        // When otherAppCall is set but otherAppSave is not, all the saves and exports are
        // skipped, yet the capture is still completed below.
        if (!this.globals.otherAppCall || this.globals.otherAppSave) {
            if (this.globals.originalFile) {
                saveOriginalPhoto();
            }
            // Runs after the optional picture-size step, and its result is kept in exifCopied.
            this.exifCopied = readExifTags();
            if (this.globals.txtFilePhoto) {
                // Each save or export has its own try, so an IOException in one is shown in a
                // toast and the later ones still run. The argument 0, 1 or 2 selects the variant
                // for each enabled flag.
                try {
                    saveTextRecord(0);
                } catch (IOException e) {
                    Toast.makeText(this.context, e.toString(), Toast.LENGTH_LONG).show();
                }
            }
            if (this.globals.txtFileDay) {
                try {
                    saveTextRecord(1);
                } catch (IOException e) {
                    Toast.makeText(this.context, e.toString(), Toast.LENGTH_LONG).show();
                }
            }
            if (this.globals.txtFileMonth) {
                try {
                    saveTextRecord(2);
                } catch (IOException e) {
                    Toast.makeText(this.context, e.toString(), Toast.LENGTH_LONG).show();
                }
            }
            if (this.globals.csvFilePhoto) {
                try {
                    exportCsvRecord(0);
                } catch (IOException e) {
                    Toast.makeText(this.context, e.toString(), Toast.LENGTH_LONG).show();
                }
            }
            if (this.globals.csvFileDay) {
                try {
                    exportCsvRecord(1);
                } catch (IOException e) {
                    Toast.makeText(this.context, e.toString(), Toast.LENGTH_LONG).show();
                }
            }
            if (this.globals.csvFileMonth) {
                try {
                    exportCsvRecord(2);
                } catch (IOException e) {
                    Toast.makeText(this.context, e.toString(), Toast.LENGTH_LONG).show();
                }
            }
            if (this.globals.csvScalarFilePhoto) {
                try {
                    exportValueCsv(0);
                } catch (IOException e) {
                    Toast.makeText(this.context, e.toString(), Toast.LENGTH_LONG).show();
                }
            }
            if (this.globals.csvScalarFileDay) {
                try {
                    exportValueCsv(1);
                } catch (IOException e) {
                    Toast.makeText(this.context, e.toString(), Toast.LENGTH_LONG).show();
                }
            }
            if (this.globals.csvScalarFileMonth) {
                try {
                    exportValueCsv(2);
                } catch (IOException e) {
                    Toast.makeText(this.context, e.toString(), Toast.LENGTH_LONG).show();
                }
            }
            if (this.globals.kmlFilePhoto) {
                try {
                    exportKml(0);
                } catch (IOException e) {
                    Toast.makeText(this.context, e.toString(), Toast.LENGTH_LONG).show();
                }
            }
            if (this.globals.kmlFileDay) {
                try {
                    exportKml(1);
                } catch (IOException e) {
                    Toast.makeText(this.context, e.toString(), Toast.LENGTH_LONG).show();
                }
            }
            if (this.globals.kmlFileMonth) {
                try {
                    exportKml(2);
                } catch (IOException e) {
                    Toast.makeText(this.context, e.toString(), Toast.LENGTH_LONG).show();
                }
            }
            if (this.globals.kmlConnFileDay) {
                try {
                    exportConnectedKml(1);
                } catch (IOException e) {
                    Toast.makeText(this.context, e.toString(), Toast.LENGTH_LONG).show();
                }
            }
            if (this.globals.kmlConnFileMonth) {
                try {
                    exportConnectedKml(2);
                } catch (IOException e) {
                    Toast.makeText(this.context, e.toString(), Toast.LENGTH_LONG).show();
                }
            }
        }
        // Reached on the direct path whether or not the saves ran, so the capture is always
        // completed before the activity can be finished.
        savePhoto();
        // connectMediaScanner runs only on releases older than Android 10 (API level 29).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            connectMediaScanner();
        }
        if (this.globals.cpThumbnail) {
            showThumbnail();
        }
        this.cameraPreview.frozen = false;
        // The activity is finished last, after the capture is completed and the optional photo
        // view has been opened.
        if (!this.globals.otherAppCall) {
            return;
        }
        this.activity.finish();
    }

    /*
     * Appends one capture record as a quoted CSV row to a per-capture, daily or monthly file.
     * exportCsvRecord builds the data row from the coordinate, altitude and sensor TextViews, the
     * computed coordinates, the first geocoded address and the note, and then builds a header whose
     * columns follow the same coordinate-format and datum branches. On API 29 and later the row goes
     * through MediaStore into Downloads, and the day and month record URIs are kept in globals and in
     * shared preferences so later calls append to them. Older releases append to a plain file. In both
     * cases the header is written only when the target is new.
     */

	/**
	 * Each field is closed and the next opened with the separator ",", so cells stay aligned with
	 * the header even when a view is empty. Callers must set every view, globals, resources and
	 * the names before calling.
	 */
	public void exportCsvRecord(int type) throws IOException
	{
		try {
			// The row starts with an open quote, and each later step appends text and a separator.
			String row = String.valueOf("" + "\"" + fileName + "\"" + ",\"");
			// -99999 marks a coordinate that is not available
			if(globals.gpsFormat == 6)
			{
				// Format 6 puts both view texts into one cell separated by a space, matching the
				// single UTM_Zone_s header cell, then adds the numeric latitude and longitude
				// cells.
				if(latitudeView.getText().length() > 0 &&
						longitudeView.getText().length() > 0)
					row = String.valueOf("" + row + escapeQuotes(latitudeView.getText().toString()) + " " + escapeQuotes(longitudeView.getText().toString()));
				row = String.valueOf("" + row + "\",\"");
				if(latitude != -99999D)
					row = String.valueOf("" + row + latitude + "");
				row = String.valueOf("" + row + "\",\"");
				if(longitude != -99999D)
					row = String.valueOf("" + row + longitude + "");
			}
			else if(globals.gpsSystem == 1 ||
					globals.gpsSystem == 2)
			{
				// Datum 1 or 2 gives four coordinate cells: the displayed shifted values first,
				// then the numeric latitude and longitude. This matches the GCJ02 or BD09 header
				// pairs plus the plain pair.
				if(latitudeView.getText().length() > 0)
					row = String.valueOf(""+row + escapeQuotes(latitudeView.getText().toString()) + "");
				row = String.valueOf("" + row + "\",\"");
				if(longitudeView.getText().length() > 0)
					row = String.valueOf(""+row + escapeQuotes(longitudeView.getText().toString()) + "");
				row = String.valueOf("" + row + "\",\"");
				if(latitude != -99999D)
					row = String.valueOf("" + row + latitude + "");
				row = String.valueOf("" + row + "\",\"");
				if(longitude != -99999D)
					row = String.valueOf("" + row + longitude + "");
			}
			else
			{
				// The default branch writes only the two displayed values, which line up with the
				// plain Latitude and Longitude headers.
				if(latitudeView.getText().length() > 0)
					row = String.valueOf(""+row + escapeQuotes(latitudeView.getText().toString()) + "");
				row = String.valueOf("" + row + "\",\"");
				if(longitudeView.getText().length() > 0)
					row = String.valueOf(""+row + escapeQuotes(longitudeView.getText().toString()) + "");
			}
			// Opens the Elevation cell. The altitude branch below fills Elevation and WGS
			// altitude, or leaves them empty.
			row = String.valueOf("" + row + "\",\"");
			if(altitudeView.getText().length() > 0)
			{
				// Above -200 the WGS altitude is known and gets its own column
				if(globals.unitFormat == 0)
				{
					// If the offset is above -200, the elevation text goes in the Elevation cell
					// and the raw altitude in the WGS cell. Otherwise Elevation is left empty and
					// the view text moves into the WGS cell.
					if(locationSource.geoidOffset > -200F)
						row = String.valueOf("" + row + altitudeView.getText() + " " + resources.getString(R.string.Unit_meters) + "\",\"" + altitude + " " + resources.getString(R.string.Unit_meters));
					else
						row = String.valueOf("" + row + "\",\"" + altitudeView.getText() + " " + (resources.getString(R.string.Unit_meters)));
				}
				else
				if(locationSource.geoidOffset > -200F)
				{
					// Converts metres to feet, rounded to two decimals. For example, 100 m gives
					// round(10000 / 0.3048) = 32808, which is written as 328.08.
					double d = Math.round(altitude * 100D / 0.30480000000000002D);
					row = String.valueOf("" + row + altitudeView.getText() + " " + (resources.getString(R.string.Unit_feet)) + "\",\"" + d / 100D + " " + (resources.getString(R.string.Unit_feet)));
				} else
				{
					row = String.valueOf("" + row + "\",\"" + altitudeView.getText() + " " + (resources.getString(R.string.Unit_feet)));
				}
			} else
			{
				// An empty altitude view still adds a separator, so both the Elevation and WGS
				// cells stay empty.
				row = String.valueOf("" + row + "\",\"");
			}
			row = String.valueOf("" + row + "\",\"");
			// The accuracy text gets a unit suffix based on the unit system and, unlike the other
			// view texts, does not go through escapeQuotes.
			if(accuracyView.getText().length() > 0)
				if(globals.unitFormat == 0)
					row = String.valueOf("" + row + accuracyView.getText() + " " + (resources.getString(R.string.Unit_meters)));
				else
					row = String.valueOf("" + row + accuracyView.getText() + " " + (resources.getString(R.string.Unit_feet)));
			row = String.valueOf("" + row + "\",\"");
			if(azimuthView.getText().length() > 0)
				row = String.valueOf("" + row + "" + escapeQuotes(azimuthView.getText().toString()) + "");
			row = String.valueOf("" + row + "\",\"");
			if(pitchView.getText().length() > 0)
				row = String.valueOf("" + row + "" + escapeQuotes(pitchView.getText().toString()) + "");
			row = String.valueOf("" + row + "\",\"");
			if(timeView.getText().length() > 0)
				row = String.valueOf("" + row + escapeQuotes(timeView.getText().toString()) + "");
			row = String.valueOf("" + row + "\",\"");
			// Only a non-null first address line is written. A missing geocode result or line
			// gives an empty cell.
			if (addresses != null && !addresses.isEmpty()) {
				final String line = addresses.get(0).getAddressLine(0);
				if(line != null)
					row = String.valueOf("" + row + escapeQuotes(line) + "");
			}
			row = String.valueOf("" + row + "\",\"");

			if(noteInput.getText().length() > 0)
				row = String.valueOf("" + row + escapeQuotes(noteInput.getText().toString()) + "");
			// Closes the last cell and ends the row with a bare newline.
			row = String.valueOf("" + row + "\"\n");
			// The header follows the same branches as the row, so the column count matches: 10
			// fixed cells plus 1, 2 or 4 coordinate cells.
			String header = String.valueOf("" + "\"" + (resources.getString(R.string.Filename)) + "\"" + ",");
			if(globals.gpsFormat == 6)
			{
				header = String.valueOf("" + header + "\"" + (resources.getString(R.string.UTM_Zone_s)) + "\"" + ",");
			} else
	        if(globals.gpsSystem == 1)
			{
				header = String.valueOf("" + header + "\"" + resources.getString(R.string.Latitude) + "(GCJ02)\"" + ",");
				header = String.valueOf("" + header + "\"" + resources.getString(R.string.Longitude) + "(GCJ02)\"" + ",");
			} else
	        if(globals.gpsSystem == 2)
			{
				header = String.valueOf("" + header + "\"" + resources.getString(R.string.Latitude) + "(BD09)\"" + ",");
				header = String.valueOf("" + header + "\"" + resources.getString(R.string.Longitude) + "(BD09)\"" + ",");
			}
			header = String.valueOf("" + header + "\"" + (resources.getString(R.string.Latitude)) + "\"" + ",");
			header = String.valueOf("" + header + "\"" + (resources.getString(R.string.Longitude)) + "\"" + ",");
			header = String.valueOf("" + header + "\"" + (resources.getString(R.string.Elevation)) + "\"" + ",");
			header = String.valueOf("" + header + "\"" + (resources.getString(R.string.Altitude_WGS)) + "\"" + ",");
			header = String.valueOf("" + header + "\"" + (resources.getString(R.string.Accuracy)) + "\"" + ",");
			header = String.valueOf("" + header + "\"" + (resources.getString(R.string.Azimuth)) + "\"" + ",");
			header = String.valueOf("" + header + "\"" + (resources.getString(R.string.Pitch)) + "\"" + ",");
			header = String.valueOf("" + header + "\"" + (resources.getString(R.string.Time)) + "\"" + ",");
			header = String.valueOf("" + header + "\"" + (resources.getString(R.string.Address)) + "\"" + ",");
			header = String.valueOf("" + header + "\"" + (resources.getString(R.string.Note)) + "\"\n");
	        String str = header;

			if(Build.VERSION.SDK_INT >= 29) {
				boolean bNewFile = false;
				ContentResolver resolver = context.getContentResolver();
				Uri uri = null;
				// These are the MediaStore column names for relative path, id, display name, size
				// and MIME type.
				String relativePathColumn = "relative_path";
				String idColumn = "_id";
				String displayNameColumn = "_display_name";
				String sizeColumn = "_size";
				String mimeTypeColumn = "mime_type";

				// Reuse the day or month file recorded earlier if it still matches
				if (type == 1) {
					if ((globals.csvDayFilename != null) && (((filePrefix + csvDayName).equals(globals.csvDayFilename)))) {
						uri = Uri.parse(globals.csvDayUri);
					}
				}
				else if (type == 2) {
					if ((globals.csvMonthFilename != null) && (((filePrefix + csvMonthName).equals(globals.csvMonthFilename)))) {
						uri = Uri.parse(globals.csvMonthUri);
					}
				}

				if (uri != null) {
					String[] projection = new String[]{
							idColumn,
							relativePathColumn,
							displayNameColumn,
							sizeColumn
					};

					// The stored URI is checked by querying it. A null cursor or any count other
					// than exactly one drops it, and a new record is created.
					Cursor cursor = resolver.query(uri, projection, null, null, null);

					if (cursor != null) {
						if (cursor.getCount() != 1)
							uri = null;
						cursor.close();
					} else {
						Toast.makeText(context, "Content Uri was invalid or some other error occurred.", Toast.LENGTH_LONG).show();
						uri = null;
					}
				}

				if (uri == null) {
					bNewFile = true;
					ContentValues values = new ContentValues();
					values.put(mimeTypeColumn, "text/csv");

					// New records go under Downloads/filePrefix on the primary volume when
					// deviceFlagA10 is 0, or on the named volume at that index otherwise.
					values.put(relativePathColumn, Environment.DIRECTORY_DOWNLOADS + File.separator + filePrefix);

					Uri collection;
	                if (globals.deviceFlagA10 == 0) {
						collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
					} else {
						collection = MediaStore.Downloads.getContentUri(globals.volumeNames[globals.deviceFlagA10]);
					}

					if (type == 0) {
						values.put(displayNameColumn, csvName);
					} else if (type == 1) {
						values.put(displayNameColumn, csvDayName);
					} else {
						values.put(displayNameColumn, csvMonthName);
					}

					uri = resolver.insert(collection, values);

					// The new day or month URI and its name are saved in globals and committed to
					// UserDefault preferences, so the next call and later sessions append to the
					// same record.
					if (type == 1 && uri != null) {
						globals.csvDayFilename = filePrefix + csvDayName;
						globals.csvDayUri = uri.toString();
						activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit().putString("FileNameA10_CSV_Day_Filename", globals.csvDayFilename).putString("FileNameA10_CSV_Day_Uri", globals.csvDayUri).commit();
					} else if (type == 2 && uri != null) {
						globals.csvMonthFilename = filePrefix + csvMonthName;
						globals.csvMonthUri = uri.toString();
						activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit().putString("FileNameA10_CSV_Month_Filename", globals.csvMonthFilename).putString("FileNameA10_CSV_Month_Uri", globals.csvMonthUri).commit();
					}
				}

				// If the insert yields no URI, a toast is shown and nothing is written.
				if (uri == null) {
					Toast.makeText(context, "[CSV] Failed to create new MediaStore record.", Toast.LENGTH_LONG).show();
					return;
				}

				// Mode "wa" appends, so existing rows are kept. The header is written only when
				// this call created the record.
				OutputStream os = resolver.openOutputStream(uri, "wa");
				if (os != null) {
					try {
						if (bNewFile)
							os.write(str.getBytes(StandardCharsets.UTF_8));
						os.write(row.getBytes(StandardCharsets.UTF_8));
					} catch (IOException e) {
						// A write failure shows only a toast. The finally block still flushes and
						// closes the stream, and close errors are ignored.
						Toast.makeText(context, "[CSV] Error in Stream.write", Toast.LENGTH_SHORT).show();

					} finally {
						try {
							os.flush();
							os.close();
						} catch (IOException e) {
						}
					}
				} else {
					Toast.makeText(context, "[CSV] Failed to get output stream.", Toast.LENGTH_LONG).show();
				}

			} else {
				BufferedWriter buf = null;
				String fullName;

				// Before API 29 the full path is folderPath, filePrefix and the chosen name joined
				// with no separator, so folderPath must end with one.
				if (type == 0)
					fullName = folderPath + filePrefix + csvName;
				else if (type == 1)
					fullName = folderPath + filePrefix + csvDayName;
				else
					fullName = folderPath + filePrefix + csvMonthName;

				File file = new File(fullName);
				// A missing file is created and gets the header first. An existing file is opened
				// in append mode, so only the row is added.
				if(!file.exists()) {
					buf = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fullName), "UTF-8"));
					buf.write(str);
				}
				else
					buf = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fullName, true), "UTF-8"));

				buf.write(row);
				buf.close();
			}
		} catch (Throwable undeclared$) {
			throw undeclared$;
		}
	}

    /*
     * Builds one CSV row from the current location, orientation, address and note values, and appends
     * it to a main, per-day or per-month CSV file. A header row is written first whenever the target
     * is created in the same call. exportValueCsv only reads fields and views that the rest of the class
     * fills, so they must be set before it runs; globals picks the columns through positioning mode,
     * coordinate system and unit system. On Android Q and later the target is a Downloads MediaStore
     * record, and the day and month record Uris are cached in globals and shared preferences so later
     * calls append to the same record. On older versions the target is a plain file path.
     */
    // Holds the method that writes one location record as a CSV row, with its quoting, storage
    // and file handling.

    /**
     * UseCase 0 targets valCsvName, 1 targets valCsvDayName and 2 targets valCsvMonthName. Only 1
     * and 2 remember their target, so on Q and later UseCase 0 inserts a new MediaStore record on
     * every call.
     */
    public void exportValueCsv (int UseCase) throws IOException
    {
        // emptyCell is empty, so every missing value becomes an empty pair of quotes and the
        // column count never changes.
        String fileOutDest = null, fileOutDay = null, fileOutMonth = null, emptyCell = "";
        try{

            // Every cell is quoted. The row opens with one quote, each field appends its value
            // followed by quote-comma-quote, and the note closes the row with a quote and a
            // newline.
            String row = "\"";

                    //export data
                    row = row + fileName + "\",\"";

     /* UTM output, when the UTM values are present */
                if (globals.gpsFormat == 6) {
                    // Only coordinateStrings[2] is tested. When it is null or empty, all three UTM cells
                    // are left empty, so the row still lines up with the three UTM headers.
                    if (locationSource.coordinateStrings[2] != null && locationSource.coordinateStrings[2].length() > 0) {

                        row = row + locationSource.coordinateStrings[0] + "\",\""
                                + locationSource.coordinateStrings[1] + "\",\""
                                + locationSource.coordinateStrings[2] + "\",\"";
                    } else {
                        row = row + emptyCell  + "\",\""
                                + emptyCell + "\",\""
                                + emptyCell + "\",\"";
                    }
                } else if (globals.gpsSystem == 1 || globals.gpsSystem ==2) //export GCJ02 or BD09
                {
                    if (latitudeView.getText().length() > 0) {
                        // In GCJ02 or BD09 mode the displayed coordinate text goes through
                        // escapeQuotes and is placed ahead of the WGS84 columns.
                        row = row + escapeQuotes(latitudeView.getText().toString()) + "\",\"";
                    } else {
                        row = row + emptyCell + "\",\"";
                    }

                    if (longitudeView.getText().length() > 0) {
                        row = row + escapeQuotes(longitudeView.getText().toString()) + "\",\"";
                    } else {
                        row = row + emptyCell + "\",\"";
                    }
                }

                //wgs84
                if (latitudeView.getText().length() > 0 && latitude != -99999) {
                    // The WGS84 columns use the raw double fields in Java's default double text,
                    // so they carry full precision rather than the displayed text.
                    row = row + latitude + "\",\"";
                } else {
                    row = row + emptyCell + "\",\"";
                }

                if (longitudeView.getText().length() > 0 && longitude != -99999) {
                    row = row + longitude + "\",\"";
                } else {
                    row = row + emptyCell + "\",\"";
                }

                if (altitudeView.getText().length() > 0 && altitudeOverride != -99999) {
                    // unitFormat 0 keeps meters. Otherwise the value is divided by 0.3048 and kept
                    // to two decimals: 100 gives 10000 / 0.3048 = 32808.39..., which rounds to
                    // 32808 and is written as 328.08.
                    row = row + (globals.unitFormat == 0 ? altitudeOverride : (double) Math.round(altitudeOverride * 100.0 / 0.3048) / 100.0) + "\",\"";
                } else {
                    row = row + emptyCell + "\",\"";
                }

                if (altitudeView.getText().length() > 0 && altitude != -99999) {
                    row = row + (globals.unitFormat == 0 ? altitude : (double) Math.round(altitude * 100.0 / 0.3048) / 100.0) + "\",\"";
                } else {
                    row = row + emptyCell + "\",\"";
                }

                //accuracy
                if (accuracyView.getText().length() > 0 && accuracy != -99999) {
                    // In feet, accuracy keeps one decimal: 5 gives 50 / 0.3048 = 164.04..., which
                    // rounds to 164 and is written as 16.4.
                    row = row + (globals.unitFormat == 0 ? accuracy : (double) Math.round(accuracy * 10.0 / 0.3048) / 10.0) + "\",\"";
                } else {
                    row = row + emptyCell + "\",\"";
                }

                if (azimuthView.getText().length() > 0 && azimuth != -99999) {
                    // Math.round on a float returns an int, so 123.6 is written as 124. The -99999
                    // test runs on the unrounded value.
                    row = row + Math.round(azimuth) + "\",\"";
                } else {
                    row = row + emptyCell + "\",\"";
                }

                if (azimuthView.getText().length() > 0 && azimuthName != null) {
                    row = row + azimuthName + "\",\"";
                } else {
                    row = row + emptyCell  + "\",\"";
                }

                if (pitchView.getText().length() > 0 && pitch != -99999) {
                    row = row + pitch + "\",\"";
                } else {
                    row = row + emptyCell  + "\",\"";
                }

                // Offset depends on pitchView's text as well, so an empty pitch view blanks both
                // the pitch and offset cells.
                if (pitchView.getText().length() > 0 && offset != -99999) {
                    row = row + offset + "\",\"";
                } else {
                    row = row + emptyCell + "\",\"";
                }

                if (timeView.getText().length() > 0) {
                    // Writes fixTime when useGpsTime is on and fixTime is non-zero, and
                    // captureTime otherwise. This cell and the next both need timeView
                    // text.
                    row = row + ((globals.useGpsTime == true && fixTime !=0) ? fixTime : captureTime) +
                            "\",\"";
                } else {
                    row = row + emptyCell + "\",\"";
                }


                if (timeView.getText().length() > 0) {

                    // timeView text falls under the second Time header, and the geocoded
                    // address below falls under Address.
                    row = row + escapeQuotes(timeView.getText().toString()) + "\",\"";
                } else {
                    row = row + emptyCell + "\",\"";
                }

                if (addresses != null && !addresses.isEmpty()) {
                    final String outputAddress = addresses.get(0).getAddressLine(0);
                    // A null first address line also leaves the cell empty.
                    if (outputAddress != null) {
                        row = row + escapeQuotes(outputAddress) + "\",\"";
                    } else {
                        row = row + emptyCell + "\",\"";
                    }
                } else {
                    row = row + emptyCell + "\",\"";
                }

                if (noteInput.getText().length() > 0) {
                    // The note is the last cell, so it ends the row with a quote and a newline
                    // instead of a comma.
                    row = row + escapeQuotes(noteInput.getText().toString()) + "\"\n";
                }
                else row = row + emptyCell + "\"\n";

/* header text */
                String header="\""+ resources.getString(R.string.Filename)
                        + "\",";

                // Follows the same branch order as the row. Mode 6 adds three UTM headers, and
                // only outside mode 6 does coordinate system 1 or 2 add two converted-coordinate
                // headers, so header and row widths match.
                if (globals.gpsFormat == 6) {
                    header = header
                            + "\"" + resources.getString(R.string.UTM_Zone)
                            + "\",\"" + resources.getString(R.string.UTM_Easting)
                            + "\",\"" + resources.getString(R.string.UTM_Northing)
                            + "\",";
                } else if (globals.gpsSystem == 1) {
                    header = header
                            + "\"" + resources.getString(R.string.Latitude) + "(GCJ02)"
                            + "\",\"" + resources.getString(R.string.Longitude) + "(GCJ02)"
                            + "\",";

                } else if (globals.gpsSystem == 2) {
                    header = header
                            + "\"" + resources.getString(R.string.Latitude) + "(BD09)"
                            + "\",\"" + resources.getString(R.string.Longitude) + "(BD09)"
                            + "\",";
                }

                // Unit labels follow unitFormat in the same way as the conversions above, so the
                // header and the values always agree on meters or feet.
                header = header
                        + "\"" + resources.getString(R.string.Latitude)
                        + "\",\"" + resources.getString(R.string.Longitude)
                        + "\",\"" + resources.getString(R.string.Elevation)
                        + " [" + (globals.unitFormat == 0 ? resources.getString(R.string.Unit_meters) : resources.getString(R.string.Unit_feet)) + "]"
                        + "\",\"" + resources.getString(R.string.Altitude_WGS)
                        + " [" + (globals.unitFormat == 0 ? resources.getString(R.string.Unit_meters) : resources.getString(R.string.Unit_feet)) + "]"
                        + "\",\"" + resources.getString(R.string.Accuracy)
                        + " [" + (globals.unitFormat == 0 ? resources.getString(R.string.Unit_meters) : resources.getString(R.string.Unit_feet)) + "]"
                        + "\",\"" + resources.getString(R.string.Azimuth)
                        + " [°]"
                        + "\",\"" + resources.getString(R.string.Direction)
                        + "\",\"" + resources.getString(R.string.Pitch)
                        + " [°]"
                        + "\",\"" + resources.getString(R.string.Offset)
                        + " [°]"
                        + "\",\"" + resources.getString(R.string.Time)
                        + " [Long]"
                        + "\",\"" + resources.getString(R.string.Time)
                        + "\",\"" + resources.getString(R.string.Address)
                        + "\",\"" + resources.getString(R.string.Note)
                        + "\"\n";


                // Stays true unless an existing MediaStore record is reused. On Q and later it
                // decides whether the header is written before the row.
                boolean CreateFile=true;

                Uri fileUri = null;
                String uriToParse = null;
                // From Android Q on, the file is reached through MediaStore Downloads and
                // RELATIVE_PATH instead of a direct path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ContentResolver resolver = context.getContentResolver();

                    //1.1 打開上次儲存紀錄(存地點)。
                    //1.3 檔名對應？。
                if (UseCase == 1) {
                    if (globals.csvScalarDayFilename !=null)
                    {
                        // The cached Uri is reused only when the cached name equals filePrefix
                        // plus the current day name. A new day name or a changed prefix leads to a
                        // new record.
                        if ((filePrefix + valCsvDayName).compareTo(globals.csvScalarDayFilename) == 0) {
                            uriToParse = globals.csvScalarDayUri;
                            fileUri = Uri.parse(uriToParse);

                        }
                    }
                }
                else if (UseCase == 2) {
                    if (globals.csvScalarMonthFilename !=null)
                    {
                        if ((filePrefix + valCsvMonthName).compareTo(globals.csvScalarMonthFilename) == 0) {
                          uriToParse = globals.csvScalarMonthUri;
                          fileUri = Uri.parse(uriToParse);
                        }
                    }
                }

                //2.開啟成功。
                  if (fileUri != null) {

                      // The query checks that the cached record still exists. If the row count is
                      // anything other than one, fileUri is cleared, and a new record with a
                      // header is made below.
                      Cursor cursor = resolver.query(fileUri,
                            new String[]{
                                    MediaStore.Images.ImageColumns._ID,
                                    MediaStore.Images.ImageColumns.RELATIVE_PATH,
                                    MediaStore.Images.ImageColumns.DISPLAY_NAME,
                                    MediaStore.Images.ImageColumns.SIZE
                            },
                            null,
                            null,
                            null);


                    if (cursor != null) {
                        //如果有找到，就用這個。
                        if (cursor.getCount() == 1) {
                            CreateFile = false;
                        } else {
                            fileUri = null;
                        }

                        cursor.close();
                    }
                      else {
                          // A null cursor is reported and then treated like a missing record, so
                          // the code falls through to record creation.
                          Toast.makeText(context, "Content Uri was invalid or " +
                              "some other error occurred." ,
                              Toast.LENGTH_LONG).show();
                          fileUri = null;
                      }

                }

                // Reached on every call for UseCase 0, and for 1 or 2 when no usable cached record
                // was found.
                if (fileUri == null) {

                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Downloads.MIME_TYPE, "text/csv");
                    // The record is placed in Downloads, inside a subfolder named by filePrefix
                    // when that prefix is not empty.
                    values.put(MediaStore.Downloads.RELATIVE_PATH, (Environment.DIRECTORY_DOWNLOADS + File.separator) + filePrefix);


                    // deviceFlagA10 0 uses the primary external volume. Any other index names a
                    // volume through globals.volumeNames.
                    Uri tableUri = (globals.deviceFlagA10 == 0)
                            ? MediaStore.Downloads.EXTERNAL_CONTENT_URI
                            : MediaStore.Downloads.getContentUri(globals.volumeNames[globals.deviceFlagA10]);


                    if (UseCase == 0) values.put(MediaStore.Downloads.DISPLAY_NAME, valCsvName);
                    else
                    {
                        // In this branch, any UseCase other than 1 takes the month name.
                        if (UseCase == 1) values.put(MediaStore.Downloads.DISPLAY_NAME, valCsvDayName);
                        else values.put(MediaStore.Downloads.DISPLAY_NAME, valCsvMonthName);
                    }

                    fileUri = resolver.insert(tableUri, values);

                    if (UseCase == 1 && fileUri != null) {
                        globals.csvScalarDayFilename = filePrefix + valCsvDayName;
                        globals.csvScalarDayUri = fileUri.toString();
                        // commit writes the preferences synchronously, so the name and Uri are
                        // saved before the row is written. Later calls then find the same record
                        // through globals.
                        activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit()
                                .putString("FileNameA10_CSV_Scalar_Day_Filename", globals.csvScalarDayFilename)
                                .putString("FileNameA10_CSV_Scalar_Day_Uri", globals.csvScalarDayUri)
                                .commit();
                    }
                    else if (UseCase == 2 && fileUri != null) {
                        globals.csvScalarMonthFilename = filePrefix + valCsvMonthName;
                        globals.csvScalarMonthUri = fileUri.toString();
                        activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit()
                                .putString("FileNameA10_CSV_Scalar_Month_Filename", globals.csvScalarMonthFilename)
                                .putString("FileNameA10_CSV_Scalar_Month_Uri", globals.csvScalarMonthUri)
                                .commit();
                    }
                }

                if (fileUri == null) {
                    Toast.makeText(context, "[CSV] Failed to create new MediaStore record." ,
                            Toast.LENGTH_LONG).show();
                }
                else {

                        // Mode wa opens the record for appending, so an existing record keeps its
                        // earlier rows and only gains the new one.
                        OutputStream outputStream = resolver.openOutputStream(
                                fileUri, "wa");


                        if (outputStream != null) {

                            try {

                                // The header is written only for a record created in this call.
                                if (CreateFile) {
                                    outputStream.write(header.getBytes(StandardCharsets.UTF_8));
                                }
                                outputStream.write(row.getBytes(StandardCharsets.UTF_8));

                            } catch (IOException e) {
                                Toast.makeText(context, "[CSV] Error in Stream.write",
                                        Toast.LENGTH_SHORT).show();
                            } finally {

                                // Flush and close run even after a write error. An IOException
                                // while closing is ignored.
                                try {
                                    outputStream.flush();
                                    outputStream.close();//關閉串流
                                } catch (IOException e) {
                                }
                            }
                        } else
                            Toast.makeText(context, "[CSV] Failed to get output stream.",
                                    Toast.LENGTH_LONG).show();
                }

            }

            else {
                // SDK 28 and below: plain file
                if (UseCase == 0)  fileOutDest = folderPath + filePrefix + valCsvName;
                else
                {
                    // Paths are joined without adding separators, so folderPath and filePrefix
                    // must already contain them. Any UseCase other than 0 or 1 targets the month
                    // file.
                    if (UseCase == 1) fileOutDay = folderPath + filePrefix + valCsvDayName;
                    else fileOutMonth =  folderPath + filePrefix + valCsvMonthName;
                }


                BufferedWriter writer = null;

                if (UseCase == 0)
                {
                  // An existing file is opened in append mode and gets no header. Otherwise
                  // FileOutputStream creates the file and the header goes first. A missing parent
                  // directory makes the constructor throw, and that ends in the catch below.
                  if ((fileOutDest != null) && (new File(fileOutDest).exists()))
                  {
                      writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileOutDest,true), "UTF-8"));
                  }
                  else {

                      writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileOutDest), "UTF-8"));
                      writer.write(header);
                  }
                }
                else
                {
                    if (UseCase == 1)
                    {
                      if ((fileOutDay !=null) && (new File(fileOutDay).exists()))
                      {
                          writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileOutDay,true), "UTF-8"));
                      }
                      else
                      {

                          {
                              writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileOutDay), "UTF-8"));
                              writer.write(header);
                          }

                      }

                    }
                    else {
                        if ((fileOutMonth !=null) && (new File(fileOutMonth).exists()))
                        {
                            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileOutMonth,true), "UTF-8"));
                        }
                        else
                            {

                                writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileOutMonth), "UTF-8"));
                                writer.write(header);
                            }

                    }
                }
                // The row always comes after any header, through the same UTF-8 writer.
                writer.write(row);
                writer.close();
            }

        } catch (Throwable thrown) {
            // Any failure, including an IOException from the plain-file streams, is passed to
            // the caller unchanged.
            throw thrown;
        }

    }

    /*
     * Holds everything about one capture that gets saved with it: a free-text description and a String
     * copy of each EXIF tag value. readExifTags first builds defaultDescription from the note field
     * and the azimuth and pitch views, using resources for the labels. It then opens ExifInterface over
     * photoBytes and copies each named tag into its own field. The views, resources, locationSource
     * and photoBytes must all be set before that call, since each is used without a null check. The tag
     * fields stay null until the call has returned true, so code that reads them should run after it.
     */
    /*
     * Implementing MediaScannerConnectionClient lets an instance be passed as the client when a
     * MediaScannerConnection is created.
     */
    public int captureMode;
    public Bitmap previewBitmap;
    public Bitmap thumbnailBitmap;
    public TextView headerView;
    public TextView infoView;

    // Builds the description from note, azimuth and pitch, then reads the EXIF tags of the captured image.
    public final boolean readExifTags()
    {
        // Only this branch replaces defaultDescription outright: whatever appendEditText returns
        // becomes the whole new description. Without a note the old text is kept and azimuth and
        // pitch are appended to it, so both save paths reset it before the call.
        if (noteInput.getText().length() > 0)
        {
            StringBuilder sb = new StringBuilder();
            // The same builder sb goes to both DialogUtils calls, so the label and the note text
            // are gathered in one place before the result is stored.
            DialogUtils.appendResWithSuffix(resources, R.string.Note, sb, ": ");
            defaultDescription = DialogUtils.appendEditText(noteInput, sb);
        }
        // Each later branch copies the current description, adds a newline, then the label and the
        // view text. With a note and an azimuth but no pitch, the result is two lines: the note
        // line, then the azimuth line. With only a pitch, it is a newline followed by the pitch
        // line.
        if (azimuthView.getText().length() > 0)
        {
            StringBuilder sb = new StringBuilder();
            sb.append(defaultDescription);
            sb.append("\n");
            DialogUtils.appendResWithSuffix(resources, R.string.Azimuth, sb, ": ");
            defaultDescription = sb.append(azimuthView.getText()).toString();
        }
        // Pitch always ends up last. Each branch builds on the text the previous one left, so
        // reordering these blocks reorders the lines.
        if (pitchView.getText().length() > 0)
        {
            StringBuilder sb = new StringBuilder();
            sb.append(defaultDescription);
            sb.append("\n");
            DialogUtils.appendResWithSuffix(resources, R.string.Pitch, sb, ": ");
            defaultDescription = sb.append(pitchView.getText()).toString();
        }

        // An IOException thrown while constructing ExifInterface or during any read ends the copying at that
        // point. The description built above is kept either way, because it was stored before the
        // try.
        try
        {
            // A new stream over the same bytes is opened on every call, so repeated calls always
            // start reading from the beginning.
            InputStream exifStream = new ByteArrayInputStream(photoBytes);
            ExifInterface exif = new ExifInterface(exifStream);

            // Each line stores whatever getAttribute returns for that exact tag name. A field can be renamed
            // freely, but editing a string changes which tag is read into it.
            dateTime = exif.getAttribute("DateTime");
            exifFlash = exif.getAttribute("Flash");
            exifFocalLength = exif.getAttribute("FocalLength");

            // The && order matters: currentLocation is only touched when gpsActive is true. When the
            // test fails, the altitude pair keeps what it held before, which is null on a first
            // call.
            if (locationSource.gpsActive && locationSource.currentLocation.hasAltitude()) {
                gpsAltitude = exif.getAttribute("GPSAltitude");
                gpsAltitudeRef = exif.getAttribute("GPSAltitudeRef");
            }

            // These GPS tags are read whether or not GPS is enabled. When no location was
            // recorded, they simply hold whatever getAttribute returns for them.
            gpsDateStamp = exif.getAttribute("GPSDateStamp");
            gpsLatitude = exif.getAttribute("GPSLatitude");
            gpsLatitudeRef = exif.getAttribute("GPSLatitudeRef");
            gpsLongitude = exif.getAttribute("GPSLongitude");
            gpsLongitudeRef = exif.getAttribute("GPSLongitudeRef");
            gpsProcessingMethod = exif.getAttribute("GPSProcessingMethod");
            gpsTimeStamp = exif.getAttribute("GPSTimeStamp");
            exifImageLength = exif.getAttribute("ImageLength");
            exifImageWidth = exif.getAttribute("ImageWidth");
            exifMake = exif.getAttribute("Make");
            exifModel = exif.getAttribute("Model");
            exifOrientation = exif.getAttribute("Orientation");
            exifWhiteBalance = exif.getAttribute("WhiteBalance");
            exifExposureTime = exif.getAttribute("ExposureTime");
            exifFNumber = exif.getAttribute("FNumber");
            // ISOSpeedRatings and the later ISO name are read as separate tags into separate
            // fields, exifIsoSpeedRatings and exifIso.
            exifIsoSpeedRatings = exif.getAttribute("ISOSpeedRatings");
            // DateTime, DateTimeDigitized and DateTimeOriginal each go to their own field. The
            // three SubSec tags that pair with them are read right after.
            dateTimeDigitized = exif.getAttribute("DateTimeDigitized");
            exifSubSecTime = exif.getAttribute("SubSecTime");
            exifSubSecTimeDigitized = exif.getAttribute("SubSecTimeDigitized");
            exifSubSecTimeOriginal = exif.getAttribute("SubSecTimeOriginal");
            exifApertureValue = exif.getAttribute("ApertureValue");
            exifArtist = exif.getAttribute("Artist");
            exifBitsPerSample = exif.getAttribute("BitsPerSample");
            exifBrightnessValue = exif.getAttribute("BrightnessValue");
            exifCfaPattern = exif.getAttribute("CFAPattern");
            exifColorSpace = exif.getAttribute("ColorSpace");
            exifComponentsConfiguration = exif.getAttribute("ComponentsConfiguration");
            exifCompressedBitsPerPixel = exif.getAttribute("CompressedBitsPerPixel");
            exifCompression = exif.getAttribute("Compression");
            exifContrast = exif.getAttribute("Contrast");
            exifCopyright = exif.getAttribute("Copyright");
            exifCustomRendered = exif.getAttribute("CustomRendered");
            dateTimeOriginal = exif.getAttribute("DateTimeOriginal");
            exifDeviceSettingDescription = exif.getAttribute("DeviceSettingDescription");
            exifDigitalZoomRatio = exif.getAttribute("DigitalZoomRatio");
            exifExifVersion = exif.getAttribute("ExifVersion");
            exifExposureBiasValue = exif.getAttribute("ExposureBiasValue");
            exifExposureIndex = exif.getAttribute("ExposureIndex");
            exifExposureMode = exif.getAttribute("ExposureMode");
            exifExposureProgram = exif.getAttribute("ExposureProgram");
            exifFileSource = exif.getAttribute("FileSource");
            exifFlashpixVersion = exif.getAttribute("FlashpixVersion");
            exifFlashEnergy = exif.getAttribute("FlashEnergy");
            // The field name and the tag name differ here; the string actually read is
            // FocalLengthIn35mmFilm.
            exifFocalLength35mmFilm = exif.getAttribute("FocalLengthIn35mmFilm");
            exifFocalPlaneResolutionUnit = exif.getAttribute("FocalPlaneResolutionUnit");
            exifFocalPlaneXResolution = exif.getAttribute("FocalPlaneXResolution");
            exifFocalPlaneYResolution = exif.getAttribute("FocalPlaneYResolution");
            exifGainControl = exif.getAttribute("GainControl");
            gpsAreaInformation = exif.getAttribute("GPSAreaInformation");
            gpsDestBearing = exif.getAttribute("GPSDestBearing");
            gpsDestBearingRef = exif.getAttribute("GPSDestBearingRef");
            gpsDestDistance = exif.getAttribute("GPSDestDistance");
            gpsDestDistanceRef = exif.getAttribute("GPSDestDistanceRef");
            gpsDestLatitude = exif.getAttribute("GPSDestLatitude");
            gpsDestLatitudeRef = exif.getAttribute("GPSDestLatitudeRef");
            gpsDestLongitude = exif.getAttribute("GPSDestLongitude");
            gpsDestLongitudeRef = exif.getAttribute("GPSDestLongitudeRef");
            gpsDifferential = exif.getAttribute("GPSDifferential");
            // The tag string is GPSDOP in capitals, while the field is gpsDop.
            gpsDop = exif.getAttribute("GPSDOP");
            gpsImgDirection = exif.getAttribute("GPSImgDirection");
            gpsImgDirectionRef = exif.getAttribute("GPSImgDirectionRef");
            gpsMapDatum = exif.getAttribute("GPSMapDatum");
            gpsMeasureMode = exif.getAttribute("GPSMeasureMode");
            gpsSatellites = exif.getAttribute("GPSSatellites");
            gpsSpeed = exif.getAttribute("GPSSpeed");
            gpsSpeedRef = exif.getAttribute("GPSSpeedRef");
            gpsStatus = exif.getAttribute("GPSStatus");
            gpsTrack = exif.getAttribute("GPSTrack");
            gpsTrackRef = exif.getAttribute("GPSTrackRef");
            // The tag string ends in ID, while the field ends in Id. The same holds for
            // ImageUniqueID on the next lines.
            gpsVersionId = exif.getAttribute("GPSVersionID");
            exifImageDescription = exif.getAttribute("ImageDescription");
            exifImageUniqueId = exif.getAttribute("ImageUniqueID");
            exifInteroperabilityIndex = exif.getAttribute("InteroperabilityIndex");
            exifJpegInterchangeFormat = exif.getAttribute("JPEGInterchangeFormat");
            exifJpegInterchangeFormatLength = exif.getAttribute("JPEGInterchangeFormatLength");
            exifLightSource = exif.getAttribute("LightSource");
            exifMakerNote = exif.getAttribute("MakerNote");
            exifMaxApertureValue = exif.getAttribute("MaxApertureValue");
            exifMeteringMode = exif.getAttribute("MeteringMode");
            exifOecf = exif.getAttribute("OECF");
            exifPhotometricInterpretation = exif.getAttribute("PhotometricInterpretation");
            exifPixelXDimension = exif.getAttribute("PixelXDimension");
            exifPixelYDimension = exif.getAttribute("PixelYDimension");
            exifPlanarConfiguration = exif.getAttribute("PlanarConfiguration");
            exifPrimaryChromaticities = exif.getAttribute("PrimaryChromaticities");
            exifReferenceBlackWhite = exif.getAttribute("ReferenceBlackWhite");
            exifRelatedSoundFile = exif.getAttribute("RelatedSoundFile");
            exifResolutionUnit = exif.getAttribute("ResolutionUnit");
            exifRowsPerStrip = exif.getAttribute("RowsPerStrip");
            exifSamplesPerPixel = exif.getAttribute("SamplesPerPixel");
            exifSaturation = exif.getAttribute("Saturation");
            exifSceneCaptureType = exif.getAttribute("SceneCaptureType");
            exifSceneType = exif.getAttribute("SceneType");
            exifSensingMethod = exif.getAttribute("SensingMethod");
            exifSharpness = exif.getAttribute("Sharpness");
            exifShutterSpeedValue = exif.getAttribute("ShutterSpeedValue");
            exifSoftware = exif.getAttribute("Software");
            exifSpatialFrequencyResponse = exif.getAttribute("SpatialFrequencyResponse");
            exifSpectralSensitivity = exif.getAttribute("SpectralSensitivity");
            exifStripByteCounts = exif.getAttribute("StripByteCounts");
            exifStripOffsets = exif.getAttribute("StripOffsets");
            exifSubjectArea = exif.getAttribute("SubjectArea");
            exifSubjectDistance = exif.getAttribute("SubjectDistance");
            exifSubjectDistanceRange = exif.getAttribute("SubjectDistanceRange");
            exifSubjectLocation = exif.getAttribute("SubjectLocation");
            // The thumbnail sizes come from these two tags, not from thumbnailBitmap. The class
            // never recomputes them from any bitmap.
            exifThumbnailImageLength = exif.getAttribute("ThumbnailImageLength");
            exifThumbnailImageWidth = exif.getAttribute("ThumbnailImageWidth");
            exifTransferFunction = exif.getAttribute("TransferFunction");
            exifUserComment = exif.getAttribute("UserComment");
            exifWhitePoint = exif.getAttribute("WhitePoint");
            exifXResolution = exif.getAttribute("XResolution");
            exifYCbCrCoefficients = exif.getAttribute("YCbCrCoefficients");
            exifYCbCrPositioning = exif.getAttribute("YCbCrPositioning");
            exifYCbCrSubSampling = exif.getAttribute("YCbCrSubSampling");
            exifYResolution = exif.getAttribute("YResolution");
            defaultCropSize = exif.getAttribute("DefaultCropSize");
            dngVersion = exif.getAttribute("DNGVersion");
            // NewSubfileType goes into dngNewSubfileType, while the plain SubfileType tag is read
            // into subfileType near the end of the list.
            dngNewSubfileType = exif.getAttribute("NewSubfileType");
            aspectFrame = exif.getAttribute("AspectFrame");
            previewImageLength = exif.getAttribute("PreviewImageLength");
            previewImageStart = exif.getAttribute("PreviewImageStart");
            // ThumbnailImage, PreviewImageStart, PreviewImageLength and JpgFromRaw are read as
            // Strings like every other tag, not as bitmaps.
            thumbnailImage = exif.getAttribute("ThumbnailImage");
            // Stored apart from exifIsoSpeedRatings, so both values survive when an image carries
            // both names.
            exifIso = exif.getAttribute("ISO");
            jpgFromRaw = exif.getAttribute("JpgFromRaw");
            sensorBottomBorder = exif.getAttribute("SensorBottomBorder");
            sensorLeftBorder = exif.getAttribute("SensorLeftBorder");
            sensorRightBorder = exif.getAttribute("SensorRightBorder");
            sensorTopBorder = exif.getAttribute("SensorTopBorder");
            subfileType = exif.getAttribute("SubfileType");
            // The last read. Completing it without an exception is what lets the method reach the
            // true return.
            xmp = exif.getAttribute("Xmp");

        }
        catch (IOException e)
        {
            // A false result means the tags from the failing read onward were not refreshed.
            // Callers are not told which tag it was, and the fields filled before the failure keep
            // their new values.
            return false;
        }
        // Reached only when ExifInterface was built and every read above completed without an IOException.
        // The altitude pair may still be untouched if the GPS test failed.
        return true;
    }

    /*
     * Builds and saves two outputs for a capture: a KML placemark with position, altitude,
     * orientation, an optional note and an address, and the JPEG bytes of the image itself. Callers
     * fill the public fields (views, sensor values, file names, globals, context, activity) before
     * calling exportKml or saveOriginalPhoto, and both methods read only that shared state. Below API
     * 29 both write straight to paths built from folderPath, filePrefix and a file name. From API 29
     * they insert MediaStore records under Downloads or DCIM on the selected storage volume. Each KML
     * file holds one Document, and every call splices a new placemark in just before its closing tags.
     */
    /* Saves captured images, appends their placemarks to KML files and acts as a media scanner client. */
	
	/**
	 * exportMode picks the target file: 0 is kmlName, 1 is kmlDayName (the day file) and 2
	 * or any other value is kmlMonthName. The method returns without writing anything unless
	 * both latitude and longitude end up set.
	 */
	public void exportKml(int exportMode) throws IOException {
		try {
			boolean latitudeShown = globals.stampLatitude;
			// Every coordinate starts at the -99999.0 sentinel, so a view that fails to parse
			// leaves the value unset instead of zero.
			double latitudeF = -99999.0, longitudeF = -99999.0;
			double altitudeF = -99999.0, relativeAltitudeF = -99999.0;
			String kmlHeader = "", placemark = "", kmlBody = "", addressLine = "";
			// Seven icon colours, one for each weekday style, indexed by DAY_OF_WEEK minus one
			// further down.
			String[] styles = { "ff334fd9", "ffd73e30", "ff30c9d7", "ffd7309f", "ff30d768", "ff902fd6", "fff7bb30" };
			String dateStr, finalStr = "";

			// Coordinates are taken only when all three globals flags and both text views allow
			// it. The views are parsed only in decimal format (0), and set latitude and longitude
			// fields then override whatever was parsed.
			if (latitudeShown && latitudeView.getText().length() > 0 && globals.stampLongitude && longitudeView.getText().length() > 0) { // Auto GPS coordinate format
				if (globals.gpsFormat == 0) { // Decimal (DD.MMMMMMMM)
					try { latitudeF = Double.valueOf(latitudeView.getText().toString()); longitudeF = Double.valueOf(longitudeView.getText().toString()); } catch (NumberFormatException ignored) {} }
				if (latitude != -99999.0 && longitude != -99999.0) {
					latitudeF = latitude; longitudeF = longitude;
				}
			}
			if (latitudeF != -99999.0 && longitudeF != -99999.0) { // Only if lat. and long. values are valid
				// Values going into relativeAltitudeF are written with relativeToGround, and values going
				// into altitudeF are absolute. A geoidOffset above -200 sends the parsed
				// view value to relativeAltitudeF.
				if (globals.stampAltitude && altitudeView.getText().length() > 0) { // Auto altitude value
					if (globals.unitFormat == 0) { // Meters (i.e., no conversion required)
						if (locationSource.geoidOffset > -200.0f) { // Relative altitude
							try { relativeAltitudeF = Double.valueOf(altitudeView.getText().toString()); } catch (NumberFormatException ignored) {} }
						else {
							try { altitudeF = Double.valueOf(altitudeView.getText().toString()); } catch (NumberFormatException ignored) {} } }
					else { // Feet, converted to meters
						if (locationSource.geoidOffset > -200.0f) { // Relative altitude
							// Feet are converted to meters by multiplying by 0.3048, so a view
							// showing 100 gives 30.48.
							try { relativeAltitudeF = Double.valueOf(altitudeView.getText().toString()) * 0.3048; } catch (NumberFormatException ignored) {} }
						else {
							try { altitudeF = Double.valueOf(altitudeView.getText().toString()) * 0.3048; } catch (NumberFormatException ignored) {} } }
					// The altitude field replaces the absolute value and altitudeOverride replaces
					// the relative one. Both checks sit inside the stampAltitude branch, so neither
					// field is used when that branch is skipped.
					if (altitude != -99999.0) {
						altitudeF = altitude;
					}
					if (altitudeOverride != -99999.0) {
						relativeAltitudeF = altitudeOverride;
					} }
				// The header holds the XML declaration, the opening kml and Document tags, the
				// seven styles and the name. It is used only when the target file is new, because
				// an existing file keeps its own header.
				kmlHeader += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
				kmlHeader += "<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n";
				kmlHeader += "<Document>\n";

				// Creates style ids placemark-w0 to placemark-w6, which the styleUrl below points
				// to.
				for (int index = 0; index < 7; index++) {
					kmlHeader += "\t<Style id=\"placemark-w" + index + "\">\n";
					kmlHeader += "\t\t<IconStyle>\n";
					kmlHeader += "\t\t\t<color>" + styles[index] + "</color>\n";
					kmlHeader += "\t\t\t<scale>1</scale>\n";
					kmlHeader += "\t\t\t<Icon>\n";
					kmlHeader += "\t\t\t\t<href>http://" + globals.appKey + ".kmlhost.example/" + "placemarks/place_w" + index + ".png</href>\n";
					kmlHeader += "\t\t\t</Icon>\n";
					kmlHeader += "\t\t</IconStyle>\n";
					kmlHeader += "\t</Style>\n"; }
				if (exportMode == 0) { // All-images KML file
					// Uses the file name without its extension plus appName as the Document name,
					// so "track.kml" becomes "track_" followed by appName. A name with no dot
					// makes substring throw.
					finalStr = kmlName.substring(0, kmlName.lastIndexOf("."));
					finalStr += "_" + globals.appName; }
				else if (exportMode == 1) { // Current day
					finalStr = kmlDayName.substring(0, kmlDayName.lastIndexOf(".")); // Remove the extension
					finalStr += "_" + globals.appName; }
				else { // Month KML file
					finalStr = kmlMonthName.substring(0, kmlMonthName.lastIndexOf("."));
					finalStr += "_" + globals.appName; }
				kmlHeader += "\t<name>" + finalStr + "</name>\n";
				kmlHeader += "\t<visibility>1</visibility>\n";
				kmlHeader += "\t<ExtendedData xmlns:mwm=\"https://" + globals.appKey + ".kmlhost.example/\">\n";
				kmlHeader += "\t\t<mwm:name>\n";
				kmlHeader += "\t\t\t<mwm:lang code=\"default\">" + finalStr + "</mwm:lang>\n";
				kmlHeader += "\t\t</mwm:name>\n";
				kmlHeader += "\t</ExtendedData>\n";

				// Timestamp values
				Calendar calendar = Calendar.getInstance();
				SimpleDateFormat dateFormat;
				try {
					// The XXX pattern writes the zone offset in ISO 8601 form. If this locale's
					// formatter rejects it, the fallback writes the time in UTC with a literal Z.
					dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX",globals.locale);
				} catch (IllegalArgumentException e) {
					// Fallback pattern
					dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'",globals.locale);
					dateFormat.setTimeZone(TimeZone.getTimeZone("UTC")); }
				dateStr = dateFormat.format(calendar.getTime());
				// DAY_OF_WEEK runs from 1 (Sunday) to 7. On a Wednesday it gives 4, and the
				// placemark uses placemark-w3.
				int dayPlacemark = calendar.get(Calendar.DAY_OF_WEEK);

				// With a note, its first line becomes the HTML-escaped placemark name and any
				// further lines go into the description after br tags. Without a note, the placemark
				// gets only the description holding the commented-out image reference.
				if (globals.stampComment && noteInput.getText().length() > 0) { // Text
					String[] noteLines = noteInput.getText().toString().split("\n");
					placemark += "\t<Placemark>\n";
					placemark += "\t\t<name>" + TextUtils.htmlEncode(noteLines[0]) +"</name>\n";
					placemark += "\t\t<description><![CDATA[<!--<img src=\"" + fileName + "\" height=\"auto\" width=\"auto\" />-->";
					if (noteLines.length > 1) { // Description text
						for (int index = 1; index < noteLines.length; index++) {
							placemark += "<br>" + noteLines[index]; } }
					placemark += "]]></description>\n"; }
				else {
					placemark += "\t<Placemark>\n";
					placemark += "\t\t<description><![CDATA[<!--<img src=\"" + fileName + "\" height=\"auto\" width=\"auto\" />-->]]></description>\n"; }
				placemark += "\t\t<TimeStamp><when>" + dateStr + "</when></TimeStamp>\n";
				placemark += "\t\t<styleUrl>#placemark-w" + (dayPlacemark - 1) + "</styleUrl>\n";
				// A relative altitude takes priority. Otherwise an absolute altitude that is still
				// unset is written as 0, because KML coordinates are ordered longitude, latitude,
				// altitude.
				if (relativeAltitudeF != -99999.0) { // AltitudeMode tag
					placemark += "\t\t<altitudeMode>relativeToGround</altitudeMode>\n";
					placemark += "\t\t<Point><coordinates>" + longitudeF + "," + latitudeF + "," + relativeAltitudeF + "</coordinates></Point>\n"; }
				else {
					if (altitudeF == -99999.0) {
						altitudeF = 0; } // If no GPS altitude value, set to 0
					placemark += "\t\t<Point><coordinates>" + longitudeF + "," + latitudeF + "," + altitudeF + "</coordinates></Point>\n"; }
				// Heading comes from azimuth, tilt from pitch and roll from offset. Each is
				// written only when its sentinel is cleared, and roll is gated by pitchView.
				if (azimuthView.getText().length() > 0 && azimuth != -99999.0f) { placemark += "\t\t<heading>" + azimuth + "</heading>\n"; } // Heading
				if (pitchView.getText().length() > 0 && pitch != -99999.0f) { placemark += "\t\t<tilt>" + pitch + "</tilt>\n"; } // Tilt
				if (pitchView.getText().length() > 0 && offset != -99999.0f) { placemark += "\t\t<roll>" + offset + "</roll>\n"; } // Roll
				// Only the first address line of the first geocoder result is used, wrapped in
				// CDATA so that characters such as & need no escaping.
				if (addresses != null && !addresses.isEmpty()) { // Address
					addressLine = addresses.get(0).getAddressLine(0);
					if (addressLine != null) {
						placemark += "\t\t<address><![CDATA[" + addressLine + "]]></address>\n"; } }
				placemark += "\t</Placemark>\n";

				if (Build.VERSION.SDK_INT < 29) { // Write KML file
					String fileLoc = "";
					if (exportMode == 0) { fileLoc = folderPath + filePrefix + kmlName; }
					else if (exportMode == 1) { fileLoc = folderPath + filePrefix + kmlDayName; } // Current day
					else { fileLoc = folderPath + filePrefix + kmlMonthName; }
					File file = new File(fileLoc);
					// Copies existing lines until one starts with "</Document>", dropping that
					// line and everything after it. The closing tags are written again below, so
					// the new placemark ends up last inside the Document.
					if (file.exists()) { // If file exists, read its contents up to </Document>
						try {
							InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(fileLoc), "UTF-8");
							BufferedReader reader = new BufferedReader(inputStreamReader);
							String line;
							// Reading also stops as soon as ready() reports no buffered data.
							while (reader.ready()) {
								line = reader.readLine();
								if (line.length() >= 11 && line.substring(0, 11).equals("</Document>")) { // Stop at the closing </Document> tag
									break; }
								kmlBody += line + "\n"; }
							reader.close(); }
						catch (IOException e) { Toast.makeText(context, "[KML] Error in Stream.write", Toast.LENGTH_SHORT).show(); return; } }
					else { // Else create new KML file
						kmlBody = kmlHeader; } // Header tags
					// Opening with append false truncates the file, so the read above must finish
					// first, and a failed read returns before it, or the old placemarks would be
					// lost.
					BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileLoc, false), "UTF-8"));
					try {
						writer.write(kmlBody); // Append the original parsed or new KML file contents
						writer.write(placemark); // Append the location data
						writer.write("</Document>\n</kml>\n"); }
					finally {
						writer.close(); } } // Done
				else { // Use MediaStore for Android 10+ to create KML file in Download folder
					ContentResolver resolver = context.getContentResolver();
					OutputStream outputStream = null;
					boolean contentUriNew = false; // If new Contents Uri was created
					Uri contentUri = null;

					// The day and month files remember their MediaStore Uri in globals together
					// with the name it was created for. The Uri is reused only while that name
					// still matches, so a new day or month gets a new record. Mode 0 stores
					// nothing and always inserts a new record.
					if (exportMode == 1) { // Current day
						finalStr = globals.kmlDayFilename; // Check if there's existing stored Uri
						if (finalStr != null && finalStr.contentEquals(filePrefix + kmlDayName)) { // Uri was stored, check if matching KML file
							contentUri = Uri.parse(globals.kmlDayUri); } }
					else if (exportMode == 2) { // Month
						finalStr = globals.kmlMonthFilename; // Check if there's existing stored Uri
						if (finalStr != null && finalStr.contentEquals(filePrefix + kmlMonthName)) { // Uri was stored, check if matching KML file
							contentUri = Uri.parse(globals.kmlMonthUri); } }
					if (contentUri != null) { // Use existing Uri if the file matches
						String[] projection = { MediaStore.Downloads._ID, MediaStore.Downloads.RELATIVE_PATH, MediaStore.Downloads.DISPLAY_NAME, MediaStore.Downloads.SIZE };
						Cursor resolverCursor = resolver.query(contentUri, projection, null, null, null);
						if (resolverCursor != null) {
							int resolverNum = resolverCursor.getCount();
							// The stored Uri is trusted only if the query returns exactly one row.
							// Zero rows, or a null cursor, means a new record is created.
							if (resolverNum != 1) { // There was an error in finding the stored Uri so create a new file
								contentUri = null; }
							resolverCursor.close(); }
						else {
							Toast.makeText(context, "Content Uri was invalid or some other error occurred.", Toast.LENGTH_LONG).show();
							contentUri = null; } }
					if (contentUri == null) { // Create new MediaStore record for new KML file
						ContentValues contentValues = new ContentValues();
						contentValues.put(MediaStore.Downloads.MIME_TYPE, "application/vnd.google-earth.kml+xml");
						// The file lands in Downloads/filePrefix on the primary volume (index 0)
						// or on the named volume from volumeNames.
						contentValues.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + filePrefix);
						Uri collection;
						if (globals.deviceFlagA10 == 0) {
							collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI; }
						else {
							collection = MediaStore.Downloads.getContentUri(globals.volumeNames[globals.deviceFlagA10]); }
						if (exportMode == 0) { contentValues.put(MediaStore.Downloads.DISPLAY_NAME, kmlName); } // Set file name
						else {
							if (exportMode == 1) { contentValues.put(MediaStore.Downloads.DISPLAY_NAME, kmlDayName); } // Set file name
							else { contentValues.put(MediaStore.Downloads.DISPLAY_NAME, kmlMonthName); } }
						contentUri = resolver.insert(collection, contentValues); contentUriNew = true;
						if (exportMode == 1 && contentUri != null) { // Current day
							globals.kmlDayFilename = filePrefix + kmlDayName;
							globals.kmlDayUri = contentUri.toString();
							// Saves the new name and Uri to the UserDefault preferences so the
							// same file is reused after a restart. commit writes synchronously.
							activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit().putString("FileNameA10_KML_Day_Filename", globals.kmlDayFilename).putString("FileNameA10_KML_Day_Uri", globals.kmlDayUri).commit(); }
						else if (exportMode == 2 && contentUri != null) { // Month
							globals.kmlMonthFilename = filePrefix + kmlMonthName;
							globals.kmlMonthUri = contentUri.toString();
							activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit().putString("FileNameA10_KML_Month_Filename", globals.kmlMonthFilename).putString("FileNameA10_KML_Month_Uri", globals.kmlMonthUri).commit(); } }
					if (contentUri == null) { // Error check
						Toast.makeText(context, "[KML] Failed to create new MediaStore record.", Toast.LENGTH_LONG).show(); }
					else { // Update file
						// Reuses the Uri from an earlier call, so the existing content is read
						// back and trimmed at </Document> the same way as in the file branch.
						if (!contentUriNew) { // Append existing KML file
							InputStream inputStream = resolver.openInputStream(contentUri);
							if (inputStream == null) { // Error check
								Toast.makeText(context, "[KML] Failed to get input stream.", Toast.LENGTH_LONG).show(); return; }
							else {
								try { // Existing file, read its contents up to </Document>
									BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
									String tempStr = "";
									while ((tempStr = reader.readLine()) != null) {
										if (tempStr.length() >= 11 && tempStr.substring(0, 11).equals("</Document>")) { // Stop at the closing </Document> tag
											break; }
										kmlBody += tempStr + "\n"; }
								} catch (IOException e) { Toast.makeText(context, "[KML] Error in Stream.write", Toast.LENGTH_SHORT).show(); return; }
								finally {
									try { inputStream.close(); } catch (IOException ignored) {} } } }
						else { // New KML file
							kmlBody = kmlHeader; } // Header tags
						// The whole file is rewritten: either the old content without its closing
						// tags or the new header, then the placemark, then the closing tags.
						outputStream = resolver.openOutputStream(contentUri, "w");
						if (outputStream == null) { // Error check
							Toast.makeText(context, "[KML] Failed to get output stream.", Toast.LENGTH_LONG).show(); }
						else { // Write data, clear stream
							try {
								outputStream.write(kmlBody.getBytes(StandardCharsets.UTF_8)); // Append the original parsed or new KML file contents
								outputStream.write(placemark.getBytes(StandardCharsets.UTF_8)); // Append the location data
								outputStream.write("</Document>\n</kml>\n".getBytes(StandardCharsets.UTF_8));
							} catch (IOException e) {
								Toast.makeText(context, "[KML] Error in Stream.write", Toast.LENGTH_SHORT).show(); }
							finally {
								try {
									outputStream.flush(); outputStream.close(); } catch (IOException ignored) {} } } } } }
		} catch (Throwable thrown) {
			throw thrown;
		}
	}

	// Save the captured image to the DCIM folder
	public void saveOriginalPhoto() {
		try {
			// From API 29 the JPEG becomes a MediaStore image in DCIM/filePrefix, named
			// altFileName.
			if (Build.VERSION.SDK_INT >= 29) {
				// Add the image to the gallery
				ContentResolver resolver = context.getContentResolver();
				ContentValues contentValues = new ContentValues();
				contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, altFileName);
				contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
				contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + filePrefix);
				OutputStream outputStream = null;
				Uri contentUri = null;
				Uri collection;
				if (globals.deviceFlagA10 == 0) {
					collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI; } // Primary storage
				else {
					collection = MediaStore.Images.Media.getContentUri(globals.volumeNames[globals.deviceFlagA10]); } // Secondary storage
				try {
					// If insert returns null, the method shows a message and returns. The finally
					// block still runs but has no stream to close.
					contentUri = resolver.insert(collection, contentValues);
					if (contentUri == null) { // Error check
						Toast.makeText(context, "Failed to create new MediaStore record. [Orig.]", Toast.LENGTH_LONG).show();
						return; }
					outputStream = resolver.openOutputStream(contentUri, "w");
					if (outputStream == null) {
						Toast.makeText(context, "Failed to get output stream. [Orig.]", Toast.LENGTH_LONG).show(); }
					else {
						try { // Write image data
							// A failed write shows a message and removes the partial record; the
							// outer catch does the same when openOutputStream throws.
							outputStream.write(photoBytes); }
						catch (IOException e) {
							resolver.delete(contentUri, null, null);
							Toast.makeText(context, "Error in Stream.write.  [Orig.]", Toast.LENGTH_SHORT).show(); } }
				} catch (IOException e) {
					// Don't leave an orphan entry in the MediaStore
					if (contentUri != null) {
						resolver.delete(contentUri, null, null); }
					Toast.makeText(context, "Error 15 [Orig.]", Toast.LENGTH_SHORT).show();
				} finally {
					if (outputStream != null) {
						try { outputStream.flush(); outputStream.close(); } catch (IOException ignored) {} } } }
			else {
				try { // Write the image file directly
					// Below API 29 the bytes go straight to folderPath + filePrefix + altFileName,
					// and an IOException shows a message.
					FileOutputStream fileStream = new FileOutputStream(folderPath + filePrefix + altFileName);
					try {
						fileStream.write(photoBytes); }
					finally {
						fileStream.close(); } }
				catch (IOException e) {
					Toast.makeText(context, "Error in Stream.write.  [Orig.]", Toast.LENGTH_SHORT).show(); } }
		} catch (Throwable thrown) {
			throw thrown;
		}
	}

    /*
     * Builds and extends a KML log of camera positions, one file per day or per month. exportConnectedKml
     * takes latitude, longitude and altitude from the public fields or, failing those, parses them
     * from the on-screen text views, then builds a Placemark for the current position. If the target
     * file is new, it writes a style header, that placemark and the closing tags. If the file exists,
     * it copies it up to its closing Document tag and reads back the last point and the running
     * distance, ascent and descent totals. It then adds a LineString from that point to the new one,
     * followed by the new placemark and the closing tags. On API 29 and later the file is a Downloads
     * MediaStore record whose content URI is cached in the globals and in shared preferences; on older
     * versions it is a plain file under folderPath. The caller must set the context, activity,
     * resources, globals, views and location source before calling.
     */
    /*
     * Holds the position, orientation, naming and UI state that exportConnectedKml reads; all of it is public
     * and is filled in by the caller before each export.
     */
  public long savedLocationDate;
  public long savedDayFolderDate;
  public TextView percentView;
  public TextView progressText;

  // Appends the current position as a placemark (and a connecting line to the previous one) to the day or month KML file.
  public void exportConnectedKml(int exportMode) throws IOException
  {
    // Every Throwable raised in the body, including the checked IOException from the plain-file
    // writer, is caught at the end and thrown on unchanged.
    try {
    // -99999 is the sentinel for "no value". If latG or longG still hold it after the position
    // step, nothing is exported.
    double alt = -99999.0, altG = -99999.0, longG = -99999.0, latG = -99999.0;
    // A position is looked for only when stampLatitude and stampLongitude are both on and both the
    // latitude and longitude views contain text.
    if (globals.stampLatitude == true && latitudeView.getText().length() > 0) {
      if (globals.stampLongitude == true) {
        if (longitudeView.getText().length() > 0) {
          // When gpsFormat is 0, the view text is parsed as decimal degrees. A parse failure quietly
          // leaves the sentinel in place.
          if (globals.gpsFormat == 0) {
            try {
              latG = (double) Double.valueOf(latitudeView.getText().toString());
              longG = (double) Double.valueOf(longitudeView.getText().toString());
            } catch (NumberFormatException ex) {
            }
          }
          // Set fields win over parsed text, and they are used even when gpsFormat is nonzero.
          if (latitude != -99999 && longitude != -99999) {
            latG = latitude;
            longG = longitude;
          }
        }
      }
    }
    // Without a usable latitude and longitude, neither file is touched.
    if (latG != -99999 && longG != -99999) {
      // Altitude is read only when stampAltitude is on and the altitude view has text. Otherwise both
      // alt values stay at the sentinel and the point is written at altitude 0.
      if (globals.stampAltitude == true && altitudeView.getText().length() > 0) {
        // unitFormat 0 means the shown altitude is already in meters. Any other value means feet,
        // converted with 0.3048; for example, 100 ft becomes 30.48 m.
        if (globals.unitFormat == 0) {
          // A geoidOffset above -200 puts the parsed value into altG, which later marks the point
          // relativeToGround. Otherwise the value goes into alt and is written in the default
          // altitude mode.
          if (locationSource.geoidOffset > -200)
            try {
              altG = (double) Double.valueOf(altitudeView.getText().toString());
            } catch (NumberFormatException ex) {
            }
          else
            try {
              alt = (double) Double.valueOf(altitudeView.getText().toString());
            } catch (NumberFormatException ex) {
            }
        } else {
          if (locationSource.geoidOffset > -200)
            try {
              altG = (double) Double.valueOf(altitudeView.getText().toString()) * 0.3048; // convert from feet to meters as needed
            } catch (NumberFormatException ex) {
            }
          else //wg84 calculation, account for possibility that BAROMETRIC altitude was used and not WGS84 EHP (ellipsoidal height)
            try {
              alt = (double) Double.valueOf(altitudeView.getText().toString()) * 0.3048; // convert from feet to meters as needed
            } catch (NumberFormatException ex) {
            }
        }
        // Explicit fields beat parsed text: altitude replaces alt, and altitudeOverride replaces
        // altG.
        if (altitude != -99999)
          alt = altitude;
        if (altitudeOverride != -99999)
          altG = altitudeOverride;
      }
      {
        // kmlContent is the header used only when a file is created: XML declaration, kml root, an
        // open Document, the styles and the document name. It is left open; the closing tags are
        // written after the placemarks.
        String kmlContent = "";
        String newline = "\n";
        // Seven icon colors in KML aabbggrr order. Style placemark-wN pairs with the weekday index
        // computed below.
        String[] colorsW = {"ff334fd9", "ffd73e30", "ff30c9d7", "ffd7309f", "ff30d768", "ff902fd6", "fff7bb30"};
        kmlContent = kmlContent + "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + newline;
        kmlContent = kmlContent + "<kml xmlns=\"http://www.opengis.net/kml/2.2\">" + newline;
        kmlContent = kmlContent + "<Document>" + newline;
        for (int i = 0; i < 7; i++) {
          kmlContent = kmlContent + "\t<Style id=\"placemark-w" + i + "\">" + newline;
          kmlContent = kmlContent + "\t\t<IconStyle>" + newline;
          kmlContent = kmlContent + "\t\t\t<color>" + colorsW[i] + "</color>" + newline;
          kmlContent = kmlContent + "\t\t\t<scale>1</scale>" + newline;
          kmlContent = kmlContent + "\t\t\t<Icon>" + newline;
          kmlContent = kmlContent + "\t\t\t\t<href>http://" + globals.appKey + ".kml-host.example/placemarks/place_w" + i + ".png</href>" + newline;
          kmlContent = kmlContent + "\t\t\t</Icon>" + newline;
          kmlContent = kmlContent + "\t\t</IconStyle>" + newline;
          kmlContent = kmlContent + "\t</Style>" + newline;
        }
        // Ten line colors. Each one gets a normal style of width 1.2, a highlight style of width
        // 1.8, and a StyleMap line-wN that connection placemarks pick by point count modulo 10.
        String[] colorsLine = {
                "ffff5252",
                "ff097138",
                "ffffd600",
                "ff3949ab",
                "fff57c00",
                "ff9c27b0",
                "ff7cb342",
                "ff0288ce",
                "ffafb42b",
                "ff673ab7"
        };
        for (int i = 0; i < 10; i++)
        {
          kmlContent = kmlContent + "\t<Style id=\"line-w" + i + "-normal\">" + newline;
          kmlContent = kmlContent + "\t\t<LineStyle>" + newline;
          kmlContent = kmlContent + "\t\t\t<color>" + colorsLine[i] + "</color>" + newline;
          kmlContent = kmlContent + "\t\t\t<width>1.2</width>" + newline;
          kmlContent = kmlContent + "\t\t</LineStyle>" + newline;
          kmlContent = kmlContent + "\t</Style>" + newline;
          kmlContent = kmlContent + "\t<Style id=\"line-w" + i + "-highlight\">" + newline;
          kmlContent = kmlContent + "\t\t<LineStyle>" + newline;
          kmlContent = kmlContent + "\t\t\t<color>" + colorsLine[i] + "</color>" + newline;
          kmlContent = kmlContent + "\t\t\t<width>1.8</width>" + newline;
          kmlContent = kmlContent + "\t\t</LineStyle>" + newline;
          kmlContent = kmlContent + "\t</Style>" + newline;
          kmlContent = kmlContent + "\t<StyleMap id=\"line-w" + i + "\">" + newline;
          kmlContent = kmlContent + "\t\t<Pair>" + newline;
          kmlContent = kmlContent + "\t\t\t<key>normal</key>" + newline;
          kmlContent = kmlContent + "\t\t\t<styleUrl>#line-w" + i + "-normal</styleUrl>" + newline;
          kmlContent = kmlContent + "\t\t</Pair>" + newline;
          kmlContent = kmlContent + "\t\t<Pair>" + newline;
          kmlContent = kmlContent + "\t\t\t<key>highlight</key>" + newline;
          kmlContent = kmlContent + "\t\t\t<styleUrl>#line-w" + i + "-highlight</styleUrl>" + newline;
          kmlContent = kmlContent + "\t\t</Pair>" + newline;
          kmlContent = kmlContent + "\t</StyleMap>" + newline;
        }
        // exportMode 1 selects the day file and any other value the month file. The name is cut at
        // its last dot and suffixed with "_" plus globals folderPath; for example, "track.kml"
        // with folderPath "A" gives "track_A".
        String documentName;
        if (exportMode == 1)
          documentName = connKmlDayName.substring(0, connKmlDayName.lastIndexOf("."));
        else
          documentName = connKmlMonthName.substring(0, connKmlMonthName.lastIndexOf("."));
        documentName = documentName + "_" + globals.appName;
        kmlContent = kmlContent + "\t<name>" + documentName + "</name>" + newline;
        kmlContent = kmlContent + "\t<visibility>1</visibility>" + newline;
        kmlContent = kmlContent + "\t<ExtendedData xmlns:mwm=\"https://" + globals.appKey + ".kml-host.example/\">" + newline;
        kmlContent = kmlContent + "\t\t<mwm:name>" + newline;
        kmlContent = kmlContent + "\t\t\t<mwm:lang code=\"default\">" + documentName + "</mwm:lang>" + newline;
        kmlContent = kmlContent + "\t\t</mwm:name>" + newline;
        kmlContent = kmlContent + "\t</ExtendedData>" + newline;
        // The timestamp is the device's current time in ISO 8601 form with an offset. The pattern
        // with a literal Z, in UTC, is used only if the XXX pattern letters are rejected.
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat dateFormat;
        try {
          dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", globals.locale);
        } catch (IllegalArgumentException ex) {
          dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", globals.locale);
          dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        String time = dateFormat.format(cal.getTime());
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives 0 to 6, matching
        // placemark-w0 to w6; for example, Wednesday (4) uses placemark-w3.
        int day = cal.get(Calendar.DAY_OF_WEEK) - 1;
        // placemarkHead opens the Placemark. placemark adds the time, style, point and the optional heading,
        // tilt, roll and address, and is the exact text appended to either kind of file.
        String placemarkHead = "";
        // With stampComment and a non-empty note, the note's first line becomes the HTML-escaped
        // name. A multi-line note also has every further line appended to the description, each
        // after a br tag.
        if (globals.stampComment == true && noteInput.getText().length() > 0) {
          String noteText = noteInput.getText().toString();
          String[] noteTextLines = noteText.split("\n");
          placemarkHead = placemarkHead + "\t<Placemark>" + newline;
          placemarkHead = placemarkHead + "\t\t<name>" + TextUtils.htmlEncode(noteTextLines[0]);
          placemarkHead = placemarkHead + "</name>" + newline;
          // The captured file name sits inside an HTML comment within the CDATA, so it is kept in
          // the file but not rendered.
          placemarkHead = placemarkHead + "\t\t<description><![CDATA[<!--<img src=\"" + fileName + "\" height=\"auto\" width=\"auto\" />-->";
          if (noteTextLines.length > 1) {
            for (int k = 1; k < noteTextLines.length; k++)
            {
              placemarkHead = placemarkHead + "<br>";
              placemarkHead = placemarkHead + noteTextLines[k];
            }
          }
          placemarkHead = placemarkHead + "]]></description>" + newline;
        } else {
          placemarkHead = placemarkHead + "\t<Placemark>" + newline;
          placemarkHead = placemarkHead + "\t\t<description><![CDATA[<!--<img src=\"" + fileName + "\" height=\"auto\" width=\"auto\" />-->]]></description>" + newline;
        }
        String placemark = placemarkHead + "\t\t<TimeStamp><when>" + time + "</when></TimeStamp>" + newline;
        placemark += "\t\t<styleUrl>#placemark-w" + day + "</styleUrl>" + newline;
        // altG wins over alt and switches the point to relativeToGround. With neither set, 0 is
        // written, and a 0 altitude is skipped when ascent and descent are summed later.
        if (altG != -99999) {
          placemark = placemark + "\t\t<altitudeMode>relativeToGround</altitudeMode>" + newline;
          alt = altG;
        } else if (alt == -99999)
          alt = 0.0;
        // Longitude comes first; the next call splits this text on commas and reads longitude,
        // latitude and altitude from indexes 0, 1 and 2.
        String coordinates = longG + "," + latG + "," + alt; //coordinates format = Longitude,Latitude,Altitude
        placemark = placemark + "\t\t<Point><coordinates>" + coordinates + "</coordinates></Point>" + newline;
        if (azimuthView.getText().length() > 0) {
          if (azimuth != -99999)
            placemark = placemark + "\t\t<heading>" + azimuth + "</heading>" + newline;
        }
        if (pitchView.getText().length() > 0) {
          if (pitch != -99999)
            placemark = placemark + "\t\t<tilt>" + pitch + "</tilt>" + newline;
        }
        // Roll depends on the pitch view having text, together with the offset field.
        if (pitchView.getText().length() > 0) {
          if (offset != -99999)
            placemark = placemark + "\t\t<roll>" + offset + "</roll>" + newline;
        }
        // The address is wrapped in CDATA, so XML-special characters in it need no escaping.
        if (addresses != null && !addresses.isEmpty()) {
          String address = addresses.get(0).getAddressLine(0);
          if (address != null)
            placemark = placemark + "\t\t<address><![CDATA[" + address + "]]></address>" + newline;
        }
        placemark = placemark + "\t</Placemark>" + newline;
        // API 29 and later use the MediaStore; older versions take the java.io branch below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          ContentResolver resolver = context.getContentResolver();
          Uri mediaStoreUri = null;
          Cursor cursor;
          boolean createKmlFile = false;
          // A cached URI is reused only when the cached key (filePrefix plus display name) equals
          // the current one, so a new day or month name forces a new record. kmlConnDayFilename and kmlConnDayUri
          // hold the day key and URI; kmlConnMonthFilename and kmlConnMonthUri hold the month ones.
          if (exportMode == 1 && globals.kmlConnDayFilename != null) {
            if ((filePrefix + connKmlDayName).equals(globals.kmlConnDayFilename) == true) {
              String uriString = globals.kmlConnDayUri;
              mediaStoreUri = Uri.parse(uriString);
            }
          } else if (exportMode == 2 && globals.kmlConnMonthFilename != null) {
            if ((filePrefix + connKmlMonthName).equals(globals.kmlConnMonthFilename) == true) {
              String uriString = globals.kmlConnMonthUri;
              mediaStoreUri = Uri.parse(uriString);
            }
          }
          // The cached URI is kept only if querying it returns exactly one row. Zero rows or a
          // null cursor drop it, and a new record is created.
          if (mediaStoreUri != null) {
            cursor = resolver.query(mediaStoreUri, new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Images.ImageColumns.RELATIVE_PATH, MediaStore.Images.ImageColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.SIZE},
                    null, null, null);
            if (cursor != null) {
              if (cursor.getCount() != 1)
                mediaStoreUri = null;
              cursor.close();
            } else {
              Toast.makeText(context, "Content Uri was invalid or some other error occurred.", Toast.LENGTH_LONG).show();
              mediaStoreUri = null;
            }
          }
          // The new Downloads record gets the KML MIME type and sits under Downloads/filePrefix.
          // deviceFlagA10 0 uses the primary external volume; any other index uses the volume named
          // by volumeNames at that index.
          if (mediaStoreUri == null) {
            createKmlFile = true;
            ContentValues newContent = new ContentValues();
            newContent.put(MediaStore.Downloads.MIME_TYPE, "application/vnd.google-earth.kml+xml");
            newContent.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + filePrefix);
            Uri collection;
            if (globals.deviceFlagA10 == 0)
              collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
            else
              collection = MediaStore.Downloads.getContentUri(globals.volumeNames[globals.deviceFlagA10]);
            if (exportMode == 1)
              newContent.put(MediaStore.Downloads.DISPLAY_NAME, connKmlDayName);
            else
              newContent.put(MediaStore.Downloads.DISPLAY_NAME, connKmlMonthName);
            mediaStoreUri = resolver.insert(collection, newContent);
            // The new key and URI go into the globals and are committed synchronously to the
            // UserDefault preferences, so later calls find the same record.
            if (exportMode == 1 && mediaStoreUri != null) {
              globals.kmlConnDayFilename = filePrefix + connKmlDayName;
              globals.kmlConnDayUri = mediaStoreUri.toString();
              SharedPreferences settings = activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE);
              settings.edit().putString("FileNameA10_KML_Conn_Day_Filename", globals.kmlConnDayFilename)
                      .putString("FileNameA10_KML_Conn_Day_Uri", globals.kmlConnDayUri).commit();
            } else if (exportMode == 2 && mediaStoreUri != null) {
              globals.kmlConnMonthFilename = filePrefix + connKmlMonthName;
              globals.kmlConnMonthUri = mediaStoreUri.toString();
              SharedPreferences settings = activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE);
              settings.edit().putString("FileNameA10_KML_Conn_Month_Filename", globals.kmlConnMonthFilename)
                      .putString("FileNameA10_KML_Conn_Month_Uri", globals.kmlConnMonthUri).commit();
            }
          }
          // With no URI, only a message is shown and nothing is written.
          if (mediaStoreUri == null) {
            Toast.makeText(context, "[KML] Failed to create new MediaStore record.", Toast.LENGTH_LONG).show();
          } else {
            // For an existing record, the whole content is read first. The record is then opened
            // with mode w and written with the copied text, the connection line, the new placemark
            // and the closing tags.
            if (createKmlFile == false) {
              // The running totals, in meters, and the last point's text and count exist only
              // inside the file, so they are recovered by scanning it.
              double totalDistance = 0.0, totalAscent = 0.0, totalDescent = 0.0;
              int connCoordinates = 0;
              String prevCoordString = null;
              InputStream input = resolver.openInputStream(mediaStoreUri);
              String kmlBody = "";
              if (input != null) {
                try {
                  InputStreamReader isr = new InputStreamReader(input);
                  BufferedReader reader = new BufferedReader(isr);
                  String temp_line;
                  // Each line is checked for a Point and for the three total tags. Later matches
                  // overwrite earlier ones, so what remains is the last point and the totals of
                  // the last connection. Matches must be at an index above 0, which holds because
                  // every written element line starts with a tab.
                  while ((temp_line = reader.readLine()) != null) {
                    int findStart;
                    if ((findStart = temp_line.indexOf("<Point><coordinates>")) > 0) {
                      int findEnd = temp_line.indexOf("</coordinates></Point>");
                      // The offsets 20, 15, 13 and 14 are the lengths of the opening tags, so each
                      // substring is the text between the tags. Empty values are skipped.
                      if (findEnd > (findStart + 20)) {
                        connCoordinates++;
                        prevCoordString = temp_line.substring((findStart + 20), findEnd);
                      }
                    }
                    if ((findStart = temp_line.indexOf("<TotalDistance>")) > 0) {
                      int findEnd = temp_line.indexOf("</TotalDistance>");
                      if (findEnd > (findStart + 15)) {
                        try {
                          totalDistance = (double) Double.valueOf(temp_line.substring((findStart + 15), findEnd));
                        } catch (NumberFormatException ex) {
                        }
                      }
                    }
                    if ((findStart = temp_line.indexOf("<TotalAscent>")) > 0) {
                      int findEnd = temp_line.indexOf("</TotalAscent>");
                      if (findEnd > (findStart + 13)) {
                        try {
                          totalAscent = (double) Double.valueOf(temp_line.substring((findStart + 13), findEnd));
                        } catch (NumberFormatException ex) {
                        }
                      }
                    }
                    if ((findStart = temp_line.indexOf("<TotalDescent>")) > 0) {
                      int findEnd = temp_line.indexOf("</TotalDescent>");
                      if (findEnd > (findStart + 14)) {
                        try {
                          totalDescent = (double) Double.valueOf(temp_line.substring((findStart + 14), findEnd));
                        } catch (NumberFormatException ex) {
                        }
                      }
                    }
                    // Copying stops at the first line that starts with "</Document>". That line
                    // and the closing kml tag are dropped, so the new placemarks can go before
                    // them.
                    if (temp_line.length() >= 11 && temp_line.substring(0, 11).equals("</Document>"))
                      break;
                    else
                      kmlBody += temp_line + newline;
                  }
                } catch (IOException e) {
                  // A read that fails part way leaves the record as it is rather than rewriting it
                  // with part of its content.
                  Toast.makeText(context, "[KML] Error in Stream.write", Toast.LENGTH_SHORT).show();
                  return;
                } finally {
                  try {
                    input.close();
                  } catch (IOException e) {
                  }
                }
              } else {
                // Without an input stream nothing can be copied, so the record is left as it is.
                Toast.makeText(context, "[KML] Failed to get input stream.", Toast.LENGTH_LONG).show();
                return;
              }
              OutputStream output = resolver.openOutputStream(mediaStoreUri, "w");
              if (output != null) {
                try {
                  byte[] data = kmlBody.getBytes(StandardCharsets.UTF_8);
                  output.write(data);
                  // A connection is drawn only when the file already held a point. The previous
                  // coordinate and the new one form a two-point LineString.
                  if (prevCoordString != null) {
                    String[] latlongaltSplit = prevCoordString.split(",");
                    double distBetweenLoc = 0.0;
                    try {
                      double lastLong = Double.valueOf(latlongaltSplit[0]);
                      double lastLat = Double.valueOf(latlongaltSplit[1]);
                      double lastAlt = Double.valueOf(latlongaltSplit[2]);
                      // The segment length from distanceBetween is treated as meters and rounded
                      // to hundredths; for example, 12.3456 becomes 1234.56, then 1235, then
                      // 12.35. The total is rounded the same way after the segment is added.
                      distBetweenLoc = Math.round(distanceBetween(lastLong, lastLat, lastAlt, longG, latG, alt) * 100.0);
                      distBetweenLoc = distBetweenLoc / 100.0;
                      totalDistance = Math.round((distBetweenLoc + totalDistance) * 100.0);
                      totalDistance = totalDistance / 100.0;
                      // Ascent and descent change only when the new altitude is nonzero. A rise
                      // adds to totalAscent and a drop adds its size to totalDescent; for example,
                      // going from 50 to 42 adds 8 to totalDescent.
                      if (alt != 0.0) {
                        if (alt - lastAlt > 0) {
                          totalAscent = Math.round(((alt - lastAlt) + totalAscent) * 100.0);
                          totalAscent = totalAscent / 100.0;
                        } else if (alt - lastAlt < 0) {
                          totalDescent = Math.round((totalDescent - (alt - lastAlt)) * 100.0);
                          totalDescent = totalDescent / 100.0;
                        }
                      }
                    } catch (NumberFormatException ex) {
                      distBetweenLoc = 0;
                    }
                    // The name is the localized Connection string plus the number of earlier
                    // points, so the first connection in a file is numbered 1.
                    String connectionPlacemark = "\t<Placemark>" + newline;
                    connectionPlacemark = connectionPlacemark + "\t\t<name>" + resources.getString(R.string.Connection);
                    connectionPlacemark = connectionPlacemark + " ";
                    connectionPlacemark = connectionPlacemark + String.valueOf(connCoordinates);
                    connectionPlacemark = connectionPlacemark + "</name>" + newline;
                    connectionPlacemark = connectionPlacemark + "\t\t<description><![CDATA[";
                    String description = "";
                    // unitFormat 0 shows meters. Otherwise the segment and the total are shown in
                    // feet rounded to tenths; for example, 12.35 m becomes 123.5 / 0.3048 =
                    // 405.18, then 405, then 40.5 ft. The stored totals stay in meters.
                    if (globals.unitFormat == 0) {
                      description = new StringBuilder(connectionPlacemark).append(resources.getString(R.string.Distance)).append(" (").append(resources.getString(R.string.Unit_meters)).append("): ").append(distBetweenLoc).toString();
                      description = description + "<br>";
                      description = description + resources.getString(R.string.Total_Distance) + " (" + resources.getString(R.string.Unit_meters);
                      description = description + "): ";
                      description = description + String.valueOf(totalDistance);
                    } else {
                      distBetweenLoc = Math.round(distBetweenLoc * 10.0 / 0.3048);
                      distBetweenLoc = distBetweenLoc / 10.0;
                      double distTotal = Math.round(totalDistance * 10.0 / 0.3048);
                      distTotal = distTotal / 10.0;
                      description = connectionPlacemark + resources.getString(R.string.Distance);
                      description = description + " (";
                      description = description + resources.getString(R.string.Unit_feet);
                      description = description + "): ";
                      description = description + String.valueOf(distBetweenLoc);
                      description = description + "<br>";
                      description = description + resources.getString(R.string.Total_Distance) + " (" + resources.getString(R.string.Unit_feet);
                      description = description + "): ";
                      description = description + String.valueOf(distTotal);
                    }
                    // Ascent and descent appear in the description only once either one exceeds
                    // 100 meters.
                    if (totalAscent > 100.0 || totalDescent > 100.0) {
                      if (globals.unitFormat == 0) {
                        description = description + "<br>";
                        description = description + resources.getString(R.string.Total_Ascent) + " (" + resources.getString(R.string.Unit_meters);
                        description = description + "): ";
                        description = description + String.valueOf(totalAscent);
                        description = description + "<br>";
                        description = description + resources.getString(R.string.Total_Descent) + " (" + resources.getString(R.string.Unit_meters);
                        description = description + "): ";
                        description = description + String.valueOf(totalDescent);
                      } else {
                        double ascentFeet = Math.round(totalAscent * 10.0 / 0.3048);
                        ascentFeet = ascentFeet / 10.0;
                        double descentFeet = Math.round(totalDescent * 10.0 / 0.3048);
                        descentFeet = descentFeet / 10.0;
                        description = description + "<br>";
                        description = description + resources.getString(R.string.Total_Ascent) + " (" + resources.getString(R.string.Unit_feet);
                        description = description + "): ";
                        description = description + String.valueOf(ascentFeet);
                        description = description + "<br>";
                        description = description + resources.getString(R.string.Total_Descent) + " (" + resources.getString(R.string.Unit_feet);
                        description = description + "): ";
                        description = description + String.valueOf(descentFeet);
                      }
                    }
                    connectionPlacemark = description;
                    connectionPlacemark += "]]></description>" + newline;
                    // The totals are stored in plain tags inside the placemark, so the next call
                    // can read them back during its scan.
                    connectionPlacemark += "\t\t<TotalDistance>" + totalDistance + "</TotalDistance>" + newline;
                    connectionPlacemark += "\t\t<TotalAscent>" + totalAscent + "</TotalAscent>" + newline;
                    connectionPlacemark += "\t\t<TotalDescent>" + totalDescent + "</TotalDescent>" + newline;
                    // The style cycles through the ten line styles; for example, a count of 12
                    // uses line-w2.
                    connectionPlacemark += "\t\t<styleUrl>#line-w" + (connCoordinates % 10) + "</styleUrl>" + newline;
                    connectionPlacemark += "\t\t<LineString>" + newline;
                    connectionPlacemark = connectionPlacemark + "\t\t\t<tessellate>1</tessellate>" + newline;
                    connectionPlacemark = connectionPlacemark + "\t\t\t<coordinates>" + newline;
                    connectionPlacemark = connectionPlacemark + "\t\t\t\t";
                    connectionPlacemark = connectionPlacemark + prevCoordString;
                    connectionPlacemark = connectionPlacemark + newline;
                    connectionPlacemark = connectionPlacemark + "\t\t\t\t";
                    connectionPlacemark = connectionPlacemark + coordinates;
                    connectionPlacemark = connectionPlacemark + newline;
                    connectionPlacemark = connectionPlacemark + "\t\t\t</coordinates>" + newline;
                    connectionPlacemark = connectionPlacemark + "\t\t</LineString>" + newline;
                    connectionPlacemark = connectionPlacemark + "\t</Placemark>" + newline;
                    output.write(connectionPlacemark.getBytes(StandardCharsets.UTF_8));
                  }
                  // The point placemark follows its connection, then the closing tags dropped
                  // during copying are written back.
                  output.write(placemark.getBytes(StandardCharsets.UTF_8));
                  output.write(("</Document>" + newline + "</kml>" + newline).getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                  Toast.makeText(context, "[KML] Error in Stream.write", Toast.LENGTH_SHORT).show();
                } finally {
                  try {
                    // Flush and close run in finally, so the stream is released even after a write
                    // error.
                    output.flush();
                    output.close();
                  } catch (IOException e) {
                  }
                }
              } else {
                Toast.makeText(context, "[KML] Failed to get output stream.", Toast.LENGTH_LONG).show();
              }
            } else if (createKmlFile == true) {
              // A fresh record gets the header, the single placemark and the closing tags. There
              // is no connection, because no earlier point exists.
              OutputStream output = resolver.openOutputStream(mediaStoreUri, "w");
              if (output != null) {
                try {
                  output.write(kmlContent.getBytes(StandardCharsets.UTF_8));
                  byte[] kmlPlacemarkData = placemark.getBytes(StandardCharsets.UTF_8);
                  output.write(kmlPlacemarkData);
                  output.write(("</Document>" + newline + "</kml>" + newline).getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                  Toast.makeText(context, "[KML] Error in Stream.write", Toast.LENGTH_SHORT).show();
                } finally {
                  try {
                    output.flush();
                    output.close();
                  } catch (IOException e) {
                  }
                }
              } else {
                Toast.makeText(context, "[KML] Failed to get output stream.", Toast.LENGTH_LONG).show();
              }
            }
          }
          /*start of KML file creation in File Directory*/
        } else { //file directory method
          // The same scan-and-append scheme as the MediaStore branch, using a direct path built
          // from folderPath, filePrefix and the display name.
          double totalDistance = 0.0, totalAscent = 0.0, totalDescent = 0.0;
          int connCoordinates = 0;
          String prevCoordString = null;
          String filePathName = folderPath + filePrefix;
          if (exportMode == 1)
            filePathName += connKmlDayName;
          else
            filePathName += connKmlMonthName;
          File kmlFile = new File(filePathName);
          // kmlBody starts as the header, so a missing file gets one. For an existing file it is
          // replaced by the copied content.
          String kmlBody = kmlContent;
          if (kmlFile.exists() == true) {
            kmlBody = "";
            try {
              FileInputStream fis = new FileInputStream(filePathName);
              // Read as UTF-8, matching the encoding used when writing.
              InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
              BufferedReader reader = new BufferedReader(isr);
              String temp_line;
              while ((reader.ready())) {
                temp_line = reader.readLine();
                int findStart;
                if ((findStart = temp_line.indexOf("<Point><coordinates>")) > 0) {
                  int findEnd = temp_line.indexOf("</coordinates></Point>");
                  if (findEnd > (findStart + 20)) {
                    connCoordinates++;
                    prevCoordString = temp_line.substring((findStart + 20), findEnd);
                  }
                }
                if ((findStart = temp_line.indexOf("<TotalDistance>")) > 0) {
                  int findEnd = temp_line.indexOf("</TotalDistance>");
                  if (findEnd > (findStart + 15)) {
                    try {
                      totalDistance = (double) Double.valueOf(temp_line.substring((findStart + 15), findEnd));
                    } catch (NumberFormatException ex) {
                    }
                  }
                }
                if ((findStart = temp_line.indexOf("<TotalAscent>")) > 0) {
                  int findEnd = temp_line.indexOf("</TotalAscent>");
                  if (findEnd > (findStart + 13)) {
                    try {
                      totalAscent = (double) Double.valueOf(temp_line.substring((findStart + 13), findEnd));
                    } catch (NumberFormatException ex) {
                    }
                  }
                }
                if ((findStart = temp_line.indexOf("<TotalDescent>")) > 0) {
                  int findEnd = temp_line.indexOf("</TotalDescent>");
                  if (findEnd > (findStart + 14)) {
                    try {
                      totalDescent = (double) Double.valueOf(temp_line.substring((findStart + 14), findEnd));
                    } catch (NumberFormatException ex) {
                    }
                  }
                }

                if (temp_line.length() >= 11 && temp_line.substring(0, 11).equals("</Document>"))
                  break;
                else
                  kmlBody += temp_line + newline;
              }
              reader.close();
            } catch (IOException e) {
              Toast.makeText(context, "[KML] Error in Stream.write", Toast.LENGTH_SHORT).show();
              return;
            }
          }
          // FileOutputStream without append replaces the file, so the copied content is written
          // back first and the new text follows it; a failed read has returned before this.
          FileOutputStream stream = new FileOutputStream(filePathName);
          OutputStreamWriter osw = new OutputStreamWriter(stream, "UTF-8");
          BufferedWriter output = new BufferedWriter(osw);
          output.write(kmlBody);
          if (prevCoordString != null) {
            String[] latlongaltSplit = prevCoordString.split(",");
            double distBetweenLoc = 0.0;
            try {
              double lastLong = Double.valueOf(latlongaltSplit[0]);
              double lastLat = Double.valueOf(latlongaltSplit[1]);
              double lastAlt = Double.valueOf(latlongaltSplit[2]);
              // Distance, ascent and descent rounding here work exactly as in the MediaStore
              // branch.
              distBetweenLoc = Math.round(distanceBetween(lastLong, lastLat, lastAlt, longG, latG, alt) * 100.0);
              distBetweenLoc = distBetweenLoc / 100.0;
              totalDistance = Math.round((distBetweenLoc + totalDistance) * 100.0);
              totalDistance = totalDistance / 100.0;
              if (alt != 0.0) {
                if (alt - lastAlt > 0) {
                  totalAscent = Math.round(((alt - lastAlt) + totalAscent) * 100.0);
                  totalAscent = totalAscent / 100.0;
                } else if (alt - lastAlt < 0) {
                  totalDescent = Math.round((totalDescent - (alt - lastAlt)) * 100.0);
                  totalDescent = totalDescent / 100.0;
                }
              }
            } catch (NumberFormatException ex) {
              distBetweenLoc = 0;
            }
            String connectionPlacemark = "\t<Placemark>" + newline;
            connectionPlacemark = connectionPlacemark + "\t\t<name>" + resources.getString(R.string.Connection);
            connectionPlacemark = connectionPlacemark + " ";
            connectionPlacemark = connectionPlacemark + String.valueOf(connCoordinates);
            connectionPlacemark = connectionPlacemark + "</name>" + newline;
            connectionPlacemark = connectionPlacemark + "\t\t<description><![CDATA[";

            // Same unit choice: meters when unitFormat is 0, otherwise feet rounded to tenths, with
            // the stored totals kept in meters.
            if (globals.unitFormat == 0) {
              StringBuilder descSB = new StringBuilder(connectionPlacemark);
              descSB.append(resources.getString(R.string.Distance)).append(" (");
              descSB.append(resources.getString(R.string.Unit_meters)).append("): ");
              descSB.append(distBetweenLoc);
              descSB.append("<br>");
              descSB.append(resources.getString(R.string.Total_Distance)).append(" (");
              descSB.append(resources.getString(R.string.Unit_meters)).append("): ");
              descSB.append(totalDistance);
              connectionPlacemark = descSB.toString();
            } else {
              distBetweenLoc = Math.round(distBetweenLoc * 10.0 / 0.3048);
              distBetweenLoc = distBetweenLoc / 10.0;
              double distTotal = Math.round(totalDistance * 10.0 / 0.3048);
              distTotal = distTotal / 10.0;
              StringBuilder descSB = new StringBuilder(connectionPlacemark);
              descSB.append(resources.getString(R.string.Distance)).append(" (");
              descSB.append(resources.getString(R.string.Unit_feet)).append("): ");
              descSB.append(distBetweenLoc);
              descSB.append("<br>");
              descSB.append(resources.getString(R.string.Total_Distance)).append(" (");
              descSB.append(resources.getString(R.string.Unit_feet)).append("): ");
              descSB.append(distTotal);
              connectionPlacemark = descSB.toString();
            }
            if (totalAscent > 100.0 || totalDescent > 100.0) {
              StringBuilder descSB;
              if (globals.unitFormat == 0) {
                descSB = new StringBuilder(connectionPlacemark).append("<br>");
                descSB.append(resources.getString(R.string.Total_Ascent)).append(" (");
                descSB.append(resources.getString(R.string.Unit_meters)).append("): ");
                descSB.append(totalAscent);
                descSB.append("<br>");
                descSB.append(resources.getString(R.string.Total_Descent)).append(" (");
                descSB.append(resources.getString(R.string.Unit_meters)).append("): ");
                descSB.append(totalDescent);
              } else {
                double ascentFeet = Math.round(totalAscent * 10.0 / 0.3048);
                ascentFeet = ascentFeet / 10.0;
                double descentFeet = Math.round(totalDescent * 10.0 / 0.3048);
                descentFeet = descentFeet / 10.0;
                descSB = new StringBuilder(connectionPlacemark).append("<br>");
                descSB.append(resources.getString(R.string.Total_Ascent)).append(" (");
                descSB.append(resources.getString(R.string.Unit_feet)).append("): ");
                descSB.append(ascentFeet);
                descSB.append("<br>");
                descSB.append(resources.getString(R.string.Total_Descent)).append(" (");
                descSB.append(resources.getString(R.string.Unit_feet)).append("): ");
                descSB.append(descentFeet);
              }
              connectionPlacemark = descSB.toString();
            }
            connectionPlacemark = connectionPlacemark + "]]></description>" + newline;
            connectionPlacemark = connectionPlacemark + "\t\t<TotalDistance>" + String.valueOf(totalDistance) + "</TotalDistance>" + newline;
            connectionPlacemark = connectionPlacemark + "\t\t<TotalAscent>" + String.valueOf(totalAscent) + "</TotalAscent>" + newline;
            connectionPlacemark = connectionPlacemark + "\t\t<TotalDescent>" + String.valueOf(totalDescent) + "</TotalDescent>" + newline;
            // The count modulo 10 selects line-w0 to line-w9.
            connectionPlacemark = connectionPlacemark + "\t\t<styleUrl>#line-w" + String.valueOf(connCoordinates % 10) + "</styleUrl>" + newline;
            connectionPlacemark = connectionPlacemark + "\t\t<LineString>" + newline;
            connectionPlacemark = connectionPlacemark + "\t\t\t<tessellate>1</tessellate>" + newline;
            connectionPlacemark = connectionPlacemark + "\t\t\t<coordinates>" + newline;
            connectionPlacemark += "\t\t\t\t";
            connectionPlacemark += prevCoordString;
            connectionPlacemark += newline;
            connectionPlacemark += "\t\t\t\t";
            connectionPlacemark += coordinates;
            connectionPlacemark += newline;
            connectionPlacemark += "\t\t\t</coordinates>" + newline;
            connectionPlacemark += "\t\t</LineString>" + newline;
            connectionPlacemark += "\t</Placemark>" + newline;
            output.write(connectionPlacemark);
          }
          // The point placemark and the closing Document and kml tags end the file, replacing the
          // tags dropped during copying.
          output.write(placemark);
          output.write("</Document>" + newline);
          output.write("</kml>" + newline);
          // Closing the BufferedWriter flushes it. An IOException here, or from the writes above,
          // reaches the handler at the end of the method.
          output.close();
        }
      }
    }
    } catch (Throwable undeclared$) {
      // Only failures not already caught in the branches get here; the branch handlers only show a
      // toast.
      throw undeclared$;
    }
  }

    /*
     * Builds the text shown for a geotagged photo and stores it, keeping the location, sensor and note
     * data that the screen fills into the public fields and views. refreshCommentSpinner turns the geocoder
     * results and up to 30 recent comments in globals into the choices of commentSpinner, and records in
     * addressLineCount how many address entries it added. saveTextRecord joins the coordinate, altitude,
     * accuracy, azimuth, pitch, time, address, note and optional EXIF lines into one block, then
     * appends that block to a text file: through MediaStore on Android Q and later, or straight to
     * folderPath on older versions. On Q and later, the day and month file Uris are cached in globals
     * and in shared preferences so later calls add to the same record. showThumbnail shows the image at
     * thumbnailPath on imageButton.
     */

	/**
	 * Rebuilds the spinner list: index 0 is a geocoder header, then addressLineCount address
	 * entries, then a recent-comments header, then the stored comments. With two composed entries and
	 * one new address line, addressLineCount is 3, the header sits at 4 and the comments start at 5.
	 * The old adapter is replaced, so any selection the user made is lost.
	 */
	public void refreshCommentSpinner ( )
	{
	    int i;
	    // Reset first, because the count is built up again from zero as entries are added below.
	    this.addressLineCount = 0;
		List<String> addrElements = new ArrayList<String>();
		Address address;
		String labelStr="";
		// With no geocoder results, the list holds only the recent-comments header and the comments,
		// and no selection is set.
		if ((this.addresses!=null)&&(this.addresses.isEmpty()==false))
		{
			addrElements.add(DialogUtils.newBuilder("[").append(this.resources.getString(R.string.Address_Geocoder)).append("]").toString());
			address=this.addresses.get(0);
			// Both composed entries need a country name; without one, only the raw address lines
			// from the loop further down are added.
			if (address.getCountryName()!=null)
			{
                // Needs at least one field finer than the country, or no composed entry is built.
                boolean hasDetail = (address.getAdminArea()!=null || address.getLocality()!=null || address.getThoroughfare()!=null || address.getFeatureName()!=null);
				if (hasDetail)
				{
                    // hasPart marks that a part is already in labelStr, so a newline goes before
                    // each later part but never before the first.
                    boolean hasPart = false;
					labelStr="";
					if (address.getFeatureName()!=null)
					{
						labelStr = DialogUtils.newBuilder(labelStr).append(address.getFeatureName()).toString();
                        hasPart = true;
					}
					if (address.getThoroughfare()!=null)
					{
						if (hasPart==false)
						{
                            hasPart = true;
                        }
						else
                        {
                            labelStr = DialogUtils.concatPair(labelStr, "\n");
                        }
						labelStr = DialogUtils.newBuilder(labelStr).append(address.getThoroughfare()).toString();
					}
					if (address.getLocality()!=null)
					{
						if (hasPart==false)
						{
                            hasPart = true;
                        }
						else
                        {
                            labelStr = DialogUtils.concatPair(labelStr, "\n");
                        }
						labelStr = DialogUtils.newBuilder(labelStr).append(address.getLocality()).toString();
						// The postal code is added only beside the locality, on the same line, so
						// it is dropped from this entry when there is no locality.
						if(address.getPostalCode()!=null)
						{
							labelStr = DialogUtils.newBuilderPair(labelStr, " ").append(address.getPostalCode()).toString();
						}
					}
					if (address.getAdminArea()!=null)
					{
						if (hasPart==false)
						{
                            hasPart = true;
                        }
						else
                        {
                            labelStr = DialogUtils.concatPair(labelStr, "\n");
                        }
						labelStr = DialogUtils.newBuilder(labelStr).append(address.getAdminArea()).toString();
					}
					// The first entry runs from fine to coarse with the country last, for example
					// feature 10, street Main St, locality Springfield with postal code 12345,
					// area IL and country USA give "10\nMain St\nSpringfield 12345\nIL\nUSA".
					addrElements.add(DialogUtils.newBuilderPair(labelStr, "\n").append(address.getCountryName()).toString());
                    this.addressLineCount++;

                    // The second entry reverses the order, coarse to fine, starting with postal
                    // code and country; the same example gives "12345 USA\nIL\nSpringfield\nMain
                    // St\n10".
                    labelStr = (address.getPostalCode()==null) ? address.getCountryName() : address.getPostalCode() + " " + address.getCountryName();
					if (address.getAdminArea()!=null)
					{
						labelStr = DialogUtils.newBuilderPair(labelStr, "\n").append(address.getAdminArea()).toString();
					}
					if (address.getLocality()!=null)
					{
						labelStr = DialogUtils.newBuilderPair(labelStr, "\n").append(address.getLocality()).toString();
					}
					if (address.getThoroughfare()!=null)
					{
						labelStr = DialogUtils.newBuilderPair(labelStr, "\n").append(address.getThoroughfare()).toString();
					}
					if (address.getFeatureName()!=null)
					{
						labelStr = DialogUtils.newBuilderPair(labelStr, "\n").append(address.getFeatureName()).toString();
					}
					addrElements.add(labelStr);
                    this.addressLineCount++;
                }
			}
            for (int i2=0;i2<=this.addresses.size()-1;i2++)
			{
				address=this.addresses.get(i2);
                for (int i3=0;i3<=address.getMaxAddressLineIndex();i3++)
				{
					labelStr = address.getAddressLine(i3);
					if (labelStr!=null)
					{
						boolean isNew = true; //no exists in the list, so we will add it.
						// Starts at 1 to skip the geocoder header, so a line is compared with
						// every entry already added, including the composed ones and lines from
						// earlier results; exact duplicates are skipped.
						for (i = 1; i<addrElements.size(); i++)
						{
							if (labelStr.equals(addrElements.get(i).toString()))
							{
								isNew = false; //exists in the array, so we will not add it.
								break;
							}
						}
						if (isNew)
						{
							addrElements.add(labelStr);
                            this.addressLineCount++;
						}
					}
				}
			}
		}
		//latest n entries and default message
        addrElements.add(DialogUtils.newBuilder("[").append(this.resources.getString(R.string.Setting_Photo_Comment_Last10)).append("]").toString());
        // i is reused from the duplicate search and must be reset before it indexes the comments.
        i = 0;
		// Reads at most 30 comments and stops at the first null, so comments after a null slot are
		// never shown.
		while (i < 30 && (this.globals.comments[i]!=null))
		{
            addrElements.add(this.globals.comments[i]);
            i++;
        }

		//update spinner adapter
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this.context, R.layout.spinner_item, addrElements);
        dataAdapter.setDropDownViewResource(R.layout.spinner_item);
        // The adapter holds the list built above, so the indexes traced at the top of the method
        // are spinner positions.
        this.commentSpinner.setAdapter(dataAdapter);

		// With no address entries the spinner keeps its default position, index 0.
		if (this.addressLineCount>0)
		{
		    // Index addressLineCount+1 is the recent-comments header, the first entry after the
		    // address block.
		    this.commentSpinner.setSelection(this.addressLineCount+1);
        }
	}

	/**
	 * Builds one text record and appends it to a file chosen by fileType: 0 is the textFileName
	 * target, 1 the day file, 2 the month file. The record starts with a square marker and
	 * fileName, adds one "label: value" line for each field that has text, and ends with a blank
	 * line.
	 */
	public void saveTextRecord (int fileType) throws IOException
	{
        try {

            // Every later step makes a new string from record plus its line, so the order of
            // the blocks below is the order in the file.
            String record = DialogUtils.newBuilderPair("", "\u25a0 ")
                    .append(this.fileName)
                    .append("\n")
                    .toString();

            // -99999.0 marks a coordinate that is not available
            if (globals.gpsFormat == 6) {
                // The UTM line takes both the zone and the coordinate text from the latitude and
                // longitude views, then adds the raw decimal values that are present.
                if (latitudeView.getText().length() > 0 && longitudeView.getText().length() > 0) {
                    StringBuilder sb = DialogUtils.newBuilder(record);
                    DialogUtils.appendResWithSuffix(resources, R.string.UTM_Zone_s, sb, ": ");
                    record = sb
                            .append(latitudeView.getText())
                            .append(" ")
                            .append(longitudeView.getText())
                            .append("\n")
                            .toString();

                    if (latitude != -99999.0d) {
                        StringBuilder sb2 = DialogUtils.newBuilder(record);
                        DialogUtils.appendResWithSuffix(resources, R.string.Latitude, sb2, ": ");
                        record = DialogUtils.appendDoubleText(sb2, latitude, "\n");
                    }

                    if (longitude != -99999.0d) {
                        StringBuilder sb2 = DialogUtils.newBuilder(record);
                        DialogUtils.appendResWithSuffix(resources, R.string.Longitude, sb2, ": ");
                        record = DialogUtils.appendDoubleText(sb2, longitude, "\n");
                    }
                }
            } else if (globals.gpsSystem == 1) {
                if (latitudeView.getText().length() > 0 && longitudeView.getText().length() > 0) {
                    StringBuilder sb = DialogUtils.newBuilder(record);
                    DialogUtils.appendResWithSuffix(resources, R.string.Latitude, sb, "(GCJ02): ");
                    record = sb
                            .append(latitudeView.getText())
                            .append("\n")
                            .toString();
                    StringBuilder sb3 = DialogUtils.newBuilder(record);
                    DialogUtils.appendResWithSuffix(resources, R.string.Longitude, sb3, "(GCJ02): ");
                    record = sb3
                            .append(longitudeView.getText())
                            .append("\n")
                            .toString();

                    if (latitude != -99999.0d) {
                        StringBuilder sb2 = DialogUtils.newBuilder(record);
                        DialogUtils.appendResWithSuffix(resources, R.string.Latitude, sb2, ": ");
                        record = DialogUtils.appendDoubleText(sb2, latitude, "\n");
                    }

                    if (longitude != -99999.0d) {
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append(record);
                        sb2.append(resources.getString(R.string.Longitude));
                        sb2.append(": ");
                        sb2.append(longitude);
                        record = sb2.append("\n").toString();
                    }
                }
            } else if (globals.gpsSystem != 2) {
                // Plain mode writes latitude and longitude separately, each only when its view has
                // text, and adds no raw values.
                if (latitudeView.getText().length() > 0) {
                    StringBuilder sb = DialogUtils.newBuilder(record);
                    DialogUtils.appendResWithSuffix(resources, R.string.Latitude, sb, ": ");
                    record = sb
                            .append(latitudeView.getText())
                            .append("\n")
                            .toString();
                }

                if (longitudeView.getText().length() > 0) {
                    StringBuilder sb = DialogUtils.newBuilder(record);
                    DialogUtils.appendResWithSuffix(resources, R.string.Longitude, sb, ": ");
                    record = sb
                            .append(longitudeView.getText())
                            .append("\n")
                            .toString();
                }
            } else if (latitudeView.getText().length() > 0 && longitudeView.getText().length() > 0) {
                StringBuilder sb = DialogUtils.newBuilder(record);
                DialogUtils.appendResWithSuffix(resources, R.string.Latitude, sb, "(BD09): ");
                record = sb
                        .append(latitudeView.getText())
                        .append("\n")
                        .toString();
                StringBuilder sb3 = DialogUtils.newBuilder(record);
                DialogUtils.appendResWithSuffix(resources, R.string.Longitude, sb3, "(BD09): ");
                record = sb3
                        .append(longitudeView.getText())
                        .append("\n")
                        .toString();

                if (latitude != -99999.0d) {
                    StringBuilder sb2 = DialogUtils.newBuilder(record);
                    DialogUtils.appendResWithSuffix(resources, R.string.Latitude, sb2, ": ");
                    record = DialogUtils.appendDoubleText(sb2, latitude, "\n");
                }

                if (longitude != -99999.0d) {
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append(record);
                    sb2.append(resources.getString(R.string.Longitude));
                    sb2.append(": ");
                    sb2.append(longitude);
                    record = sb2.append("\n").toString();
                }
            }

            // When there is altitude text, the WGS altitude line is always written, while the
            // Elevation line also needs elevation above -200.
            if (altitudeView.getText().length() > 0) {
                if (globals.unitFormat == 0) {
                    if (locationSource.geoidOffset > -200.0f) {
                        StringBuilder sb = DialogUtils.newBuilder(record);
                        DialogUtils.appendResWithSuffix(resources, R.string.Elevation, sb, ": ");
                        record = DialogUtils.appendResAndReturn(resources, R.string.Unit_meters,
                                sb.append(altitudeView.getText()).append(" "), "\n");
                    }

                    StringBuilder sb2 = DialogUtils.newBuilder(record);
                    DialogUtils.appendResWithSuffix(resources, R.string.Altitude_WGS, sb2, ": ");
                    // Writes the altitude field in metres, not the text from altitudeView.
                    sb2.append(altitude);
                    sb2.append(" ");
                    record = DialogUtils.appendTwo(sb2, resources.getString(R.string.Unit_meters), "\n");
                } else {
                    if (locationSource.geoidOffset > -200.0f) {
                        StringBuilder sb = DialogUtils.newBuilder(record);
                        DialogUtils.appendResWithSuffix(resources, R.string.Elevation, sb, ": ");
                        record = DialogUtils.appendResAndReturn(resources, R.string.Unit_feet,
                                sb.append(altitudeView.getText()).append(" "), "\n");
                    }

                    StringBuilder sb2 = DialogUtils.newBuilder(record);
                    DialogUtils.appendResWithSuffix(resources, R.string.Altitude_WGS, sb2, ": ");
                    // Converts the metre altitude with the 0.3048 factor and a scale of 100, and
                    // dividing by 100 keeps the result in hundredths of a foot.
                    double feetAltitude = DialogUtils.roundScaled(altitude, 100.0d, 0.3048d) / 100d;
                    sb2.append(feetAltitude);
                    sb2.append(" ");
                    record = DialogUtils.appendTwo(sb2, resources.getString(R.string.Unit_feet), "\n");
                }
            }

            // The accuracy text is written as shown; only the unit label depends on unitFormat,
            // and no conversion happens here.
            if (accuracyView.getText().length() > 0) {
                if (globals.unitFormat == 0) {
                    StringBuilder sb = DialogUtils.newBuilder(record);
                    DialogUtils.appendResWithSuffix(resources, R.string.Accuracy, sb, ": ");
                    record = DialogUtils.appendTwo(sb.append(accuracyView.getText()).append(" "),
                            resources.getString(R.string.Unit_meters), "\n");
                } else {
                    StringBuilder sb = DialogUtils.newBuilder(record);
                    DialogUtils.appendResWithSuffix(resources, R.string.Accuracy, sb, ": ");
                    record = DialogUtils.appendTwo(sb.append(accuracyView.getText()).append(" "),
                            resources.getString(R.string.Unit_feet), "\n");
                }
            }

            if (azimuthView.getText().length() > 0) {
                StringBuilder sb = DialogUtils.newBuilder(record);
                DialogUtils.appendResWithSuffix(resources, R.string.Azimuth, sb, ": ");
                record = sb
                        .append(azimuthView.getText())
                        .append("\n")
                        .toString();
            }

            if (pitchView.getText().length() > 0) {
                StringBuilder sb = DialogUtils.newBuilder(record);
                DialogUtils.appendResWithSuffix(resources, R.string.Pitch, sb, ": ");
                record = sb
                        .append(pitchView.getText())
                        .append("\n")
                        .toString();
            }

            if (timeView.getText().length() > 0) {
                StringBuilder sb = DialogUtils.newBuilder(record);
                DialogUtils.appendResWithSuffix(resources, R.string.Time, sb, ": ");
                record = sb
                        .append(timeView.getText())
                        .append("\n")
                        .toString();
            }

            if (addresses != null && !addresses.isEmpty()) {
                String addressLine = addresses.get(0).getAddressLine(0);
                if (addressLine != null) {
                    record = DialogUtils.newBuilder(record)
                            .append(resources.getString(R.string.Address))
                            .append(": ")
                            .append(addressLine)
                            .append("\n")
                            .toString();
                }
            }

            if (noteInput.getText().length() > 0) {
                StringBuilder sb = DialogUtils.newBuilder(record);
                DialogUtils.appendResWithSuffix(resources, R.string.Note, sb, ": ");
                record = sb
                        .append(noteInput.getText())
                        .append("\n")
                        .toString();
            }

            if (exifCopied) {
                String exifTagsText = buildExifText();
                if (exifTagsText != "") {
                    record = DialogUtils.concatPair(record, exifTagsText);
                }
            }

            // The extra newline leaves a blank line between records when several are appended to
            // one file.
            record = DialogUtils.concatPair(record, "\n");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                String tmpStr;
                Uri outputUri = null;
                ContentValues values = null;
                Uri collectionUri = null;
                ContentResolver resolver = context.getContentResolver();

                // Only the day and month files reuse a cached Uri, and only when the stored name
                // equals filePrefix plus the current name; when the day or month name changes, a
                // new file is created.
                if (fileType == 1) {
                    tmpStr = globals.txtDayFilename;
                    if (tmpStr != null) {
                        if (DialogUtils.appendAndCompare(new StringBuilder().append(filePrefix), fileNameDay, tmpStr)) {
                            outputUri = Uri.parse(globals.txtDayUri);
                        }
                    }
                } else if (fileType == 2) {
                    tmpStr = globals.txtMonthFilename;
                    if (tmpStr != null) {
                        if (DialogUtils.appendAndCompare(new StringBuilder().append(filePrefix), fileNameMonth, tmpStr)) {
                            outputUri = Uri.parse(globals.txtMonthUri);
                        }
                    }
                }

                // A cached Uri is kept only if a query returns exactly one row, which covers a
                // file deleted outside the app.
                if (outputUri != null) {
                    String[] projection;
                    Cursor cursor;
                    projection = new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.RELATIVE_PATH, MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.SIZE};
                    cursor = resolver.query(outputUri, projection, null, null, null);
                    if (cursor != null) {
                        if (cursor.getCount() != 1) {
                            outputUri = null;
                        }
                        cursor.close();
                    } else {
                        outputUri = null;
                        Toast.makeText(context, "Content Uri was invalid or some other error occurred.", Toast.LENGTH_LONG).show();
                    }
                }

                // fileType 0 always comes here on Q and later, so each save inserts a new record
                // rather than appending to an older one.
                if (outputUri == null) {
                    values = new ContentValues();
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "text/plain");
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + filePrefix);

                    // Storage index 0 uses the primary external volume; any other index gives a
                    // volume name from volumeNames for getContentUri.
                    if (globals.deviceFlagA10 == 0) {
                        collectionUri = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
                    } else {
                        collectionUri = MediaStore.Downloads.getContentUri(globals.volumeNames[globals.deviceFlagA10]);
                    }

                    if (fileType == 0) {
                        values.put(MediaStore.MediaColumns.DISPLAY_NAME, textFileName);
                    } else {
                        tmpStr = (fileType == 1) ? fileNameDay : fileNameMonth;
                        values.put(MediaStore.MediaColumns.DISPLAY_NAME, tmpStr);
                    }

                    outputUri = resolver.insert(collectionUri, values);
                    // The new Uri and name are stored in globals and committed synchronously to
                    // preferences, so the next call, even after a restart, finds and reuses the
                    // same record.
                    if (fileType == 1 && outputUri != null) {
                        globals.txtDayFilename = filePrefix + fileNameDay;
                        globals.txtDayUri = outputUri.toString();
                        activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit()
                                .putString("FileNameA10_TXT_Day_Filename", globals.txtDayFilename)
                                .putString("FileNameA10_TXT_Day_Uri", globals.txtDayUri)
                                .commit();
                    } else if (fileType == 2 && outputUri != null) {
                        globals.txtMonthFilename = filePrefix + fileNameMonth;
                        globals.txtMonthUri = outputUri.toString();
                        activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit()
                                .putString("FileNameA10_TXT_Month_Filename", globals.txtMonthFilename)
                                .putString("FileNameA10_TXT_Month_Uri", globals.txtMonthUri)
                                .commit();
                    }
                }

                if (outputUri != null) {
                    // Mode "wa" opens for write-append, so the record is added after existing
                    // content instead of replacing it.
                    OutputStream outputStream = resolver.openOutputStream(outputUri, "wa");
                    if (outputStream != null) {
                        try {
                            try {
                                outputStream.write(record.getBytes(StandardCharsets.UTF_8));
                            } catch (IOException e) {
                                Toast.makeText(context, "[TXT] Error in OutputStream.write", Toast.LENGTH_SHORT).show();
                            }
                        } finally {
                            // flush and close run in finally, so the stream is released even after
                            // a failed write; errors while closing are ignored.
                            try {
                                outputStream.flush();
                                outputStream.close();
                            } catch (IOException e) {
                            }
                        }
                    } else {
                        Toast.makeText(context, "[TXT] Failed to get output stream.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(context, "[TXT] Failed to create new MediaStore record.", Toast.LENGTH_LONG).show();
                }
            } else {
                // Before Q, the day and month files are opened with append set to true, but the
                // fileType 0 file is opened without it, so each save overwrites that file with
                // this one record.
                BufferedWriter bw = null;
                if (fileType == 0) {
                    bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(folderPath + filePrefix + textFileName), "UTF-8"));
                } else if (fileType == 1) {
                    bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(folderPath + filePrefix + fileNameDay, true), "UTF-8"));
                } else {
                    bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(folderPath + filePrefix + fileNameMonth, true), "UTF-8"));
                }
                try {
                    bw.write(record);
                } finally {
                    bw.close();
                }
            }
        }
        catch (Throwable th) {
            throw th;
        }
	}

    /**
     * Decodes the whole file at full size on the calling thread.
     */
    public void showThumbnail() {
        File file = new File(this.thumbnailPath);
        if (file.exists()) {
            // Clears the old image first, so the button shows nothing, not the earlier photo, when
            // decodeFile returns null for an unreadable file.
            this.imageButton.setImageDrawable(null);
            Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
            this.imageButton.setImageBitmap(bmp);
        }
    }

    /*
     * Writes a set of tag values onto a saved photo and links the photo to the media scanner. Callers
     * fill the public String fields, each named after a tag, then call writeExif. It builds an
     * ExifInterface object from the uri on SDK 29 and above, or from the file path below that. It passes every
     * non-null field to setAttribute(...) under its tag name, calls saveAttributes(), closes the descriptor, and reports
     * success as a boolean. A few tags get values derived from live state when nothing was copied: the
     * preview zoom, the compass azimuth with the tracker's declination, and the default description.
     * escapeQuotes and connectMediaScanner are separate helpers that share only the context.
     */
    /*
     * All state is public and mutable, with no locking, and nothing here ever resets a field. A reused
     * instance therefore carries values from one save into the next unless callers null them out
     * first.
     */
  /**
   * Returns true only when every step up to closing the descriptor completes. Any IOException,
   * including the FileNotFoundException thrown when the uri cannot be opened, ends the method
   * early and returns false. Only IOException is caught, so any other exception escapes to the
   * caller, such as a NullPointerException from an unset collaborator field.
   */
  public final boolean writeExif(String filename, Uri uri)
  {
    ParcelFileDescriptor parcelFileDescriptor = null;
    try
    {
      ExifInterface exif;

      // On SDK 29 and above only the uri is used and filename is ignored. Below that only filename
      // is used. The matching argument must therefore be valid for the running platform.
      if (Build.VERSION.SDK_INT >= 29)
      { 
        // The descriptor is opened in "rw" mode, so the content resolver must grant write access
        // to this uri, not just read access.
        parcelFileDescriptor = this.context.getContentResolver().openFileDescriptor(uri, "rw");
        // The raw FileDescriptor stays usable only while its ParcelFileDescriptor is open, which
        // is why the close waits until after saveAttributes().
        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
        exif = new ExifInterface(fileDescriptor);
      } else {
        exif = new ExifInterface(filename);
      }

      // Each tag below follows the same rule: a null field means nothing is passed for that tag.
      // The order of the setAttribute(...) calls is fixed by the code, not by field order.
      if (this.dateTime != null) 
        exif.setAttribute("DateTime", this.dateTime); 
      if (this.exifFlash != null)
        exif.setAttribute("Flash", this.exifFlash); 
      if (this.exifFocalLength != null)
        exif.setAttribute("FocalLength", this.exifFocalLength); 
      if (this.gpsAltitude != null)
        exif.setAttribute("GPSAltitude", this.gpsAltitude); 
      if (this.gpsAltitudeRef != null)
        exif.setAttribute("GPSAltitudeRef", this.gpsAltitudeRef); 
      if (this.gpsDateStamp != null)
        exif.setAttribute("GPSDateStamp", this.gpsDateStamp); 
      if (this.gpsLatitude != null)
        exif.setAttribute("GPSLatitude", this.gpsLatitude); 
      if (this.gpsLatitudeRef != null)
        exif.setAttribute("GPSLatitudeRef", this.gpsLatitudeRef); 
      if (this.gpsLongitude != null)
        exif.setAttribute("GPSLongitude", this.gpsLongitude); 
      if (this.gpsLongitudeRef != null)
        exif.setAttribute("GPSLongitudeRef", this.gpsLongitudeRef); 
      if (this.gpsProcessingMethod != null)
        exif.setAttribute("GPSProcessingMethod", this.gpsProcessingMethod); 
      if (this.gpsTimeStamp != null)
        exif.setAttribute("GPSTimeStamp", this.gpsTimeStamp); 
      if (this.exifImageLength != null)
        exif.setAttribute("ImageLength", this.exifImageLength); 
      if (this.exifImageWidth != null)
        exif.setAttribute("ImageWidth", this.exifImageWidth); 
      if (this.exifMake != null)
        exif.setAttribute("Make", this.exifMake); 
      if (this.exifModel != null)
        exif.setAttribute("Model", this.exifModel); 
      // Orientation is passed only when a value exists and globals.rotationBug is false.
      // Because of the short-circuit, globals is read only when exifOrientation is non-null.
      if ((this.exifOrientation != null) && (!this.globals.rotationBug)) {
        exif.setAttribute("Orientation", this.exifOrientation); 
      }
      if (this.exifWhiteBalance != null)
        exif.setAttribute("WhiteBalance", this.exifWhiteBalance); 
      if (this.exifExposureTime != null)
        exif.setAttribute("ExposureTime", this.exifExposureTime); 
      if (this.exifFNumber != null)
        exif.setAttribute("FNumber", this.exifFNumber); 
      if (this.exifIsoSpeedRatings != null)
        exif.setAttribute("ISOSpeedRatings", this.exifIsoSpeedRatings); 
      if (this.dateTimeDigitized != null)
        exif.setAttribute("DateTimeDigitized", this.dateTimeDigitized); 
      if (this.exifSubSecTime != null)
        exif.setAttribute("SubSecTime", this.exifSubSecTime); 
      if (this.exifSubSecTimeDigitized != null)
        exif.setAttribute("SubSecTimeDigitized", this.exifSubSecTimeDigitized); 
      if (this.exifSubSecTimeOriginal != null)
        exif.setAttribute("SubSecTimeOriginal", this.exifSubSecTimeOriginal); 
      if (this.exifApertureValue != null)
        exif.setAttribute("ApertureValue", this.exifApertureValue); 
      if (this.exifArtist != null)
        exif.setAttribute("Artist", this.exifArtist); 
      if (this.exifBitsPerSample != null)
        exif.setAttribute("BitsPerSample", this.exifBitsPerSample); 
      if (this.exifBrightnessValue != null)
        exif.setAttribute("BrightnessValue", this.exifBrightnessValue); 
      if (this.exifCfaPattern != null)
        exif.setAttribute("CFAPattern", this.exifCfaPattern); 
      if (this.exifColorSpace != null)
        exif.setAttribute("ColorSpace", this.exifColorSpace); 
      if (this.exifComponentsConfiguration != null)
        exif.setAttribute("ComponentsConfiguration", this.exifComponentsConfiguration); 
      if (this.exifCompressedBitsPerPixel != null)
        exif.setAttribute("CompressedBitsPerPixel", this.exifCompressedBitsPerPixel); 
      if (this.exifCompression != null)
        exif.setAttribute("Compression", this.exifCompression); 
      if (this.exifContrast != null)
        exif.setAttribute("Contrast", this.exifContrast); 
      if (this.exifCopyright != null)
        exif.setAttribute("Copyright", this.exifCopyright); 
      if (this.exifCustomRendered != null)
        exif.setAttribute("CustomRendered", this.exifCustomRendered); 
      if (this.dateTimeOriginal != null)
        exif.setAttribute("DateTimeOriginal", this.dateTimeOriginal); 
      if (this.exifDeviceSettingDescription != null)
        exif.setAttribute("DeviceSettingDescription", this.exifDeviceSettingDescription); 
      // Falls back to the current preview zoom when no ratio was copied from the source image.
      String zoomRatio = this.exifDigitalZoomRatio;
      if (zoomRatio == null)
        zoomRatio = ""+this.cameraPreview.zoomRatio;
      // This tag is passed on every save, unlike the tags around it. When cameraPreview.zoomRatio
      // is 1.5 and nothing was copied, the string "1.5" is passed. cameraPreview must be set
      // whenever exifDigitalZoomRatio is null.
      exif.setAttribute("DigitalZoomRatio", zoomRatio);
      if (this.exifExifVersion != null)
        exif.setAttribute("ExifVersion", this.exifExifVersion); 
      if (this.exifExposureBiasValue != null)
        exif.setAttribute("ExposureBiasValue", this.exifExposureBiasValue); 
      if (this.exifExposureIndex != null)
        exif.setAttribute("ExposureIndex", this.exifExposureIndex); 
      if (this.exifExposureMode != null)
        exif.setAttribute("ExposureMode", this.exifExposureMode); 
      if (this.exifExposureProgram != null)
        exif.setAttribute("ExposureProgram", this.exifExposureProgram); 
      if (this.exifFileSource != null)
        exif.setAttribute("FileSource", this.exifFileSource); 
      if (this.exifFlashpixVersion != null)
        exif.setAttribute("FlashpixVersion", this.exifFlashpixVersion); 
      if (this.exifFlashEnergy != null)
        exif.setAttribute("FlashEnergy", this.exifFlashEnergy); 
      if (this.exifFocalLength35mmFilm != null)
        exif.setAttribute("FocalLengthIn35mmFilm", this.exifFocalLength35mmFilm); 
      if (this.exifFocalPlaneResolutionUnit != null)
        exif.setAttribute("FocalPlaneResolutionUnit", this.exifFocalPlaneResolutionUnit); 
      if (this.exifFocalPlaneXResolution != null)
        exif.setAttribute("FocalPlaneXResolution", this.exifFocalPlaneXResolution); 
      if (this.exifFocalPlaneYResolution != null)
        exif.setAttribute("FocalPlaneYResolution", this.exifFocalPlaneYResolution); 
      if (this.exifGainControl != null)
        exif.setAttribute("GainControl", this.exifGainControl); 
      if (this.gpsAreaInformation != null)
        exif.setAttribute("GPSAreaInformation", this.gpsAreaInformation); 
      // Copied values are used only when both the bearing and its reference are present. If only
      // one was copied, both are rebuilt from the azimuth instead. Nothing is passed at all when
      // the pair is incomplete and azimuth is -99999.
      if ((this.gpsDestBearing != null) && (this.gpsDestBearingRef != null)) {
        exif.setAttribute("GPSDestBearing", this.gpsDestBearing);
        exif.setAttribute("GPSDestBearingRef", this.gpsDestBearingRef);
      } else if (this.azimuth != -99999) {
        // -99999 marks a missing azimuth, -9999 a missing declination
        if (this.locationSource.declination == -9999) {
          // With no declination, the raw azimuth is treated as a true bearing and tagged "T".
          exif.setAttribute("GPSDestBearing", toFraction(this.azimuth));
          exif.setAttribute("GPSDestBearingRef", "T");
        }
        else {
          // Convert the true bearing to a magnetic one, kept within [0, 360)
          float magneticBearing = this.azimuth - this.locationSource.declination;
          // A single wrap is enough while azimuth minus declination stays within [-360, 720). For
          // azimuth 10 and declination 15, magneticBearing is -5, which becomes 355. For azimuth 350 and
          // declination -20, magneticBearing is 370, which becomes 10.
          if (magneticBearing < 0.0F) {
            magneticBearing += 360.0F;
          }
          else if (magneticBearing >= 360.0F) {
            magneticBearing -= 360.0F;
          }
          exif.setAttribute("GPSDestBearing", toFraction(magneticBearing));
          // "M" marks the bearing as magnetic because the declination was subtracted from the
          // azimuth.
          exif.setAttribute("GPSDestBearingRef", "M");
        }
      } 
      if (this.gpsDestDistance != null)
        exif.setAttribute("GPSDestDistance", this.gpsDestDistance); 
      if (this.gpsDestDistanceRef != null)
        exif.setAttribute("GPSDestDistanceRef", this.gpsDestDistanceRef); 
      if (this.gpsDestLatitude != null)
        exif.setAttribute("GPSDestLatitude", this.gpsDestLatitude); 
      if (this.gpsDestLatitudeRef != null)
        exif.setAttribute("GPSDestLatitudeRef", this.gpsDestLatitudeRef); 
      if (this.gpsDestLongitude != null)
        exif.setAttribute("GPSDestLongitude", this.gpsDestLongitude); 
      if (this.gpsDestLongitudeRef != null)
        exif.setAttribute("GPSDestLongitudeRef", this.gpsDestLongitudeRef); 
      if (this.gpsDifferential != null)
        exif.setAttribute("GPSDifferential", this.gpsDifferential); 
      if (this.gpsDop != null)
        exif.setAttribute("GPSDOP", this.gpsDop); 
      // As with the bearing, both the direction and its reference must be copied for either to be
      // used.
      if ((this.gpsImgDirection != null) && (this.gpsImgDirectionRef != null)) {
        exif.setAttribute("GPSImgDirection", this.gpsImgDirection);
        exif.setAttribute("GPSImgDirectionRef", this.gpsImgDirectionRef);
      } else if (this.azimuth != -99999) {
        // The image direction always uses the unadjusted azimuth with "T", even when a declination
        // is known. With azimuth 10 and declination 15, the image direction comes from 10 tagged
        // "T" while the destination bearing comes from 355 tagged "M".
        exif.setAttribute("GPSImgDirection", toFraction(this.azimuth));
        exif.setAttribute("GPSImgDirectionRef", "T");
      } 

      if (this.gpsMapDatum != null)
        exif.setAttribute("GPSMapDatum", this.gpsMapDatum); 
      if (this.gpsMeasureMode != null)
        exif.setAttribute("GPSMeasureMode", this.gpsMeasureMode); 
      if (this.gpsSatellites != null)
        exif.setAttribute("GPSSatellites", this.gpsSatellites); 
      if (this.gpsSpeed != null)
        exif.setAttribute("GPSSpeed", this.gpsSpeed); 
      if (this.gpsSpeedRef != null)
        exif.setAttribute("GPSSpeedRef", this.gpsSpeedRef); 
      if (this.gpsStatus != null)
        exif.setAttribute("GPSStatus", this.gpsStatus); 
      if (this.gpsTrack != null)
        exif.setAttribute("GPSTrack", this.gpsTrack); 
      if (this.gpsTrackRef != null)
        exif.setAttribute("GPSTrackRef", this.gpsTrackRef); 
      if (this.gpsVersionId != null)
        exif.setAttribute("GPSVersionID", this.gpsVersionId); 
      // A copied description always wins. The default is used only when no description was copied
      // and the default is non-empty.
      if (this.exifImageDescription != null) {
        exif.setAttribute("ImageDescription", this.exifImageDescription);
      }
      else if (this.defaultDescription.length() > 0) {
        exif.setAttribute("ImageDescription", this.defaultDescription);
      } 
      if (this.exifImageUniqueId != null)
        exif.setAttribute("ImageUniqueID", this.exifImageUniqueId); 
      if (this.exifInteroperabilityIndex != null)
        exif.setAttribute("InteroperabilityIndex", this.exifInteroperabilityIndex); 
      if (this.exifJpegInterchangeFormat != null)
        exif.setAttribute("JPEGInterchangeFormat", this.exifJpegInterchangeFormat); 
      if (this.exifJpegInterchangeFormatLength != null)
        exif.setAttribute("JPEGInterchangeFormatLength", this.exifJpegInterchangeFormatLength); 
      if (this.exifLightSource != null)
        exif.setAttribute("LightSource", this.exifLightSource); 
      if (this.exifMakerNote != null)
        exif.setAttribute("MakerNote", this.exifMakerNote); 
      if (this.exifMaxApertureValue != null)
        exif.setAttribute("MaxApertureValue", this.exifMaxApertureValue); 
      if (this.exifMeteringMode != null)
        exif.setAttribute("MeteringMode", this.exifMeteringMode); 
      if (this.exifOecf != null)
        exif.setAttribute("OECF", this.exifOecf); 
      if (this.exifPhotometricInterpretation != null)
        exif.setAttribute("PhotometricInterpretation", this.exifPhotometricInterpretation); 
      if (this.exifPixelXDimension != null)
        exif.setAttribute("PixelXDimension", this.exifPixelXDimension); 
      if (this.exifPixelYDimension != null)
        exif.setAttribute("PixelYDimension", this.exifPixelYDimension); 
      if (this.exifPlanarConfiguration != null)
        exif.setAttribute("PlanarConfiguration", this.exifPlanarConfiguration); 
      if (this.exifPrimaryChromaticities != null)
        exif.setAttribute("PrimaryChromaticities", this.exifPrimaryChromaticities); 
      if (this.exifReferenceBlackWhite != null)
        exif.setAttribute("ReferenceBlackWhite", this.exifReferenceBlackWhite); 
      if (this.exifRelatedSoundFile != null)
        exif.setAttribute("RelatedSoundFile", this.exifRelatedSoundFile); 
      if (this.exifResolutionUnit != null)
        exif.setAttribute("ResolutionUnit", this.exifResolutionUnit); 
      if (this.exifRowsPerStrip != null)
        exif.setAttribute("RowsPerStrip", this.exifRowsPerStrip); 
      if (this.exifSamplesPerPixel != null)
        exif.setAttribute("SamplesPerPixel", this.exifSamplesPerPixel); 
      if (this.exifSaturation != null)
        exif.setAttribute("Saturation", this.exifSaturation); 
      if (this.exifSceneCaptureType != null)
        exif.setAttribute("SceneCaptureType", this.exifSceneCaptureType); 
      if (this.exifSceneType != null)
        exif.setAttribute("SceneType", this.exifSceneType); 
      if (this.exifSensingMethod != null)
        exif.setAttribute("SensingMethod", this.exifSensingMethod); 
      if (this.exifSharpness != null)
        exif.setAttribute("Sharpness", this.exifSharpness); 
      if (this.exifShutterSpeedValue != null)
        exif.setAttribute("ShutterSpeedValue", this.exifShutterSpeedValue); 
      if (this.exifSoftware != null)
        exif.setAttribute("Software", this.exifSoftware); 
      if (this.exifSpatialFrequencyResponse != null)
        exif.setAttribute("SpatialFrequencyResponse", this.exifSpatialFrequencyResponse); 
      if (this.exifSpectralSensitivity != null)
        exif.setAttribute("SpectralSensitivity", this.exifSpectralSensitivity); 
      if (this.exifStripByteCounts != null)
        exif.setAttribute("StripByteCounts", this.exifStripByteCounts); 
      if (this.exifStripOffsets != null)
        exif.setAttribute("StripOffsets", this.exifStripOffsets); 
      if (this.exifSubjectArea != null)
        exif.setAttribute("SubjectArea", this.exifSubjectArea); 
      if (this.exifSubjectDistance != null)
        exif.setAttribute("SubjectDistance", this.exifSubjectDistance); 
      if (this.exifSubjectDistanceRange != null)
        exif.setAttribute("SubjectDistanceRange", this.exifSubjectDistanceRange); 
      if (this.exifSubjectLocation != null)
        exif.setAttribute("SubjectLocation", this.exifSubjectLocation); 
      if (this.exifThumbnailImageLength != null)
        exif.setAttribute("ThumbnailImageLength", this.exifThumbnailImageLength); 
      if (this.exifThumbnailImageWidth != null)
        exif.setAttribute("ThumbnailImageWidth", this.exifThumbnailImageWidth); 
      if (this.exifTransferFunction != null)
        exif.setAttribute("TransferFunction", this.exifTransferFunction); 
      if (this.exifUserComment != null) {
        exif.setAttribute("UserComment", this.exifUserComment);
      }
      else if (this.noteInput.getText().length() > 0) {
        exif.setAttribute("UserComment", this.defaultDescription);
      }
      if (this.exifWhitePoint != null)
        exif.setAttribute("WhitePoint", this.exifWhitePoint); 
      if (this.exifXResolution != null)
        exif.setAttribute("XResolution", this.exifXResolution); 
      if (this.exifYCbCrCoefficients != null)
        exif.setAttribute("YCbCrCoefficients", this.exifYCbCrCoefficients); 
      if (this.exifYCbCrPositioning != null)
        exif.setAttribute("YCbCrPositioning", this.exifYCbCrPositioning); 
      if (this.exifYCbCrSubSampling != null)
        exif.setAttribute("YCbCrSubSampling", this.exifYCbCrSubSampling); 
      if (this.exifYResolution != null)
        exif.setAttribute("YResolution", this.exifYResolution); 
      if (this.defaultCropSize != null)
        exif.setAttribute("DefaultCropSize", this.defaultCropSize); 
      if (this.dngVersion != null)
        exif.setAttribute("DNGVersion", this.dngVersion); 
      if (this.dngNewSubfileType != null)
        exif.setAttribute("NewSubfileType", this.dngNewSubfileType); 
      if (this.aspectFrame != null)
        exif.setAttribute("AspectFrame", this.aspectFrame); 
      if (this.previewImageLength != null)
        exif.setAttribute("PreviewImageLength", this.previewImageLength); 
      if (this.previewImageStart != null)
        exif.setAttribute("PreviewImageStart", this.previewImageStart); 
      if (this.thumbnailImage != null)
        exif.setAttribute("ThumbnailImage", this.thumbnailImage); 
      if (this.exifIso != null)
        exif.setAttribute("ISO", this.exifIso); 
      if (this.jpgFromRaw != null)
        exif.setAttribute("JpgFromRaw", this.jpgFromRaw); 
      if (this.sensorBottomBorder != null)
        exif.setAttribute("SensorBottomBorder", this.sensorBottomBorder); 
      if (this.sensorLeftBorder != null)
        exif.setAttribute("SensorLeftBorder", this.sensorLeftBorder); 
      if (this.sensorRightBorder != null)
        exif.setAttribute("SensorRightBorder", this.sensorRightBorder); 
      if (this.sensorTopBorder != null)
        exif.setAttribute("SensorTopBorder", this.sensorTopBorder); 
      if (this.subfileType != null)
        exif.setAttribute("SubfileType", this.subfileType); 
      if (this.xmp != null)
        exif.setAttribute("Xmp", this.xmp); 
      // saveAttributes() runs exactly once, after every setAttribute(...) call, and before the descriptor is closed. An
      // IOException from it leaves the close to the catch and returns false.
      exif.saveAttributes();
      // The descriptor is non-null only in the SDK 29 branch, so on older platforms nothing is
      // closed here.
      if (parcelFileDescriptor != null)
        parcelFileDescriptor.close();

      return true;
    } catch (IOException e) {
      if (parcelFileDescriptor != null)
        try { parcelFileDescriptor.close(); } catch (IOException ignored) {}
    }
    // Reached only through the catch, after an IOException at any step from opening the descriptor
    // onward.
    return false;
  }

  /**
   * Doubles every double quote, then turns each newline into a tab, so the result has no line
   * breaks. For example, the text `say "hi"` followed by a newline and `bye` becomes `say ""hi""`,
   * a tab, then `bye`. Only '\n' is replaced, so '\r' characters remain. A null argument throws
   * NullPointerException.
   */
  public final String escapeQuotes(String s)
  {
     // Escape quotes.
    s = s.replace("\"", "\"\"");

    // Replace newlines with tabs
    s = s.replace('\n', '\t');

    // The input String is not changed, because String.replace returns new strings and the caller
    // receives the rewritten copy.
    return s;
  }

  /**
   * Replaces any previous connection stored in the field, passes this as the client, and starts
   * connecting. connect() returns before the connection exists, so scans must wait for the
   * client's onMediaScannerConnected callback. context must be set before this call.
   */
  public void connectMediaScanner()
  {
    (this.scannerConnection = new MediaScannerConnection(this.context, this)).connect();
  }
  public TextView infoText;
  public TextView detailText;
  public TextView statusText;

    /*
     * Takes a captured JPEG, stamps an information overlay on it and saves the result. savePhoto
     * decodes photoBytes, may rotate it, and copies it onto a drawable bitmap. It then draws a
     * crosshair, a box of text lines taken from the supplied TextViews and EditText, and a text or
     * image watermark. The JPEG it compresses from that is written through MediaStore or straight to a
     * file, followed by EXIF via writeExif and a bordered square thumbnail. For capture intents the
     * same bytes go back to the calling app. Every input is a public field the caller must fill before
     * the call, and photoBytes is cleared at the end.
     */
    /*
     * All inputs arrive through public fields rather than parameters, so one instance holds the state
     * for a single photo; savePhoto reads them, draws, writes and then releases its bitmaps, so the
     * fields must be set again before the next call.
     */
    /**
     * Working picture size, re-read after rotation; near the end savePhoto overwrites both with
     * the thumbnail's size, so after the call they describe the thumbnail, not the photo.
     */
    public int pictureWidth;
    public int pictureHeight;
    public Bitmap pictureBitmap;
    public Bitmap overlayBitmap;

    /**
     * Runs the full pipeline in a fixed order: decode and rotate, copy to a mutable bitmap,
     * crosshair, text box, watermark, JPEG compression, save, thumbnail, capture result, then
     * release. Later steps read state earlier ones set, such as pictureWidth, lineIndex and the
     * shared JPEG bytes.
     */
    public void savePhoto() {
        // The preview's paints are copied so the text size set here does not change the paints the
        // preview keeps drawing with.
        Paint textPaint = new Paint(locationSource.mainTextPaint);
        // Picture text is scaled by the preview's factor; for example a textSize of 20 with
        // textScale 2 gives 40-pixel text.
        float textSize = globals.fontSize * locationSource.textScale;
        textPaint.setTextSize(textSize);
        Paint shadowPaint = new Paint(locationSource.outlinePaint);
        shadowPaint.setTextSize(globals.fontSize * locationSource.textScale);
        Paint boxPaint = new Paint(locationSource.accentPaint);
        Paint accentPaint = new Paint();
        accentPaint.setAntiAlias(true);
        accentPaint.setColor(-45056);
        double baseTextSize = globals.fontSize;
        accentPaint.setTextSize((int) (baseTextSize * 1.2));
        accentPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        accentPaint.setTextSkewX(-0.25F);
        Paint crossInnerPaint = new Paint();
        crossInnerPaint.setAntiAlias(true);
        crossInnerPaint.setColor(-65536);
        Paint crossOuterPaint = new Paint();
        crossOuterPaint.setAntiAlias(true);
        crossOuterPaint.setColor(-256);

        byte[] data = photoBytes;
        // BitmapFactory returns an immutable bitmap, which is why the picture is later drawn onto
        // a separate mutable bitmap rather than drawn on directly.
        pictureBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        pictureWidth = pictureBitmap.getWidth();
        pictureHeight = pictureBitmap.getHeight();
        // Rotation is applied only when enabled and non-zero; the size is re-read because a
        // 90-degree turn swaps it, for example 4000x3000 becomes 3000x4000.
        if (globals.rotationBug && cameraPreview.pictureRotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(cameraPreview.pictureRotation);
            pictureBitmap = Bitmap.createBitmap(pictureBitmap, 0, 0, pictureWidth, pictureHeight, matrix, true);
            pictureWidth = pictureBitmap.getWidth();
            pictureHeight = pictureBitmap.getHeight();
        }
        // A Canvas needs a mutable bitmap, so a blank one of the same size and config is created
        // and the photo copied onto it; all overlay drawing and the saved JPEG use overlayBitmap.
        overlayBitmap = Bitmap.createBitmap(pictureWidth, pictureHeight, pictureBitmap.getConfig());
        Canvas canvas = new Canvas(overlayBitmap);
        canvas.drawBitmap(pictureBitmap, 0.0F, 0.0F, null);

        int crosshairSize = globals.centralPointType;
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
            File crosshairFile = new File(context.getFilesDir() + File.separator + "center.png");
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
        if (globals.stampLatitude && latitudeView.getText().length() > 0) {
            lineIndex = 1;
        } else {
            lineIndex = 0;
        }
        if (globals.stampLongitude && longitudeView.getText().length() > 0) {
            lineIndex++;
        }
        if (globals.stampAltitude && altitudeView.getText().length() > 0) {
            lineIndex++;
        }
        if (globals.stampAccuracy && accuracyView.getText().length() > 0) {
            lineIndex++;
        }
        if (globals.stampAzimuth && azimuthView.getText().length() > 0) {
            lineIndex++;
        }
        if (globals.stampPitch && pitchView.getText().length() > 0) {
            lineIndex++;
        }
        if (globals.stampTime && timeView.getText().length() > 0) {
            // The time block adds one line plus extraLineIndex extra lines, so extraLineIndex 2
            // reserves three lines.
            lineIndex += extraLineIndex + 1;
        }
        if (globals.stampComment && noteInput.getText().length() > 0) {
            int noteLines = globals.backgroundHeight;
            // A backgroundHeight setting of 0 means count the note's newline-separated parts, capped at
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
        if (globals.useGpsTime) {
            // Width scales with text size and the backgroundWidth setting; GPS time uses a 13.5
            // factor instead of 12, so textSize 40 with backgroundWidth 9 gives 550 instead of 490.
            boxWidth = (float) (textSize * 13.5 * (globals.backgroundWidth + 1) * 0.1 + 10.0);
        } else {
            double width = 12.0F * textSize * (globals.backgroundWidth + 1);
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
        switch (globals.textPosition) {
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
        if (globals.stampLatitude && latitudeView.getText().length() > 0) {
            // lineIndex counts down from the total, and each line decrements it before drawing, so
            // the first line drawn gets the largest remaining index and sits highest.
            lineIndex--;
            String label = globals.gpsFormat == 6
                    ? resources.getString(R.string.UTM_Zone_s)
                    : resources.getString(R.string.Latitude_s);
            String text = label + ": " + latitudeView.getText();
            // With five lines and lineHeight 43, the first line is drawn at bottom - 182 and the
            // last, at index 0, at bottom - 10.
            float y = bottom - (lineIndex * lineHeight + 10.0F);
            if (globals.textStrokeWidth > 0) {
                canvas.drawText(text, textX, y, shadowPaint);
            }
            canvas.drawText(text, textX, y, textPaint);
        }
        if (globals.stampLongitude && longitudeView.getText().length() > 0) {
            lineIndex--;
            String text;
            // Coordinate format 6 relabels the latitude and longitude lines for UTM output instead
            // of plain latitude and longitude.
            if (globals.gpsFormat == 6) {
                text = resources.getString(R.string.UTM_LatLon_s) + " " + longitudeView.getText();
            } else {
                text = resources.getString(R.string.Longitude_s) + ": " + longitudeView.getText();
            }
            float y = bottom - (lineIndex * lineHeight + 10.0F);
            if (globals.textStrokeWidth > 0) {
                canvas.drawText(text, textX, y, shadowPaint);
            }
            canvas.drawText(text, textX, y, textPaint);
        }
        if (globals.stampAltitude && altitudeView.getText().length() > 0) {
            lineIndex--;
            String label = altitudeOverride != -99999.0
                    ? resources.getString(R.string.Elevation_s)
                    : resources.getString(R.string.Altitude_s);
            // unitFormat 0 appends the metres unit string and any other value the feet unit; the
            // view's text is used as given, with no conversion.
            String unit = globals.unitFormat == 0
                    ? resources.getString(R.string.Unit_meters)
                    : resources.getString(R.string.Unit_feet);
            String text = label + ": " + altitudeView.getText() + unit;
            float y = bottom - (lineIndex * lineHeight + 10.0F);
            if (globals.textStrokeWidth > 0) {
                canvas.drawText(text, textX, y, shadowPaint);
            }
            canvas.drawText(text, textX, y, textPaint);
        }
        if (globals.stampAccuracy && accuracyView.getText().length() > 0) {
            lineIndex--;
            String unit = globals.unitFormat == 0
                    ? resources.getString(R.string.Unit_meters)
                    : resources.getString(R.string.Unit_feet);
            String text = resources.getString(R.string.Accuracy_s) + ": " + accuracyView.getText() + unit;
            float y = bottom - (lineIndex * lineHeight + 10.0F);
            if (globals.textStrokeWidth > 0) {
                canvas.drawText(text, textX, y, shadowPaint);
            }
            canvas.drawText(text, textX, y, textPaint);
        }
        if (globals.stampAzimuth && azimuthView.getText().length() > 0) {
            lineIndex--;
            String text = resources.getString(R.string.Azimuth_s) + ": " + azimuthView.getText();
            float y = bottom - (lineIndex * lineHeight + 10.0F);
            if (globals.textStrokeWidth > 0) {
                canvas.drawText(text, textX, y, shadowPaint);
            }
            canvas.drawText(text, textX, y, textPaint);
        }
        if (globals.stampPitch && pitchView.getText().length() > 0) {
            lineIndex--;
            String text = resources.getString(R.string.Pitch_s) + ": " + pitchView.getText();
            float y = bottom - (lineIndex * lineHeight + 10.0F);
            if (globals.textStrokeWidth > 0) {
                canvas.drawText(text, textX, y, shadowPaint);
            }
            canvas.drawText(text, textX, y, textPaint);
        }
        if (globals.stampTime && timeView.getText().length() > 0) {
            lineIndex--;
            // lineIndex was decremented once on entry, and each extra time line decrements it
            // again, matching the extraLineIndex + 1 lines reserved earlier.
            if (extraLineIndex == 0) {
                String label = globals.useGpsTime && fixTime != 0L
                        ? resources.getString(R.string.Time_s_GPS)
                        : resources.getString(R.string.Time_s);
                String text = label + ": " + timeView.getText();
                float y = bottom - (lineIndex * lineHeight + 10.0F);
                if (globals.textStrokeWidth > 0) {
                    canvas.drawText(text, textX, y, shadowPaint);
                }
                canvas.drawText(text, textX, y, textPaint);
            } else if (extraLineIndex == 1) {
                // dateTimeSeparator 4 splits overlayLines[0] and [1] into date then time; any other
                // format treats them as time then timezone.
                if (globals.dateTimeSeparator == 4) {
                    // Date and time on two lines
                    String dateText = resources.getString(R.string.Date_s) + ": " + overlayLines[0];
                    float y = bottom - (lineIndex * lineHeight + 10.0F);
                    if (globals.textStrokeWidth > 0) {
                        canvas.drawText(dateText, textX, y, shadowPaint);
                    }
                    canvas.drawText(dateText, textX, y, textPaint);
                    lineIndex--;
                    String label = globals.useGpsTime && fixTime != 0L
                            ? resources.getString(R.string.Time_s_GPS)
                            : resources.getString(R.string.Time_s);
                    String timeText = label + ": " + overlayLines[1];
                    y = bottom - (lineIndex * lineHeight + 10.0F);
                    if (globals.textStrokeWidth > 0) {
                        canvas.drawText(timeText, textX, y, shadowPaint);
                    }
                    canvas.drawText(timeText, textX, y, textPaint);
                } else {
                    // Time and timezone on two lines
                    String label = globals.useGpsTime && fixTime != 0L
                            ? resources.getString(R.string.Time_s_GPS)
                            : resources.getString(R.string.Time_s);
                    String timeText = label + ": " + overlayLines[0];
                    float y = bottom - (lineIndex * lineHeight + 10.0F);
                    if (globals.textStrokeWidth > 0) {
                        canvas.drawText(timeText, textX, y, shadowPaint);
                    }
                    canvas.drawText(timeText, textX, y, textPaint);
                    lineIndex--;
                    String zoneText = resources.getString(R.string.Timezone_s) + ": " + overlayLines[1];
                    y = bottom - (lineIndex * lineHeight + 10.0F);
                    if (globals.textStrokeWidth > 0) {
                        canvas.drawText(zoneText, textX, y, shadowPaint);
                    }
                    canvas.drawText(zoneText, textX, y, textPaint);
                }
            } else {
                // Date, time and timezone on three lines
                String dateText = resources.getString(R.string.Date_s) + ": " + overlayLines[0];
                float y = bottom - (lineIndex * lineHeight + 10.0F);
                if (globals.textStrokeWidth > 0) {
                    canvas.drawText(dateText, textX, y, shadowPaint);
                }
                canvas.drawText(dateText, textX, y, textPaint);
                lineIndex--;
                String label = globals.useGpsTime && fixTime != 0L
                        ? resources.getString(R.string.Time_s_GPS)
                        : resources.getString(R.string.Time_s);
                String timeText = label + ": " + overlayLines[1];
                y = bottom - (lineIndex * lineHeight + 10.0F);
                if (globals.textStrokeWidth > 0) {
                    canvas.drawText(timeText, textX, y, shadowPaint);
                }
                canvas.drawText(timeText, textX, y, textPaint);
                lineIndex--;
                String zoneText = resources.getString(R.string.Timezone_s) + ": " + overlayLines[2];
                y = bottom - (lineIndex * lineHeight + 10.0F);
                if (globals.textStrokeWidth > 0) {
                    canvas.drawText(zoneText, textX, y, shadowPaint);
                }
                canvas.drawText(zoneText, textX, y, textPaint);
            }
        }
        if (globals.stampComment && noteInput.getText().length() > 0) {
            // The note branch never decrements lineIndex itself, so the first note line goes one
            // step below whatever the earlier lines left.
            int noteLine = lineIndex - 1;
            if (globals.backgroundHeight != 1) {
                String note = noteInput.getText().toString();
                // A note that equals the decimal text of this double is swapped for the single
                // character in the escape before splitting.
                String[] noteParts = (note.equals(String.valueOf(3.1415926535)) ? "\u03c0" : note).split("\n");
                String firstLine = globals.stampCommentTitle
                        ? resources.getString(R.string.Note_s) + ": " + noteParts[0]
                        : noteParts[0];
                float y = bottom - (noteLine * lineHeight + 10.0F);
                if (globals.textStrokeWidth > 0) {
                    canvas.drawText(firstLine, textX, y, shadowPaint);
                }
                canvas.drawText(firstLine, textX, y, textPaint);
                int part = 1;
                while (part < noteParts.length) {
                    noteLine--;
                    if (noteLine > 0) {
                        String text = globals.stampCommentTitle ? " " + noteParts[part] : noteParts[part];
                        y = bottom - (noteLine * lineHeight + 10.0F);
                        if (globals.textStrokeWidth > 0) {
                            canvas.drawText(text, textX, y, shadowPaint);
                        }
                        canvas.drawText(text, textX, y, textPaint);
                        part++;
                        continue;
                    }
                    // Out of room: the remaining parts go on the last line
                    String rest = globals.stampCommentTitle ? " " : "";
                    for (; part < noteParts.length; part++) {
                        rest = rest + noteParts[part] + " ";
                    }
                    y = bottom - (noteLine * lineHeight + 10.0F);
                    if (globals.textStrokeWidth > 0) {
                        canvas.drawText(rest, textX, y, shadowPaint);
                    }
                    canvas.drawText(rest, textX, y, textPaint);
                    break;
                }
            } else {
                // A backgroundHeight setting of 1 draws the whole note text unsplit on one line, with the
                // optional label in front.
                String prefix = globals.stampCommentTitle ? resources.getString(R.string.Note_s) + ": " : "";
                String text = prefix + noteInput.getText().toString();
                float y = bottom - (noteLine * lineHeight + 10.0F);
                if (globals.textStrokeWidth > 0) {
                    canvas.drawText(text, textX, y, shadowPaint);
                }
                canvas.drawText(text, textX, y, textPaint);
            }
        }

        // watermarkType 1 draws globals.watermarkText; any other positive mode draws
        // watermark.png from the app's files directory.
        if (globals.watermarkType > 0) {
            Paint watermarkPaint = new Paint(locationSource.watermarkPaint);
            if (globals.watermarkType == 1) {
                // The 3x3 position grid offsets from the edges by fractions of the text size; at
                // size 60, position 0 draws at x 12 and baseline y 66.
                float watermarkSize = globals.fontSize * locationSource.watermarkScale;
                watermarkPaint.setTextSize(watermarkSize);
                int position = globals.watermarkLocation;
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
                canvas.drawText(globals.watermarkText, watermarkX, watermarkY, watermarkPaint);
            } else {
                // A missing image only shows a toast; the photo is still saved without a
                // watermark.
                File watermarkFile = new File(context.getFilesDir() + File.separator + "watermark.png");
                if (!watermarkFile.exists()) {
                    Toast.makeText(context, resources.getString(R.string.ErrorMsg_Watermark_Upload),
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
                    int position = globals.watermarkLocation;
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
        overlayBitmap.compress(Bitmap.CompressFormat.JPEG, globals.photoQuality, jpeg);
        boolean captureIntent = globals.otherAppCall;
        // The photo is saved unless this is a capture intent without the save-a-copy option.
        if (!captureIntent || captureIntent && globals.otherAppSave) {
            // From API 29 the image goes through MediaStore with a relative path, instead of a
            // direct file path.
            if (Build.VERSION.SDK_INT >= 29) {
                ContentResolver contentResolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                values.put("_display_name", fileName);
                values.put("mime_type", "image/jpeg");
                values.put("relative_path", Environment.DIRECTORY_DCIM + File.separator + filePrefix);
                OutputStream output = null;
                Uri uri = null;
                try {
                    // deviceFlagA10 0 uses the primary external images collection; any other index
                    // picks that entry of globals.volumeNames.
                    uri = contentResolver.insert(globals.deviceFlagA10 == 0
                            ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            : MediaStore.Images.Media.getContentUri(globals.volumeNames[globals.deviceFlagA10]),
                            values);
                    if (uri == null) {
                        Toast.makeText(context, "Failed to create new MediaStore record. [Com]", Toast.LENGTH_LONG)
                                .show();
                    } else {
                        output = contentResolver.openOutputStream(uri, "w");
                        if (output == null) {
                            Toast.makeText(context, "Failed to get output stream. [Com]", Toast.LENGTH_LONG).show();
                        } else {
                            try {
                                output.write(jpeg.toByteArray());
                                // lastPhotoPath becomes the content Uri string, and only after a
                                // successful write.
                                globals.lastPhotoPath = uri.toString();
                            } catch (IOException e) {
                                // The partial record is removed, and no EXIF is written to it.
                                contentResolver.delete(uri, null, null);
                                uri = null;
                                Toast.makeText(context, "Error in Stream.write. [Com]", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (IOException e) {
                    // An IOException removes the half-created MediaStore record, so no empty entry
                    // is left behind.
                    if (uri != null) {
                        contentResolver.delete(uri, null, null);
                    }
                    Toast.makeText(context, "Error #15 [Com]", Toast.LENGTH_SHORT).show();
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
                if (exifCopied && uri != null) {
                    writeExif(null, uri);
                }
            } else {
                try {
                    // On older systems the JPEG is written directly to the joined path.
                    String path = folderPath + filePrefix + fileName;
                    FileOutputStream output = new FileOutputStream(path);
                    try {
                        output.write(jpeg.toByteArray());
                    } finally {
                        output.close();
                    }
                    // lastPhotoPath and the EXIF follow only a successful write.
                    globals.lastPhotoPath = folderPath + filePrefix + fileName;
                    if (exifCopied) {
                        writeExif(globals.lastPhotoPath, null);
                    }
                } catch (IOException e) {
                    Toast.makeText(context, "Error in Stream.write. [Com]", Toast.LENGTH_SHORT).show();
                }
            }

            // Square thumbnail cropped from the centre of the picture
            float thumbSize = (int) (globals.screenDensity * 50.0F);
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
            borderPaint.setStrokeWidth(globals.screenDensity);
            // A one-density-wide frame is drawn along all four edges of the thumbnail.
            thumbCanvas.drawLine(0.0F, 0.0F, pictureWidth, 0.0F, borderPaint);
            thumbCanvas.drawLine(pictureWidth, 0.0F, pictureWidth, pictureHeight, borderPaint);
            thumbCanvas.drawLine(0.0F, pictureHeight, pictureWidth, pictureHeight, borderPaint);
            thumbCanvas.drawLine(0.0F, 0.0F, 0.0F, pictureHeight, borderPaint);
            thumbCanvas.setBitmap(thumbnail);
            if (globals.cpThumbnail) {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument has no effect on this output.
                thumbnail.compress(Bitmap.CompressFormat.PNG, globals.photoQuality, png);
                try {
                    FileOutputStream output = new FileOutputStream(thumbnailPath);
                    try {
                        output.write(png.toByteArray());
                    } finally {
                        output.close();
                    }
                } catch (IOException e) {
                    // the thumbnail is simply not written
                }
            }
            // The thumbnail is recycled here because it is used only to write thumbnailPath.
            thumbnail.recycle();
        }

        // Hand the picture back to the app that asked for it
        if (globals.otherAppCall) {
            // For a capture intent, the target Uri comes from the caller's "output" extra; with no
            // extras or no such entry, error #101 is reported.
            Intent intent = activity.getIntent();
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
                    ParcelFileDescriptor outputDescriptor = context.getContentResolver().openFileDescriptor(outputUri, "rw", null);
                    if (outputDescriptor == null) {
                        error = "Image capture error #201";
                    } else {
                        FileOutputStream stream = (FileOutputStream) context.getContentResolver()
                                .openOutputStream(outputUri);
                        if (stream == null) {
                            error = "Image capture error #301";
                        } else {
                            try {
                                // On success the same Uri is put back into the intent and
                                // RESULT_OK is set on the activity, once the stream is closed.
                                stream.write(jpeg.toByteArray());
                                stream.close();
                                outputDescriptor.close();
                                intent.putExtra("output", outputUri);
                                activity.setResult(Activity.RESULT_OK, intent);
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
                Toast.makeText(context, error, Toast.LENGTH_LONG).show();
                activity.setResult(Activity.RESULT_CANCELED);
            }
        }
        // Both bitmaps are released and photoBytes is dropped, so the caller must set photoBytes
        // again before the next call.
        pictureBitmap.recycle();
        overlayBitmap.recycle();
        photoBytes = null;
    }

    /*
     * Holds the metadata and file names of one captured photo, and turns them into readable text and
     * into media-library entries. Many nullable string fields carry Exif, GPS and raw-format tag
     * values. buildExifText walks these fields in a fixed order and adds the zoom state read from
     * cameraPreview. updateAddresses refreshes the addresses list from locationSource's last known
     * location, but only when geocoding is enabled and a network is connected. As a
     * MediaScannerConnection client, the class scans the saved JPEG (and the RAW file while globals
     * reports recording) once the scanner connects, then disconnects when a scan completes. The tag
     * fields are never assigned here beyond their null defaults, so callers must fill them before
     * building the text.
     */
    public TextView headerText;

    // Builds the list of set Exif tags as text, one tag per line
    public final String buildExifText() {
        // Starts empty, so the method returns "" when every field is null and the zoom ratio is
        // not positive. Each append builds a new string from the previous one.
        String exifText = "";

        if (exifFlash != null) {
            // Integer.valueOf needs a decimal integer string here, such as "16". Any other text
            // throws NumberFormatException out of the method and no text is returned at all. The
            // line shows the result of getFlashLabel rather than the stored string.
            exifText = exifText + "Exif(FLASH): " + getFlashLabel(Integer.valueOf(exifFlash)) + "\n";
        }

        if (exifFocalLength != null) {
            exifText = exifText + "Exif(FOCAL_LENGTH): " + exifFocalLength + "\n";
        }

        // The order of these checks is the order of the output lines: flash and focal length come
        // first, then position, time and image fields, and the rest follow a rough alphabetical
        // run. Moving a block changes the text users see.
        if (gpsLatitude != null) {
            exifText = exifText + "Exif(GPS_LATITUDE): " + gpsLatitude + "\n";
        }

        if (gpsLatitudeRef != null) {
            exifText = exifText + "Exif(GPS_LATITUDE_REF): " + gpsLatitudeRef + "\n";
        }

        if (gpsLongitude != null) {
            exifText = exifText + "Exif(GPS_LONGITUDE): " + gpsLongitude + "\n";
        }

        if (gpsLongitudeRef != null) {
            exifText = exifText + "Exif(GPS_LONGITUDE_REF): " + gpsLongitudeRef + "\n";
        }

        if (gpsAltitude != null) {
            exifText = exifText + "Exif(GPS_ALTITUDE): " + gpsAltitude + "\n";
        }

        if (gpsAltitudeRef != null) {
            exifText = exifText + "Exif(GPS_ALTITUDE_REF): " + gpsAltitudeRef + "\n";
        }

        if (gpsProcessingMethod != null) {
            exifText = exifText + "Exif(GPS_PROCESSING_METHOD): " + gpsProcessingMethod + "\n";
        }

        if (gpsDateStamp != null) {
            exifText = exifText + "Exif(GPS_DATESTAMP): " + gpsDateStamp + "\n";
        }

        if (gpsTimeStamp != null) {
            exifText = exifText + "Exif(GPS_TIMESTAMP): " + gpsTimeStamp + "\n";
        }

        if (exifImageLength != null) {
            exifText = exifText + "Exif(IMAGE_LENGTH): " + exifImageLength + "\n";
        }

        if (exifImageWidth != null) {
            exifText = exifText + "Exif(IMAGE_WIDTH): " + exifImageWidth + "\n";
        }

        if (exifMake != null) {
            exifText = exifText + "Exif(MAKE): " + exifMake + "\n";
        }

        if (exifModel != null) {
            exifText = exifText + "Exif(MODEL): " + exifModel + "\n";
        }

        if (exifOrientation != null) {
            exifText = exifText + "Exif(ORIENTATION): " + exifOrientation + "\n";
        }

        if (exifWhiteBalance != null) {
            exifText = exifText + "Exif(WHITE_BALANCE): " + exifWhiteBalance + "\n";
        }

        if (exifExposureTime != null) {
            exifText = exifText + "Exif(EXPOSURE_TIME): " + exifExposureTime + "\n";
        }

        if (exifFNumber != null) {
            exifText = exifText + "Exif(F_NUMBER): " + exifFNumber + "\n";
        }

        if (exifIsoSpeedRatings != null) {
            exifText = exifText + "Exif(ISO_SPEED_RATINGS): " + exifIsoSpeedRatings + "\n";
        }

        // The digitized timestamp is listed here, next to the sub-second fields. dateTimeOriginal
        // is printed much later, in the alphabetical run under the "D" group.
        if (dateTimeDigitized != null) {
            exifText = exifText + "Exif(DATETIME_DIGITIZED): " + dateTimeDigitized + "\n";
        }

        if (exifSubSecTime != null) {
            exifText = exifText + "Exif(SUBSEC_TIME): " + exifSubSecTime + "\n";
        }

        if (exifSubSecTimeDigitized != null) {
            exifText = exifText + "Exif(SUBSEC_TIME_DIGITIZED): " + exifSubSecTimeDigitized + "\n";
        }

        if (exifSubSecTimeOriginal != null) {
            exifText = exifText + "Exif(SUBSEC_TIME_ORIGINAL): " + exifSubSecTimeOriginal + "\n";
        }

        if (exifApertureValue != null) {
            exifText = exifText + "Exif(APERTURE_VALUE): " + exifApertureValue + "\n";
        }

        if (exifArtist != null) {
            exifText = exifText + "Exif(ARTIST): " + exifArtist + "\n";
        }

        if (exifBitsPerSample != null) {
            exifText = exifText + "Exif(BITS_PER_SAMPLE): " + exifBitsPerSample + "\n";
        }

        if (exifBrightnessValue != null) {
            exifText = exifText + "Exif(BRIGHTNESS_VALUE): " + exifBrightnessValue + "\n";
        }

        if (exifCfaPattern != null) {
            exifText = exifText + "Exif(CFA_PATTERN): " + exifCfaPattern + "\n";
        }

        if (exifColorSpace != null) {
            exifText = exifText + "Exif(COLOR_SPACE): " + exifColorSpace + "\n";
        }

        if (exifComponentsConfiguration != null) {
            exifText = exifText + "Exif(COMPONENTS_CONFIGURATION): " + exifComponentsConfiguration + "\n";
        }

        if (exifCompressedBitsPerPixel != null) {
            exifText = exifText + "Exif(COMPRESSED_BITS_PER_PIXEL): " + exifCompressedBitsPerPixel + "\n";
        }

        if (exifCompression != null) {
            exifText = exifText + "Exif(COMPRESSION): " + exifCompression + "\n";
        }

        if (exifContrast != null) {
            exifText = exifText + "Exif(CONTRAST): " + exifContrast + "\n";
        }

        if (exifCopyright != null) {
            exifText = exifText + "Exif(COPYRIGHT): " + exifCopyright + "\n";
        }

        if (exifCustomRendered != null) {
            exifText = exifText + "Exif(CUSTOM_RENDERED): " + exifCustomRendered + "\n";
        }

        if (dateTimeOriginal != null) {
            exifText = exifText + "Exif(DATETIME_ORIGINAL): " + dateTimeOriginal + "\n";
        }

        if (exifDeviceSettingDescription != null) {
            exifText = exifText + "Exif(DEVICE_SETTING_DESCRIPTION): " + exifDeviceSettingDescription + "\n";
        }

        if (exifDigitalZoomRatio != null) {
            exifText = exifText + "Exif(DIGITAL_ZOOM_RATIO): " + exifDigitalZoomRatio + "\n";
        }

        if (exifExifVersion != null) {
            exifText = exifText + "Exif(EXIF_VERSION): " + exifExifVersion + "\n";
        }

        if (exifExposureBiasValue != null) {
            exifText = exifText + "Exif(EXPOSURE_BIAS_VALUE): " + exifExposureBiasValue + "\n";
        }

        if (exifExposureIndex != null) {
            exifText = exifText + "Exif(EXPOSURE_INDEX): " + exifExposureIndex + "\n";
        }

        if (exifExposureMode != null) {
            exifText = exifText + "Exif(EXPOSURE_MODE): " + exifExposureMode + "\n";
        }

        if (exifExposureProgram != null) {
            exifText = exifText + "Exif(EXPOSURE_PROGRAM): " + exifExposureProgram + "\n";
        }

        if (exifFileSource != null) {
            exifText = exifText + "Exif(FILE_SOURCE): " + exifFileSource + "\n";
        }

        if (exifFlashpixVersion != null) {
            exifText = exifText + "Exif(FLASHPIX_VERSION): " + exifFlashpixVersion + "\n";
        }

        if (exifFlashEnergy != null) {
            exifText = exifText + "Exif(FLASH_ENERGY): " + exifFlashEnergy + "\n";
        }

        // The field name says 35mm film, but the label printed is FOCAL_LENGTH_IN_35MM_FILM.
        // Searches of the output must use the label text, not the field name.
        if (exifFocalLength35mmFilm != null) {
            exifText = exifText + "Exif(FOCAL_LENGTH_IN_35MM_FILM): " + exifFocalLength35mmFilm + "\n";
        }

        if (exifFocalPlaneResolutionUnit != null) {
            exifText = exifText + "Exif(FOCAL_PLANE_RESOLUTION_UNIT): " + exifFocalPlaneResolutionUnit + "\n";
        }

        if (exifFocalPlaneXResolution != null) {
            exifText = exifText + "Exif(FOCAL_PLANE_X_RESOLUTION): " + exifFocalPlaneXResolution + "\n";
        }

        if (exifFocalPlaneYResolution != null) {
            exifText = exifText + "Exif(FOCAL_PLANE_Y_RESOLUTION): " + exifFocalPlaneYResolution + "\n";
        }

        if (exifGainControl != null) {
            exifText = exifText + "Exif(GAIN_CONTROL): " + exifGainControl + "\n";
        }

        if (gpsAreaInformation != null) {
            exifText = exifText + "Exif(GPS_AREA_INFORMATION): " + gpsAreaInformation + "\n";
        }

        if (gpsDestBearing != null) {
            exifText = exifText + "Exif(GPS_DEST_BEARING): " + gpsDestBearing + "\n";
        }

        if (gpsDestBearingRef != null) {
            exifText = exifText + "Exif(GPS_DEST_BEARING_REF): " + gpsDestBearingRef + "\n";
        }

        if (gpsDestDistance != null) {
            exifText = exifText + "Exif(GPS_DEST_DISTANCE): " + gpsDestDistance + "\n";
        }

        if (gpsDestDistanceRef != null) {
            exifText = exifText + "Exif(GPS_DEST_DISTANCE_REF): " + gpsDestDistanceRef + "\n";
        }

        if (gpsDestLatitude != null) {
            exifText = exifText + "Exif(GPS_DEST_LATITUDE): " + gpsDestLatitude + "\n";
        }

        if (gpsDestLatitudeRef != null) {
            exifText = exifText + "Exif(GPS_DEST_LATITUDE_REF): " + gpsDestLatitudeRef + "\n";
        }

        if (gpsDestLongitude != null) {
            exifText = exifText + "Exif(GPS_DEST_LONGITUDE): " + gpsDestLongitude + "\n";
        }

        if (gpsDestLongitudeRef != null) {
            exifText = exifText + "Exif(GPS_DEST_LONGITUDE_REF): " + gpsDestLongitudeRef + "\n";
        }

        if (gpsDifferential != null) {
            exifText = exifText + "Exif(GPS_DIFFERENTIAL): " + gpsDifferential + "\n";
        }

        if (gpsDop != null) {
            exifText = exifText + "Exif(GPS_DOP): " + gpsDop + "\n";
        }

        if (gpsImgDirection != null) {
            exifText = exifText + "Exif(GPS_IMG_DIRECTION): " + gpsImgDirection + "\n";
        }

        if (gpsImgDirectionRef != null) {
            exifText = exifText + "Exif(GPS_IMG_DIRECTION_REF): " + gpsImgDirectionRef + "\n";
        }

        if (gpsMapDatum != null) {
            exifText = exifText + "Exif(GPS_MAP_DATUM): " + gpsMapDatum + "\n";
        }

        if (gpsMeasureMode != null) {
            exifText = exifText + "Exif(GPS_MEASURE_MODE): " + gpsMeasureMode + "\n";
        }

        if (gpsSatellites != null) {
            exifText = exifText + "Exif(GPS_SATELLITES): " + gpsSatellites + "\n";
        }

        if (gpsSpeed != null) {
            exifText = exifText + "Exif(GPS_SPEED): " + gpsSpeed + "\n";
        }

        if (gpsSpeedRef != null) {
            exifText = exifText + "Exif(GPS_SPEED_REF): " + gpsSpeedRef + "\n";
        }

        if (gpsStatus != null) {
            exifText = exifText + "Exif(GPS_STATUS): " + gpsStatus + "\n";
        }

        if (gpsTrack != null) {
            exifText = exifText + "Exif(GPS_TRACK): " + gpsTrack + "\n";
        }

        if (gpsTrackRef != null) {
            exifText = exifText + "Exif(GPS_TRACK_REF): " + gpsTrackRef + "\n";
        }

        if (gpsVersionId != null) {
            exifText = exifText + "Exif(GPS_VERSION_ID): " + gpsVersionId + "\n";
        }

        if (exifImageDescription != null) {
            exifText = exifText + "Exif(IMAGE_DESCRIPTION): " + exifImageDescription + "\n";
        }

        if (exifImageUniqueId != null) {
            exifText = exifText + "Exif(IMAGE_UNIQUE_ID): " + exifImageUniqueId + "\n";
        }

        if (exifInteroperabilityIndex != null) {
            exifText = exifText + "Exif(INTEROPERABILITY_INDEX): " + exifInteroperabilityIndex + "\n";
        }

        if (exifJpegInterchangeFormat != null) {
            exifText = exifText + "Exif(JPEG_INTERCHANGE_FORMAT): " + exifJpegInterchangeFormat + "\n";
        }

        if (exifJpegInterchangeFormatLength != null) {
            exifText = exifText + "Exif(JPEG_INTERCHANGE_FORMAT_LENGTH): " + exifJpegInterchangeFormatLength + "\n";
        }

        if (exifLightSource != null) {
            exifText = exifText + "Exif(LIGHT_SOURCE): " + exifLightSource + "\n";
        }

        if (exifMakerNote != null) {
            exifText = exifText + "Exif(MAKER_NOTE): " + exifMakerNote + "\n";
        }

        if (exifMaxApertureValue != null) {
            exifText = exifText + "Exif(MAX_APERTURE_VALUE): " + exifMaxApertureValue + "\n";
        }

        if (exifMeteringMode != null) {
            exifText = exifText + "Exif(METERING_MODE): " + exifMeteringMode + "\n";
        }

        if (exifOecf != null) {
            exifText = exifText + "Exif(OECF): " + exifOecf + "\n";
        }

        if (exifPhotometricInterpretation != null) {
            exifText = exifText + "Exif(PHOTOMETRIC_INTERPRETATION): " + exifPhotometricInterpretation + "\n";
        }

        if (exifPixelXDimension != null) {
            exifText = exifText + "Exif(PIXEL_X_DIMENSION): " + exifPixelXDimension + "\n";
        }

        if (exifPixelYDimension != null) {
            exifText = exifText + "Exif(PIXEL_Y_DIMENSION): " + exifPixelYDimension + "\n";
        }

        if (exifPlanarConfiguration != null) {
            exifText = exifText + "Exif(PLANAR_CONFIGURATION): " + exifPlanarConfiguration + "\n";
        }

        if (exifPrimaryChromaticities != null) {
            exifText = exifText + "Exif(PRIMARY_CHROMATICITIES): " + exifPrimaryChromaticities + "\n";
        }

        if (exifReferenceBlackWhite != null) {
            exifText = exifText + "Exif(REFERENCE_BLACK_WHITE): " + exifReferenceBlackWhite + "\n";
        }

        if (exifRelatedSoundFile != null) {
            exifText = exifText + "Exif(RELATED_SOUND_FILE): " + exifRelatedSoundFile + "\n";
        }

        if (exifResolutionUnit != null) {
            exifText = exifText + "Exif(RESOLUTION_UNIT): " + exifResolutionUnit + "\n";
        }

        if (exifRowsPerStrip != null) {
            exifText = exifText + "Exif(ROWS_PER_STRIP): " + exifRowsPerStrip + "\n";
        }

        if (exifSamplesPerPixel != null) {
            exifText = exifText + "Exif(SAMPLES_PER_PIXEL): " + exifSamplesPerPixel + "\n";
        }

        if (exifSaturation != null) {
            exifText = exifText + "Exif(SATURATION): " + exifSaturation + "\n";
        }

        if (exifSceneCaptureType != null) {
            exifText = exifText + "Exif(SCENE_CAPTURE_TYPE): " + exifSceneCaptureType + "\n";
        }

        if (exifSceneType != null) {
            exifText = exifText + "Exif(SCENE_TYPE): " + exifSceneType + "\n";
        }

        if (exifSensingMethod != null) {
            exifText = exifText + "Exif(SENSING_METHOD): " + exifSensingMethod + "\n";
        }

        if (exifSharpness != null) {
            exifText = exifText + "Exif(SHARPNESS): " + exifSharpness + "\n";
        }

        if (exifShutterSpeedValue != null) {
            exifText = exifText + "Exif(SHUTTER_SPEED_VALUE): " + exifShutterSpeedValue + "\n";
        }

        if (exifSoftware != null) {
            exifText = exifText + "Exif(SOFTWARE): " + exifSoftware + "\n";
        }

        if (exifSpatialFrequencyResponse != null) {
            exifText = exifText + "Exif(SPATIAL_FREQUENCY_RESPONSE): " + exifSpatialFrequencyResponse + "\n";
        }

        if (exifSpectralSensitivity != null) {
            exifText = exifText + "Exif(SPECTRAL_SENSITIVITY): " + exifSpectralSensitivity + "\n";
        }

        if (exifStripByteCounts != null) {
            exifText = exifText + "Exif(STRIP_BYTE_COUNTS): " + exifStripByteCounts + "\n";
        }

        if (exifStripOffsets != null) {
            exifText = exifText + "Exif(STRIP_OFFSETS): " + exifStripOffsets + "\n";
        }

        if (exifSubjectArea != null) {
            exifText = exifText + "Exif(SUBJECT_AREA): " + exifSubjectArea + "\n";
        }

        if (exifSubjectDistance != null) {
            exifText = exifText + "Exif(SUBJECT_DISTANCE): " + exifSubjectDistance + "\n";
        }

        if (exifSubjectDistanceRange != null) {
            exifText = exifText + "Exif(SUBJECT_DISTANCE_RANGE): " + exifSubjectDistanceRange + "\n";
        }

        if (exifSubjectLocation != null) {
            exifText = exifText + "Exif(SUBJECT_LOCATION): " + exifSubjectLocation + "\n";
        }

        if (exifThumbnailImageLength != null) {
            exifText = exifText + "Exif(THUMBNAIL_IMAGE_LENGTH): " + exifThumbnailImageLength + "\n";
        }

        if (exifThumbnailImageWidth != null) {
            exifText = exifText + "Exif(THUMBNAIL_IMAGE_WIDTH): " + exifThumbnailImageWidth + "\n";
        }

        if (exifTransferFunction != null) {
            exifText = exifText + "Exif(TRANSFER_FUNCTION): " + exifTransferFunction + "\n";
        }

        if (exifUserComment != null) {
            exifText = exifText + "Exif(USER_COMMENT): " + exifUserComment + "\n";
        }

        if (exifWhitePoint != null) {
            exifText = exifText + "Exif(WHITE_POINT): " + exifWhitePoint + "\n";
        }

        if (exifXResolution != null) {
            exifText = exifText + "Exif(X_RESOLUTION): " + exifXResolution + "\n";
        }

        if (exifYCbCrCoefficients != null) {
            exifText = exifText + "Exif(Y_CB_CR_COEFFICIENTS): " + exifYCbCrCoefficients + "\n";
        }

        if (exifYCbCrPositioning != null) {
            exifText = exifText + "Exif(Y_CB_CR_POSITIONING): " + exifYCbCrPositioning + "\n";
        }

        if (exifYCbCrSubSampling != null) {
            exifText = exifText + "Exif(Y_CB_CR_SUB_SAMPLING): " + exifYCbCrSubSampling + "\n";
        }

        if (exifYResolution != null) {
            exifText = exifText + "Exif(Y_RESOLUTION): " + exifYResolution + "\n";
        }

        // From here on, the raw-format fields are appended after all standard Exif tags. A photo
        // with both kinds of data therefore lists the raw-specific lines at the end.
        if (defaultCropSize != null) {
            exifText = exifText + "Exif(DEFAULT_CROP_SIZE): " + defaultCropSize + "\n";
        }

        if (dngVersion != null) {
            exifText = exifText + "Exif(DNG_VERSION): " + dngVersion + "\n";
        }

        // The DNG field prints under the plain NEW_SUBFILE_TYPE label, while subfileType below
        // prints as SUBFILE_TYPE. The two stay separate lines even when both are set.
        if (dngNewSubfileType != null) {
            exifText = exifText + "Exif(NEW_SUBFILE_TYPE): " + dngNewSubfileType + "\n";
        }

        if (aspectFrame != null) {
            exifText = exifText + "Exif(ORF_ASPECT_FRAME): " + aspectFrame + "\n";
        }

        if (previewImageLength != null) {
            exifText = exifText + "Exif(ORF_PREVIEW_IMAGE_LENGTH): " + previewImageLength + "\n";
        }

        if (previewImageStart != null) {
            exifText = exifText + "Exif(ORF_PREVIEW_IMAGE_START): " + previewImageStart + "\n";
        }

        if (thumbnailImage != null) {
            exifText = exifText + "Exif(ORF_THUMBNAIL_IMAGE): " + thumbnailImage + "\n";
        }

        // exifIso is a separate field from exifIsoSpeedRatings. It prints as RW2_ISO, so a file
        // carrying both values shows two ISO lines.
        if (exifIso != null) {
            exifText = exifText + "Exif(RW2_ISO): " + exifIso + "\n";
        }

        if (jpgFromRaw != null) {
            exifText = exifText + "Exif(RW2_JPG_FROM_RAW): " + jpgFromRaw + "\n";
        }

        if (sensorBottomBorder != null) {
            exifText = exifText + "Exif(RW2_SENSOR_BOTTOM_BORDER): " + sensorBottomBorder + "\n";
        }

        if (sensorLeftBorder != null) {
            exifText = exifText + "Exif(RW2_SENSOR_LEFT_BORDER): " + sensorLeftBorder + "\n";
        }

        if (sensorRightBorder != null) {
            exifText = exifText + "Exif(RW2_SENSOR_RIGHT_BORDER): " + sensorRightBorder + "\n";
        }

        if (sensorTopBorder != null) {
            exifText = exifText + "Exif(RW2_SENSOR_TOP_BORDER): " + sensorTopBorder + "\n";
        }

        if (subfileType != null) {
            exifText = exifText + "Exif(SUBFILE_TYPE): " + subfileType + "\n";
        }

        // XMP text is appended as one line as it stands. Any newlines inside the XMP packet split
        // it across several lines of the output.
        if (xmp != null) {
            exifText = exifText + "Exif(XMP): " + xmp + "\n";
        }

        // The zoom line is added only for a positive ratio, so 0 or negative values leave it out.
        // For example, a ratio of 2.0 at zoom index 10 yields "Extra Exif(ZOOM_RATIO): 2.0x
        // (10)".
        if (cameraPreview.zoomRatio > 0.0F) {
            exifText = exifText + "Extra Exif(ZOOM_RATIO): " + cameraPreview.zoomRatio + "x (" + cameraPreview.zoomIndex + ")\n";
        }

        // Every appended line ends with "\n", so a non-empty result always ends with a trailing
        // newline.
        return exifText;
    }

    // Looks up addresses for the last known location when geocoding is on and the network is connected
    public void updateAddresses() {
        // Every branch that does not complete a lookup sets addresses to null. A previous result
        // therefore never survives a call that skipped or failed the geocoding.
        if (locationSource.gpsActive) {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when no network is active, which is why the null
            // test comes before isConnected.
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                try {
                    // A missing last location is treated like an unavailable network: the list is
                    // cleared rather than geocoding stale or default coordinates.
                    if (locationSource.currentLocation != null) {
                        // The boxed Doubles are unboxed again when passed to getFromLocation. Note
                        // that latitude goes first in that call, even though longitude is read
                        // first here.
                        Double longitude = locationSource.currentLocation.getLongitude();
                        Double latitude = locationSource.currentLocation.getLatitude();
                        Geocoder geocoder = new Geocoder(activity);
                        // Geocoder.getFromLocation is a blocking lookup that asks for at most five
                        // results. It can also return an empty or null list when nothing matches,
                        // so callers of addresses must handle both.
                        addresses = geocoder.getFromLocation(latitude, longitude, 5);
                    } else {
                        addresses = null;
                    }
                } catch (Exception e) {
                    addresses = null;
                }
            } else {
                addresses = null;
            }
        } else {
            addresses = null;
        }
    }

    @Override
    public void onMediaScannerConnected() {
        // The condition reduces to "not called by another app, or saving a copy". Scanning is
        // skipped only when otherAppCall is true and otherAppSave is false. For example,
        // otherAppCall=false always scans, while otherAppCall=true needs otherAppSave=true.
        if (!globals.otherAppCall || (globals.otherAppCall && globals.otherAppSave)) {
            // The JPEG path is rebuilt from the same three fields used to save it. A change to
            // folderPath, filePrefix or fileName between saving and connecting would scan a
            // different path.
            File file = new File(folderPath + filePrefix + fileName);
            pendingScans = globals.originalFile ? 2 : 1;
            // Passing null as the MIME type lets the media scanner infer the type from the file
            // extension, so the name must end in the expected extension.
            scannerConnection.scanFile(file.getAbsolutePath(), null);
            // The RAW file is scanned only while globals.originalFile is true. It shares the
            // JPEG's folder and prefix, so only altFileName differs between the two paths.
            if (globals.originalFile) {
                File rawFile = new File(folderPath + filePrefix + altFileName);
                scannerConnection.scanFile(rawFile.getAbsolutePath(), null);
            }
        }
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // The scanner calls this once per scanned file. The last pending scan to complete closes
        // the connection held in scannerConnection, and a new connect() is needed before further scans.
        if (--pendingScans == 0) {
            scannerConnection.disconnect();
        }
    }
}
