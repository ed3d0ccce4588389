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
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import app.ui.util.DialogUtils;
import com.valtarix.AngleCamPro.GlobalVariable;
import com.valtarix.AngleCamPro.R;
import java.io.IOException;
import java.util.List;

// Photo save dialog: binds its widgets, handles the OK and cancel buttons, and lets the comment
// spinner fill the comment field.
public class FormatSettings implements MediaScannerConnection.MediaScannerConnectionClient {

    /**
     * Both the OK and the cancel listener clear its frozen flag, so the preview resumes however
     * the dialog closes.
     */
    public CameraPreview cameraPreview;

    public Button okButton;
    public Button cancelButton;
    public Spinner formatSpinner;
    public EditText noteInput;
    public Dialog dialog;
    public Context context2;
    public Resources resources2;
    public Activity activity2;
    public CompassOverlayView locationSource;
    /**
     * The same application object cast in the constructor; every save and export switch is read
     * from it at click time, so flags changed while the dialog is open still take effect.
     */
    public GlobalVariable globals2;
    public TextView latitudeLabel;
    public TextView longitudeLabel;
    public TextView altitudeView1;
    public TextView accuracyLabel;
    public TextView azimuthLabel;
    public TextView pitchAngleView1;
    public TextView dateView;
    public TextView latitudeView;
    public TextView longitudeView;
    public TextView altitudeView;
    public TextView accuracyView;
    public TextView azimuthView;
    public TextView pitchView;
    public TextView saveTimeView;


    /**
     * The refreshCallback argument is kept as locationSource; nothing in the constructor calls it.
     */
    public FormatSettings(Dialog dialog, Context context, CompassOverlayView refreshCallback, CameraPreview preview, Activity activity) {
        this.dialog = dialog;
        this.context2 = context;
        this.locationSource = refreshCallback;
        this.cameraPreview = preview;
        this.activity2 = activity;
        this.resources2 = context.getResources();
        // The cast requires the application class to be GlobalVariable; any other application
        // object throws ClassCastException here.
        this.globals2 = (GlobalVariable) context.getApplicationContext();

        dialog.setTitle(resources2.getString(R.string.Setting_Photo_Standard));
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
        this.formatSpinner = (Spinner) dialog.findViewById(R.id.Dlg_Comment_Spinner);

        // First column of text views, from the ids ending in 1.
        this.latitudeLabel = (TextView) dialog.findViewById(R.id.Dlg_Latitude_TextView1);
        this.longitudeLabel = (TextView) dialog.findViewById(R.id.Dlg_Longitude_TextView1);
        this.altitudeView1 = (TextView) dialog.findViewById(R.id.Dlg_Altitude_TextView1);
        this.accuracyLabel = (TextView) dialog.findViewById(R.id.Dlg_Accuracy_TextView1);
        this.azimuthLabel = (TextView) dialog.findViewById(R.id.Dlg_Azimuth_TextView1);
        this.pitchAngleView1 = (TextView) dialog.findViewById(R.id.Dlg_PitchAngle_TextView1);
        this.dateView = (TextView) dialog.findViewById(R.id.Dlg_SaveTime_TextView1);

        // Second column, from the matching ids ending in 2.
        this.latitudeView = (TextView) dialog.findViewById(R.id.Dlg_Latitude_TextView2);
        this.longitudeView = (TextView) dialog.findViewById(R.id.Dlg_Longitude_TextView2);
        this.altitudeView = (TextView) dialog.findViewById(R.id.Dlg_Altitude_TextView2);
        this.accuracyView = (TextView) dialog.findViewById(R.id.Dlg_Accuracy_TextView2);
        this.azimuthView = (TextView) dialog.findViewById(R.id.Dlg_Azimuth_TextView2);
        this.pitchView = (TextView) dialog.findViewById(R.id.Dlg_PitchAngle_TextView2);
        this.saveTimeView = (TextView) dialog.findViewById(R.id.Dlg_SaveTime_TextView2);

        // The listener fields are declared further down but are set by field initializers, which
        // Java runs before the constructor body, so they are already non-null here.
        this.okButton.setOnClickListener(this.okClickListener);
        this.cancelButton.setOnClickListener(this.cancelClickListener);
        this.formatSpinner.setOnItemSelectedListener(this.spinnerSelectedListener);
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
        public void onClick(View paramAnonymousView) {
            String commentText = noteInput.getText().toString();
            // The text is read and passed on before any state is reset, so the comment survives
            // the clearing below.
            addRecentComment(commentText);
            // Reset here; it is reassigned from applyFocusMode only when the save block below
            // runs, so otherwise it stays false.
            flagged = false;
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

            // Equivalent to !finishAfterSave || saveRecordsBeforeFinish; for example
            // finishAfterSave true with saveRecordsBeforeFinish false skips the whole block, yet
            // orientation, scanning, display and finish below still run.
            if (!globals2.finishAfterSave || (globals2.finishAfterSave && globals2.saveRecordsBeforeFinish)) {
                if (globals2.isRecording) {
                    // Runs before applyFocusMode, and only while isRecording is set.
                    applyPictureSize();
                }

                // The boolean result is kept in flagged for later use; the saves below run
                // whatever it returns.
                flagged = applyFocusMode();
                if (globals2.isPaused) {
                    try {
                        // Each of the three saveRecord indexes has its own flag; an IOException is
                        // swallowed so one failed save does not stop the later steps.
                        saveRecord(0);
                    } catch (IOException e) {
                        // no-op
                    }
                }

                if (globals2.hasLocation) {
                    try {
                        saveRecord(1);
                    } catch (IOException e) {
                        // no-op
                    }
                }

                if (globals2.isLocked) {
                    try {
                        saveRecord(2);
                    } catch (IOException e) {
                        // no-op
                    }
                }

                if (globals2.isMuted) {
                    try {
                        // exportRecord runs for indexes 0 to 2, each behind its own flag, with the
                        // same swallow-and-continue handling.
                        exportRecord(0);
                    } catch (IOException e) {
                        // no-op
                    }
                }

                if (globals2.isDark) {
                    try {
                        exportRecord(1);
                    } catch (IOException e) {
                        // no-op
                    }
                }

                if (globals2.isFlipped) {
                    try {
                        exportRecord(2);
                    } catch (IOException e) {
                        // no-op
                    }
                }

                if (globals2.isSaved) {
                    try {
                        // exportCsv follows the same pattern for indexes 0 to 2.
                        exportCsv(0);
                    } catch (IOException e) {
                        // no-op
                    }
                }

                if (globals2.isDirty) {
                    try {
                        exportCsv(1);
                    } catch (IOException e) {
                        // no-op
                    }
                }

                if (globals2.isReady) {
                    try {
                        exportCsv(2);
                    } catch (IOException e) {
                        // no-op
                    }
                }

                if (globals2.isBusy) {
                    try {
                        // exportKml follows the same pattern for indexes 0 to 2.
                        exportKml(0);
                    } catch (IOException e) {
                        // no-op
                    }
                }

                if (globals2.isSelected) {
                    try {
                        exportKml(1);
                    } catch (IOException e) {
                        // no-op
                    }
                }

                if (globals2.isVisible) {
                    try {
                        exportKml(2);
                    } catch (IOException e) {
                        // no-op
                    }
                }

                if (globals2.isEnabled) {
                    try {
                        // exportKml2 is called only with indexes 1 and 2.
                        exportKml2(1);
                    } catch (IOException e) {
                        // no-op
                    }
                }

                if (globals2.isFirstRun) {
                    try {
                        exportKml2(2);
                    } catch (IOException e) {
                        // no-op
                    }
                }
            }

            // Runs whether or not the save block ran.
            updateDisplayOrientation();

            // Below API 29 a new scanner connection is opened, with this object receiving its
            // callbacks as the MediaScannerConnectionClient; the connection is kept in scanner.
            if (Build.VERSION.SDK_INT < 29) {
                (scanner = new MediaScannerConnection(context2, FormatSettings.this)).connect();
            }

            if (globals2.showPhotoAfterSave) {
                // Photo display happens before the preview is unfrozen and before any finish.
                showPhoto();
            }

            // Unfrozen before finishing so the flag is already clear whichever way the activity
            // continues.
            cameraPreview.frozen = false;
            if (globals2.finishAfterSave) {
                // Finishing the activity does not end this method; dismiss below still runs
                // afterwards.
                activity2.finish();
            }

            dialog.dismiss();
        }
    };

    /**
     * Cancel handler: no record, export or scan step runs, and the tag fields keep their values.
     */
    public View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View paramAnonymousView) {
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
        public void onItemSelected(AdapterView<?> paramAnonymousAdapterView, View paramAnonymousView, int paramAnonymousInt, long paramAnonymousLong) {
            // Position 0 always resets; position 1 + addressLineCount resets only when there are
            // address lines, e.g. with 3 lines positions 0 and 4 reset while 1 to 3 copy their
            // text.
            if ((paramAnonymousInt == 0) || ((addressLineCount > 0) && (paramAnonymousInt == 1 + addressLineCount))) {
                // With hints on, the field gets labels[0]; otherwise it is emptied.
                String str = globals2.showHints ? globals2.labels[0] : "";
                noteInput.setText(str);
                return;
            }
            // getSelectedItem is the entry at the selected position, so its string form becomes
            // the comment text.
            noteInput.setText(formatSpinner.getSelectedItem().toString());
        }

        // Leaving nothing selected keeps whatever text the comment field holds.
        @Override
        public void onNothingSelected(AdapterView<?> paramAnonymousAdapterView) {
        }
    };


    public String folderPath;
    public String imagePath;
    public String fileName;
    public String csvName;
    public String azimuthName;
    public String imagePath2;
    public String threadName;
    public String fileNameAll;
    public String fileNameMonth;
    public String fileNameDay;
    public String fileNameAll2;
    public String fileNameMonth2;
    public String fileNameDay2;
    public String fileNameAll3;
    public String fileNameMonth3;
    public int imageWidth;
    public int imageHeight;
    public Bitmap sourceBitmap;
    public Bitmap outputBitmap;
    public byte[] exifBytes;
    /**
     * Set only on API levels below 29 by the OK handler, so it stays null on newer devices.
     */
    public MediaScannerConnection scanner;
    public ImageButton previewButton;
    public double latitude;
    public double longitude;
    public double altitude;
    public double altitudeOverride;
    public double accuracy;
    public float azimuth;
    public float pitch;
    public float roll;
    public String overlayString;
    public long currentTime;
    public long startTime;
    public String fileNameDay3;
    public String fileNameMain;
    /**
     * Prefix and suffix start empty rather than null, so they can be concatenated without a null
     * check.
     */
    public String filePrefix = "";
    public String fileSuffix = "";
    public List<Address> addresses = null;
    /**
     * Number of address entries in the spinner; the spinner listener uses it to find the reset
     * position that follows them, and 0 disables that second reset.
     */
    public int addressLineCount = 0;
    public int extraLineIndex = 0;
    /**
     * Holds three entries, each null until assigned.
     */
    public String[] overlayLines = new String[3];
    /**
     * Holds the applyFocusMode result from the last OK press, or false when that press skipped the
     * save block.
     */
    public boolean flagged = false;
    /**
     * Reset to empty, not null, on every OK press.
     */
    public String defaultDescription = "";
    public String defaultNote = "";
    /**
     * From here to the end, each tag string starts null and every OK press sets it back to null
     * before the save steps run.
     */
    public String dateTime = null;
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
    public String exifOrientation = null;
    public String exifWhiteBalance = null;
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
    public String exifDigitalZoomRatio = null;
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
    public String gpsDestBearing = null;
    public String gpsDestBearingRef = null;
    public String gpsDestDistance = null;
    public String gpsDestDistanceRef = null;
    public String gpsDestLatitude = null;
    public String gpsDestLatitudeRef = null;
    public String gpsDestLongitude = null;
    public String gpsDestLongitudeRef = null;
    public String gpsDifferential = null;
    public String gpsDop = null;
    public String gpsImgDirection = null;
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
    public String exifImageDescription = null;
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
    public String exifUserComment = null;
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
    public String xmp = null;
}
