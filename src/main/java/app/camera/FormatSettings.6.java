/*
 * Holds everything about one capture that gets saved with it: a free-text description and a String
 * copy of each EXIF tag value. applyFocusMode first builds defaultDescription from the note field
 * and the azimuth and pitch views, using resources2 for the labels. It then opens a_2 over
 * exifBytes and copies each named tag into its own field. The views, resources2, locationSource
 * and exifBytes must all be set before that call, since each is used without a null check. The tag
 * fields stay null until the call has returned true, so code that reads them should run after it.
 */
package app.camera;

import a.g.a.a_2;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.widget.EditText;
import android.widget.TextView;
import app.ui.util.DialogUtils;
import com.valtarix.AngleCamPro.R;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Implementing MediaScannerConnectionClient lets an instance be passed as the client when a
 * MediaScannerConnection is created.
 */
public class FormatSettings
implements MediaScannerConnection.MediaScannerConnectionClient
{
    public int captureMode;
    public Bitmap previewBitmap;
    public Bitmap thumbnailBitmap;
    /**
     * Every tag read in applyFocusMode comes from these bytes. A null here makes the
     * ByteArrayInputStream constructor throw a NullPointerException, which the IOException handler
     * does not catch.
     */
    public byte[] exifBytes;
    /**
     * Starts as an empty string rather than null so the azimuth and pitch branches can append to
     * it even when no note was entered. In that case the finished text begins with a newline.
     */
    public String defaultDescription = "";
    /**
     * This field and the String fields after it hold null until applyFocusMode stores what a
     * returns for the matching tag name. A call that fails partway leaves the fields after the
     * failing read at their earlier values.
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
     * The fields from here on take tag names outside the core EXIF list, such as DNGVersion,
     * DefaultCropSize and the sensor border names. They are read the same way.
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
    public Dialog dialog;
    /**
     * Controls the altitude read. Whenever gpsEnabled is true, lastLocation must be non-null,
     * because hasAltitude is called on it.
     */
    public LocationTracker locationSource;
    /**
     * Supplies the Note, Azimuth and Pitch label strings used when building the description.
     */
    public Resources resources2;
    /**
     * An empty note leaves defaultDescription as it was instead of clearing it.
     */
    public EditText noteInput;
    public TextView headerView;
    public TextView infoView;
    /**
     * The azimuth and pitch texts are taken exactly as shown in the views and appended after their
     * labels without any parsing.
     */
    public TextView azimuthView;
    public TextView pitchView;

    // Builds the description from note, azimuth and pitch, then reads the EXIF tags of the captured image.
    public final boolean applyFocusMode()
    {
        // Only this branch replaces defaultDescription outright: whatever appendEditText returns
        // becomes the whole new description. A second call with a note therefore discards the
        // earlier text. A second call without a note keeps the old text and appends azimuth and
        // pitch to it again.
        if (noteInput.getText().length() > 0)
        {
            StringBuilder sb1 = new StringBuilder();
            // The same builder sb1 goes to both DialogUtils calls, so the label and the note text
            // are gathered in one place before the result is stored.
            DialogUtils.appendResWithSuffix(resources2, R.string.Note, sb1, ": ");
            defaultDescription = DialogUtils.appendEditText(noteInput, sb1);
        }
        // Each later branch copies the current description, adds a newline, then the label and the
        // view text. With a note and an azimuth but no pitch, the result is two lines: the note
        // line, then the azimuth line. With only a pitch, it is a newline followed by the pitch
        // line.
        if (azimuthView.getText().length() > 0)
        {
            StringBuilder sb1 = new StringBuilder();
            sb1.append(defaultDescription);
            sb1.append("\n");
            DialogUtils.appendResWithSuffix(resources2, R.string.Azimuth, sb1, ": ");
            defaultDescription = sb1.append(azimuthView.getText()).toString();
        }
        // Pitch always ends up last. Each branch builds on the text the previous one left, so
        // reordering these blocks reorders the lines.
        if (pitchView.getText().length() > 0)
        {
            StringBuilder sb1 = new StringBuilder();
            sb1.append(defaultDescription);
            sb1.append("\n");
            DialogUtils.appendResWithSuffix(resources2, R.string.Pitch, sb1, ": ");
            defaultDescription = sb1.append(pitchView.getText()).toString();
        }

        // An IOException thrown while constructing a_2 or during any read ends the copying at that
        // point. The description built above is kept either way, because it was stored before the
        // try.
        try
        {
            // A new stream over the same bytes is opened on every call, so repeated calls always
            // start reading from the beginning.
            InputStream old_is = new ByteArrayInputStream(exifBytes);
            a_2 oldImgEXIF = new a_2(old_is);

            // Each line stores whatever a returns for that exact tag name. A field can be renamed
            // freely, but editing a string changes which tag is read into it.
            dateTime = oldImgEXIF.a("DateTime");
            exifFlash = oldImgEXIF.a("Flash");
            exifFocalLength = oldImgEXIF.a("FocalLength");

            // The && order matters: lastLocation is only touched when gpsEnabled is true. When the
            // test fails, the altitude pair keeps what it held before, which is null on a first
            // call.
            if (locationSource.gpsEnabled && locationSource.lastLocation.hasAltitude()) {
                gpsAltitude = oldImgEXIF.a("GPSAltitude");
                gpsAltitudeRef = oldImgEXIF.a("GPSAltitudeRef");
            }

            // These GPS tags are read whether or not GPS is enabled. When no location was
            // recorded, they simply hold whatever a returns for them.
            gpsDateStamp = oldImgEXIF.a("GPSDateStamp");
            gpsLatitude = oldImgEXIF.a("GPSLatitude");
            gpsLatitudeRef = oldImgEXIF.a("GPSLatitudeRef");
            gpsLongitude = oldImgEXIF.a("GPSLongitude");
            gpsLongitudeRef = oldImgEXIF.a("GPSLongitudeRef");
            gpsProcessingMethod = oldImgEXIF.a("GPSProcessingMethod");
            gpsTimeStamp = oldImgEXIF.a("GPSTimeStamp");
            exifImageLength = oldImgEXIF.a("ImageLength");
            exifImageWidth = oldImgEXIF.a("ImageWidth");
            exifMake = oldImgEXIF.a("Make");
            exifModel = oldImgEXIF.a("Model");
            exifOrientation = oldImgEXIF.a("Orientation");
            exifWhiteBalance = oldImgEXIF.a("WhiteBalance");
            exifExposureTime = oldImgEXIF.a("ExposureTime");
            exifFNumber = oldImgEXIF.a("FNumber");
            // ISOSpeedRatings and the later ISO name are read as separate tags into separate
            // fields, exifIsoSpeedRatings and exifIso.
            exifIsoSpeedRatings = oldImgEXIF.a("ISOSpeedRatings");
            // DateTime, DateTimeDigitized and DateTimeOriginal each go to their own field. The
            // three SubSec tags that pair with them are read right after.
            dateTimeDigitized = oldImgEXIF.a("DateTimeDigitized");
            exifSubSecTime = oldImgEXIF.a("SubSecTime");
            exifSubSecTimeDigitized = oldImgEXIF.a("SubSecTimeDigitized");
            exifSubSecTimeOriginal = oldImgEXIF.a("SubSecTimeOriginal");
            exifApertureValue = oldImgEXIF.a("ApertureValue");
            exifArtist = oldImgEXIF.a("Artist");
            exifBitsPerSample = oldImgEXIF.a("BitsPerSample");
            exifBrightnessValue = oldImgEXIF.a("BrightnessValue");
            exifCfaPattern = oldImgEXIF.a("CFAPattern");
            exifColorSpace = oldImgEXIF.a("ColorSpace");
            exifComponentsConfiguration = oldImgEXIF.a("ComponentsConfiguration");
            exifCompressedBitsPerPixel = oldImgEXIF.a("CompressedBitsPerPixel");
            exifCompression = oldImgEXIF.a("Compression");
            exifContrast = oldImgEXIF.a("Contrast");
            exifCopyright = oldImgEXIF.a("Copyright");
            exifCustomRendered = oldImgEXIF.a("CustomRendered");
            dateTimeOriginal = oldImgEXIF.a("DateTimeOriginal");
            exifDeviceSettingDescription = oldImgEXIF.a("DeviceSettingDescription");
            exifDigitalZoomRatio = oldImgEXIF.a("DigitalZoomRatio");
            exifExifVersion = oldImgEXIF.a("ExifVersion");
            exifExposureBiasValue = oldImgEXIF.a("ExposureBiasValue");
            exifExposureIndex = oldImgEXIF.a("ExposureIndex");
            exifExposureMode = oldImgEXIF.a("ExposureMode");
            exifExposureProgram = oldImgEXIF.a("ExposureProgram");
            exifFileSource = oldImgEXIF.a("FileSource");
            exifFlashpixVersion = oldImgEXIF.a("FlashpixVersion");
            exifFlashEnergy = oldImgEXIF.a("FlashEnergy");
            // The field name and the tag name differ here; the string actually read is
            // FocalLengthIn35mmFilm.
            exifFocalLength35mmFilm = oldImgEXIF.a("FocalLengthIn35mmFilm");
            exifFocalPlaneResolutionUnit = oldImgEXIF.a("FocalPlaneResolutionUnit");
            exifFocalPlaneXResolution = oldImgEXIF.a("FocalPlaneXResolution");
            exifFocalPlaneYResolution = oldImgEXIF.a("FocalPlaneYResolution");
            exifGainControl = oldImgEXIF.a("GainControl");
            gpsAreaInformation = oldImgEXIF.a("GPSAreaInformation");
            gpsDestBearing = oldImgEXIF.a("GPSDestBearing");
            gpsDestBearingRef = oldImgEXIF.a("GPSDestBearingRef");
            gpsDestDistance = oldImgEXIF.a("GPSDestDistance");
            gpsDestDistanceRef = oldImgEXIF.a("GPSDestDistanceRef");
            gpsDestLatitude = oldImgEXIF.a("GPSDestLatitude");
            gpsDestLatitudeRef = oldImgEXIF.a("GPSDestLatitudeRef");
            gpsDestLongitude = oldImgEXIF.a("GPSDestLongitude");
            gpsDestLongitudeRef = oldImgEXIF.a("GPSDestLongitudeRef");
            gpsDifferential = oldImgEXIF.a("GPSDifferential");
            // The tag string is GPSDOP in capitals, while the field is gpsDop.
            gpsDop = oldImgEXIF.a("GPSDOP");
            gpsImgDirection = oldImgEXIF.a("GPSImgDirection");
            gpsImgDirectionRef = oldImgEXIF.a("GPSImgDirectionRef");
            gpsMapDatum = oldImgEXIF.a("GPSMapDatum");
            gpsMeasureMode = oldImgEXIF.a("GPSMeasureMode");
            gpsSatellites = oldImgEXIF.a("GPSSatellites");
            gpsSpeed = oldImgEXIF.a("GPSSpeed");
            gpsSpeedRef = oldImgEXIF.a("GPSSpeedRef");
            gpsStatus = oldImgEXIF.a("GPSStatus");
            gpsTrack = oldImgEXIF.a("GPSTrack");
            gpsTrackRef = oldImgEXIF.a("GPSTrackRef");
            // The tag string ends in ID, while the field ends in Id. The same holds for
            // ImageUniqueID on the next lines.
            gpsVersionId = oldImgEXIF.a("GPSVersionID");
            exifImageDescription = oldImgEXIF.a("ImageDescription");
            exifImageUniqueId = oldImgEXIF.a("ImageUniqueID");
            exifInteroperabilityIndex = oldImgEXIF.a("InteroperabilityIndex");
            exifJpegInterchangeFormat = oldImgEXIF.a("JPEGInterchangeFormat");
            exifJpegInterchangeFormatLength = oldImgEXIF.a("JPEGInterchangeFormatLength");
            exifLightSource = oldImgEXIF.a("LightSource");
            exifMakerNote = oldImgEXIF.a("MakerNote");
            exifMaxApertureValue = oldImgEXIF.a("MaxApertureValue");
            exifMeteringMode = oldImgEXIF.a("MeteringMode");
            exifOecf = oldImgEXIF.a("OECF");
            exifPhotometricInterpretation = oldImgEXIF.a("PhotometricInterpretation");
            exifPixelXDimension = oldImgEXIF.a("PixelXDimension");
            exifPixelYDimension = oldImgEXIF.a("PixelYDimension");
            exifPlanarConfiguration = oldImgEXIF.a("PlanarConfiguration");
            exifPrimaryChromaticities = oldImgEXIF.a("PrimaryChromaticities");
            exifReferenceBlackWhite = oldImgEXIF.a("ReferenceBlackWhite");
            exifRelatedSoundFile = oldImgEXIF.a("RelatedSoundFile");
            exifResolutionUnit = oldImgEXIF.a("ResolutionUnit");
            exifRowsPerStrip = oldImgEXIF.a("RowsPerStrip");
            exifSamplesPerPixel = oldImgEXIF.a("SamplesPerPixel");
            exifSaturation = oldImgEXIF.a("Saturation");
            exifSceneCaptureType = oldImgEXIF.a("SceneCaptureType");
            exifSceneType = oldImgEXIF.a("SceneType");
            exifSensingMethod = oldImgEXIF.a("SensingMethod");
            exifSharpness = oldImgEXIF.a("Sharpness");
            exifShutterSpeedValue = oldImgEXIF.a("ShutterSpeedValue");
            exifSoftware = oldImgEXIF.a("Software");
            exifSpatialFrequencyResponse = oldImgEXIF.a("SpatialFrequencyResponse");
            exifSpectralSensitivity = oldImgEXIF.a("SpectralSensitivity");
            exifStripByteCounts = oldImgEXIF.a("StripByteCounts");
            exifStripOffsets = oldImgEXIF.a("StripOffsets");
            exifSubjectArea = oldImgEXIF.a("SubjectArea");
            exifSubjectDistance = oldImgEXIF.a("SubjectDistance");
            exifSubjectDistanceRange = oldImgEXIF.a("SubjectDistanceRange");
            exifSubjectLocation = oldImgEXIF.a("SubjectLocation");
            // The thumbnail sizes come from these two tags, not from thumbnailBitmap. The class
            // never recomputes them from any bitmap.
            exifThumbnailImageLength = oldImgEXIF.a("ThumbnailImageLength");
            exifThumbnailImageWidth = oldImgEXIF.a("ThumbnailImageWidth");
            exifTransferFunction = oldImgEXIF.a("TransferFunction");
            exifUserComment = oldImgEXIF.a("UserComment");
            exifWhitePoint = oldImgEXIF.a("WhitePoint");
            exifXResolution = oldImgEXIF.a("XResolution");
            exifYCbCrCoefficients = oldImgEXIF.a("YCbCrCoefficients");
            exifYCbCrPositioning = oldImgEXIF.a("YCbCrPositioning");
            exifYCbCrSubSampling = oldImgEXIF.a("YCbCrSubSampling");
            exifYResolution = oldImgEXIF.a("YResolution");
            defaultCropSize = oldImgEXIF.a("DefaultCropSize");
            dngVersion = oldImgEXIF.a("DNGVersion");
            // NewSubfileType goes into dngNewSubfileType, while the plain SubfileType tag is read
            // into subfileType near the end of the list.
            dngNewSubfileType = oldImgEXIF.a("NewSubfileType");
            aspectFrame = oldImgEXIF.a("AspectFrame");
            previewImageLength = oldImgEXIF.a("PreviewImageLength");
            previewImageStart = oldImgEXIF.a("PreviewImageStart");
            // ThumbnailImage, PreviewImageStart, PreviewImageLength and JpgFromRaw are read as
            // Strings like every other tag, not as bitmaps.
            thumbnailImage = oldImgEXIF.a("ThumbnailImage");
            // Stored apart from exifIsoSpeedRatings, so both values survive when an image carries
            // both names.
            exifIso = oldImgEXIF.a("ISO");
            jpgFromRaw = oldImgEXIF.a("JpgFromRaw");
            sensorBottomBorder = oldImgEXIF.a("SensorBottomBorder");
            sensorLeftBorder = oldImgEXIF.a("SensorLeftBorder");
            sensorRightBorder = oldImgEXIF.a("SensorRightBorder");
            sensorTopBorder = oldImgEXIF.a("SensorTopBorder");
            subfileType = oldImgEXIF.a("SubfileType");
            // The last read. Completing it without an exception is what lets the method reach the
            // true return.
            xmp = oldImgEXIF.a("Xmp");

        }
        catch (IOException e)
        {
            // A false result means the tags from the failing read onward were not refreshed.
            // Callers are not told which tag it was, and the fields filled before the failure keep
            // their new values.
            return false;
        }
        // Reached only when a_2 was built and every read above completed without an IOException.
        // The altitude pair may still be untouched if the GPS test failed.
        return true;
    }

}
