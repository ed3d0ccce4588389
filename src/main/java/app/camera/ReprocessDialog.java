/*
 * Re-stamps a photo the user picked. loadExif reads a long list of EXIF tags from the working copy
 * reprocess.jpg into string fields and fills the dialog with formatted position, height, accuracy,
 * heading, pitch and time. Pressing OK stores the choices in the shared GlobalVariable settings,
 * picks a folder and a free file name, then calls renderOverlay. renderOverlay draws a marker, an
 * information box and a watermark, saves the JPEG through MediaStore from Android 10 or as a file
 * before, optionally calls saveExif and writes a thumbnail. The numeric fields use -99999 for
 * absent values and are filled by loadExif before renderOverlay or saveExif reads them.
 */
package app.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;

import com.valtarix.AngleCamPro.GlobalVariable;
import com.valtarix.AngleCamPro.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

/**
 * Holds both the dialog logic and the MediaScannerConnection client role; the scanner callbacks
 * only come into play on Android 9 and earlier, where the OK handler connects a scanner with this
 * object as its client.
 */
public class ReprocessDialog implements MediaScannerConnection.MediaScannerConnectionClient {

    /**
     * Static, so one timer is shared by every ReprocessDialog instance. Both the OK and the Cancel
     * handler cancel it and set it to null, so after the dialog closes no further
     * ReprocessTimerTask can post a ReprocessLoader to uiHandler.
     */
    public static Timer reprocessTimer;
    public Activity activity;
    public Dialog dialog;
    public Context context;
    public Resources resources;
    public int imageWidth;
    public int imageHeight;
    /**
     * OK and Cancel use this only as a flag: when it is non-null they null it and recycle whatever
     * bitmap the ImageView's drawable holds, so that drawable must be a BitmapDrawable whenever
     * this field is set.
     */
    public Bitmap previewBitmap;
    /**
     * Decoded from the cache copy in renderOverlay and, when rotationBug is set and a rotation is
     * pending, replaced by a rotated copy; renderOverlay recycles it before returning.
     */
    public Bitmap sourceBitmap;
    /**
     * Blank bitmap of the source size and config onto which renderOverlay draws the photo and
     * every overlay; it is compressed to JPEG, cropped for the thumbnail, then recycled.
     */
    public Bitmap outputBitmap;
    public ImageView previewImage;
    public ImageButton thumbnailButton;
    /**
     * Supplies the paints, the text and watermark scales, coordinate formatting, UTM conversion
     * and the geoid offset; renderOverlay copies its paints so that size changes made here do not
     * alter the originals.
     */
    public RefreshCallback compassOverlay;
    public CameraPreview cameraPreview;
    /**
     * The application object itself, cast in the constructor. It carries both the user options
     * read here and the counters (sequenceNumber, dailyNumber) and paths (outputPath,
     * lastPhotoPath) that this class advances, so those changes outlive this dialog.
     */
    public GlobalVariable settings;
    public TextView step1Label;
    public TextView step2Label;
    public TextView step3Label;
    public Button okButton;
    public Button cancelButton;
    public Button insertButton;
    public CheckBox commentCheckBox;
    public CheckBox commentSpinnerCheckBox;
    public EditText commentEditText;
    public Spinner commentSpinner;
    public CheckBox latitudeCheckBox;
    public TextView latitudeLabel;
    public EditText latitudeEditText;
    public CheckBox longitudeCheckBox;
    public TextView longitudeLabel;
    public EditText longitudeEditText;
    public CheckBox altitudeCheckBox;
    public TextView altitudeLabel;
    public EditText altitudeEditText;
    public CheckBox accuracyCheckBox;
    public TextView accuracyLabel;
    public EditText accuracyEditText;
    public CheckBox azimuthCheckBox;
    public TextView azimuthLabel;
    public EditText azimuthEditText;
    public CheckBox pitchCheckBox;
    public TextView pitchLabel;
    public EditText pitchEditText;
    public CheckBox timeCheckBox;
    public TextView timeLabel;
    public EditText timeEditText;
    public RadioGroup filenameRadioGroup;
    public RadioButton originalFilenameRadio;
    public RadioButton originalDatetimeRadio;
    public RadioButton newFilenameRadio;
    public CheckBox mediaLocationCheckBox;

    /**
     * Absolute folder with a trailing slash, set only on Android 9 and earlier. From Android 10 it
     * stays empty and files are placed by a MediaStore relative path under DCIM instead.
     */
    public String storagePath = "";
    /**
     * Relative folder with a trailing slash, or empty. The OK handler sets it; on Android 10 and
     * later it is appended to DCIM/ both for the free-name search and for the MediaStore insert,
     * so both look in the same place.
     */
    public String subFolder = "";
    /**
     * Display name of the output JPEG, chosen in the OK handler before renderOverlay runs;
     * renderOverlay and onMediaScannerConnected both build their paths from it.
     */
    public String fileName;
    /**
     * PNG thumbnail in the app's private files directory, overwritten on each save when
     * cpThumbnail is on and then shown on thumbnailButton.
     */
    public String thumbnailPath;
    public MediaScannerConnection mediaScanner;
    /**
     * Up to five Geocoder results for the photo position, or null when the position, the network
     * or the lookup is unavailable.
     */
    public List<Address> addresses = null;
    /**
     * latitude, longitude, altitude, elevation and accuracy share the sentinel -99999 for an
     * unknown value; every reader compares against that exact number, so a real reading of -99999
     * cannot be told apart from a missing one.
     */
    public double latitude;
    public double longitude;
    public double altitude;
    /**
     * Altitude minus the geoid offset, rounded to two decimals, or -99999 when no usable offset
     * was obtained; renderOverlay labels the height as elevation only when this is set.
     */
    public double elevation;
    public double accuracy;
    /**
     * Heading in degrees from the GPS image direction or, failing that, the destination bearing;
     * -99999 when neither exists and no position is known.
     */
    public float azimuth;
    public float pitch;
    /**
     * Localized eight-point compass name for azimuth, or null when azimuth is unknown.
     */
    public String compassPoint;
    /**
     * UTC capture time from the GPS date and time stamps in milliseconds, or 0 when they are
     * missing or unparsable; renderOverlay picks the GPS time label only when this is non-zero and
     * useGpsTime is set.
     */
    public long gpsTimeMillis;
    public long nowMillis;
    /**
     * When greater than 0, the spinner item right after this position is treated like item 0 by
     * commentSpinnerListener.
     */
    public int spinnerPosition = 0;
    /**
     * Number of lines after the first in textLines, from 0 to 2. loadExif raises it once for a
     * time line break and once for a time zone line break; renderOverlay reserves extraLineCount +
     * 1 rows for the time block and may lower it to match the edited field.
     */
    public int extraLineCount = 0;
    /**
     * Up to three stamp lines: the date line, then optional separate time and time zone lines.
     * Only indexes 0 to extraLineCount are meaningful; entries above it may still hold text from
     * an earlier image.
     */
    public String[] textLines = new String[3];
    /**
     * new Handler() binds to the looper of the thread constructing this object, so work posted
     * here by ReprocessTimerTask runs on that thread, normally the UI thread.
     */
    public Handler uiHandler = new Handler();
    public Handler workHandler = new Handler();
    /**
     * Capture time used for the time stamp and for the original-datetime file name; 0 means none
     * was found, in which case loadExif falls back to the current time and the OK handler falls
     * back to the regular naming scheme.
     */
    public long photoTimeMillis = 0;
    /**
     * Base text size multiplied by compassOverlay.textScale for the information box and by
     * watermarkScale for a text watermark; with a scale of 2.0 the box text is 24 pixels.
     */
    public int baseFontSize = 12;
    /**
     * renderOverlay copies the EXIF tags into the saved image only when this is true; loadExif
     * resets it to false on every read.
     */
    public boolean writeExifToFile = false;
    /**
     * Comment text captured by the OK handler; saveExif writes it to the image description and
     * user comment tags when the source image has none of its own.
     */
    public String commentText = "";
    /**
     * Each exif field holds the raw string of one EXIF tag as ExifInterface returned it, or null
     * when the tag is absent. loadExif clears and refills them all, saveExif replaces a few from
     * edited fields and then writes back only the non-null ones.
     */
    public String exifDateTime = null;
    public String exifFlash = null;
    public String exifFocalLength = null;
    public String exifGPSDateStamp = null;
    public String exifGPSLatitude = null;
    public String exifGPSLatitudeRef = null;
    public String exifGPSLongitude = null;
    public String exifGPSLongitudeRef = null;
    public String exifGPSProcessingMethod = null;
    public String exifGPSTimeStamp = null;
    public String exifImageLength = null;
    public String exifImageWidth = null;
    public String exifMake = null;
    public String exifModel = null;
    public String exifOrientation = null;
    public String exifWhiteBalance = null;
    public String exifGPSAltitude = null;
    public String exifGPSAltitudeRef = null;
    public String exifExposureTime = null;
    public String exifDateTimeDigitized = null;
    public String exifSubSecTime = null;
    public String exifApertureValue = null;
    public String exifArtist = null;
    public String exifBitsPerSample = null;
    public String exifBrightnessValue = null;
    public String exifCFAPattern = null;
    public String exifColorSpace = null;
    public String exifComponentsConfiguration = null;
    public String exifCompressedBitsPerPixel = null;
    public String exifCompression = null;
    public String exifContrast = null;
    public String exifCopyright = null;
    public String exifCustomRendered = null;
    public String exifDateTimeOriginal = null;
    public String exifDeviceSettingDescription = null;
    public String exifDigitalZoomRatio = null;
    public String exifVersion = null;
    public String exifExposureBiasValue = null;
    public String exifExposureIndex = null;
    public String exifExposureMode = null;
    public String exifExposureProgram = null;
    public String exifFileSource = null;
    public String exifFlashpixVersion = null;
    public String exifFlashEnergy = null;
    public String exifFocalLengthIn35mmFilm = null;
    public String exifFocalPlaneResolutionUnit = null;
    public String exifFocalPlaneXResolution = null;
    public String exifFocalPlaneYResolution = null;
    public String exifFNumber = null;
    public String exifGainControl = null;
    public String exifGPSAreaInformation = null;
    public String exifGPSDestBearing = null;
    public String exifGPSDestBearingRef = null;
    public String exifGPSDestDistance = null;
    public String exifGPSDestDistanceRef = null;
    public String exifGPSDestLatitude = null;
    public String exifGPSDestLatitudeRef = null;
    public String exifGPSDestLongitude = null;
    public String exifGPSDestLongitudeRef = null;
    public String exifGPSDifferential = null;
    public String exifGPSDOP = null;
    public String exifGPSImgDirection = null;
    public String exifGPSImgDirectionRef = null;
    public String exifGPSMapDatum = null;
    public String exifGPSMeasureMode = null;
    public String exifGPSSatellites = null;
    public String exifGPSSpeed = null;
    public String exifGPSSpeedRef = null;
    public String exifGPSStatus = null;
    public String exifGPSTrack = null;
    public String exifGPSTrackRef = null;
    public String exifGPSVersionID = null;
    public String exifImageDescription = null;
    public String exifImageUniqueID = null;
    public String exifInteroperabilityIndex = null;
    public String exifISOSpeedRatings = null;
    public String exifJPEGInterchangeFormat = null;
    public String exifJPEGInterchangeFormatLength = null;
    public String exifLightSource = null;
    public String exifMakerNote = null;
    public String exifMaxApertureValue = null;
    public String exifMeteringMode = null;
    public String exifOECF = null;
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
    public String exifDefaultCropSize = null;
    public String exifDNGVersion = null;
    public String exifNewSubfileType = null;
    public String exifAspectFrame = null;
    public String exifPreviewImageLength = null;
    public String exifPreviewImageStart = null;
    public String exifThumbnailImage = null;
    public String exifISO = null;
    public String exifJpgFromRaw = null;
    public String exifSensorBottomBorder = null;
    public String exifSensorLeftBorder = null;
    public String exifSensorRightBorder = null;
    public String exifSensorTopBorder = null;
    public String exifSubfileType = null;
    public String exifXmp = null;

    /**
     * Runs the whole save: record the dialog choices in settings, decide folder and file name,
     * render and write the image, then refresh the thumbnail and close. The naming steps must come
     * before renderOverlay, which reads subFolder and fileName.
     */
    public View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The field is cleared before recycling so a later Cancel or OK does not recycle
            // again; the dialog is dismissed at the end of this handler, so the recycled bitmap is
            // not shown afterwards.
            if (previewBitmap != null) {
                previewBitmap = null;
                BitmapDrawable drawable = (BitmapDrawable) previewImage.getDrawable();
                Bitmap oldBitmap = drawable.getBitmap();
                oldBitmap.recycle();
            }

            // Checkbox states go into settings so the next dialog starts with the same choices,
            // and renderOverlay reads the checkboxes themselves for this save.
            settings.stampComment = commentCheckBox.isChecked();
            settings.keepComment = commentSpinnerCheckBox.isChecked();
            // commentText keeps the raw text for saveExif, while settings.comments serves as a
            // most-recent-first history for the spinner.
            String comment = commentEditText.getText().toString();
            commentText = comment;
            // Moves the comment to the front of the history. A comment found at slot k is removed
            // by shifting later slots up after the loop had shifted them down, so order is kept:
            // history [A, B, C] with comment B becomes [B, A, C]. A new comment pushes every entry
            // back one slot. The loop reads and writes slot 30, so comments needs at least 31
            // entries.
            if (!comment.equals(settings.comments[0])) {
                for (int i = 29; i >= 0; i--) {
                    if (comment.equals(settings.comments[i])) {
                        for (int j = i; j < 30; j++) {
                            settings.comments[j] = settings.comments[j + 1];
                        }
                    } else {
                        settings.comments[i + 1] = settings.comments[i];
                    }
                }
                settings.comments[0] = comment;
            }
            settings.stampLatitude = latitudeCheckBox.isChecked();
            settings.stampLongitude = longitudeCheckBox.isChecked();
            settings.stampAltitude = altitudeCheckBox.isChecked();
            settings.stampAccuracy = accuracyCheckBox.isChecked();
            settings.stampAzimuth = azimuthCheckBox.isChecked();
            settings.stampPitch = pitchCheckBox.isChecked();
            settings.stampTime = timeCheckBox.isChecked();

            // Maps the checked radio button to 0 (keep original name), 1 (name from capture time)
            // or 2 (new name). When no button is checked the id is -1 and the previous setting
            // stays.
            int checkedFilenameId = filenameRadioGroup.getCheckedRadioButtonId();
            if (checkedFilenameId == R.id.Dlg_Filename_OriginalFilename_RadioButton) {
                settings.reprocessFilenameFormat = 0;
            } else if (checkedFilenameId == R.id.Dlg_Filename_OriginalDatetime_RadioButton) {
                settings.reprocessFilenameFormat = 1;
            } else if (checkedFilenameId == R.id.Dlg_Filename_New_RadioButton) {
                settings.reprocessFilenameFormat = 2;
            }

            // These formats use the default locale and time zone; every folder and file name below
            // uses the current time, except the original-datetime name, which uses the capture
            // time.
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat simpleDateYyyyFormat = new SimpleDateFormat("yyyy");
            SimpleDateFormat simpleDateYyyyMmFormat = new SimpleDateFormat("yyyyMM");
            SimpleDateFormat simpleDateYyyyMmDdFormat = new SimpleDateFormat("yyyyMMdd");
            SimpleDateFormat simpleDateYyyyMmDdHhMmSsFormat = new SimpleDateFormat("yyyyMMdd'_'HHmmss");

            // From Android 10 the folder is a path relative to DCIM, optionally below the app
            // name: subDirectoryFormatA10 values 1 to 4 give appName/, appName/yyyyMMdd/,
            // appName/yyyyMM/ and appName/yyyy/. An unlisted value leaves subFolder as the
            // previous save set it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                switch (settings.subDirectoryFormatA10) {
                    case 0:
                        subFolder = "";
                        break;
                    case 1:
                        subFolder = settings.appName + "/";
                        break;
                    case 2:
                        subFolder = settings.appName + "/" + simpleDateYyyyMmDdFormat.format(calendar.getTime()) + "/";
                        break;
                    case 3:
                        subFolder = settings.appName + "/" + simpleDateYyyyMmFormat.format(calendar.getTime()) + "/";
                        break;
                    case 4:
                        subFolder = settings.appName + "/" + simpleDateYyyyFormat.format(calendar.getTime()) + "/";
                        break;
                }
            } else {
                // Before Android 10 the absolute base is outputPath, and subDirectoryFormat values
                // 1 to 3 add a yyyyMMdd, yyyyMM or yyyy folder with no app name level.
                storagePath = settings.outputPath + "/";
                switch (settings.subDirectoryFormat) {
                    case 0:
                        subFolder = "";
                        break;
                    case 1:
                        subFolder = simpleDateYyyyMmDdFormat.format(calendar.getTime()) + "/";
                        break;
                    case 2:
                        subFolder = simpleDateYyyyMmFormat.format(calendar.getTime()) + "/";
                        break;
                    case 3:
                        subFolder = simpleDateYyyyFormat.format(calendar.getTime()) + "/";
                        break;
                }
            }

            String timestampName = "";
            String serialName = "";
            String dateName = "";
            String filenameIndex = "";

            // The original file name is kept only for option 0 with a known reprocessFilename.
            // Option 1 uses the capture time with a _Reprocess suffix, and any other case,
            // including option 1 with photoTimeMillis 0, falls through to the app's normal naming
            // by filenameFormat.
            if (settings.reprocessFilenameFormat != 0 || settings.reprocessFilename == null) {
                if (settings.reprocessFilenameFormat == 1 && photoTimeMillis != 0) {
                    // Formatting photoTimeMillis gives a name of the form
                    // yyyyMMdd_HHmmss_Reprocess.jpg in local time; no existence check is made for
                    // this name.
                    timestampName = simpleDateYyyyMmDdHhMmSsFormat.format(photoTimeMillis);
                    fileName = timestampName + "_Reprocess.jpg";
                } else if (settings.filenameFormat == 1) {
                    // Serial naming tries numbers until a name is free. sequenceNumber is
                    // incremented after every try, so it ends one past the number used: with
                    // prefix IMG_, four digits and sequenceNumber 7, the first try is IMG_0007.jpg
                    // and the counter becomes 8. Digit counts outside 3 to 8 pad to nine.
                    while (true) {
                        if (settings.sequenceDigits == 3) {
                            filenameIndex = String.format("%03d", settings.sequenceNumber);
                        } else if (settings.sequenceDigits == 4) {
                            filenameIndex = String.format("%04d", settings.sequenceNumber);
                        } else if (settings.sequenceDigits == 5) {
                            filenameIndex = String.format("%05d", settings.sequenceNumber);
                        } else if (settings.sequenceDigits == 6) {
                            filenameIndex = String.format("%06d", settings.sequenceNumber);
                        } else if (settings.sequenceDigits == 7) {
                            filenameIndex = String.format("%07d", settings.sequenceNumber);
                        } else if (settings.sequenceDigits == 8) {
                            filenameIndex = String.format("%08d", settings.sequenceNumber);
                        } else {
                            filenameIndex = String.format("%09d", settings.sequenceNumber);
                        }
                        serialName = settings.filePrefix + filenameIndex;
                        settings.sequenceNumber++;
                        fileName = serialName + ".jpg";
                        // On Android 10 and later the file is not probed by path; the MediaStore
                        // is asked for an image with the same relative path and display name, and
                        // any match means the name is taken.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            ContentResolver contentResolver = context.getContentResolver();

                            String selection = MediaStore.Images.Media.RELATIVE_PATH + "=? AND " + MediaStore.Images.Media.DISPLAY_NAME + "=?";
                            // The relative path must equal the RELATIVE_PATH renderOverlay
                            // inserts, DCIM plus subFolder with its trailing slash; otherwise
                            // existing files would never match.
                            String[] selectionArgs = {Environment.DIRECTORY_DCIM + File.separator + subFolder, fileName};
                            String[] projection = {
                                    MediaStore.Images.Media._ID,
                                    MediaStore.Images.Media.RELATIVE_PATH,
                                    MediaStore.Images.Media.DISPLAY_NAME,
                                    MediaStore.Images.Media.SIZE,
                            };

                            Cursor cursor;
                            // A deviceFlagA10 of 0 selects the primary external volume; other
                            // values pick a named volume from volumeNames, the same choice
                            // renderOverlay makes when inserting.
                            if (settings.deviceFlagA10 == 0) {
                                cursor = contentResolver.query(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        projection,
                                        selection,
                                        selectionArgs,
                                        null);
                            } else {
                                cursor = contentResolver.query(
                                        MediaStore.Images.Media.getContentUri(settings.volumeNames[settings.deviceFlagA10]),
                                        projection,
                                        selection,
                                        selectionArgs,
                                        null);
                            }
                            // A count of 0 means the name is free; the cursor is closed before
                            // leaving in either case.
                            if (cursor != null) {
                                int fileCount = cursor.getCount();
                                cursor.close();

                                if (fileCount == 0) {
                                    break;
                                }
                            } else {
                                // A null cursor stops the search with the current name instead of
                                // looping; the counter has already advanced past it.
                                Toast.makeText(context, "Content Uri was invalid or some other error occurred. #01", Toast.LENGTH_LONG).show();
                                break;
                            }
                        } else {
                            // Before Android 10 a plain existence check on storagePath plus
                            // subFolder decides; when the folder does not exist yet, every name
                            // counts as free.
                            File file = new File(storagePath + subFolder + fileName);
                            if (!file.exists()) {
                                break;
                            }
                        }
                    }
                    fileName = serialName + ".jpg";
                } else if (settings.filenameFormat == 2) {
                    // dailyNumber restarts at 1 unless the current date formats as the epoch day,
                    // so the search starts at _001 and climbs past existing names: with today's
                    // _001 and _002 present, the loop returns yyyyMMdd_003.jpg and leaves
                    // dailyNumber at 4.
                    if (!simpleDateYyyyMmDdFormat.format(calendar.getTime()).equals("19700101")) {
                        settings.dailyNumber = 1;
                    }
                    while (true) {
                        dateName = simpleDateYyyyMmDdFormat.format(calendar.getTime()) + String.format("_%03d", settings.dailyNumber);
                        settings.dailyNumber++;
                        fileName = dateName + ".jpg";
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            ContentResolver contentResolver = context.getContentResolver();

                            String selection = MediaStore.Images.Media.RELATIVE_PATH + "=? AND " + MediaStore.Images.Media.DISPLAY_NAME + "=?";
                            String[] selectionArgs = {Environment.DIRECTORY_DCIM + File.separator + subFolder, fileName};
                            String[] projection = {
                                    MediaStore.Images.Media._ID,
                                    MediaStore.Images.Media.RELATIVE_PATH,
                                    MediaStore.Images.Media.DISPLAY_NAME,
                                    MediaStore.Images.Media.SIZE,
                            };

                            Cursor cursor;
                            if (settings.deviceFlagA10 == 0) {
                                cursor = contentResolver.query(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        projection,
                                        selection,
                                        selectionArgs,
                                        null);
                            } else {
                                cursor = contentResolver.query(
                                        MediaStore.Images.Media.getContentUri(settings.volumeNames[settings.deviceFlagA10]),
                                        projection,
                                        selection,
                                        selectionArgs,
                                        null);
                            }
                            if (cursor != null) {
                                int fileCount = cursor.getCount();
                                cursor.close();
                                if (fileCount == 0) {
                                    break;
                                }
                            } else {
                                Toast.makeText(context, "Content Uri was invalid or some other error occurred. #01", Toast.LENGTH_LONG).show();
                                break;
                            }

                        } else {
                            File file = new File(storagePath + subFolder + fileName);
                            if (!file.exists()) {
                                break;
                            }
                        }
                    }
                    fileName = dateName + ".jpg";
                } else if (settings.filenameFormat == 0) {
                    // Timestamp naming takes the current time to the second, with no existence
                    // check.
                    timestampName = simpleDateYyyyMmDdHhMmSsFormat.format(calendar.getTime());
                    fileName = timestampName + ".jpg";
                }
            } else {
                // The original name is reused as given; no free-name search runs for it.
                fileName = settings.reprocessFilename;
            }

            // The thumbnail goes to the same private file on every save, replacing the previous
            // one.
            thumbnailPath = context.getFilesDir() + "/thumbnail.png";

            // Only Android 9 and earlier create folders here; from Android 10 the MediaStore
            // insert creates the relative path.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    File folder = new File(storagePath + subFolder);
                    // Before Android 10 the folder is created on demand. A new folder also
                    // restarts the serial number at 1 when that option is set and the copy takes a
                    // serial name, so numbering begins fresh in each folder.
                    if (!folder.exists()) {
                        folder.mkdirs();
                        if (settings.filenameFormat == 1 &&
                                settings.sequenceReset && !serialName.isEmpty()) {
                            settings.sequenceNumber = 1;
                            // Starting again from 1, the loop finds the first free serial name in
                            // the new folder; since the folder was just made, the first try
                            // normally succeeds and sequenceNumber ends at 2.
                            do {
                                if (settings.sequenceDigits == 3) {
                                    filenameIndex = String.format("%03d", settings.sequenceNumber);
                                } else if (settings.sequenceDigits == 4) {
                                    filenameIndex = String.format("%04d", settings.sequenceNumber);
                                } else if (settings.sequenceDigits == 5) {
                                    filenameIndex = String.format("%05d", settings.sequenceNumber);
                                } else if (settings.sequenceDigits == 6) {
                                    filenameIndex = String.format("%06d", settings.sequenceNumber);
                                } else if (settings.sequenceDigits == 7) {
                                    filenameIndex = String.format("%07d", settings.sequenceNumber);
                                } else if (settings.sequenceDigits == 8) {
                                    filenameIndex = String.format("%08d", settings.sequenceNumber);
                                } else {
                                    filenameIndex = String.format("%09d", settings.sequenceNumber);
                                }
                                serialName = settings.filePrefix + filenameIndex;
                                settings.sequenceNumber++;
                                fileName = serialName + ".jpg";
                            } while (new File(storagePath + subFolder + fileName).exists());
                            fileName = serialName + ".jpg";
                        }
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            // A folder that still does not exist after mkdirs means the chosen
                            // path is unusable: a toast names it and the save retries under
                            // DCIM/appName on the primary external storage, keeping the same
                            // subFolder.
                            if (!folder.exists()) {
                                Toast.makeText(context, resources.getString(R.string.ErrorMsg_StoragePath) + " (" + storagePath + subFolder + ")", Toast.LENGTH_LONG).show();
                                // Use default path
                                storagePath = Environment.getExternalStorageDirectory() + "/DCIM/" + settings.appName + "/";
                                // The file name is rebuilt from the name part made above, selected
                                // by filenameFormat.
                                if (settings.filenameFormat == 0) {
                                    fileName = timestampName + ".jpg";
                                } else if (settings.filenameFormat == 1) {
                                    fileName = serialName + ".jpg";
                                } else if (settings.filenameFormat == 2) {
                                    fileName = dateName + ".jpg";
                                }
                                thumbnailPath = context.getFilesDir() + "/thumbnail.png";
                                folder = new File(storagePath + subFolder);
                                folder.mkdirs();
                                // If the fallback folder works, it becomes the new outputPath and
                                // is stored synchronously with commit, so later saves start there.
                                if (folder.exists()) {
                                    Toast.makeText(context, resources.getString(R.string.ErrorMsg_StoragePath2), Toast.LENGTH_LONG).show();
                                    // Change storage path
                                    settings.outputPath = Environment.getExternalStorageDirectory() + "/DCIM/" + settings.appName;
                                    SharedPreferences preferences = activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE);
                                    preferences.edit().putString("UserDefault_StorageDirectory", settings.outputPath)
                                            .commit();
                                }
                            }
                        }
                    }
                }
            }

            // Rendering and writing happen now, after the name is fixed. On Android 9 and earlier
            // a scanner is connected only afterwards, and onMediaScannerConnected then scans the
            // file just written.
            renderOverlay();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // For Android 9 and earlier
                mediaScanner = new MediaScannerConnection(context, ReprocessDialog.this);
                mediaScanner.connect();
            }
            // renderOverlay has just rewritten the thumbnail file; clearing the drawable first
            // makes the button drop its old image before the new one is decoded.
            if (settings.cpThumbnail) {
                File file = new File(thumbnailPath);
                if (file.exists()) {
                    thumbnailButton.setImageDrawable(null);
                    Bitmap thumbnail = BitmapFactory.decodeFile(file.getAbsolutePath());
                    thumbnailButton.setImageBitmap(thumbnail);
                }
            }
            // No further loader run is wanted once the image has been saved.
            if (reprocessTimer != null) {
                reprocessTimer.cancel();
                reprocessTimer = null;
            }

            // The toast shows only the relative part, subFolder plus fileName.
            Toast.makeText(context, resources.getString(R.string.Reprocessed) + " (" + subFolder + fileName + ")", Toast.LENGTH_LONG).show();
            // dismiss closes the dialog without running an OnCancelListener, unlike the cancel
            // call in the Cancel handler.
            dialog.dismiss();
        }
    };

    /**
     * Releases the preview bitmap and the timer the same way as OK, but writes nothing and leaves
     * settings unchanged.
     */
    public View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (previewBitmap != null) {
                previewBitmap = null;
                BitmapDrawable drawable = (BitmapDrawable) previewImage.getDrawable();
                Bitmap oldBitmap = drawable.getBitmap();
                oldBitmap.recycle();
            }
            if (reprocessTimer != null) {
                reprocessTimer.cancel();
                reprocessTimer = null;
            }
            // cancel() runs an OnCancelListener set on the dialog, if any, before dismissing it.
            dialog.cancel();
        }
    };

    /**
     * Turning the comment stamp off disables the text field, the keep-comment box and the history
     * spinner together; the text itself is kept.
     */
    public View.OnClickListener commentToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (commentCheckBox.isChecked()) {
                commentEditText.setEnabled(true);
                commentSpinnerCheckBox.setEnabled(true);
                commentSpinner.setEnabled(true);
            } else {
                commentEditText.setEnabled(false);
                commentSpinnerCheckBox.setEnabled(false);
                commentSpinner.setEnabled(false);
            }
        }
    };

    /**
     * Item 0 acts as a placeholder: picking it clears the text or, with the keep box checked,
     * restores the most recent history entry. Any other item copies its label into the text field.
     */
    public AdapterView.OnItemSelectedListener commentSpinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // A Spinner reports its initial selection to the listener after layout, so this branch
            // also runs once when the dialog first appears.
            if (position == 0 || (spinnerPosition > 0 && position == spinnerPosition + 1)) {
                if (!commentSpinnerCheckBox.isChecked()) {
                    commentEditText.setText("");
                } else {
                    commentEditText.setText(settings.comments[0]);
                }
            } else {
                commentEditText.setText(commentSpinner.getSelectedItem().toString());
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Each field checkbox enables or disables only its own edit field; the longitude, altitude,
     * accuracy, azimuth, pitch and time listeners below follow the same pattern. Whether a value
     * is stamped is decided in renderOverlay from the checkbox state, not from the enabled state.
     */
    public View.OnClickListener latitudeToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (latitudeCheckBox.isChecked()) {
                latitudeEditText.setEnabled(true);
            } else {
                latitudeEditText.setEnabled(false);
            }
        }
    };

    public View.OnClickListener longitudeToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (longitudeCheckBox.isChecked()) {
                longitudeEditText.setEnabled(true);
            } else {
                longitudeEditText.setEnabled(false);
            }
        }
    };

    public View.OnClickListener altitudeToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (altitudeCheckBox.isChecked()) {
                altitudeEditText.setEnabled(true);
            } else {
                altitudeEditText.setEnabled(false);
            }
        }
    };

    public View.OnClickListener accuracyToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (accuracyCheckBox.isChecked()) {
                accuracyEditText.setEnabled(true);
            } else {
                accuracyEditText.setEnabled(false);
            }
        }
    };

    public View.OnClickListener azimuthToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (azimuthCheckBox.isChecked()) {
                azimuthEditText.setEnabled(true);
            } else {
                azimuthEditText.setEnabled(false);
            }
        }
    };

    public View.OnClickListener pitchToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (pitchCheckBox.isChecked()) {
                pitchEditText.setEnabled(true);
            } else {
                pitchEditText.setEnabled(false);
            }
        }
    };

    public View.OnClickListener timeToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (timeCheckBox.isChecked()) {
                timeEditText.setEnabled(true);
            } else {
                timeEditText.setEnabled(false);
            }
        }
    };

    /**
     * Persists the media location choice only when it changed, asks for ACCESS_MEDIA_LOCATION on
     * Android 10 and later when that choice needs it, then opens an image chooser. The chooser
     * starts right away without waiting for the permission answer; both requests use code 201, and
     * their answers arrive through different activity callbacks.
     */
    public View.OnClickListener insertClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (settings.importMediaLocation != mediaLocationCheckBox.isChecked()) {
                settings.importMediaLocation = mediaLocationCheckBox.isChecked();
                SharedPreferences preference = activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE);
                // commit writes synchronously, so the stored flag is in place before the chooser
                // opens.
                preference.edit().putBoolean("Import_Media_Location", settings.importMediaLocation)
                        .commit();
            }

            // From Android 10, GPS tags of shared images are withheld without
            // ACCESS_MEDIA_LOCATION, so the request is made only when location import is wanted
            // and the permission is not yet granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                    settings.importMediaLocation &&
                    ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_MEDIA_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                String perms[] = { android.Manifest.permission.ACCESS_MEDIA_LOCATION };
                activity.requestPermissions(perms, 201);

            }

            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            activity.startActivityForResult(Intent.createChooser(intent, "Select Picture"), 201);
        }
    };

    /**
     * TimerTask runs on the Timer's background thread, so it only posts a new ReprocessLoader to
     * uiHandler and leaves all view work to that handler's thread.
     */
    public class ReprocessTimerTask extends TimerTask {
        @Override
        public void run() {
            uiHandler.post(new ReprocessLoader(ReprocessDialog.this));
        }
    }

    /**
     * Builds the dialog from the reprocess layout, looks up every view and attaches the listeners.
     * It reads no image; the fields stay empty until loadExif runs.
     */
    public ReprocessDialog(Dialog dialog, Context context, RefreshCallback compassOverlay, CameraPreview cameraPreview, Activity activity, ImageButton thumbnailButton) {
        this.dialog = dialog;
        this.context = context;
        this.compassOverlay = compassOverlay;
        this.cameraPreview = cameraPreview;
        this.activity = activity;
        this.thumbnailButton = thumbnailButton;
        resources = context.getResources();

        // The application context must be a GlobalVariable; the cast throws otherwise.
        settings = (GlobalVariable) context.getApplicationContext();
        this.dialog.setTitle(resources.getString(R.string.Setting_Reprocess));
        // Not cancelable, so back presses and outside taps do nothing and only the OK and Cancel
        // buttons close the dialog, each releasing the preview and the timer.
        this.dialog.setCancelable(false);

        this.dialog.setContentView(R.layout.reprocess);
        this.dialog.getWindow().setTitleColor(Color.rgb(54, 182, 229));
        // Full width, with the height fitting the content.
        this.dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        okButton = this.dialog.findViewById(R.id.Dlg_ButtonOK2);
        cancelButton = this.dialog.findViewById(R.id.Dlg_ButtonCancel2);
        insertButton = this.dialog.findViewById(R.id.Dlg_Original_InsertButton);
        mediaLocationCheckBox = this.dialog.findViewById(R.id.Dlg_Media_Location_CheckBox);
        // On Android 10 and later, without ACCESS_MEDIA_LOCATION, the checkbox gets the alternate
        // Reprocess_MediaLocationA10 label.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_MEDIA_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            mediaLocationCheckBox.setText(resources.getString(R.string.Reprocess_MediaLocationA10));
        }

        previewImage = this.dialog.findViewById(R.id.Dlg_Original_Image);

        step1Label = this.dialog.findViewById(R.id.Dlg_Reprocess_Step1);
        step2Label = this.dialog.findViewById(R.id.Dlg_Reprocess_Step2);
        step3Label = this.dialog.findViewById(R.id.Dlg_Reprocess_Step3);

        commentCheckBox = this.dialog.findViewById(R.id.Dlg_Comment_CheckBox1);
        commentSpinnerCheckBox = this.dialog.findViewById(R.id.Dlg_Comment_CheckBox2);
        commentEditText = this.dialog.findViewById(R.id.Dlg_Comment_EditText);
        commentSpinner = this.dialog.findViewById(R.id.Dlg_Comment_Spinner);

        latitudeCheckBox = this.dialog.findViewById(R.id.Dlg_Latitude_CheckBox1);
        latitudeLabel = this.dialog.findViewById(R.id.Dlg_Latitude_TextView);
        latitudeEditText = this.dialog.findViewById(R.id.Dlg_Latitude_EditText);

        longitudeCheckBox = this.dialog.findViewById(R.id.Dlg_Longitude_CheckBox1);
        longitudeLabel = this.dialog.findViewById(R.id.Dlg_Longitude_TextView);
        longitudeEditText = this.dialog.findViewById(R.id.Dlg_Longitude_EditText);

        altitudeCheckBox = this.dialog.findViewById(R.id.Dlg_Altitude_CheckBox1);
        altitudeLabel = this.dialog.findViewById(R.id.Dlg_Altitude_TextView);
        altitudeEditText = this.dialog.findViewById(R.id.Dlg_Altitude_EditText);

        accuracyCheckBox = this.dialog.findViewById(R.id.Dlg_Accuracy_CheckBox1);
        accuracyLabel = this.dialog.findViewById(R.id.Dlg_Accuracy_TextView);
        accuracyEditText = this.dialog.findViewById(R.id.Dlg_Accuracy_EditText);

        azimuthCheckBox = this.dialog.findViewById(R.id.Dlg_Azimuth_CheckBox1);
        azimuthLabel = this.dialog.findViewById(R.id.Dlg_Azimuth_TextView);
        azimuthEditText = this.dialog.findViewById(R.id.Dlg_Azimuth_EditText);

        pitchCheckBox = this.dialog.findViewById(R.id.Dlg_PitchAngle_CheckBox1);
        pitchLabel = this.dialog.findViewById(R.id.Dlg_PitchAngle_TextView);
        pitchEditText = this.dialog.findViewById(R.id.Dlg_PitchAngle_EditText);

        timeCheckBox = this.dialog.findViewById(R.id.Dlg_SaveTime_CheckBox1);
        timeLabel = this.dialog.findViewById(R.id.Dlg_SaveTime_TextView);
        timeEditText = this.dialog.findViewById(R.id.Dlg_SaveTime_EditText);

        filenameRadioGroup = this.dialog.findViewById(R.id.Dlg_Filename_RadioGroup);
        originalFilenameRadio = this.dialog.findViewById(R.id.Dlg_Filename_OriginalFilename_RadioButton);
        originalDatetimeRadio = this.dialog.findViewById(R.id.Dlg_Filename_OriginalDatetime_RadioButton);
        newFilenameRadio = this.dialog.findViewById(R.id.Dlg_Filename_New_RadioButton);

        // Buttons and checkboxes use click listeners; the spinner needs an item-selected listener
        // because it reports choices rather than clicks.
        okButton.setOnClickListener(okClickListener);
        cancelButton.setOnClickListener(cancelClickListener);

        insertButton.setOnClickListener(insertClickListener);

        commentCheckBox.setOnClickListener(commentToggleListener);
        commentSpinner.setOnItemSelectedListener(commentSpinnerListener);

        latitudeCheckBox.setOnClickListener(latitudeToggleListener);
        longitudeCheckBox.setOnClickListener(longitudeToggleListener);
        altitudeCheckBox.setOnClickListener(altitudeToggleListener);
        accuracyCheckBox.setOnClickListener(accuracyToggleListener);
        azimuthCheckBox.setOnClickListener(azimuthToggleListener);
        pitchCheckBox.setOnClickListener(pitchToggleListener);
        timeCheckBox.setOnClickListener(timeToggleListener);
    }

    // Parses "d/d,m/m,s/s" rationals; returns the degrees read so far if a part is missing.
    public double parseDms(String rationals) {
        // -99999 is the failure sentinel: if the first rational cannot be read, that is what the
        // caller gets back, matching the checks in loadExif.
        double d = -99999;

        try {
            // At most three comma parts. A tag holding one rational, such as altitude 1234/10 or a
            // DOP value, makes strDms[1] throw; the catch then returns 123.4 unrounded, which is
            // how loadExif reads single values with this method.
            String[] strDms = rationals.split(",", 3);

            String[] strD = strDms[0].split("/", 2);
            // new Double parses each side; a zero denominator yields Infinity or NaN rather than
            // an exception.
            d = new Double(strD[0]) / new Double(strD[1]);
            String[] strM = strDms[1].split("/", 2);
            d += new Double(strM[0]) / new Double(strM[1]) / 60;
            String[] strS = strDms[2].split("/", 2);
            d += new Double(strS[0]) / new Double(strS[1]) / 3600;
            // Rounds to six decimals: 35/1,30/1,0/1 gives 35.5, scaled to 35500000 and divided
            // back on return. Only a full three-part value reaches this step.
            d = Math.round(d * 1000000);
        } catch (Exception e) {
            return d;
        }
        return d / 1000000;
    }

    // Approximates the number as a fraction by continued fractions.
    public String formatRational(double number) {
        // Negative input recurses on the magnitude and prefixes a minus, so the fraction itself is
        // built from a non-negative number.
        if (number < 0) {
            return "-" + formatRational(-number);
        }

        double remainder = number;

        // Seeds of the convergent recurrence h = a * h1 + h2 and k = a * k1 + k2, starting with
        // numerators 0 and 1 and denominators 1 and 0.
        double previousNumerator = 0;
        double previousDenominator = 1;
        double currentNumerator = 1;
        double currentDenominator = 0;

        // Each pass takes the next continued-fraction term and stops at the first convergent
        // within a relative error of 1e-6. For 0.75 the terms are 0, 1, 3 and the convergents 0/1,
        // 1/1, 3/4; the result is the string 3.0/4.0, because doubles are concatenated with their
        // .0 suffix.
        while (true) {
            double integerPart = Math.floor(remainder);
            double numerator = integerPart * currentNumerator + previousNumerator;
            double denominator = integerPart * currentDenominator + previousDenominator;
            // An exact fit makes the difference zero and remainder Infinity, but the test below
            // returns before that value is used. For input 0 the first convergent 0/1 already
            // matches, giving 0.0/1.0.
            remainder = 1 / (remainder - integerPart);
            // The tolerance scales with the number: 123.4 has terms 123, 2, 2 and stops at 617/5
            // after passing 123/1 and 247/2.
            if (!(Math.abs(number - numerator / denominator) > number * 1.0E-6)) {
                return numerator + "/" + denominator;
            }
            previousDenominator = currentDenominator;
            currentDenominator = denominator;
            previousNumerator = currentNumerator;
            currentNumerator = numerator;
        }
    }

    /**
     * Reads the working copy into the exif fields, turns position, height, accuracy, heading and
     * time into numbers, and fills the dialog fields and textLines that renderOverlay stamps. It
     * returns false only when the file cannot be opened; then the fields stay cleared and no view
     * is touched.
     */
    public boolean loadExif() {
        // Every tag field is cleared first, so a tag missing from this image is not written back
        // from the previously loaded one.
        writeExifToFile = false;
        commentText = "";
        exifSubSecTime = null;
        exifDateTimeDigitized = null;
        exifExposureTime = null;
        exifGPSAltitudeRef = null;
        exifGPSAltitude = null;
        exifWhiteBalance = null;
        exifOrientation = null;
        exifModel = null;
        exifMake = null;
        exifImageWidth = null;
        exifImageLength = null;
        exifGPSTimeStamp = null;
        exifGPSProcessingMethod = null;
        exifGPSLongitudeRef = null;
        exifGPSLongitude = null;
        exifGPSLatitudeRef = null;
        exifGPSLatitude = null;
        exifGPSDateStamp = null;
        exifFocalLength = null;
        exifFlash = null;
        exifDateTime = null;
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
        exifOECF = null;
        exifMeteringMode = null;
        exifMaxApertureValue = null;
        exifMakerNote = null;
        exifLightSource = null;
        exifJPEGInterchangeFormatLength = null;
        exifJPEGInterchangeFormat = null;
        exifISOSpeedRatings = null;
        exifInteroperabilityIndex = null;
        exifImageUniqueID = null;
        exifImageDescription = null;
        exifGPSVersionID = null;
        exifGPSTrackRef = null;
        exifGPSTrack = null;
        exifGPSStatus = null;
        exifGPSSpeedRef = null;
        exifGPSSpeed = null;
        exifGPSSatellites = null;
        exifGPSMeasureMode = null;
        exifGPSMapDatum = null;
        exifGPSImgDirectionRef = null;
        exifGPSImgDirection = null;
        exifGPSDOP = null;
        exifGPSDifferential = null;
        exifGPSDestLongitudeRef = null;
        exifGPSDestLongitude = null;
        exifGPSDestLatitudeRef = null;
        exifGPSDestLatitude = null;
        exifGPSDestDistanceRef = null;
        exifGPSDestDistance = null;
        exifGPSDestBearingRef = null;
        exifGPSDestBearing = null;
        exifGPSAreaInformation = null;
        exifGainControl = null;
        exifFNumber = null;
        exifFocalPlaneYResolution = null;
        exifFocalPlaneXResolution = null;
        exifFocalPlaneResolutionUnit = null;
        exifFocalLengthIn35mmFilm = null;
        exifFlashEnergy = null;
        exifFlashpixVersion = null;
        exifFileSource = null;
        exifExposureProgram = null;
        exifExposureMode = null;
        exifExposureIndex = null;
        exifExposureBiasValue = null;
        exifVersion = null;
        exifDigitalZoomRatio = null;
        exifDeviceSettingDescription = null;
        exifDateTimeOriginal = null;
        exifCustomRendered = null;
        exifCopyright = null;
        exifContrast = null;
        exifCompression = null;
        exifCompressedBitsPerPixel = null;
        exifComponentsConfiguration = null;
        exifColorSpace = null;
        exifCFAPattern = null;
        exifBrightnessValue = null;
        exifBitsPerSample = null;
        exifArtist = null;
        exifApertureValue = null;
        exifSubfileType = null;
        exifSensorTopBorder = null;
        exifSensorRightBorder = null;
        exifSensorLeftBorder = null;
        exifSensorBottomBorder = null;
        exifJpgFromRaw = null;
        exifISO = null;
        exifThumbnailImage = null;
        exifPreviewImageStart = null;
        exifPreviewImageLength = null;
        exifAspectFrame = null;
        exifNewSubfileType = null;
        exifDNGVersion = null;
        exifDefaultCropSize = null;
        exifXmp = null;

        ExifInterface exifInterface;
        try {
            // The same cache file renderOverlay decodes and then deletes, so loadExif has to run
            // before rendering.
            exifInterface = new ExifInterface(context.getCacheDir() + File.separator + "reprocess.jpg");
            exifDateTime = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
            exifFlash = exifInterface.getAttribute(ExifInterface.TAG_FLASH);
            exifFocalLength = exifInterface.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);
            exifGPSAltitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_ALTITUDE);
            exifGPSAltitudeRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF);
            exifGPSDateStamp = exifInterface.getAttribute(ExifInterface.TAG_GPS_DATESTAMP);
            exifGPSLatitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            exifGPSLatitudeRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
            exifGPSLongitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            exifGPSLongitudeRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
            exifGPSProcessingMethod = exifInterface.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD);
            exifGPSTimeStamp = exifInterface.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP);
            exifImageLength = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
            exifImageWidth = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
            exifMake = exifInterface.getAttribute(ExifInterface.TAG_MAKE);
            exifModel = exifInterface.getAttribute(ExifInterface.TAG_MODEL);
            exifOrientation = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
            exifWhiteBalance = exifInterface.getAttribute(ExifInterface.TAG_WHITE_BALANCE);
            exifExposureTime = exifInterface.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);
            exifFNumber = exifInterface.getAttribute(ExifInterface.TAG_F_NUMBER);
            exifISOSpeedRatings = exifInterface.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS);
            exifDateTimeDigitized = exifInterface.getAttribute(ExifInterface.TAG_DATETIME_DIGITIZED);
            exifSubSecTime = exifInterface.getAttribute(ExifInterface.TAG_SUBSEC_TIME);
            exifSubSecTimeDigitized = exifInterface.getAttribute(ExifInterface.TAG_SUBSEC_TIME_DIGITIZED);
            exifSubSecTimeOriginal = exifInterface.getAttribute(ExifInterface.TAG_SUBSEC_TIME_ORIGINAL);
            exifApertureValue = exifInterface.getAttribute(ExifInterface.TAG_APERTURE_VALUE);
            exifArtist = exifInterface.getAttribute(ExifInterface.TAG_ARTIST);
            exifBitsPerSample = exifInterface.getAttribute(ExifInterface.TAG_BITS_PER_SAMPLE);
            exifBrightnessValue = exifInterface.getAttribute(ExifInterface.TAG_BRIGHTNESS_VALUE);
            exifCFAPattern = exifInterface.getAttribute(ExifInterface.TAG_CFA_PATTERN);
            exifColorSpace = exifInterface.getAttribute(ExifInterface.TAG_COLOR_SPACE);
            exifComponentsConfiguration = exifInterface.getAttribute(ExifInterface.TAG_COMPONENTS_CONFIGURATION);
            exifCompressedBitsPerPixel = exifInterface.getAttribute(ExifInterface.TAG_COMPRESSED_BITS_PER_PIXEL);
            exifCompression = exifInterface.getAttribute(ExifInterface.TAG_COMPRESSION);
            exifContrast = exifInterface.getAttribute(ExifInterface.TAG_CONTRAST);
            exifCopyright = exifInterface.getAttribute(ExifInterface.TAG_COPYRIGHT);
            exifCustomRendered = exifInterface.getAttribute(ExifInterface.TAG_CUSTOM_RENDERED);
            exifDateTimeOriginal = exifInterface.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
            exifDeviceSettingDescription = exifInterface.getAttribute(ExifInterface.TAG_DEVICE_SETTING_DESCRIPTION);
            exifDigitalZoomRatio = exifInterface.getAttribute(ExifInterface.TAG_DIGITAL_ZOOM_RATIO);
            exifVersion = exifInterface.getAttribute(ExifInterface.TAG_EXIF_VERSION);
            exifExposureBiasValue = exifInterface.getAttribute(ExifInterface.TAG_EXPOSURE_BIAS_VALUE);
            exifExposureIndex = exifInterface.getAttribute(ExifInterface.TAG_EXPOSURE_INDEX);
            exifExposureMode = exifInterface.getAttribute(ExifInterface.TAG_EXPOSURE_MODE);
            exifExposureProgram = exifInterface.getAttribute(ExifInterface.TAG_EXPOSURE_PROGRAM);
            exifFileSource = exifInterface.getAttribute(ExifInterface.TAG_FILE_SOURCE);
            exifFlashpixVersion = exifInterface.getAttribute(ExifInterface.TAG_FLASHPIX_VERSION);
            exifFlashEnergy = exifInterface.getAttribute(ExifInterface.TAG_FLASH_ENERGY);
            exifFocalLengthIn35mmFilm = exifInterface.getAttribute(ExifInterface.TAG_FOCAL_LENGTH_IN_35MM_FILM);
            exifFocalPlaneResolutionUnit = exifInterface.getAttribute(ExifInterface.TAG_FOCAL_PLANE_RESOLUTION_UNIT);
            exifFocalPlaneXResolution = exifInterface.getAttribute(ExifInterface.TAG_FOCAL_PLANE_X_RESOLUTION);
            exifFocalPlaneYResolution = exifInterface.getAttribute(ExifInterface.TAG_FOCAL_PLANE_Y_RESOLUTION);
            exifGainControl = exifInterface.getAttribute(ExifInterface.TAG_GAIN_CONTROL);
            exifGPSAreaInformation = exifInterface.getAttribute(ExifInterface.TAG_GPS_AREA_INFORMATION);
            exifGPSDestBearing = exifInterface.getAttribute(ExifInterface.TAG_GPS_DEST_BEARING);
            exifGPSDestBearingRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_DEST_BEARING_REF);
            exifGPSDestDistance = exifInterface.getAttribute(ExifInterface.TAG_GPS_DEST_DISTANCE);
            exifGPSDestDistanceRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_DEST_DISTANCE_REF);
            exifGPSDestLatitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_DEST_LATITUDE);
            exifGPSDestLatitudeRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_DEST_LATITUDE_REF);
            exifGPSDestLongitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_DEST_LONGITUDE);
            exifGPSDestLongitudeRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_DEST_LONGITUDE_REF);
            exifGPSDifferential = exifInterface.getAttribute(ExifInterface.TAG_GPS_DIFFERENTIAL);
            exifGPSDOP = exifInterface.getAttribute(ExifInterface.TAG_GPS_DOP);
            exifGPSImgDirection = exifInterface.getAttribute(ExifInterface.TAG_GPS_IMG_DIRECTION);
            exifGPSImgDirectionRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_IMG_DIRECTION_REF);
            exifGPSMapDatum = exifInterface.getAttribute(ExifInterface.TAG_GPS_MAP_DATUM);
            exifGPSMeasureMode = exifInterface.getAttribute(ExifInterface.TAG_GPS_MEASURE_MODE);
            exifGPSSatellites = exifInterface.getAttribute(ExifInterface.TAG_GPS_SATELLITES);
            exifGPSSpeed = exifInterface.getAttribute(ExifInterface.TAG_GPS_SPEED);
            exifGPSSpeedRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_SPEED_REF);
            exifGPSStatus = exifInterface.getAttribute(ExifInterface.TAG_GPS_STATUS);
            exifGPSTrack = exifInterface.getAttribute(ExifInterface.TAG_GPS_TRACK);
            exifGPSTrackRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_TRACK_REF);
            exifGPSVersionID = exifInterface.getAttribute(ExifInterface.TAG_GPS_VERSION_ID);
            exifImageDescription = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION);
            exifImageUniqueID = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_UNIQUE_ID);
            exifInteroperabilityIndex = exifInterface.getAttribute(ExifInterface.TAG_INTEROPERABILITY_INDEX);
            exifJPEGInterchangeFormat = exifInterface.getAttribute(ExifInterface.TAG_JPEG_INTERCHANGE_FORMAT);
            exifJPEGInterchangeFormatLength = exifInterface.getAttribute(ExifInterface.TAG_JPEG_INTERCHANGE_FORMAT_LENGTH);
            exifLightSource = exifInterface.getAttribute(ExifInterface.TAG_LIGHT_SOURCE);
            exifMakerNote = exifInterface.getAttribute(ExifInterface.TAG_MAKER_NOTE);
            exifMaxApertureValue = exifInterface.getAttribute(ExifInterface.TAG_MAX_APERTURE_VALUE);
            exifMeteringMode = exifInterface.getAttribute(ExifInterface.TAG_METERING_MODE);
            exifOECF = exifInterface.getAttribute(ExifInterface.TAG_OECF);
            exifPhotometricInterpretation = exifInterface.getAttribute(ExifInterface.TAG_PHOTOMETRIC_INTERPRETATION);
            exifPixelXDimension = exifInterface.getAttribute(ExifInterface.TAG_PIXEL_X_DIMENSION);
            exifPixelYDimension = exifInterface.getAttribute(ExifInterface.TAG_PIXEL_Y_DIMENSION);
            exifPlanarConfiguration = exifInterface.getAttribute(ExifInterface.TAG_PLANAR_CONFIGURATION);
            exifPrimaryChromaticities = exifInterface.getAttribute(ExifInterface.TAG_PRIMARY_CHROMATICITIES);
            exifReferenceBlackWhite = exifInterface.getAttribute(ExifInterface.TAG_REFERENCE_BLACK_WHITE);
            exifRelatedSoundFile = exifInterface.getAttribute(ExifInterface.TAG_RELATED_SOUND_FILE);
            exifResolutionUnit = exifInterface.getAttribute(ExifInterface.TAG_RESOLUTION_UNIT);
            exifRowsPerStrip = exifInterface.getAttribute(ExifInterface.TAG_ROWS_PER_STRIP);
            exifSamplesPerPixel = exifInterface.getAttribute(ExifInterface.TAG_SAMPLES_PER_PIXEL);
            exifSaturation = exifInterface.getAttribute(ExifInterface.TAG_SATURATION);
            exifSceneCaptureType = exifInterface.getAttribute(ExifInterface.TAG_SCENE_CAPTURE_TYPE);
            exifSceneType = exifInterface.getAttribute(ExifInterface.TAG_SCENE_TYPE);
            exifSensingMethod = exifInterface.getAttribute(ExifInterface.TAG_SENSING_METHOD);
            exifSharpness = exifInterface.getAttribute(ExifInterface.TAG_SHARPNESS);
            exifShutterSpeedValue = exifInterface.getAttribute(ExifInterface.TAG_SHUTTER_SPEED_VALUE);
            exifSoftware = exifInterface.getAttribute(ExifInterface.TAG_SOFTWARE);
            exifSpatialFrequencyResponse = exifInterface.getAttribute(ExifInterface.TAG_SPATIAL_FREQUENCY_RESPONSE);
            exifSpectralSensitivity = exifInterface.getAttribute(ExifInterface.TAG_SPECTRAL_SENSITIVITY);
            exifStripByteCounts = exifInterface.getAttribute(ExifInterface.TAG_STRIP_BYTE_COUNTS);
            exifStripOffsets = exifInterface.getAttribute(ExifInterface.TAG_STRIP_OFFSETS);
            exifSubjectArea = exifInterface.getAttribute(ExifInterface.TAG_SUBJECT_AREA);
            exifSubjectDistance = exifInterface.getAttribute(ExifInterface.TAG_SUBJECT_DISTANCE);
            exifSubjectDistanceRange = exifInterface.getAttribute(ExifInterface.TAG_SUBJECT_DISTANCE_RANGE);
            exifSubjectLocation = exifInterface.getAttribute(ExifInterface.TAG_SUBJECT_LOCATION);
            exifThumbnailImageLength = exifInterface.getAttribute(ExifInterface.TAG_THUMBNAIL_IMAGE_LENGTH);
            exifThumbnailImageWidth = exifInterface.getAttribute(ExifInterface.TAG_THUMBNAIL_IMAGE_WIDTH);
            exifTransferFunction = exifInterface.getAttribute(ExifInterface.TAG_TRANSFER_FUNCTION);
            exifUserComment = exifInterface.getAttribute(ExifInterface.TAG_USER_COMMENT);
            exifWhitePoint = exifInterface.getAttribute(ExifInterface.TAG_WHITE_POINT);
            exifXResolution = exifInterface.getAttribute(ExifInterface.TAG_X_RESOLUTION);
            exifYCbCrCoefficients = exifInterface.getAttribute(ExifInterface.TAG_Y_CB_CR_COEFFICIENTS);
            exifYCbCrPositioning = exifInterface.getAttribute(ExifInterface.TAG_Y_CB_CR_POSITIONING);
            exifYCbCrSubSampling = exifInterface.getAttribute(ExifInterface.TAG_Y_CB_CR_SUB_SAMPLING);
            exifYResolution = exifInterface.getAttribute(ExifInterface.TAG_Y_RESOLUTION);
            exifDefaultCropSize = exifInterface.getAttribute(ExifInterface.TAG_DEFAULT_CROP_SIZE);
            exifDNGVersion = exifInterface.getAttribute(ExifInterface.TAG_DNG_VERSION);
            exifNewSubfileType = exifInterface.getAttribute(ExifInterface.TAG_NEW_SUBFILE_TYPE);
            exifAspectFrame = exifInterface.getAttribute(ExifInterface.TAG_ORF_ASPECT_FRAME);
            exifPreviewImageLength = exifInterface.getAttribute(ExifInterface.TAG_ORF_PREVIEW_IMAGE_LENGTH);
            exifPreviewImageStart = exifInterface.getAttribute(ExifInterface.TAG_ORF_PREVIEW_IMAGE_START);
            exifThumbnailImage = exifInterface.getAttribute(ExifInterface.TAG_ORF_THUMBNAIL_IMAGE);
            exifISO = exifInterface.getAttribute(ExifInterface.TAG_RW2_ISO);
            exifJpgFromRaw = exifInterface.getAttribute(ExifInterface.TAG_RW2_JPG_FROM_RAW);
            exifSensorBottomBorder = exifInterface.getAttribute(ExifInterface.TAG_RW2_SENSOR_BOTTOM_BORDER);
            exifSensorLeftBorder = exifInterface.getAttribute(ExifInterface.TAG_RW2_SENSOR_LEFT_BORDER);
            exifSensorRightBorder = exifInterface.getAttribute(ExifInterface.TAG_RW2_SENSOR_RIGHT_BORDER);
            exifSensorTopBorder = exifInterface.getAttribute(ExifInterface.TAG_RW2_SENSOR_TOP_BORDER);
            exifSubfileType = exifInterface.getAttribute(ExifInterface.TAG_SUBFILE_TYPE);
            exifXmp = exifInterface.getAttribute(ExifInterface.TAG_XMP);
        } catch (IOException e) {
            return false;
        }

        // Degrees, minutes and seconds become signed decimal degrees: 35/1,39/1,30/1 with ref S
        // gives 35 + 39/60 + 30/3600 = 35.658333, then -35.658333. A failed parse keeps the
        // sentinel unnegated.
        latitude = -99999;
        if (exifGPSLatitude != null && exifGPSLatitudeRef != null) {
            latitude = parseDms(exifGPSLatitude);
            if (exifGPSLatitudeRef.equals("S") && latitude != -99999) {
                latitude = -latitude;
            }
        }

        longitude = -99999;
        if (exifGPSLongitude != null && exifGPSLongitudeRef != null) {
            longitude = parseDms(exifGPSLongitude);
            if (exifGPSLongitudeRef.equals("W") && longitude != -99999) {
                longitude = -longitude;
            }
        }

        // Altitude is a single rational, read through the one-value path of parseDms; ref 1 marks
        // a height below sea level and flips the sign.
        altitude = -99999;
        if (exifGPSAltitude != null && exifGPSAltitudeRef != null) {
            altitude = parseDms(exifGPSAltitude);
            if (exifGPSAltitudeRef.equals("1") && altitude != -99999) {
                altitude = -altitude;
            }
        }

        // The DOP value is kept as read; this class shows it as the accuracy figure.
        accuracy = -99999;
        if (exifGPSDOP != null) {
            accuracy = parseDms(exifGPSDOP);
        }

        // Image direction wins over destination bearing; both are single rationals, narrowed to
        // float.
        azimuth = -99999;
        if (exifGPSImgDirection != null) {
            azimuth = (float) parseDms(exifGPSImgDirection);
        } else {
            if (exifGPSDestBearing != null) {
                azimuth = (float) parseDms(exifGPSDestBearing);
            }
        }

        // The EXIF date pattern, parsed in the device's default time zone, since EXIF local times
        // carry no zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
        gpsTimeMillis = 0;
        nowMillis = 0;

        // DateTimeOriginal is used from Android 7 on; earlier versions, and images without it,
        // fall back to DateTime. A failed parse leaves photoTimeMillis as it was.
        if (exifDateTimeOriginal != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                photoTimeMillis = dateFormat.parse(exifDateTimeOriginal).getTime();
            } catch (ParseException e) {
                // パース失敗
            }
        } else if (exifDateTime != null) {
            try {
                photoTimeMillis = dateFormat.parse(exifDateTime).getTime();
            } catch (ParseException e) {
                // パース失敗
            }
        }

        if (exifGPSDateStamp != null &&
                exifGPSTimeStamp != null) {
            try {
                // The GPS date and time stamps are joined into the same EXIF pattern and read as
                // UTC, as EXIF writes them. A time stamp with fractional seconds or other text
                // fails to parse and leaves gpsTimeMillis at 0.
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                gpsTimeMillis = dateFormat.parse(exifGPSDateStamp + " " + exifGPSTimeStamp).getTime();
            } catch (ParseException e) {
                // パース失敗
            }
        }

        // nowMillis is the fallback capture time when no date tag could be parsed.
        Calendar calendar = Calendar.getInstance();
        nowMillis = calendar.getTimeInMillis();

        // With useGpsTime, a parsed GPS time replaces the camera time; the formatting below still
        // renders it in the default time zone.
        if (settings.useGpsTime) {
            if (gpsTimeMillis != 0) {
                photoTimeMillis = gpsTimeMillis;
            }
        }
        if (photoTimeMillis == 0) {
            photoTimeMillis = nowMillis;
        }

        // Only a complete latitude and longitude pair fills the location fields and triggers the
        // address lookup; if either is missing, every location value is cleared below.
        if (latitude != -99999 &&
                longitude != -99999) {
            // 緯度が記録されている場合は住所を検索する
            if (settings.gpsFormat == 6) {
                // For UTM, toUtm fills coordinateStrings; entry 0 goes to the latitude field as
                // the zone, and entries 1 and 2 go to the longitude field with mE and mN suffixes.
                compassOverlay.toUtm(latitude, longitude);

                latitudeLabel.setText(resources.getString(R.string.Setting_UTM_Zone) + ": ");
                latitudeEditText.setText(compassOverlay.coordinateStrings[0]);

                longitudeLabel.setText(resources.getString(R.string.Setting_UTM_LatLon) + ": ");
                longitudeEditText.setText(compassOverlay.coordinateStrings[1] + "mE " + compassOverlay.coordinateStrings[2] + "mN");
            } else {
                // Other gpsFormat values are passed to formatCoordinates, whose first two
                // coordinateStrings entries become the two fields.
                compassOverlay.formatCoordinates(latitude, longitude, settings.gpsFormat);

                latitudeLabel.setText(resources.getString(R.string.Setting_Latitude) + ": ");
                latitudeEditText.setText(compassOverlay.coordinateStrings[0]);

                longitudeLabel.setText(resources.getString(R.string.Setting_Longitude) + ": ");
                longitudeEditText.setText(compassOverlay.coordinateStrings[1]);
            }

            if (altitude != -99999) {
                // 標高を取得.
                float geoidOffset = -9998.0F;
                // geoidOffset starts at -9998 and becomes -9997 for results beyond 200 in either
                // direction; both sentinels fail the greater-than -200 test below, so elevation is
                // computed only from a plausible offset, and an IOException leaves -9998.
                try {
                    geoidOffset = compassOverlay.getGeoidOffset(longitude, latitude);
                    if (geoidOffset > 200 || geoidOffset < -200) {
                        geoidOffset = -9997.0F;
                    }
                } catch (IOException e) {
                }
                // Altitude rounds to two decimals: 123.456 becomes 12345.6, rounds to 12346, and
                // returns as 123.46. With an offset of 36.7 the elevation is 86.76.
                altitude = Math.round(altitude * 100);
                altitude = altitude / 100;
                if (geoidOffset > -200.0F) {
                    elevation = Math.round((altitude - geoidOffset) * 100);
                    elevation = elevation / 100;
                } else {
                    elevation = -99999;
                }
                // unitFormat 0 shows meters; any other value converts to feet by dividing by
                // 0.3048 and rounding to two decimals, so 86.76 m shows as 284.65.
                if (settings.unitFormat == 0) {
                    if (elevation != -99999) {
                        altitudeLabel.setText(resources.getString(R.string.Setting_Elevation) + ": ");
                        altitudeEditText.setText(elevation + "");
                    } else {
                        altitudeLabel.setText(resources.getString(R.string.Setting_Altitude) + ": ");
                        altitudeEditText.setText(altitude + "");
                    }
                } else {
                    if (elevation != -99999) {
                        altitudeLabel.setText(resources.getString(R.string.Setting_Elevation) + ": ");
                        altitudeEditText.setText(Math.round(elevation * 100 / 0.3048) / 100.0 + "");
                    } else {
                        altitudeLabel.setText(resources.getString(R.string.Setting_Altitude) + ": ");
                        altitudeEditText.setText(Math.round(altitude * 100 / 0.3048) / 100.0 + "");
                    }
                }
            } else {
                altitudeEditText.setText("");
                altitude = -99999;
                elevation = -99999;
            }

            // Accuracy keeps one decimal: 2.34 becomes 23.4, rounds to 23, and is stored as 2.3,
            // which shows as 7.5 in feet. A missing DOP shows 0 while the accuracy field keeps
            // -99999.
            accuracyLabel.setText(resources.getString(R.string.Setting_Accuracy) + ": ");
            if (accuracy != -99999) {
                accuracy = accuracy * 10;
                accuracy = Math.round(accuracy);
                accuracy = accuracy / 10;
                if (settings.unitFormat == 0) {
                    accuracyEditText.setText(accuracy + "");
                } else {
                    accuracyEditText.setText(Math.round(accuracy * 10 / 0.3048) / 10.0 + "");
                }
            } else {
                accuracyEditText.setText("0");
            }

            // 緯度経度から住所を割り出し
            lookupAddress();
        } else {
            // 緯度経度が取得できない場合
            latitudeEditText.setText("");
            // Without a full position every location value returns to its sentinel and the fields
            // are emptied, so renderOverlay skips those rows.
            latitude = -99999;
            longitudeEditText.setText("");
            longitude = -99999;
            altitudeEditText.setText("");
            altitude = -99999;
            elevation = -99999;
            accuracyEditText.setText("");
            accuracy = -99999;
            addresses = null;
        }

        // With a known position but no heading, azimuth becomes 0 so a heading row still appears;
        // saveExif treats 0 as unedited and does not write it back from the field.
        if (azimuth == -99999) {
            if (latitude != -99999 &&
                    longitude != -99999) {
                azimuth = 0;
            }
        }

        azimuthLabel.setText(resources.getString(R.string.Setting_Azimuth) + ": ");
        // Eight 45-degree sectors centered on each compass point; north wraps around 0, so 350 and
        // 10 both map to N, and 100 maps to E.
        if (azimuth != -99999) {
            if (azimuth >= 337.5 || azimuth < 22.5) {
                compassPoint = resources.getString(R.string.Azimuth_N);
            } else if (azimuth >= 22.5 && azimuth < 67.5) {
                compassPoint = resources.getString(R.string.Azimuth_NE);
            } else if (azimuth >= 67.5 && azimuth < 112.5) {
                compassPoint = resources.getString(R.string.Azimuth_E);
            } else if (azimuth >= 112.5 && azimuth < 157.5) {
                compassPoint = resources.getString(R.string.Azimuth_SE);
            } else if (azimuth >= 157.5 && azimuth < 202.5) {
                compassPoint = resources.getString(R.string.Azimuth_S);
            } else if (azimuth >= 202.5 && azimuth < 247.5) {
                compassPoint = resources.getString(R.string.Azimuth_SW);
            } else if (azimuth >= 247.5 && azimuth < 292.5) {
                compassPoint = resources.getString(R.string.Azimuth_W);
            } else if (azimuth >= 292.5 && azimuth < 337.5) {
                compassPoint = resources.getString(R.string.Azimuth_NW);
            }

            // azimuthFormat 0 gives degrees and point, 1 degrees only, 2 the point only; any other
            // value leaves the field as it was. saveExif can read a heading back only when a
            // degree sign is present.
            if (settings.azimuthFormat == 0) {
                azimuthEditText.setText(Math.round(azimuth) + "° (" + compassPoint + ")");
            } else if (settings.azimuthFormat == 1) {
                azimuthEditText.setText(Math.round(azimuth) + "°");
            } else if (settings.azimuthFormat == 2) {
                azimuthEditText.setText(compassPoint);
            }
        } else {
            azimuthEditText.setText("");
            azimuth = -99999;
            compassPoint = null;
        }

        // Pitch is not read from EXIF; with a known position it is shown as 0.0° so the row can be
        // stamped.
        if (latitude != -99999 &&
                longitude != -99999) {
            pitch = 0.0F;
            pitchLabel.setText(resources.getString(R.string.Setting_Pitch) + ": ");
            pitchEditText.setText(pitch + "°");
        }

        String dateText = "";
        // A dateFormat value of 0 means no date. The values 1 to 38 select fixed patterns, and
        // any value above 37 uses the last one. Each format uses the app locale, so month and day
        // names follow it.
        if (settings.dateFormat != 0) {
            try {
                if (settings.dateFormat == 1) {
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd", settings.locale);
                } else if (settings.dateFormat == 2) {
                    dateFormat = new SimpleDateFormat("MM-dd-yyyy", settings.locale);
                } else if (settings.dateFormat == 3) {
                    dateFormat = new SimpleDateFormat("dd-MM-yyyy", settings.locale);
                } else if (settings.dateFormat == 4) {
                    dateFormat = new SimpleDateFormat("yyyy/MM/dd", settings.locale);
                } else if (settings.dateFormat == 5) {
                    dateFormat = new SimpleDateFormat("MM/dd/yyyy", settings.locale);
                } else if (settings.dateFormat == 6) {
                    dateFormat = new SimpleDateFormat("dd/MM/yyyy", settings.locale);
                } else if (settings.dateFormat == 7) {
                    dateFormat = new SimpleDateFormat("yyyy.MM.dd", settings.locale);
                } else if (settings.dateFormat == 8) {
                    dateFormat = new SimpleDateFormat("MM.dd.yyyy", settings.locale);
                } else if (settings.dateFormat == 9) {
                    dateFormat = new SimpleDateFormat("dd.MM.yyyy", settings.locale);
                } else if (settings.dateFormat == 10) {
                    dateFormat = new SimpleDateFormat("yy-MM-dd", settings.locale);
                } else if (settings.dateFormat == 11) {
                    dateFormat = new SimpleDateFormat("MM-dd-yy", settings.locale);
                } else if (settings.dateFormat == 12) {
                    dateFormat = new SimpleDateFormat("dd-MM-yy", settings.locale);
                } else if (settings.dateFormat == 13) {
                    dateFormat = new SimpleDateFormat("yy/MM/dd", settings.locale);
                } else if (settings.dateFormat == 14) {
                    dateFormat = new SimpleDateFormat("MM/dd/yy", settings.locale);
                } else if (settings.dateFormat == 15) {
                    dateFormat = new SimpleDateFormat("dd/MM/yy", settings.locale);
                } else if (settings.dateFormat == 16) {
                    dateFormat = new SimpleDateFormat("yy.MM.dd", settings.locale);
                } else if (settings.dateFormat == 17) {
                    dateFormat = new SimpleDateFormat("MM.dd.yy", settings.locale);
                } else if (settings.dateFormat == 18) {
                    dateFormat = new SimpleDateFormat("dd.MM.yy", settings.locale);
                } else if (settings.dateFormat == 19) {
                    dateFormat = new SimpleDateFormat("d MMM yyyy", settings.locale);
                } else if (settings.dateFormat == 20) {
                    dateFormat = new SimpleDateFormat("MMM d yyyy", settings.locale);
                } else if (settings.dateFormat == 21) {
                    dateFormat = new SimpleDateFormat("d MMM ''yy", settings.locale);
                } else if (settings.dateFormat == 22) {
                    dateFormat = new SimpleDateFormat("MMM d ''yy", settings.locale);
                } else if (settings.dateFormat == 23) {
                    dateFormat = new SimpleDateFormat("d MMM, yyyy", settings.locale);
                } else if (settings.dateFormat == 24) {
                    dateFormat = new SimpleDateFormat("MMM d, yyyy", settings.locale);
                } else if (settings.dateFormat == 25) {
                    dateFormat = new SimpleDateFormat("d MMM, ''yy", settings.locale);
                } else if (settings.dateFormat == 26) {
                    dateFormat = new SimpleDateFormat("MMM d, ''yy", settings.locale);
                } else if (settings.dateFormat == 27) {
                    dateFormat = new SimpleDateFormat("dd MMMM yyyy", settings.locale);
                } else if (settings.dateFormat == 28) {
                    dateFormat = new SimpleDateFormat("MMMM dd yyyy", settings.locale);
                } else if (settings.dateFormat == 29) {
                    dateFormat = new SimpleDateFormat("dd MMMM ''yy", settings.locale);
                } else if (settings.dateFormat == 30) {
                    dateFormat = new SimpleDateFormat("MMMM dd ''yy", settings.locale);
                } else if (settings.dateFormat == 31) {
                    dateFormat = new SimpleDateFormat("dd MMMM, yyyy", settings.locale);
                } else if (settings.dateFormat == 32) {
                    dateFormat = new SimpleDateFormat("MMMM dd, yyyy", settings.locale);
                } else if (settings.dateFormat == 33) {
                    dateFormat = new SimpleDateFormat("dd MMMM, ''yy", settings.locale);
                } else if (settings.dateFormat == 34) {
                    dateFormat = new SimpleDateFormat("MMMM dd, ''yy", settings.locale);
                } else if (settings.dateFormat == 35) {
                    dateFormat = new SimpleDateFormat("yyyy MMM dd", settings.locale);
                } else if (settings.dateFormat == 36) {
                    dateFormat = new SimpleDateFormat("''yy MMM d", settings.locale);
                } else if (settings.dateFormat == 37) {
                    dateFormat = new SimpleDateFormat("yyyy MMMMM dd", settings.locale);
                } else {
                    dateFormat = new SimpleDateFormat("''yy MMMMM dd", settings.locale);
                }
                // photoTimeMillis is passed as a Long, which DateFormat.format accepts as a
                // millisecond instant.
                dateText = dateFormat.format(photoTimeMillis);
            } catch (IllegalArgumentException e) {
                Toast.makeText(context, "Date error: " + e.toString(), Toast.LENGTH_LONG).show();
            }
        }

        String dayText = "";
        if (settings.weekFormat != 0) {
            try {
                // weekFormat cycles through three name lengths: remainder 1 gives the narrow form
                // (EEEEE), 2 the short form (E), 0 the full name (EEEE). weekFormat 14, for
                // example, gives the short form.
                if (settings.weekFormat % 3 == 1) {
                    dateFormat = new SimpleDateFormat("EEEEE", settings.locale);
                } else if (settings.weekFormat % 3 == 2) {
                    dateFormat = new SimpleDateFormat("E", settings.locale);
                } else {
                    dateFormat = new SimpleDateFormat("EEEE", settings.locale);
                }
                dayText = dateFormat.format(photoTimeMillis);
            } catch (IllegalArgumentException e) {
                Toast.makeText(context, "Week error: " + e.toString(), Toast.LENGTH_LONG).show();
            }
        }

        String timeText = "";
        // dateFormat still holds the day or date pattern from above. That is why a timeFormat
        // outside 1 to 8 reuses it.
        if (settings.timeFormat != 0) {
            try {
                // Other values keep the previously used format.
                if (settings.timeFormat == 1) {
                    dateFormat = new SimpleDateFormat("HH:mm:ss", settings.locale);
                } else if (settings.timeFormat == 2) {
                    dateFormat = new SimpleDateFormat("HH:mm", settings.locale);
                } else if (settings.timeFormat == 3) {
                    dateFormat = new SimpleDateFormat("hh:mm:ss a", settings.locale);
                } else if (settings.timeFormat == 4) {
                    dateFormat = new SimpleDateFormat("hh:mm a", settings.locale);
                } else if (settings.timeFormat == 5) {
                    dateFormat = new SimpleDateFormat("H:m:s", settings.locale);
                } else if (settings.timeFormat == 6) {
                    dateFormat = new SimpleDateFormat("H:m", settings.locale);
                } else if (settings.timeFormat == 7) {
                    dateFormat = new SimpleDateFormat("h:m:s a", settings.locale);
                } else if (settings.timeFormat == 8) {
                    dateFormat = new SimpleDateFormat("h:m a", settings.locale);
                }
                timeText = dateFormat.format(photoTimeMillis);
            } catch (IllegalArgumentException e) {
                Toast.makeText(context, "Time error: " + e.toString(), Toast.LENGTH_LONG).show();
            }
        }

        String tzText = "";
        if (settings.timezoneFormat != 0) {
            try {
                SimpleDateFormat format;
                if (settings.timezoneFormat == 1) {
                    // X prints an ISO offset such as +09, Z an RFC 822 offset like +0900, XXX a
                    // colon form like +09:00; z and zzzz give the short and long zone names. UTC
                    // and GMT are quoted literals placed before the offset.
                    format = new SimpleDateFormat("X", settings.locale);
                } else if (settings.timezoneFormat == 2) {
                    format = new SimpleDateFormat("'UTC'X", settings.locale);
                } else if (settings.timezoneFormat == 3) {
                    format = new SimpleDateFormat("'GMT'X", settings.locale);
                } else if (settings.timezoneFormat == 4) {
                    format = new SimpleDateFormat("Z", settings.locale);
                } else if (settings.timezoneFormat == 5) {
                    format = new SimpleDateFormat("'UTC'Z", settings.locale);
                } else if (settings.timezoneFormat == 6) {
                    format = new SimpleDateFormat("'GMT'Z", settings.locale);
                } else if (settings.timezoneFormat == 7) {
                    format = new SimpleDateFormat("XXX", settings.locale);
                } else if (settings.timezoneFormat == 8) {
                    format = new SimpleDateFormat("'UTC'XXX", settings.locale);
                } else if (settings.timezoneFormat == 9) {
                    format = new SimpleDateFormat("'GMT'XXX", settings.locale);
                } else if (settings.timezoneFormat == 10) {
                    format = new SimpleDateFormat("z", settings.locale);
                } else {
                    format = new SimpleDateFormat("zzzz", settings.locale);
                }
                // The zone text comes from the default time zone, also when photoTimeMillis was
                // taken from the UTC GPS stamp.
                tzText = format.format(photoTimeMillis);
            } catch (IllegalArgumentException e) {
                Toast.makeText(context, "Timezone error: " + e.toString(), Toast.LENGTH_LONG).show();
            }
        }

        // textLines[0] combines date and weekday by weekFormat groups of three: 1-3 day date, 4-6
        // day comma date, 7-9 date day, 10-12 date comma day, 13-15 date(day), 16-18 date (day),
        // higher values (day) then date. weekFormat 0 gives the date alone and dateFormat 0 the
        // weekday alone.
        extraLineCount = 0;
        if (settings.weekFormat == 0) {
            textLines[0] = dateText;
        } else if (settings.dateFormat == 0) {
            textLines[0] = dayText;
        } else if (settings.weekFormat == 1 || settings.weekFormat == 2 || settings.weekFormat == 3) {
            textLines[0] = dayText + " " + dateText;
        } else if (settings.weekFormat == 4 || settings.weekFormat == 5 || settings.weekFormat == 6) {
            textLines[0] = dayText + ", " + dateText;
        } else if (settings.weekFormat == 7 || settings.weekFormat == 8 || settings.weekFormat == 9) {
            textLines[0] = dateText + " " + dayText;
        } else if (settings.weekFormat == 10 || settings.weekFormat == 11 || settings.weekFormat == 12) {
            textLines[0] = dateText + ", " + dayText;
        } else if (settings.weekFormat == 13 || settings.weekFormat == 14 || settings.weekFormat == 15) {
            textLines[0] = dateText + "(" + dayText + ")";
        } else if (settings.weekFormat == 16 || settings.weekFormat == 17 || settings.weekFormat == 18) {
            textLines[0] = dateText + " (" + dayText + ")";
        } else {
            textLines[0] = " (" + dayText + ") " + dateText;
        }

        if (settings.timeFormat != 0) {
            if (settings.dateFormat == 0 &&
                    settings.weekFormat == 0) {
                textLines[0] = timeText;
            } else if (settings.dateTimeSeparator == 0) {
                textLines[0] += timeText;
            } else if (settings.dateTimeSeparator == 1) {
                textLines[0] += " " + timeText;
            } else if (settings.dateTimeSeparator == 2) {
                textLines[0] += ", " + timeText;
            } else if (settings.dateTimeSeparator == 3) {
                textLines[++extraLineCount] = timeText;
            } else if (settings.dateTimeSeparator == 4) {
                textLines[0] += "T" + timeText;
            }
        }

        // The zone attaches to the last line so far by the same scheme, with Z in place of T for
        // value 4; value 3 opens another line. With dateTimeSeparator 3 and timeTimezoneSeparator
        // 3 the stamp is three lines and extraLineCount ends at 2, the last index of textLines.
        if (settings.timezoneFormat != 0) {
            if (settings.dateFormat == 0 &&
                    settings.weekFormat == 0 &&
                    settings.timeFormat == 0) {
                textLines[extraLineCount] = tzText;
            } else if (settings.timeTimezoneSeparator == 0) {
                textLines[extraLineCount] += tzText;
            } else if (settings.timeTimezoneSeparator == 1) {
                textLines[extraLineCount] += " " + tzText;
            } else if (settings.timeTimezoneSeparator == 2) {
                textLines[extraLineCount] += ", " + tzText;
            } else if (settings.timeTimezoneSeparator == 3) {
                textLines[++extraLineCount] = tzText;
            } else if (settings.timeTimezoneSeparator == 4) {
                textLines[extraLineCount] += "Z" + tzText;
            }
        }
        // The edit field shows the lines joined by newlines; renderOverlay splits the possibly
        // edited text again and compares its line count with extraLineCount.
        timeLabel.setText(resources.getString(R.string.Setting_Time) + ": ");
        timeEditText.setText(textLines[0]);
        for (int i = 1; i <= extraLineCount; i++) {
            timeEditText.append("\n" + textLines[i]);
        }

        return true;
    }

    /**
     * Opens the saved image, replaces the tags the user edited, writes back every non-null tag
     * field and saves in place. path is used before Android 10 and uri from Android 10 on. Returns
     * false on any IOException, true otherwise.
     */
    public final boolean saveExif(String path, Uri uri) {
        ExifInterface exifInterface = null;
        try {
            ParcelFileDescriptor pfd = null;
            // From Android 10 the file is reached through its content URI; it is opened read-write
            // because saveAttributes rewrites the file.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                pfd = context.getContentResolver().
                        openFileDescriptor(uri, "rw");
                FileDescriptor fd = pfd.getFileDescriptor();
                exifInterface = new ExifInterface(fd);
            } else {
                exifInterface = new ExifInterface(path);
            }

            // Latitude and longitude are overwritten only for the decimal degree notation.
            if (settings.gpsFormat == 0) {
                // A latitude is written back only when one was read and its box is checked. Text
                // that is not a plain number, such as a DMS string, fails Float.valueOf and leaves
                // the original tag; a value of exactly 0 gets ref S because only positive values
                // count as north.
                if (latitude != -99999 &&
                        !latitudeEditText.getText().equals(latitude) &&
                        latitudeCheckBox.isChecked()) {
                    try {
                        // Float.valueOf limits the value to float precision before formatDms turns
                        // it into degrees, minutes and thousandths of seconds.
                        latitude = Float.valueOf(latitudeEditText.getText().toString());

                        // Latitude
                        exifGPSLatitude = formatDms(latitude);
                        exifGPSLatitudeRef = latitude > 0 ? "N" : "S";
                    } catch (NumberFormatException e) {
                        // Can't convert to float.
                        // Do nothing.
                    }
                }
                if (longitude != -99999 &&
                        !longitudeEditText.getText().equals(longitude) &&
                        longitudeCheckBox.isChecked()) {
                    try {
                        // Longitude
                        longitude = Float.valueOf(longitudeEditText.getText().toString());
                        // Longitude follows the latitude rules, with E for positive values and W
                        // otherwise.
                        exifGPSLongitude = formatDms(longitude);
                        exifGPSLongitudeRef = longitude > 0 ? "E" : "W";
                    } catch (NumberFormatException e) {
                        // Can't convert to float.
                        // Do nothing.
                    }
                }
            }

            // Altitude
            if (altitude != -99999 &&
                    !altitudeEditText.getText().equals(altitude) &&
                    !altitudeEditText.getText().equals(elevation) &&
                    altitudeCheckBox.isChecked()) {
                // The altitude field is parsed as shown, whatever unit or label loadExif gave it;
                // its magnitude becomes a rational and the ref is 0 above zero and 1 at or below,
                // so 123.4 is written as 617.0/5.0 with ref 0.
                try {
                    altitude = Float.valueOf(altitudeEditText.getText().toString());
                    exifGPSAltitude = formatRational(Math.abs(altitude));
                    exifGPSAltitudeRef = altitude > 0 ? "0" : "1";
                } catch (NumberFormatException e) {
                    // Can't convert to float.
                    // Do nothing.
                }
            }

            // Accuracy
            if (accuracy != -99999 &&
                    !accuracyEditText.getText().equals(accuracy) &&
                    accuracyCheckBox.isChecked() &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Accuracy is written back as the DOP rational only on Android 7 and later and
                // only when a DOP was read; the 0 loadExif shows for a missing one is therefore
                // never stored.
                try {
                    accuracy = Float.valueOf(accuracyEditText.getText().toString());
                    exifGPSDOP = formatRational(accuracy);
                } catch (NumberFormatException e) {
                    // Can't convert to float.
                    // Do nothing.
                }
            }

            // Azimuth
            if (azimuth != -99999 &&
                    azimuth != 0.0F &&
                    !azimuthEditText.getText().equals(azimuth) &&
                    azimuthCheckBox.isChecked()) {
                // A heading of 0, including the default loadExif assigns, is never written back
                // from the field. The number before the degree sign is parsed: 123° (SE) yields
                // 123, written as 123.0/1.0 to both image direction and destination bearing with
                // ref T. Text without a degree sign, as azimuthFormat 2 produces, changes nothing.
                try {
                    String destBearingString = azimuthEditText.getText().toString();
                    int degreeSignIndex = destBearingString.indexOf("°");
                    // indexOf returns -1 when there is no sign and 0 for a leading sign; both skip
                    // the update.
                    if (degreeSignIndex > 0) {
                        azimuth = Float.valueOf(destBearingString.substring(0, degreeSignIndex));
                        exifGPSImgDirection = formatRational(azimuth);
                        exifGPSDestBearing = exifGPSImgDirection;
                        exifGPSDestBearingRef = "T";
                        exifGPSImgDirectionRef = "T";
                    }
                } catch (NumberFormatException e) {
                    // Can't convert to float.
                    // Do nothing.
                }
            }

            // Time
            if (exifDateTime != null) {
                // From here every non-null tag field is copied back as a string, so a tag the
                // source image lacked is simply not written.
                exifInterface.setAttribute(ExifInterface.TAG_DATETIME, exifDateTime);
            }
            if (exifFlash != null) {
                exifInterface.setAttribute(ExifInterface.TAG_FLASH, exifFlash);
            }
            if (exifFocalLength != null) {
                exifInterface.setAttribute(ExifInterface.TAG_FOCAL_LENGTH, exifFocalLength);
            }
            if (exifGPSAltitude != null) {
                exifInterface.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, exifGPSAltitude);
            }
            if (exifGPSAltitudeRef != null) {
                exifInterface.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, exifGPSAltitudeRef);
            }
            if (exifGPSDateStamp != null) {
                exifInterface.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, exifGPSDateStamp);
            }
            if (exifGPSLatitude != null) {
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE, exifGPSLatitude);
            }
            if (exifGPSLatitudeRef != null) {
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, exifGPSLatitudeRef);
            }
            if (exifGPSLongitude != null) {
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, exifGPSLongitude);
            }
            if (exifGPSLongitudeRef != null) {
                exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, exifGPSLongitudeRef);
            }
            if (exifGPSProcessingMethod != null) {
                exifInterface.setAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD, exifGPSProcessingMethod);
            }
            if (exifGPSTimeStamp != null) {
                exifInterface.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, exifGPSTimeStamp);
            }
            if (exifImageLength != null) {
                exifInterface.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, exifImageLength);
            }
            if (exifImageWidth != null) {
                exifInterface.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, exifImageWidth);
            }
            if (exifMake != null) {
                exifInterface.setAttribute(ExifInterface.TAG_MAKE, exifMake);
            }
            if (exifModel != null) {
                exifInterface.setAttribute(ExifInterface.TAG_MODEL, exifModel);
            }
            if (exifOrientation != null &&
                    !settings.rotationBug) {
                exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, exifOrientation);
            }
            if (exifWhiteBalance != null) {
                exifInterface.setAttribute(ExifInterface.TAG_WHITE_BALANCE, exifWhiteBalance);
            }
            if (exifExposureTime != null) {
                exifInterface.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, exifExposureTime);
            }
            if (exifFNumber != null) {
                exifInterface.setAttribute(ExifInterface.TAG_F_NUMBER, exifFNumber);
            }
            if (exifISOSpeedRatings != null) {
                exifInterface.setAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS, exifISOSpeedRatings);
            }
            if (exifDateTimeDigitized != null) {
                exifInterface.setAttribute(ExifInterface.TAG_DATETIME_DIGITIZED, exifDateTimeDigitized);
            }
            if (exifSubSecTime != null) {
                exifInterface.setAttribute(ExifInterface.TAG_SUBSEC_TIME, exifSubSecTime);
            }
            if (exifSubSecTimeDigitized != null) {
                exifInterface.setAttribute(ExifInterface.TAG_SUBSEC_TIME_DIGITIZED, exifSubSecTimeDigitized);
            }
            if (exifSubSecTimeOriginal != null) {
                exifInterface.setAttribute(ExifInterface.TAG_SUBSEC_TIME_ORIGINAL, exifSubSecTimeOriginal);
            }
            if (exifApertureValue != null) {
                exifInterface.setAttribute(ExifInterface.TAG_APERTURE_VALUE, exifApertureValue);
            }
            if (exifArtist != null) {
                exifInterface.setAttribute(ExifInterface.TAG_ARTIST, exifArtist);
            }
            if (exifBitsPerSample != null) {
                exifInterface.setAttribute(ExifInterface.TAG_BITS_PER_SAMPLE, exifBitsPerSample);
            }
            if (exifBrightnessValue != null) {
                exifInterface.setAttribute(ExifInterface.TAG_BRIGHTNESS_VALUE, exifBrightnessValue);
            }
            if (exifCFAPattern != null) {
                exifInterface.setAttribute(ExifInterface.TAG_CFA_PATTERN, exifCFAPattern);
            }
            if (exifColorSpace != null) {
                exifInterface.setAttribute(ExifInterface.TAG_COLOR_SPACE, exifColorSpace);
            }
            if (exifComponentsConfiguration != null) {
                exifInterface.setAttribute(ExifInterface.TAG_COMPONENTS_CONFIGURATION, exifComponentsConfiguration);
            }
            if (exifCompressedBitsPerPixel != null) {
                exifInterface.setAttribute(ExifInterface.TAG_COMPRESSED_BITS_PER_PIXEL, exifCompressedBitsPerPixel);
            }
            if (exifCompression != null) {
                exifInterface.setAttribute(ExifInterface.TAG_COMPRESSION, exifCompression);
            }
            if (exifContrast != null) {
                exifInterface.setAttribute(ExifInterface.TAG_CONTRAST, exifContrast);
            }
            if (exifCopyright != null) {
                exifInterface.setAttribute(ExifInterface.TAG_COPYRIGHT, exifCopyright);
            }
            if (exifCustomRendered != null) {
                exifInterface.setAttribute(ExifInterface.TAG_CUSTOM_RENDERED, exifCustomRendered);
            }
            if (exifDateTimeOriginal != null) {
                exifInterface.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, exifDateTimeOriginal);
            }
            if (exifDeviceSettingDescription != null) {
                exifInterface.setAttribute(ExifInterface.TAG_DEVICE_SETTING_DESCRIPTION, exifDeviceSettingDescription);
            }
            if (exifDigitalZoomRatio != null) {
                exifInterface.setAttribute(ExifInterface.TAG_DIGITAL_ZOOM_RATIO, exifDigitalZoomRatio);
            }
            if (exifVersion != null) {
                exifInterface.setAttribute(ExifInterface.TAG_EXIF_VERSION, exifVersion);
            }
            if (exifExposureBiasValue != null) {
                exifInterface.setAttribute(ExifInterface.TAG_EXPOSURE_BIAS_VALUE, exifExposureBiasValue);
            }
            if (exifExposureIndex != null) {
                exifInterface.setAttribute(ExifInterface.TAG_EXPOSURE_INDEX, exifExposureIndex);
            }
            if (exifExposureMode != null) {
                exifInterface.setAttribute(ExifInterface.TAG_EXPOSURE_MODE, exifExposureMode);
            }
            if (exifExposureProgram != null) {
                exifInterface.setAttribute(ExifInterface.TAG_EXPOSURE_PROGRAM, exifExposureProgram);
            }
            if (exifFileSource != null) {
                exifInterface.setAttribute(ExifInterface.TAG_FILE_SOURCE, exifFileSource);
            }
            if (exifFlashpixVersion != null) {
                exifInterface.setAttribute(ExifInterface.TAG_FLASHPIX_VERSION, exifFlashpixVersion);
            }
            if (exifFlashEnergy != null) {
                exifInterface.setAttribute(ExifInterface.TAG_FLASH_ENERGY, exifFlashEnergy);
            }
            if (exifFocalLengthIn35mmFilm != null) {
                exifInterface.setAttribute(ExifInterface.TAG_FOCAL_LENGTH_IN_35MM_FILM, exifFocalLengthIn35mmFilm);
            }
            if (exifFocalPlaneResolutionUnit != null) {
                exifInterface.setAttribute(ExifInterface.TAG_FOCAL_PLANE_RESOLUTION_UNIT, exifFocalPlaneResolutionUnit);
            }
            if (exifFocalPlaneXResolution != null) {
                exifInterface.setAttribute(ExifInterface.TAG_FOCAL_PLANE_X_RESOLUTION, exifFocalPlaneXResolution);
            }
            if (exifFocalPlaneYResolution != null) {
                exifInterface.setAttribute(ExifInterface.TAG_FOCAL_PLANE_Y_RESOLUTION, exifFocalPlaneYResolution);
            }
            if (exifGainControl != null) {
                exifInterface.setAttribute(ExifInterface.TAG_GAIN_CONTROL, exifGainControl);
            }
            if (exifGPSAreaInformation != null) {
                exifInterface.setAttribute(ExifInterface.TAG_GPS_AREA_INFORMATION, exifGPSAreaInformation);
            }
            // Destination bearing needs both value and ref; otherwise a known azimuth, including
            // the default 0, is written as a fresh rational with ref T.
            if (exifGPSDestBearing != null &&
                    exifGPSDestBearingRef != null) {
                exifInterface.setAttribute(ExifInterface.TAG_GPS_DEST_BEARING, exifGPSDestBearing);
                exifInterface.setAttribute(ExifInterface.TAG_GPS_DEST_BEARING_REF, exifGPSDestBearingRef);
            } else {
                if (azimuth != -99999) {
                    exifInterface.setAttribute(ExifInterface.TAG_GPS_DEST_BEARING, formatRational(azimuth));
                    exifInterface.setAttribute(ExifInterface.TAG_GPS_DEST_BEARING_REF, "T"); // true north.
                }
            }
            if (exifGPSDestDistance != null) {
                exifInterface.setAttribute(ExifInterface.TAG_GPS_DEST_DISTANCE, exifGPSDestDistance);
            }
            if (exifGPSDestDistanceRef != null) {
                exifInterface.setAttribute(ExifInterface.TAG_GPS_DEST_DISTANCE_REF, exifGPSDestDistanceRef);
            }
            if (exifGPSDestLatitude != null) {
                exifInterface.setAttribute(ExifInterface.TAG_GPS_DEST_LATITUDE, exifGPSDestLatitude);
            }
            if (exifGPSDestLatitudeRef != null) {
                exifInterface.setAttribute(ExifInterface.TAG_GPS_DEST_LATITUDE_REF, exifGPSDestLatitudeRef);
            }
            if (exifGPSDestLongitude != null) {
                exifInterface.setAttribute(ExifInterface.TAG_GPS_DEST_LONGITUDE, exifGPSDestLongitude);
            }
            if (exifGPSDestLongitudeRef != null) {
                exifInterface.setAttribute(ExifInterface.TAG_GPS_DEST_LONGITUDE_REF, exifGPSDestLongitudeRef);
            }
            if (exifGPSDifferential != null) {
                exifInterface.setAttribute(ExifInterface.TAG_GPS_DIFFERENTIAL, exifGPSDifferential);
            }
            if (exifGPSDOP != null) {
                exifInterface.setAttribute(ExifInterface.TAG_GPS_DOP, exifGPSDOP);
            }
            if (exifGPSImgDirection != null &&
                    exifGPSImgDirectionRef != null) {
                exifInterface.setAttribute(ExifInterface.TAG_GPS_IMG_DIRECTION, exifGPSImgDirection);
                exifInterface.setAttribute(ExifInterface.TAG_GPS_IMG_DIRECTION_REF, exifGPSImgDirectionRef);
            } else {
                if (azimuth != -99999) {
                    exifInterface.setAttribute(ExifInterface.TAG_GPS_IMG_DIRECTION, formatRational(azimuth));
                    exifInterface.setAttribute(ExifInterface.TAG_GPS_IMG_DIRECTION_REF, "T"); // true north.
                }
            }
            if (exifGPSMapDatum != null) {
                exifInterface.setAttribute(ExifInterface.TAG_GPS_MAP_DATUM, exifGPSMapDatum);
            }
            if (exifGPSMeasureMode != null) {
                exifInterface.setAttribute(ExifInterface.TAG_GPS_MEASURE_MODE, exifGPSMeasureMode);
            }
            if (exifGPSSatellites != null) {
                exifInterface.setAttribute(ExifInterface.TAG_GPS_SATELLITES, exifGPSSatellites);
            }
            if (exifGPSSpeed != null) {
                exifInterface.setAttribute(ExifInterface.TAG_GPS_SPEED, exifGPSSpeed);
            }
            if (exifGPSSpeedRef != null) {
                exifInterface.setAttribute(ExifInterface.TAG_GPS_SPEED_REF, exifGPSSpeedRef);
            }
            if (exifGPSStatus != null) {
                exifInterface.setAttribute(ExifInterface.TAG_GPS_STATUS, exifGPSStatus);
            }
            if (exifGPSTrack != null) {
                exifInterface.setAttribute(ExifInterface.TAG_GPS_TRACK, exifGPSTrack);
            }
            if (exifGPSTrackRef != null) {
                exifInterface.setAttribute(ExifInterface.TAG_GPS_TRACK_REF, exifGPSTrackRef);
            }
            if (exifGPSVersionID != null) {
                exifInterface.setAttribute(ExifInterface.TAG_GPS_VERSION_ID, exifGPSVersionID);
            }
            // The image's own description wins; only when it has none is the dialog comment
            // stored, and only if non-empty.
            if (exifImageDescription != null) {
                exifInterface.setAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION, exifImageDescription);
            } else {
                if (commentText.length() > 0) {
                    exifInterface.setAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION, commentText);
                }
            }
            if (exifImageUniqueID != null) {
                exifInterface.setAttribute(ExifInterface.TAG_IMAGE_UNIQUE_ID, exifImageUniqueID);
            }
            if (exifInteroperabilityIndex != null) {
                exifInterface.setAttribute(ExifInterface.TAG_INTEROPERABILITY_INDEX, exifInteroperabilityIndex);
            }
            if (exifJPEGInterchangeFormat != null) {
                exifInterface.setAttribute(ExifInterface.TAG_JPEG_INTERCHANGE_FORMAT, exifJPEGInterchangeFormat);
            }
            if (exifJPEGInterchangeFormatLength != null) {
                exifInterface.setAttribute(ExifInterface.TAG_JPEG_INTERCHANGE_FORMAT_LENGTH, exifJPEGInterchangeFormatLength);
            }
            if (exifLightSource != null) {
                exifInterface.setAttribute(ExifInterface.TAG_LIGHT_SOURCE, exifLightSource);
            }
            if (exifMakerNote != null) {
                exifInterface.setAttribute(ExifInterface.TAG_MAKER_NOTE, exifMakerNote);
            }
            if (exifMaxApertureValue != null) {
                exifInterface.setAttribute(ExifInterface.TAG_MAX_APERTURE_VALUE, exifMaxApertureValue);
            }
            if (exifMeteringMode != null) {
                exifInterface.setAttribute(ExifInterface.TAG_METERING_MODE, exifMeteringMode);
            }
            if (exifOECF != null) {
                exifInterface.setAttribute(ExifInterface.TAG_OECF, exifOECF);
            }
            if (exifPhotometricInterpretation != null) {
                exifInterface.setAttribute(ExifInterface.TAG_PHOTOMETRIC_INTERPRETATION, exifPhotometricInterpretation);
            }
            if (exifPixelXDimension != null) {
                exifInterface.setAttribute(ExifInterface.TAG_PIXEL_X_DIMENSION, exifPixelXDimension);
            }
            if (exifPixelYDimension != null) {
                exifInterface.setAttribute(ExifInterface.TAG_PIXEL_Y_DIMENSION, exifPixelYDimension);
            }
            if (exifPlanarConfiguration != null) {
                exifInterface.setAttribute(ExifInterface.TAG_PLANAR_CONFIGURATION, exifPlanarConfiguration);
            }
            if (exifPrimaryChromaticities != null) {
                exifInterface.setAttribute(ExifInterface.TAG_PRIMARY_CHROMATICITIES, exifPrimaryChromaticities);
            }
            if (exifReferenceBlackWhite != null) {
                exifInterface.setAttribute(ExifInterface.TAG_REFERENCE_BLACK_WHITE, exifReferenceBlackWhite);
            }
            if (exifRelatedSoundFile != null) {
                exifInterface.setAttribute(ExifInterface.TAG_RELATED_SOUND_FILE, exifRelatedSoundFile);
            }
            if (exifResolutionUnit != null) {
                exifInterface.setAttribute(ExifInterface.TAG_RESOLUTION_UNIT, exifResolutionUnit);
            }
            if (exifRowsPerStrip != null) {
                exifInterface.setAttribute(ExifInterface.TAG_ROWS_PER_STRIP, exifRowsPerStrip);
            }
            if (exifSamplesPerPixel != null) {
                exifInterface.setAttribute(ExifInterface.TAG_SAMPLES_PER_PIXEL, exifSamplesPerPixel);
            }
            if (exifSaturation != null) {
                exifInterface.setAttribute(ExifInterface.TAG_SATURATION, exifSaturation);
            }
            if (exifSceneCaptureType != null) {
                exifInterface.setAttribute(ExifInterface.TAG_SCENE_CAPTURE_TYPE, exifSceneCaptureType);
            }
            if (exifSceneType != null) {
                exifInterface.setAttribute(ExifInterface.TAG_SCENE_TYPE, exifSceneType);
            }
            if (exifSensingMethod != null) {
                exifInterface.setAttribute(ExifInterface.TAG_SENSING_METHOD, exifSensingMethod);
            }
            if (exifSharpness != null) {
                exifInterface.setAttribute(ExifInterface.TAG_SHARPNESS, exifSharpness);
            }
            if (exifShutterSpeedValue != null) {
                exifInterface.setAttribute(ExifInterface.TAG_SHUTTER_SPEED_VALUE, exifShutterSpeedValue);
            }
            if (exifSoftware != null) {
                exifInterface.setAttribute(ExifInterface.TAG_SOFTWARE, exifSoftware);
            }
            if (exifSpatialFrequencyResponse != null) {
                exifInterface.setAttribute(ExifInterface.TAG_SPATIAL_FREQUENCY_RESPONSE, exifSpatialFrequencyResponse);
            }
            if (exifSpectralSensitivity != null) {
                exifInterface.setAttribute(ExifInterface.TAG_SPECTRAL_SENSITIVITY, exifSpectralSensitivity);
            }
            if (exifStripByteCounts != null) {
                exifInterface.setAttribute(ExifInterface.TAG_STRIP_BYTE_COUNTS, exifStripByteCounts);
            }
            if (exifStripOffsets != null) {
                exifInterface.setAttribute(ExifInterface.TAG_STRIP_OFFSETS, exifStripOffsets);
            }
            if (exifSubjectArea != null) {
                exifInterface.setAttribute(ExifInterface.TAG_SUBJECT_AREA, exifSubjectArea);
            }
            if (exifSubjectDistance != null) {
                exifInterface.setAttribute(ExifInterface.TAG_SUBJECT_DISTANCE, exifSubjectDistance);
            }
            if (exifSubjectDistanceRange != null) {
                exifInterface.setAttribute(ExifInterface.TAG_SUBJECT_DISTANCE_RANGE, exifSubjectDistanceRange);
            }
            if (exifSubjectLocation != null) {
                exifInterface.setAttribute(ExifInterface.TAG_SUBJECT_LOCATION, exifSubjectLocation);
            }
            if (exifThumbnailImageLength != null) {
                exifInterface.setAttribute(ExifInterface.TAG_THUMBNAIL_IMAGE_LENGTH, exifThumbnailImageLength);
            }
            if (exifThumbnailImageWidth != null) {
                exifInterface.setAttribute(ExifInterface.TAG_THUMBNAIL_IMAGE_WIDTH, exifThumbnailImageWidth);
            }
            if (exifTransferFunction != null) {
                exifInterface.setAttribute(ExifInterface.TAG_TRANSFER_FUNCTION, exifTransferFunction);
            }
            // The user comment falls back to commentText when the image has none; the field's
            // current length decides whether to write, but the text saved is the one the OK
            // handler captured.
            if (exifUserComment != null) {
                exifInterface.setAttribute(ExifInterface.TAG_USER_COMMENT, exifUserComment);
            } else {
                if (commentEditText.getText().length() > 0) {
                    exifInterface.setAttribute(ExifInterface.TAG_USER_COMMENT, commentText);
                }
            }
            if (exifWhitePoint != null) {
                exifInterface.setAttribute(ExifInterface.TAG_WHITE_POINT, exifWhitePoint);
            }
            if (exifXResolution != null) {
                exifInterface.setAttribute(ExifInterface.TAG_X_RESOLUTION, exifXResolution);
            }
            if (exifYCbCrCoefficients != null) {
                exifInterface.setAttribute(ExifInterface.TAG_Y_CB_CR_COEFFICIENTS, exifYCbCrCoefficients);
            }
            if (exifYCbCrPositioning != null) {
                exifInterface.setAttribute(ExifInterface.TAG_Y_CB_CR_POSITIONING, exifYCbCrPositioning);
            }
            if (exifYCbCrSubSampling != null) {
                exifInterface.setAttribute(ExifInterface.TAG_Y_CB_CR_SUB_SAMPLING, exifYCbCrSubSampling);
            }
            if (exifYResolution != null) {
                exifInterface.setAttribute(ExifInterface.TAG_Y_RESOLUTION, exifYResolution);
            }
            if (exifDefaultCropSize != null) {
                exifInterface.setAttribute(ExifInterface.TAG_DEFAULT_CROP_SIZE, exifDefaultCropSize);
            }
            if (exifDNGVersion != null) {
                exifInterface.setAttribute(ExifInterface.TAG_DNG_VERSION, exifDNGVersion);
            }
            if (exifNewSubfileType != null) {
                exifInterface.setAttribute(ExifInterface.TAG_NEW_SUBFILE_TYPE, exifNewSubfileType);
            }
            if (exifAspectFrame != null) {
                exifInterface.setAttribute(ExifInterface.TAG_ORF_ASPECT_FRAME, exifAspectFrame);
            }
            if (exifPreviewImageLength != null) {
                exifInterface.setAttribute(ExifInterface.TAG_ORF_PREVIEW_IMAGE_LENGTH, exifPreviewImageLength);
            }
            if (exifPreviewImageStart != null) {
                exifInterface.setAttribute(ExifInterface.TAG_ORF_PREVIEW_IMAGE_START, exifPreviewImageStart);
            }
            if (exifThumbnailImage != null) {
                exifInterface.setAttribute(ExifInterface.TAG_ORF_THUMBNAIL_IMAGE, exifThumbnailImage);
            }
            if (exifISO != null) {
                exifInterface.setAttribute(ExifInterface.TAG_RW2_ISO, exifISO);
            }
            if (exifJpgFromRaw != null) {
                exifInterface.setAttribute(ExifInterface.TAG_RW2_JPG_FROM_RAW, exifJpgFromRaw);
            }
            if (exifSensorBottomBorder != null) {
                exifInterface.setAttribute(ExifInterface.TAG_RW2_SENSOR_BOTTOM_BORDER, exifSensorBottomBorder);
            }
            if (exifSensorLeftBorder != null) {
                exifInterface.setAttribute(ExifInterface.TAG_RW2_SENSOR_LEFT_BORDER, exifSensorLeftBorder);
            }
            if (exifSensorRightBorder != null) {
                exifInterface.setAttribute(ExifInterface.TAG_RW2_SENSOR_RIGHT_BORDER, exifSensorRightBorder);
            }
            if (exifSensorTopBorder != null) {
                exifInterface.setAttribute(ExifInterface.TAG_RW2_SENSOR_TOP_BORDER, exifSensorTopBorder);
            }
            if (exifSubfileType != null) {
                exifInterface.setAttribute(ExifInterface.TAG_SUBFILE_TYPE, exifSubfileType);
            }
            if (exifXmp != null) {
                exifInterface.setAttribute(ExifInterface.TAG_XMP, exifXmp);
            }
            // saveAttributes rewrites the file with the new tags; on Android 10 and later it
            // writes through the descriptor opened rw, which is closed afterwards.
            exifInterface.saveAttributes();
            if (pfd != null) {
                pfd.close();
            }
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Draws the stamp onto the cached source image and writes the result: center marker, an
     * information box with one row per checked non-empty field, then a text or image watermark. It
     * then saves the JPEG, optionally copies the EXIF tags, writes a square thumbnail, recycles
     * its bitmaps and deletes the cache files.
     */
    public void renderOverlay() {
        // Copies of the overlay paints, so setting the text size here leaves compassOverlay's own
        // paints unchanged.
        Paint paintText = new Paint(compassOverlay.mainTextPaint);
        final float textSize = baseFontSize * compassOverlay.textScale;
        paintText.setTextSize(textSize);
        Paint paintEdge = new Paint(compassOverlay.outlinePaint);
        paintEdge.setTextSize(baseFontSize * compassOverlay.textScale);
        Paint paintBox = new Paint(compassOverlay.accentPaint);

        // Marker colors, both opaque and anti-aliased.
        Paint redPaint = new Paint();
        redPaint.setAntiAlias(true);
        redPaint.setColor(Color.RED);
        Paint yellowPaint = new Paint();
        yellowPaint.setAntiAlias(true);
        yellowPaint.setColor(Color.YELLOW);

        // decodeFile returns null when the cache copy is missing or cannot be decoded, so this
        // method requires the working file to exist.
        sourceBitmap = BitmapFactory.decodeFile(context.getCacheDir() + File.separator + "reprocess.jpg");

        imageWidth = sourceBitmap.getWidth();
        imageHeight = sourceBitmap.getHeight();
        // The rotation is baked into the pixels only when rotationBug is on. For the same
        // reason, saveExif leaves TAG_ORIENTATION unwritten in that case, so viewers do not rotate
        // the image a second time.
        if (settings.rotationBug) {
            // The rotation may swap width and height, a 90-degree turn of a 4000x3000 image giving
            // 3000x4000, so both sizes are read again.
            if (cameraPreview.pictureRotation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(cameraPreview.pictureRotation);
                sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, imageWidth, imageHeight, matrix, true);
                imageWidth = sourceBitmap.getWidth();
                imageHeight = sourceBitmap.getHeight();
            }
        }
        // The output bitmap uses the source's pixel config and its possibly rotated size.
        outputBitmap = Bitmap.createBitmap(imageWidth, imageHeight, sourceBitmap.getConfig());
        Canvas outputCanvas = new Canvas(outputBitmap);

        // 合成のベースとなる画像を背景に描く
        outputCanvas.drawBitmap(sourceBitmap, 0, 0, null);

        // センターマーカーを描く
        if (settings.centralPointType > 0) {
            // centralPointType 1 to 6 scales the marker by 0.25 to 1.5, 7 to 25 by 2 to 20, other
            // positive values by 1. The longer image side times this scale is the base: type 4 on
            // a 4000x3000 image gives 4000, an outer length of 100 and an inner length of 80.
            float markerScale;
            if (settings.centralPointType >= 1 && settings.centralPointType <= 6) {
                int n = settings.centralPointType;
                markerScale = n * 0.25f;
            } else if (settings.centralPointType >= 7 && settings.centralPointType <= 25) {
                int n = settings.centralPointType - 5;
                markerScale = n * 1.0f;
            } else {
                markerScale = 1.0f;
            }
            double base = 0;
            if (imageWidth > imageHeight) {
                base = imageWidth * markerScale;
            } else {
                base = imageHeight * markerScale;
            }
            // センターマーカーを作る
            int centerMarkerOuterLength = (int) (base * 0.025);
            int centerMarkerInnerLength = (int) (base * 0.02);

            // A custom center.png in the private files directory replaces the drawn cross; it is
            // stretched into a square of the outer length centered on the image, whatever its own
            // aspect.
            String centerMarkerPath = context.getFilesDir() + File.separator + "center.png";
            File centerMarkerFile = new File(centerMarkerPath);

            if (centerMarkerFile.exists()) {
                Bitmap centerMarkerBitmap = BitmapFactory.decodeFile(centerMarkerFile.getAbsolutePath());
                int bitmapWidth = centerMarkerBitmap.getWidth();
                int bitmapHeight = centerMarkerBitmap.getHeight();
                Rect rectIn = new Rect(0, 0, bitmapWidth, bitmapHeight); // 切り出す領域を指定する
                Rect rectOut = new Rect((imageWidth / 2) - (centerMarkerOuterLength / 2), (imageHeight / 2) - (centerMarkerOuterLength / 2), (imageWidth / 2) + (centerMarkerOuterLength / 2), (imageHeight / 2) + (centerMarkerOuterLength / 2));
                // 指定した領域の画像を出力先のbitmap領域に貼り付ける
                outputCanvas.drawBitmap(centerMarkerBitmap, rectIn, rectOut, null);
            } else {
                // The drawn cross has a minimum of 24 outer and 16 inner pixels so it stays
                // visible on small images.
                if (centerMarkerOuterLength < 24) {
                    centerMarkerOuterLength = 24;
                    centerMarkerInnerLength = 16;
                }
                // Each arm is drawn twice, first wider in yellow, then narrower on top with
                // redPaint. This leaves a yellow rim around a red core; redPaint is set to red
                // above.
                outputCanvas.drawRect(imageWidth / 2 - centerMarkerOuterLength / 2, imageHeight / 2 - centerMarkerOuterLength / 8, imageWidth / 2 + centerMarkerOuterLength / 2, imageHeight / 2 + centerMarkerOuterLength / 8, yellowPaint);
                outputCanvas.drawRect(imageWidth / 2 - centerMarkerOuterLength / 8, imageHeight / 2 - centerMarkerOuterLength / 2, imageWidth / 2 + centerMarkerOuterLength / 8, imageHeight / 2 + centerMarkerOuterLength / 2, yellowPaint);
                // With outer 100 and inner 80 the yellow bars are 100 by 24 pixels, from the
                // integer eighth 12 on each side, and the red bars 96 by 20, from 0.48 of the
                // outer length and 80 / 8 = 10.
                outputCanvas.drawRect(imageWidth / 2 - (int) (centerMarkerOuterLength * 0.48), imageHeight / 2 - centerMarkerInnerLength / 8, imageWidth / 2 + (int) (centerMarkerOuterLength * 0.48), imageHeight / 2 + centerMarkerInnerLength / 8, redPaint);
                outputCanvas.drawRect(imageWidth / 2 - centerMarkerInnerLength / 8, imageHeight / 2 - (int) (centerMarkerOuterLength * 0.48), imageWidth / 2 + centerMarkerInnerLength / 8, imageHeight / 2 + (int) (centerMarkerOuterLength * 0.48), redPaint);
            }
        }

        // infoCount is the number of text rows the box must hold; each drawing block below tests
        // the same conditions, so the row counter steps down in line with this count.
        int infoCount = 0;
        if (latitudeCheckBox.isChecked() &&
                latitudeEditText.getText().length() > 0) {
            infoCount++;
        }
        if (longitudeCheckBox.isChecked() &&
                longitudeEditText.getText().length() > 0) {
            infoCount++;
        }
        if (altitudeCheckBox.isChecked() &&
                altitudeEditText.getText().length() > 0) {
            infoCount++;
        }
        if (accuracyCheckBox.isChecked() &&
                accuracyEditText.getText().length() > 0) {
            infoCount++;
        }
        if (azimuthCheckBox.isChecked() &&
                azimuthEditText.getText().length() > 0) {
            infoCount++;
        }
        if (pitchCheckBox.isChecked() &&
                pitchEditText.getText().length() > 0) {
            infoCount++;
        }
        if (timeCheckBox.isChecked() &&
                timeEditText.getText().length() > 0) {
            // The time block reserves one row per stamp line.
            infoCount += (extraLineCount + 1);
        }
        if (commentCheckBox.isChecked() &&
                commentEditText.getText().length() > 0) {
            // A backgroundHeight value of 0 means "as many lines as the text has", capped at 10. Any
            // other value reserves exactly that many rows, whatever the text holds.
            if (settings.backgroundHeight == 0) {
                String[] commentLines = commentEditText.getText().toString().split("\n", 0);
                if (commentLines.length >= 10) {
                    infoCount += 10;
                } else {
                    infoCount += commentLines.length;
                }
            } else {
                infoCount += settings.backgroundHeight;
            }
        }

        // calcurate draw area size of information.
        float textHeight = textSize + 3;
        // Rows are the text size plus 3 pixels apart, and each baseline sits 10 pixels above its
        // row's slot.
        float textPadding = 10F;

        float infoWidth;
        // The box is wider when GPS time is used, to fit the longer GPS time label. For example,
        // with a text size of 24 and backgroundWidth 9, the normal width is 12 * 24 * 10 * 0.1 + 10 =
        // 298 pixels, and the GPS width is 334.
        if (settings.useGpsTime) {
            infoWidth = (float) (textSize * 13.5 * (settings.backgroundWidth + 1) * 0.1 + 10.0);
        } else {
            infoWidth = (float) (12.0F * textSize * (settings.backgroundWidth + 1) * 0.1 + 10.0);
        }
        // Height is rows times row height plus 8: five rows at text size 24 give 5 * 27 + 8 = 143
        // pixels.
        float infoHeight = infoCount * textHeight + 8.0F;

        float x = 8;
        float y = 8;

        // textPosition 0 to 8 places the box on a 3x3 grid, left to right and top to bottom; other
        // values fall back to bottom left. y is the box's bottom edge: the top row uses infoHeight
        // + 8, the middle row centers the box and the bottom row sits 5 pixels above the image
        // edge.
        if (settings.textPosition == 0) {
            x = 8;
            y = infoHeight + 8;
        } else if (settings.textPosition == 1) {
            x = (imageWidth - infoWidth) / 2;
            y = infoHeight + 8;
        } else if (settings.textPosition == 2) {
            x = imageWidth - 8 - infoWidth;
            y = infoHeight + 8;
        } else if (settings.textPosition == 3) {
            x = 8;
            y = (imageHeight + infoHeight) / 2;
        } else if (settings.textPosition == 4) {
            x = (imageWidth - infoWidth) / 2;
            y = (imageHeight + infoHeight) / 2;
        } else if (settings.textPosition == 5) {
            x = imageWidth - 8 - infoWidth;
            y = (imageHeight + infoHeight) / 2;
        } else if (settings.textPosition == 6) {
            x = 8;
            y = imageHeight - 5;
        } else if (settings.textPosition == 7) {
            x = (imageWidth - infoWidth) / 2;
            y = imageHeight - 5;
        } else if (settings.textPosition == 8) {
            x = imageWidth - 8 - infoWidth;
            y = imageHeight - 5;
        } else {
            x = 8;
            y = imageHeight - 5;
        }

        // A box wider than the image would give a negative x, so the left edge is held at 8; the
        // bottom edge never goes below the image height minus 5.
        if (x < 8) {
            x = 8;
        }
        if (y > imageHeight - 5) {
            y = imageHeight - 5;
        }
        // The box is drawn first so the text lands on top of it.
        outputCanvas.drawRect(x, y - infoHeight, x + infoWidth, y, paintBox);

        // Rows count down from infoCount, and each block decrements before drawing at baseline y -
        // (i * textHeight + 10). With three rows, textHeight 27 and y 1000 the baselines are 936,
        // 963 and 990, so items appear top to bottom in the order drawn.
        int i = infoCount;
        if (latitudeCheckBox.isChecked() &&
                latitudeEditText.getText().length() > 0) {
            i--;
            // When textStrokeWidth is positive, each string is drawn twice at the same spot, first
            // with paintEdge and then with paintText, giving outlined text; the UTM form relabels
            // the latitude row as the zone.
            if (settings.gpsFormat == 6) {
                // UTM座標形式の場合はUTM Zoneに変更する
                if (settings.textStrokeWidth > 0) {
                    final String UTMZone = resources.getString(R.string.UTM_Zone_s) + ": ";
                    outputCanvas.drawText(UTMZone + latitudeEditText.getText(), x + 2, y - ((i * textHeight) + textPadding), paintEdge);
                }
                outputCanvas.drawText(resources.getString(R.string.UTM_Zone_s) + ": " + latitudeEditText.getText(), x + 2, y - ((i * textHeight) + textPadding), paintText);
            } else {
                if (settings.textStrokeWidth > 0) {
                    final String latitude = resources.getString(R.string.Latitude_s) + ": ";
                    outputCanvas.drawText(latitude + latitudeEditText.getText(), x + 2, y - ((i * textHeight) + textPadding), paintEdge);
                }
                outputCanvas.drawText(resources.getString(R.string.Latitude_s) + ": " + latitudeEditText.getText(), x + 2, y - ((i * textHeight) + textPadding), paintText);
            }
        }
        if (longitudeCheckBox.isChecked() &&
                longitudeEditText.getText().length() > 0) {
            i--;
            // In UTM form the longitude field holds easting and northing, so its label changes and
            // no colon is added.
            if (settings.gpsFormat == 6) {
                // UTM座標形式の場合はUTM座標系に変更する
                if (settings.textStrokeWidth > 0) {
                    final String longitude = resources.getString(R.string.UTM_LatLon_s) + " ";
                    outputCanvas.drawText(longitude + longitudeEditText.getText(), x + 2, y - ((i * textHeight) + textPadding), paintEdge);
                }
                outputCanvas.drawText(resources.getString(R.string.UTM_LatLon_s) + " " + longitudeEditText.getText(), x + 2, y - ((i * textHeight) + textPadding), paintText);
            } else {
                if (settings.textStrokeWidth > 0) {
                    final String longitude = resources.getString(R.string.Longitude_s) + ": ";
                    outputCanvas.drawText(longitude + longitudeEditText.getText(), x + 2, y - ((i * textHeight) + textPadding), paintEdge);
                }
                outputCanvas.drawText(resources.getString(R.string.Longitude_s) + ": " + longitudeEditText.getText(), x + 2, y - ((i * textHeight) + textPadding), paintText);
            }
        }
        if (altitudeCheckBox.isChecked() &&
                altitudeEditText.getText().length() > 0) {
            i--;
            if (settings.unitFormat == 0) {
                // An elevation other than the sentinel means loadExif replaced the GPS altitude
                // with altitude minus terrain height. The label switches to match, and the unit
                // suffix follows unitFormat, because the field already holds feet when the unit
                // system is not 0.
                if (elevation != -99999) {
                    if (settings.textStrokeWidth > 0) {
                        String altitude = resources.getString(R.string.Elevation_s) + ": ";
                        altitude += altitudeEditText.getText() + resources.getString(R.string.Unit_meters);
                        outputCanvas.drawText(altitude, x + 2, y - ((i * textHeight) + textPadding), paintEdge);
                    }
                    String altitude = resources.getString(R.string.Elevation_s) + ": ";
                    altitude += altitudeEditText.getText() + resources.getString(R.string.Unit_meters);
                    outputCanvas.drawText(altitude, x + 2, y - ((i * textHeight) + textPadding), paintText);
                } else {
                    if (settings.textStrokeWidth > 0) {
                        String altitude = resources.getString(R.string.Altitude_s) + ": ";
                        altitude += altitudeEditText.getText() + resources.getString(R.string.Unit_meters);
                        outputCanvas.drawText(altitude, x + 2, y - ((i * textHeight) + textPadding), paintEdge);
                    }
                    String altitude = resources.getString(R.string.Altitude_s) + ": ";
                    altitude += altitudeEditText.getText() + resources.getString(R.string.Unit_meters);
                    outputCanvas.drawText(altitude, x + 2, y - ((i * textHeight) + textPadding), paintText);
                }
            } else {
                if (elevation != -99999) {
                    if (settings.textStrokeWidth > 0) {
                        String altitude = resources.getString(R.string.Elevation_s) + ": ";
                        altitude += altitudeEditText.getText() + resources.getString(R.string.Unit_feet);
                        outputCanvas.drawText(altitude, x + 2, y - ((i * textHeight) + textPadding), paintEdge);
                    }
                    String altitude = resources.getString(R.string.Elevation_s) + ": ";
                    altitude += altitudeEditText.getText() + resources.getString(R.string.Unit_feet);
                    outputCanvas.drawText(altitude, x + 2, y - ((i * textHeight) + textPadding), paintText);
                } else {
                    if (settings.textStrokeWidth > 0) {
                        String altitude = resources.getString(R.string.Altitude_s) + ": ";
                        altitude += altitudeEditText.getText() + resources.getString(R.string.Unit_feet);
                        outputCanvas.drawText(altitude, x + 2, y - ((i * textHeight) + textPadding), paintEdge);
                    }
                    String altitude = resources.getString(R.string.Altitude_s) + ": ";
                    altitude += altitudeEditText.getText() + resources.getString(R.string.Unit_feet);
                    outputCanvas.drawText(altitude, x + 2, y - ((i * textHeight) + textPadding), paintText);
                }
            }
        }
        if (accuracyCheckBox.isChecked() &&
                accuracyEditText.getText().length() > 0) {
            i--;
            // Accuracy appends the unit chosen by unitFormat; the number was already converted
            // when loadExif filled the field.
            if (settings.unitFormat == 0) {
                if (settings.textStrokeWidth > 0) {
                    String accuracy = resources.getString(R.string.Accuracy_s) + ": ";
                    accuracy += accuracyEditText.getText() + resources.getString(R.string.Unit_meters);
                    outputCanvas.drawText(accuracy, x + 2, y - ((i * textHeight) + textPadding), paintEdge);
                }
                String accuracy = resources.getString(R.string.Accuracy_s) + ": ";
                accuracy += accuracyEditText.getText() + resources.getString(R.string.Unit_meters);
                outputCanvas.drawText(accuracy, x + 2, y - ((i * textHeight) + textPadding), paintText);
            } else {
                if (settings.textStrokeWidth > 0) {
                    String accuracy = resources.getString(R.string.Accuracy_s) + ": ";
                    accuracy += accuracyEditText.getText() + resources.getString(R.string.Unit_feet);
                    outputCanvas.drawText(accuracy, x + 2, y - ((i * textHeight) + textPadding), paintEdge);
                }
                String accuracy = resources.getString(R.string.Accuracy_s) + ": ";
                accuracy += accuracyEditText.getText() + resources.getString(R.string.Unit_feet);
                outputCanvas.drawText(accuracy, x + 2, y - ((i * textHeight) + textPadding), paintText);
            }
        }
        if (azimuthCheckBox.isChecked() &&
                azimuthEditText.getText().length() > 0) {
            // The heading field is stamped as text; it already carries its degree sign or compass
            // point.
            i--;
            if (settings.textStrokeWidth > 0) {
                final String azimuth = resources.getString(R.string.Azimuth_s) + ": ";
                outputCanvas.drawText(azimuth + azimuthEditText.getText(), x + 2, y - ((i * textHeight) + textPadding), paintEdge);
            }
            final String azimuth = resources.getString(R.string.Azimuth_s) + ": ";
            outputCanvas.drawText(azimuth + azimuthEditText.getText(), x + 2, y - ((i * textHeight) + textPadding), paintText);
        }
        if (pitchCheckBox.isChecked() &&
                pitchEditText.getText().length() > 0) {
            i--;
            if (settings.textStrokeWidth > 0) {
                final String pitch = resources.getString(R.string.Pitch_s) + ": ";
                outputCanvas.drawText(pitch + pitchEditText.getText(), x + 2, y - ((i * textHeight) + textPadding), paintEdge);
            }
            final String pitch = resources.getString(R.string.Pitch_s) + ": ";
            outputCanvas.drawText(pitch + pitchEditText.getText(), x + 2, y - ((i * textHeight) + textPadding), paintText);
        }
        if (timeCheckBox.isChecked() &&
                timeEditText.getText().length() > 0) {
            // The time field is split back into lines, because the user may have edited it. When
            // there are fewer lines than expected, extraLineCount is lowered so the timeLines[index]
            // reads below stay within the array. When there are more, the extra lines are dropped
            // after the warning.
            String[] timeLines = timeEditText.getText().toString().split("\n", 0);
            if (timeLines.length - 1 != extraLineCount) {
                // タイムスタンプの行数がおかしい.
                Toast.makeText(context, R.string.ErrorMsg_DatetimeLines_Ambiguous, Toast.LENGTH_LONG).show();
                if (timeLines.length - 1 < extraLineCount) {
                    extraLineCount = timeLines.length - 1;
                }
            }
            i--;
            // A single stamp line is drawn as the whole field text, labelled as GPS time only when
            // useGpsTime is set and a GPS time was parsed.
            if (extraLineCount == 0) {
                if (settings.useGpsTime &&
                        gpsTimeMillis != 0) {
                    if (settings.textStrokeWidth > 0) {
                        String time = resources.getString(R.string.Time_s_GPS) + ": ";
                        outputCanvas.drawText(time + timeEditText.getText(), x + 2, y - ((i * textHeight) + textPadding), paintEdge);
                    }
                    final String time = resources.getString(R.string.Time_s_GPS) + ": ";
                    outputCanvas.drawText(time + timeEditText.getText(), x + 2, y - ((i * textHeight) + textPadding), paintText);
                } else {
                    if (settings.textStrokeWidth > 0) {
                        String time = resources.getString(R.string.Time_s) + ": ";
                        outputCanvas.drawText(time + timeEditText.getText(), x + 2, y - ((i * textHeight) + textPadding), paintEdge);
                    }
                    final String time = resources.getString(R.string.Time_s) + ": ";
                    outputCanvas.drawText(time + timeEditText.getText(), x + 2, y - ((i * textHeight) + textPadding), paintText);
                }
            } else if (extraLineCount == 1) {
                // Time separated from the date by "T"
                if (settings.dateTimeSeparator == 4) {
                    int index = 0;
                    // 日付
                    if (settings.textStrokeWidth > 0) {
                        String date = resources.getString(R.string.Date_s) + ": ";
                        outputCanvas.drawText(date + timeLines[index], x + 2, y - ((i * textHeight) + textPadding), paintEdge);
                    }
                    final String date = resources.getString(R.string.Date_s) + ": ";
                    outputCanvas.drawText(date + timeLines[index], x + 2, y - ((i * textHeight) + textPadding), paintText);

                    // 時間（GPS優先）
                    i--;
                    index++;
                    if (settings.useGpsTime &&
                            gpsTimeMillis != 0) {
                        if (settings.textStrokeWidth > 0) {
                            String time = resources.getString(R.string.Time_s_GPS) + ": ";
                            outputCanvas.drawText(time + timeLines[index], x + 2, y - ((i * textHeight) + textPadding), paintEdge);
                        }
                        final String time = resources.getString(R.string.Time_s_GPS) + ": ";
                        outputCanvas.drawText(time + timeLines[index], x + 2, y - ((i * textHeight) + textPadding), paintText);
                    } else {
                        if (settings.textStrokeWidth > 0) {
                            String time = resources.getString(R.string.Time_s) + ": ";
                            outputCanvas.drawText(time + timeLines[index], x + 2, y - ((i * textHeight) + textPadding), paintEdge);
                        }
                        final String time = resources.getString(R.string.Time_s) + ": ";
                        outputCanvas.drawText(time + timeLines[index], x + 2, y - ((i * textHeight) + textPadding), paintText);
                    }
                } else {
                    int index = 0;
                    if (settings.useGpsTime &&
                            gpsTimeMillis != 0) {
                        if (settings.textStrokeWidth > 0) {
                            String time = resources.getString(R.string.Time_s_GPS) + ": ";
                            outputCanvas.drawText(time + timeLines[index], x + 2, y - ((i * textHeight) + textPadding), paintEdge);
                        }
                        final String time = resources.getString(R.string.Time_s_GPS) + ": ";
                        outputCanvas.drawText(time + timeLines[index], x + 2, y - ((i * textHeight) + textPadding), paintText);
                    } else {
                        if (settings.textStrokeWidth > 0) {
                            String time = resources.getString(R.string.Time_s) + ": ";
                            outputCanvas.drawText(time + timeLines[index], x + 2, y - ((i * textHeight) + textPadding), paintEdge);
                        }
                        final String time = resources.getString(R.string.Time_s) + ": ";
                        outputCanvas.drawText(time + timeLines[index], x + 2, y - ((i * textHeight) + textPadding), paintText);
                    }
                    i--;
                    index++;
                    if (settings.textStrokeWidth > 0) {
                        String timezone = resources.getString(R.string.Timezone_s) + ": ";
                        outputCanvas.drawText(timezone + timeLines[index], x + 2, y - ((i * textHeight) + textPadding), paintEdge);
                    }
                    final String timezone = resources.getString(R.string.Timezone_s) + ": ";
                    outputCanvas.drawText(timezone + timeLines[index], x + 2, y - ((i * textHeight) + textPadding), paintText);
                }
            } else {
                // Three lines are labelled date, time and time zone in that order; extraLineCount
                // never exceeds 2 here because textLines holds three entries.
                int index = 0;
                if (settings.textStrokeWidth > 0) {
                    String date = resources.getString(R.string.Date_s) + ": ";
                    outputCanvas.drawText(date + timeLines[index], x + 2, y - ((i * textHeight) + textPadding), paintEdge);
                }
                final String date = resources.getString(R.string.Date_s) + ": ";
                outputCanvas.drawText(date + timeLines[index], x + 2, y - ((i * textHeight) + textPadding), paintText);
                i--;
                index++;
                if (settings.useGpsTime &&
                        gpsTimeMillis != 0) {
                    if (settings.textStrokeWidth > 0) {
                        String time = resources.getString(R.string.Time_s_GPS) + ": ";
                        outputCanvas.drawText(time + timeLines[index], x + 2, y - ((i * textHeight) + textPadding), paintEdge);
                    }
                    final String time = resources.getString(R.string.Time_s_GPS) + ": ";
                    outputCanvas.drawText(time + timeLines[index], x + 2, y - ((i * textHeight) + textPadding), paintText);
                } else {
                    if (settings.textStrokeWidth > 0) {
                        String time = resources.getString(R.string.Time_s) + ": ";
                        outputCanvas.drawText(time + timeLines[index], x + 2, y - ((i * textHeight) + textPadding), paintEdge);
                    }
                    final String time = resources.getString(R.string.Time_s) + ": ";
                    outputCanvas.drawText(time + timeLines[index], x + 2, y - ((i * textHeight) + textPadding), paintText);
                }
                i--;
                index++;
                if (settings.textStrokeWidth > 0) {
                    String timezone = resources.getString(R.string.Timezone_s) + ": ";
                    outputCanvas.drawText(timezone + timeLines[index], x + 2, y - ((i * textHeight) + textPadding), paintEdge);
                }
                final String timezone = resources.getString(R.string.Timezone_s) + ": ";
                outputCanvas.drawText(timezone + timeLines[index], x + 2, y - ((i * textHeight) + textPadding), paintText);
            }
        }
        if (commentCheckBox.isChecked() &&
                commentEditText.getText().length() > 0) {
            i--;
            // A backgroundHeight value of 1 draws the whole comment on one row, line breaks included.
            // Otherwise each line gets its own row, continuation lines get a one-space indent when
            // the note label is printed, and whatever does not fit is joined onto the last
            // available row.
            if (settings.backgroundHeight == 1) {
                if (settings.stampCommentTitle) {
                    if (settings.textStrokeWidth > 0) {
                        String comment = resources.getString(R.string.Note_s) + ": ";
                        comment += commentEditText.getText();
                        outputCanvas.drawText(comment, x + 2, y - ((i * textHeight) + textPadding), paintEdge);
                    }
                    String comment = resources.getString(R.string.Note_s) + ": ";
                    comment += commentEditText.getText();
                    outputCanvas.drawText(comment, x + 2, y - ((i * textHeight) + textPadding), paintText);
                } else {
                    if (settings.textStrokeWidth > 0) {
                        String comment = "";
                        comment += commentEditText.getText();
                        outputCanvas.drawText(comment, x + 2, y - ((i * textHeight) + textPadding), paintEdge);
                    }
                    String comment = "";
                    comment += commentEditText.getText();
                    outputCanvas.drawText(comment, x + 2, y - ((i * textHeight) + textPadding), paintText);
                }
            } else {
                // split with limit 0 drops trailing empty strings, so a comment ending in newlines
                // does not use extra rows.
                String[] commentLines = commentEditText.getText().toString().split("\n", 0);

                if (settings.stampCommentTitle) {
                    if (settings.textStrokeWidth > 0) {
                        String comment = resources.getString(R.string.Note_s) + ": ";
                        outputCanvas.drawText(comment + commentLines[0], x + 2, y - ((i * textHeight) + textPadding), paintEdge);
                    }
                    String comment = resources.getString(R.string.Note_s) + ": ";
                    outputCanvas.drawText(comment + commentLines[0], x + 2, y - ((i * textHeight) + textPadding), paintText);
                } else {
                    if (settings.textStrokeWidth > 0) {
                        outputCanvas.drawText(commentLines[0], x + 2, y - ((i * textHeight) + textPadding), paintEdge);
                    }
                    outputCanvas.drawText(commentLines[0], x + 2, y - ((i * textHeight) + textPadding), paintText);
                }
                for (int j = 1; j < commentLines.length; j++) {
                    i--;
                    if (i > 0) {
                        if (settings.stampCommentTitle) {
                            if (settings.textStrokeWidth > 0) {
                                String comment = " ";
                                outputCanvas.drawText(comment + commentLines[j], x + 2, y - ((i * textHeight) + textPadding), paintEdge);
                            }
                            final String comment = " ";
                            outputCanvas.drawText(comment + commentLines[j], x + 2, y - ((i * textHeight) + textPadding), paintText);
                        } else {
                            if (settings.textStrokeWidth > 0) {
                                outputCanvas.drawText(commentLines[j], x + 2, y - ((i * textHeight) + textPadding), paintEdge);
                            }
                            outputCanvas.drawText(commentLines[j], x + 2, y - ((i * textHeight) + textPadding), paintText);
                        }
                    } else {
                        // 行数が収まらない場合は無理やり1行にする.
                        String comment = "";
                        if (settings.stampCommentTitle) {
                            comment = " ";
                        } else {
                            comment = "";
                        }
                        // This inner loop advances the outer j to the end, and the break ends the
                        // row loop, so no line is drawn twice.
                        for (; j < commentLines.length; j++) {
                            final String lineJoiner = " ";
                            comment += commentLines[j] + lineJoiner;
                        }
                        if (settings.textStrokeWidth > 0) {
                            outputCanvas.drawText(comment, x + 2, y - ((i * textHeight) + textPadding), paintEdge);
                        }
                        outputCanvas.drawText(comment, x + 2, y - ((i * textHeight) + textPadding), paintText);
                        break;
                    }
                }
            }
        }
        // watermarkType 1 draws watermarkText with a copy of watermarkPaint; any other positive
        // value pastes watermark.png.
        if (settings.watermarkType > 0) {
            Paint paintWatermark = new Paint(compassOverlay.watermarkPaint);
            if (settings.watermarkType == 1) {
                // watermarkLocation uses the same 3x3 grid as the box. The x given for center and
                // right is only an anchor; how the text aligns to it depends on the alignment set
                // on watermarkPaint. Side margins are 0.2 of the text size and the top baseline
                // sits at 1.1 of it.
                paintWatermark.setTextSize(baseFontSize * compassOverlay.watermarkScale);
                if (settings.watermarkLocation == 0) {
                    outputCanvas.drawText(settings.watermarkText, (int) (paintWatermark.getTextSize() * 0.2), (int) (paintWatermark.getTextSize() * 1.1), paintWatermark);
                } else if (settings.watermarkLocation == 1) {
                    outputCanvas.drawText(settings.watermarkText, imageWidth / 2, (int) (paintWatermark.getTextSize() * 1.1), paintWatermark);
                } else if (settings.watermarkLocation == 2) {
                    outputCanvas.drawText(settings.watermarkText, (int) (imageWidth - paintWatermark.getTextSize() * 0.2), (int) (paintWatermark.getTextSize() * 1.1), paintWatermark);
                } else if (settings.watermarkLocation == 3) {
                    outputCanvas.drawText(settings.watermarkText, (int) (paintWatermark.getTextSize() * 0.2), (int) ((imageHeight / 2.0) + paintWatermark.getTextSize() * 0.5), paintWatermark);
                } else if (settings.watermarkLocation == 4) {
                    outputCanvas.drawText(settings.watermarkText, imageWidth / 2, (int) ((imageHeight / 2.0) + paintWatermark.getTextSize() * 0.5), paintWatermark);
                } else if (settings.watermarkLocation == 5) {
                    outputCanvas.drawText(settings.watermarkText, (int) (imageWidth - paintWatermark.getTextSize() * 0.2), (int) ((imageHeight / 2.0) + paintWatermark.getTextSize() * 0.5), paintWatermark);
                } else if (settings.watermarkLocation == 6) {
                    outputCanvas.drawText(settings.watermarkText, (int) (paintWatermark.getTextSize() * 0.2), (int) (imageHeight - paintWatermark.getTextSize() * 0.2), paintWatermark);
                } else if (settings.watermarkLocation == 7) {
                    outputCanvas.drawText(settings.watermarkText, imageWidth / 2, (int) (imageHeight - paintWatermark.getTextSize() * 0.2), paintWatermark);
                } else {
                    outputCanvas.drawText(settings.watermarkText, (int) (imageWidth - paintWatermark.getTextSize() * 0.2), (int) (imageHeight - paintWatermark.getTextSize() * 0.2), paintWatermark);
                }
            } else {
                //　画像ウォーターマークを読み込む
                String path = context.getFilesDir() + File.separator + "watermark.png";
                // The image watermark is drawn at its own size, cut down to the photo size on each
                // axis; since the whole source rectangle is kept, a watermark larger than the
                // photo is squeezed rather than cropped, and watermarkPaint's alpha applies.
                File file = new File(path);
                if (file.exists()) {
                    Bitmap watermarkBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    int bitmapWidth = watermarkBitmap.getWidth();
                    int bitmapHeight = watermarkBitmap.getHeight();
                    Rect rectIn = new Rect(0, 0, bitmapWidth, bitmapHeight); // 切り出す領域を指定する
                    Rect rectOut;

                    int watermarkWidth = bitmapWidth > imageWidth ? imageWidth : bitmapWidth;
                    int watermarkHeight = bitmapHeight > imageHeight ? imageHeight : bitmapHeight;

                    if (settings.watermarkLocation == 0) {
                        rectOut = new Rect(0, 0, watermarkWidth, watermarkHeight);
                    } else if (settings.watermarkLocation == 1) {
                        rectOut = new Rect((int) (imageWidth * 0.5 - watermarkWidth * 0.5), 0, (int) (imageWidth * 0.5 + watermarkWidth * 0.5), watermarkHeight);
                    } else if (settings.watermarkLocation == 2) {
                        rectOut = new Rect(imageWidth - watermarkWidth, 0, imageWidth, watermarkHeight);
                    } else if (settings.watermarkLocation == 3) {
                        rectOut = new Rect(0, (int) (imageHeight * 0.5 - watermarkHeight * 0.5), watermarkWidth, (int) (imageHeight * 0.5 + watermarkHeight * 0.5));
                    } else if (settings.watermarkLocation == 4) {
                        rectOut = new Rect((int) (imageWidth * 0.5 - watermarkWidth * 0.5), (int) (imageHeight * 0.5 - watermarkHeight * 0.5), (int) (imageWidth * 0.5 + watermarkWidth * 0.5), (int) (imageHeight * 0.5 + watermarkHeight * 0.5));
                    } else if (settings.watermarkLocation == 5) {
                        rectOut = new Rect(imageWidth - watermarkWidth, (int) (imageHeight * 0.5 - watermarkHeight * 0.5), imageWidth, (int) (imageHeight * 0.5 + watermarkHeight * 0.5));
                    } else if (settings.watermarkLocation == 6) {
                        rectOut = new Rect(0, imageHeight - watermarkHeight, watermarkWidth, imageHeight);
                    } else if (settings.watermarkLocation == 7) {
                        rectOut = new Rect((int) (imageWidth * 0.5 - watermarkWidth * 0.5), imageHeight - watermarkHeight, (int) (imageWidth * 0.5 + watermarkWidth * 0.5), imageHeight);
                    } else {
                        rectOut = new Rect(imageWidth - watermarkWidth, imageHeight - watermarkHeight, imageWidth, imageHeight);
                    }

                    // 指定した領域の画像を出力先のbitmap領域に貼り付ける
                    outputCanvas.drawBitmap(watermarkBitmap, rectIn, rectOut, paintWatermark);
                } else {
                    Toast.makeText(context, R.string.ErrorMsg_Watermark_Upload, Toast.LENGTH_LONG).show();
                }
            }
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // photoQuality goes straight to JPEG compression as a 0 to 100 quality; the whole encoded
        // image is held in memory before writing.
        outputBitmap.compress(Bitmap.CompressFormat.JPEG, settings.photoQuality, baos);

        // From Android 10 a MediaStore row is created under DCIM/subFolder with the chosen display
        // name, then the bytes are written through its URI; EXIF is added only after the finally
        // block has closed the stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();

            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH,
                    Environment.DIRECTORY_DCIM + File.separator + subFolder);

            Uri uri = null;
            OutputStream output = null;

            try {
                // Volume index 0 means the primary external volume. Other indexes name a volume
                // from volumeNames.
                uri = resolver.insert(settings.deviceFlagA10 == 0 ?
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI :
                        MediaStore.Images.Media.getContentUri(settings.volumeNames[settings.deviceFlagA10]), values);

                // A null URI means the insert failed and nothing is written.
                if (uri != null) {
                    output = resolver.openOutputStream(uri, "w");
                    if (output == null) {
                        Toast.makeText(context, "Failed to get output stream. [Com]", Toast.LENGTH_LONG).show();
                    } else {
                        // データの書きだし
                        try {
                            output.write(baos.toByteArray());
                            // lastPhotoPath is updated only after the bytes are written, so a
                            // failed write leaves the previous path in place.
                            settings.lastPhotoPath = uri.toString();
                        } catch (IOException e) {
                            Toast.makeText(context, "Error in Stream.write. [Com]", Toast.LENGTH_SHORT).show();
                        }
                    }

                } else {
                    // Content URIが正常に構築できなかった場合
                    Toast.makeText(context, "Failed to create new MediaStore record. [Com]", Toast.LENGTH_LONG).show();
                }
            } catch (IOException e) {
                if (uri != null) {
                    // Don't leave an orphan entry in the MediaStore
                    resolver.delete(uri, null, null);
                }
                Toast.makeText(context, "Error #15 [Com]", Toast.LENGTH_SHORT).show();
            } finally {
                // flush and close run whether or not the write succeeded; errors from them are
                // ignored.
                if (output != null) {
                    try {
                        output.flush();
                        output.close();
                    } catch (IOException e) {
                    }
                }
            }

            // saveExif reopens the same URI read-write, so the JPEG bytes must be complete and the
            // stream closed first.
            if (writeExifToFile && uri != null) {
                saveExif(null, uri);
            }

        } else {
            // Before Android 10 the file is written directly to its path; lastPhotoPath changes
            // only after the write, and EXIF is added to that same path.
            try {
                String filepath = storagePath + subFolder + fileName;

                FileOutputStream fout = new FileOutputStream(filepath);
                fout.write(baos.toByteArray());
                fout.close();

                settings.lastPhotoPath = storagePath + subFolder + fileName;

                if (writeExifToFile) {
                    saveExif(settings.lastPhotoPath, null);
                }
            } catch (IOException e) {
                Toast.makeText(context, "Error #15 [Com]", Toast.LENGTH_SHORT).show();
            }
        }

        // サムネイルを作る
        float thumbnailSize = (int) (settings.screenDensity * 50.0F);
        // The thumbnail is 50 density-independent pixels, truncated to whole pixels and
        // center-cropped to a square: at density 2 a 4000x3000 image takes the larger scale
        // 100/3000, crops a 3000 square starting at x 500, and ends at 100x100.
        float scaleWidth = thumbnailSize / imageWidth;
        float scaleHeight = thumbnailSize / imageHeight;

        Matrix matrix = new Matrix();
        int startX;
        int startY;
        int cropWidth;
        int cropHeight;
        // The larger scale fits the shorter side; the longer side is trimmed equally at both ends
        // so the crop is square.
        if (scaleWidth >= scaleHeight) {
            matrix.postScale(scaleWidth, scaleWidth);
            startX = 0;
            cropWidth = imageWidth;
            startY = (imageHeight - imageWidth) / 2;
            cropHeight = imageHeight - startY * 2;
        } else {
            matrix.postScale(scaleHeight, scaleHeight);
            cropHeight = imageHeight;
            startX = (imageWidth - imageHeight) / 2;
            startY = 0;
            cropWidth = imageWidth - startX * 2;
        }
        Bitmap thumbnailImage = Bitmap.createBitmap(outputBitmap, startX, startY,
                cropWidth, cropHeight, matrix, true);

        Canvas thumbnailCanvas = new Canvas(thumbnailImage);
        // From here imageWidth and imageHeight hold the thumbnail size, not the photo's.
        imageWidth = thumbnailImage.getWidth();
        imageHeight = thumbnailImage.getHeight();
        // 枠線を引く
        Paint paintBorder = new Paint();
        paintBorder.setAntiAlias(false);
        // Half-transparent white border one density unit wide, drawn along all four edges.
        paintBorder.setColor(0x88FFFFFF);
        paintBorder.setStrokeWidth(settings.screenDensity);
        thumbnailCanvas.drawLine(0, 0, imageWidth, 0, paintBorder); // 上線
        thumbnailCanvas.drawLine(imageWidth, 0, imageWidth, imageHeight, paintBorder); // 右線
        thumbnailCanvas.drawLine(0, imageHeight, imageWidth, imageHeight, paintBorder); // 下線
        thumbnailCanvas.drawLine(0, 0, 0, imageHeight, paintBorder); // 左線
        thumbnailCanvas.setBitmap(thumbnailImage);

        // サムネイルを保存する
        if (settings.cpThumbnail) {
            ByteArrayOutputStream thumbnailStream = new ByteArrayOutputStream();
            // PNG ignores the quality argument, so photoQuality has no effect here.
            thumbnailImage.compress(Bitmap.CompressFormat.PNG, settings.photoQuality, thumbnailStream);
            try {
                FileOutputStream fos = new FileOutputStream(thumbnailPath);
                fos.write(thumbnailStream.toByteArray());
                fos.close();
            } catch (IOException e) {
            }
        }
        // All three bitmaps are recycled, so sourceBitmap and outputBitmap must not be drawn after
        // this method returns.
        thumbnailImage.recycle();
        sourceBitmap.recycle();
        outputBitmap.recycle();

        // The working copy and reprocess_s.png are deleted, so another loadExif needs a fresh copy
        // in the cache.
        String filepath = context.getCacheDir() + File.separator + "reprocess.jpg";
        File tempFile = new File(filepath);
        if (tempFile.exists()) {
            tempFile.delete(); // 一時ファイルを削除する.
        }
        filepath = context.getCacheDir() + File.separator + "reprocess_s.png";
        tempFile = new File(filepath);
        if (tempFile.exists()) {
            tempFile.delete(); // 一時ファイルを削除する.
        }
    }

    // Formats as "deg/1,min/1,sec*1000/1000"; the sign is dropped.
    public String formatDms(double value) {
        // The sign is dropped here; callers put the hemisphere into the ref tag instead.
        value = Math.abs(value);

        // Minutes come from the fraction times 60 and thousandths of seconds from the minute
        // fraction times 60000, both truncated rather than rounded: 35.5 gives 35/1,30/1,0/1000.
        double d = value % 1 * 60;
        int m = (int) d;

        int ms = (int) (d % 1 * 60000);

        return Integer.toString((int) value) + "/1," + Integer.toString(m) + "/1," + Integer.toString(ms) + "/1000";
    }

    /**
     * Fills addresses with up to five Geocoder results for the current position, or null. It
     * blocks the calling thread during the lookup and returns early only after a successful call;
     * a missing position, no connected network or any exception leaves null.
     */
    public void lookupAddress() {
        if (latitude != -99999 &&
                longitude != -99999) {
            // 緯度経度が取れている場合
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null with no network; only a connected network triggers
            // the lookup.
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()) {
                // 接続されている場合
                try {
                    // getFromLocation may return an empty list, which is stored as is rather than
                    // turned into null.
                    Geocoder geocoder = new Geocoder(activity);
                    addresses = geocoder.getFromLocation(latitude, longitude, 5);
                    return;
                } catch (Exception e) {
                }
            }
        }
        addresses = null;
    }

    /**
     * Called once the scanner connection made in the OK handler is up; it scans the file
     * renderOverlay wrote, built from the same storagePath, subFolder and fileName. A null MIME
     * type lets the scanner infer the type from the extension.
     */
    @Override
    public void onMediaScannerConnected() {
        File file = new File(storagePath + subFolder + fileName);
        mediaScanner.scanFile(file.getAbsolutePath(), null);
    }

    /**
     * The connection is dropped after its single scan, so each OK press opens and closes its own
     * connection.
     */
    @Override
    public void onScanCompleted(String path, Uri uri) {
        mediaScanner.disconnect();
    }
}
