/*
 * Holds the metadata and file names of one captured photo, and turns them into readable text and
 * into media-library entries. Many nullable string fields carry Exif, GPS and raw-format tag
 * values. buildExifText walks these fields in a fixed order and adds the zoom state read from
 * callbacks. updateAddresses refreshes the addresses list from locationSource's last known
 * location, but only when geocoding is enabled and a network is connected. As a
 * MediaScannerConnection client, the class scans the saved JPEG (and the RAW file while globals2
 * reports recording) once the scanner connects, then disconnects when a scan completes. The tag
 * fields are never assigned here beyond their null defaults, so callers must fill them before
 * building the text.
 */
package app.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.Spinner;
import android.widget.TextView;

import com.valtarix.AngleCamPro.GlobalVariable;
import java.io.File;
import java.util.List;

/**
 * Implementing MediaScannerConnectionClient means the platform calls onMediaScannerConnected and
 * onScanCompleted on this object, so msc must be a connection created with this instance as its
 * client before connect() is called.
 */
public class PhotoSaver implements MediaScannerConnection.MediaScannerConnectionClient {
    /**
     * Read only by onMediaScannerConnected, for the scanRestricted, scanAllowed and isRecording
     * flags that decide whether and what to scan.
     */
    public GlobalVariable globals2;
    /**
     * Supplies the geocodeEnabled switch and the lastLocation coordinates used by updateAddresses;
     * it must be non-null whenever updateAddresses runs.
     */
    public RefreshCallback locationSource;
    /**
     * buildExifText dereferences this without a null check to read zoomRatio and zoomDescription,
     * so it must be set before any text is built.
     */
    public CameraPreview callbacks;
    /**
     * Used only as the Context for the Geocoder in updateAddresses, while contextMain is the one
     * asked for the connectivity service; both must be non-null once the geocode switch is on.
     */
    public Activity activityC;
    public Context contextMain;
    public Dialog dialog;
    /**
     * Joined with no separator as folderPath + filePrefix + fileNameJPG; for example
     * "/storage/DCIM/" + "A_" + "x.jpg" gives "/storage/DCIM/A_x.jpg". The folder path must
     * therefore end with a separator itself.
     */
    public String fileNameJPG;
    public String fileNameRAW;
    /**
     * The empty defaults keep the path joins free of "null" text. With neither folderPath nor
     * filePrefix set, the path is the bare file name, which File.getAbsolutePath resolves against
     * the process working directory.
     */
    public String folderPath = "";
    public String filePrefix = "";
    /**
     * Holds the result of the latest updateAddresses call, with at most five entries. It is null
     * whenever that call skipped the lookup or the lookup threw, so readers must null-check it.
     */
    public List<Address> addresses = null;
    /**
     * The connection whose callbacks arrive in this object; onMediaScannerConnected issues scans
     * through it and onScanCompleted disconnects it.
     */
    public MediaScannerConnection msc;
    public Spinner formatSpinner;
    public TextView headerText;
    public TextView infoText;
    public TextView statusText;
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
    // raw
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

    // Builds the list of set Exif tags as text, one tag per line
    public final String buildExifText() {
        // Starts empty, so the method returns "" when every field is null and the zoom ratio is
        // not positive. Each append builds a new string from the previous one.
        String s = "";

        if (exifFlash != null) {
            // Integer.valueOf needs a decimal integer string here, such as "16". Any other text
            // throws NumberFormatException out of the method and no text is returned at all. The
            // line shows the result of applyZoom rather than the stored string.
            s = s + "Exif(FLASH): " + applyZoom(Integer.valueOf(exifFlash)) + "\n";
        }

        if (exifFocalLength != null) {
            s = s + "Exif(FOCAL_LENGTH): " + exifFocalLength + "\n";
        }

        // The order of these checks is the order of the output lines: flash and focal length come
        // first, then position, time and image fields, and the rest follow a rough alphabetical
        // run. Moving a block changes the text users see.
        if (gpsLatitude != null) {
            s = s + "Exif(GPS_LATITUDE): " + gpsLatitude + "\n";
        }

        if (gpsLatitudeRef != null) {
            s = s + "Exif(GPS_LATITUDE_REF): " + gpsLatitudeRef + "\n";
        }

        if (gpsLongitude != null) {
            s = s + "Exif(GPS_LONGITUDE): " + gpsLongitude + "\n";
        }

        if (gpsLongitudeRef != null) {
            s = s + "Exif(GPS_LONGITUDE_REF): " + gpsLongitudeRef + "\n";
        }

        if (gpsAltitude != null) {
            s = s + "Exif(GPS_ALTITUDE): " + gpsAltitude + "\n";
        }

        if (gpsAltitudeRef != null) {
            s = s + "Exif(GPS_ALTITUDE_REF): " + gpsAltitudeRef + "\n";
        }

        if (gpsProcessingMethod != null) {
            s = s + "Exif(GPS_PROCESSING_METHOD): " + gpsProcessingMethod + "\n";
        }

        if (gpsDateStamp != null) {
            s = s + "Exif(GPS_DATESTAMP): " + gpsDateStamp + "\n";
        }

        if (gpsTimeStamp != null) {
            s = s + "Exif(GPS_TIMESTAMP): " + gpsTimeStamp + "\n";
        }

        if (exifImageLength != null) {
            s = s + "Exif(IMAGE_LENGTH): " + exifImageLength + "\n";
        }

        if (exifImageWidth != null) {
            s = s + "Exif(IMAGE_WIDTH): " + exifImageWidth + "\n";
        }

        if (exifMake != null) {
            s = s + "Exif(MAKE): " + exifMake + "\n";
        }

        if (exifModel != null) {
            s = s + "Exif(MODEL): " + exifModel + "\n";
        }

        if (exifOrientation != null) {
            s = s + "Exif(ORIENTATION): " + exifOrientation + "\n";
        }

        if (exifWhiteBalance != null) {
            s = s + "Exif(WHITE_BALANCE): " + exifWhiteBalance + "\n";
        }

        if (exifExposureTime != null) {
            s = s + "Exif(EXPOSURE_TIME): " + exifExposureTime + "\n";
        }

        if (exifFNumber != null) {
            s = s + "Exif(F_NUMBER): " + exifFNumber + "\n";
        }

        if (exifIsoSpeedRatings != null) {
            s = s + "Exif(ISO_SPEED_RATINGS): " + exifIsoSpeedRatings + "\n";
        }

        // The digitized timestamp is listed here, next to the sub-second fields. dateTimeOriginal
        // is printed much later, in the alphabetical run under the "D" group.
        if (dateTimeDigitized != null) {
            s = s + "Exif(DATETIME_DIGITIZED): " + dateTimeDigitized + "\n";
        }

        if (exifSubSecTime != null) {
            s = s + "Exif(SUBSEC_TIME): " + exifSubSecTime + "\n";
        }

        if (exifSubSecTimeDigitized != null) {
            s = s + "Exif(SUBSEC_TIME_DIGITIZED): " + exifSubSecTimeDigitized + "\n";
        }

        if (exifSubSecTimeOriginal != null) {
            s = s + "Exif(SUBSEC_TIME_ORIGINAL): " + exifSubSecTimeOriginal + "\n";
        }

        if (exifApertureValue != null) {
            s = s + "Exif(APERTURE_VALUE): " + exifApertureValue + "\n";
        }

        if (exifArtist != null) {
            s = s + "Exif(ARTIST): " + exifArtist + "\n";
        }

        if (exifBitsPerSample != null) {
            s = s + "Exif(BITS_PER_SAMPLE): " + exifBitsPerSample + "\n";
        }

        if (exifBrightnessValue != null) {
            s = s + "Exif(BRIGHTNESS_VALUE): " + exifBrightnessValue + "\n";
        }

        if (exifCfaPattern != null) {
            s = s + "Exif(CFA_PATTERN): " + exifCfaPattern + "\n";
        }

        if (exifColorSpace != null) {
            s = s + "Exif(COLOR_SPACE): " + exifColorSpace + "\n";
        }

        if (exifComponentsConfiguration != null) {
            s = s + "Exif(COMPONENTS_CONFIGURATION): " + exifComponentsConfiguration + "\n";
        }

        if (exifCompressedBitsPerPixel != null) {
            s = s + "Exif(COMPRESSED_BITS_PER_PIXEL): " + exifCompressedBitsPerPixel + "\n";
        }

        if (exifCompression != null) {
            s = s + "Exif(COMPRESSION): " + exifCompression + "\n";
        }

        if (exifContrast != null) {
            s = s + "Exif(CONTRAST): " + exifContrast + "\n";
        }

        if (exifCopyright != null) {
            s = s + "Exif(COPYRIGHT): " + exifCopyright + "\n";
        }

        if (exifCustomRendered != null) {
            s = s + "Exif(CUSTOM_RENDERED): " + exifCustomRendered + "\n";
        }

        if (dateTimeOriginal != null) {
            s = s + "Exif(DATETIME_ORIGINAL): " + dateTimeOriginal + "\n";
        }

        if (exifDeviceSettingDescription != null) {
            s = s + "Exif(DEVICE_SETTING_DESCRIPTION): " + exifDeviceSettingDescription + "\n";
        }

        if (exifDigitalZoomRatio != null) {
            s = s + "Exif(DIGITAL_ZOOM_RATIO): " + exifDigitalZoomRatio + "\n";
        }

        if (exifExifVersion != null) {
            s = s + "Exif(EXIF_VERSION): " + exifExifVersion + "\n";
        }

        if (exifExposureBiasValue != null) {
            s = s + "Exif(EXPOSURE_BIAS_VALUE): " + exifExposureBiasValue + "\n";
        }

        if (exifExposureIndex != null) {
            s = s + "Exif(EXPOSURE_INDEX): " + exifExposureIndex + "\n";
        }

        if (exifExposureMode != null) {
            s = s + "Exif(EXPOSURE_MODE): " + exifExposureMode + "\n";
        }

        if (exifExposureProgram != null) {
            s = s + "Exif(EXPOSURE_PROGRAM): " + exifExposureProgram + "\n";
        }

        if (exifFileSource != null) {
            s = s + "Exif(FILE_SOURCE): " + exifFileSource + "\n";
        }

        if (exifFlashpixVersion != null) {
            s = s + "Exif(FLASHPIX_VERSION): " + exifFlashpixVersion + "\n";
        }

        if (exifFlashEnergy != null) {
            s = s + "Exif(FLASH_ENERGY): " + exifFlashEnergy + "\n";
        }

        // The field name says 35mm film, but the label printed is FOCAL_LENGTH_IN_35MM_FILM.
        // Searches of the output must use the label text, not the field name.
        if (exifFocalLength35mmFilm != null) {
            s = s + "Exif(FOCAL_LENGTH_IN_35MM_FILM): " + exifFocalLength35mmFilm + "\n";
        }

        if (exifFocalPlaneResolutionUnit != null) {
            s = s + "Exif(FOCAL_PLANE_RESOLUTION_UNIT): " + exifFocalPlaneResolutionUnit + "\n";
        }

        if (exifFocalPlaneXResolution != null) {
            s = s + "Exif(FOCAL_PLANE_X_RESOLUTION): " + exifFocalPlaneXResolution + "\n";
        }

        if (exifFocalPlaneYResolution != null) {
            s = s + "Exif(FOCAL_PLANE_Y_RESOLUTION): " + exifFocalPlaneYResolution + "\n";
        }

        if (exifGainControl != null) {
            s = s + "Exif(GAIN_CONTROL): " + exifGainControl + "\n";
        }

        if (gpsAreaInformation != null) {
            s = s + "Exif(GPS_AREA_INFORMATION): " + gpsAreaInformation + "\n";
        }

        if (gpsDestBearing != null) {
            s = s + "Exif(GPS_DEST_BEARING): " + gpsDestBearing + "\n";
        }

        if (gpsDestBearingRef != null) {
            s = s + "Exif(GPS_DEST_BEARING_REF): " + gpsDestBearingRef + "\n";
        }

        if (gpsDestDistance != null) {
            s = s + "Exif(GPS_DEST_DISTANCE): " + gpsDestDistance + "\n";
        }

        if (gpsDestDistanceRef != null) {
            s = s + "Exif(GPS_DEST_DISTANCE_REF): " + gpsDestDistanceRef + "\n";
        }

        if (gpsDestLatitude != null) {
            s = s + "Exif(GPS_DEST_LATITUDE): " + gpsDestLatitude + "\n";
        }

        if (gpsDestLatitudeRef != null) {
            s = s + "Exif(GPS_DEST_LATITUDE_REF): " + gpsDestLatitudeRef + "\n";
        }

        if (gpsDestLongitude != null) {
            s = s + "Exif(GPS_DEST_LONGITUDE): " + gpsDestLongitude + "\n";
        }

        if (gpsDestLongitudeRef != null) {
            s = s + "Exif(GPS_DEST_LONGITUDE_REF): " + gpsDestLongitudeRef + "\n";
        }

        if (gpsDifferential != null) {
            s = s + "Exif(GPS_DIFFERENTIAL): " + gpsDifferential + "\n";
        }

        if (gpsDop != null) {
            s = s + "Exif(GPS_DOP): " + gpsDop + "\n";
        }

        if (gpsImgDirection != null) {
            s = s + "Exif(GPS_IMG_DIRECTION): " + gpsImgDirection + "\n";
        }

        if (gpsImgDirectionRef != null) {
            s = s + "Exif(GPS_IMG_DIRECTION_REF): " + gpsImgDirectionRef + "\n";
        }

        if (gpsMapDatum != null) {
            s = s + "Exif(GPS_MAP_DATUM): " + gpsMapDatum + "\n";
        }

        if (gpsMeasureMode != null) {
            s = s + "Exif(GPS_MEASURE_MODE): " + gpsMeasureMode + "\n";
        }

        if (gpsSatellites != null) {
            s = s + "Exif(GPS_SATELLITES): " + gpsSatellites + "\n";
        }

        if (gpsSpeed != null) {
            s = s + "Exif(GPS_SPEED): " + gpsSpeed + "\n";
        }

        if (gpsSpeedRef != null) {
            s = s + "Exif(GPS_SPEED_REF): " + gpsSpeedRef + "\n";
        }

        if (gpsStatus != null) {
            s = s + "Exif(GPS_STATUS): " + gpsStatus + "\n";
        }

        if (gpsTrack != null) {
            s = s + "Exif(GPS_TRACK): " + gpsTrack + "\n";
        }

        if (gpsTrackRef != null) {
            s = s + "Exif(GPS_TRACK_REF): " + gpsTrackRef + "\n";
        }

        if (gpsVersionId != null) {
            s = s + "Exif(GPS_VERSION_ID): " + gpsVersionId + "\n";
        }

        if (exifImageDescription != null) {
            s = s + "Exif(IMAGE_DESCRIPTION): " + exifImageDescription + "\n";
        }

        if (exifImageUniqueId != null) {
            s = s + "Exif(IMAGE_UNIQUE_ID): " + exifImageUniqueId + "\n";
        }

        if (exifInteroperabilityIndex != null) {
            s = s + "Exif(INTEROPERABILITY_INDEX): " + exifInteroperabilityIndex + "\n";
        }

        if (exifJpegInterchangeFormat != null) {
            s = s + "Exif(JPEG_INTERCHANGE_FORMAT): " + exifJpegInterchangeFormat + "\n";
        }

        if (exifJpegInterchangeFormatLength != null) {
            s = s + "Exif(JPEG_INTERCHANGE_FORMAT_LENGTH): " + exifJpegInterchangeFormatLength + "\n";
        }

        if (exifLightSource != null) {
            s = s + "Exif(LIGHT_SOURCE): " + exifLightSource + "\n";
        }

        if (exifMakerNote != null) {
            s = s + "Exif(MAKER_NOTE): " + exifMakerNote + "\n";
        }

        if (exifMaxApertureValue != null) {
            s = s + "Exif(MAX_APERTURE_VALUE): " + exifMaxApertureValue + "\n";
        }

        if (exifMeteringMode != null) {
            s = s + "Exif(METERING_MODE): " + exifMeteringMode + "\n";
        }

        if (exifOecf != null) {
            s = s + "Exif(OECF): " + exifOecf + "\n";
        }

        if (exifPhotometricInterpretation != null) {
            s = s + "Exif(PHOTOMETRIC_INTERPRETATION): " + exifPhotometricInterpretation + "\n";
        }

        if (exifPixelXDimension != null) {
            s = s + "Exif(PIXEL_X_DIMENSION): " + exifPixelXDimension + "\n";
        }

        if (exifPixelYDimension != null) {
            s = s + "Exif(PIXEL_Y_DIMENSION): " + exifPixelYDimension + "\n";
        }

        if (exifPlanarConfiguration != null) {
            s = s + "Exif(PLANAR_CONFIGURATION): " + exifPlanarConfiguration + "\n";
        }

        if (exifPrimaryChromaticities != null) {
            s = s + "Exif(PRIMARY_CHROMATICITIES): " + exifPrimaryChromaticities + "\n";
        }

        if (exifReferenceBlackWhite != null) {
            s = s + "Exif(REFERENCE_BLACK_WHITE): " + exifReferenceBlackWhite + "\n";
        }

        if (exifRelatedSoundFile != null) {
            s = s + "Exif(RELATED_SOUND_FILE): " + exifRelatedSoundFile + "\n";
        }

        if (exifResolutionUnit != null) {
            s = s + "Exif(RESOLUTION_UNIT): " + exifResolutionUnit + "\n";
        }

        if (exifRowsPerStrip != null) {
            s = s + "Exif(ROWS_PER_STRIP): " + exifRowsPerStrip + "\n";
        }

        if (exifSamplesPerPixel != null) {
            s = s + "Exif(SAMPLES_PER_PIXEL): " + exifSamplesPerPixel + "\n";
        }

        if (exifSaturation != null) {
            s = s + "Exif(SATURATION): " + exifSaturation + "\n";
        }

        if (exifSceneCaptureType != null) {
            s = s + "Exif(SCENE_CAPTURE_TYPE): " + exifSceneCaptureType + "\n";
        }

        if (exifSceneType != null) {
            s = s + "Exif(SCENE_TYPE): " + exifSceneType + "\n";
        }

        if (exifSensingMethod != null) {
            s = s + "Exif(SENSING_METHOD): " + exifSensingMethod + "\n";
        }

        if (exifSharpness != null) {
            s = s + "Exif(SHARPNESS): " + exifSharpness + "\n";
        }

        if (exifShutterSpeedValue != null) {
            s = s + "Exif(SHUTTER_SPEED_VALUE): " + exifShutterSpeedValue + "\n";
        }

        if (exifSoftware != null) {
            s = s + "Exif(SOFTWARE): " + exifSoftware + "\n";
        }

        if (exifSpatialFrequencyResponse != null) {
            s = s + "Exif(SPATIAL_FREQUENCY_RESPONSE): " + exifSpatialFrequencyResponse + "\n";
        }

        if (exifSpectralSensitivity != null) {
            s = s + "Exif(SPECTRAL_SENSITIVITY): " + exifSpectralSensitivity + "\n";
        }

        if (exifStripByteCounts != null) {
            s = s + "Exif(STRIP_BYTE_COUNTS): " + exifStripByteCounts + "\n";
        }

        if (exifStripOffsets != null) {
            s = s + "Exif(STRIP_OFFSETS): " + exifStripOffsets + "\n";
        }

        if (exifSubjectArea != null) {
            s = s + "Exif(SUBJECT_AREA): " + exifSubjectArea + "\n";
        }

        if (exifSubjectDistance != null) {
            s = s + "Exif(SUBJECT_DISTANCE): " + exifSubjectDistance + "\n";
        }

        if (exifSubjectDistanceRange != null) {
            s = s + "Exif(SUBJECT_DISTANCE_RANGE): " + exifSubjectDistanceRange + "\n";
        }

        if (exifSubjectLocation != null) {
            s = s + "Exif(SUBJECT_LOCATION): " + exifSubjectLocation + "\n";
        }

        if (exifThumbnailImageLength != null) {
            s = s + "Exif(THUMBNAIL_IMAGE_LENGTH): " + exifThumbnailImageLength + "\n";
        }

        if (exifThumbnailImageWidth != null) {
            s = s + "Exif(THUMBNAIL_IMAGE_WIDTH): " + exifThumbnailImageWidth + "\n";
        }

        if (exifTransferFunction != null) {
            s = s + "Exif(TRANSFER_FUNCTION): " + exifTransferFunction + "\n";
        }

        if (exifUserComment != null) {
            s = s + "Exif(USER_COMMENT): " + exifUserComment + "\n";
        }

        if (exifWhitePoint != null) {
            s = s + "Exif(WHITE_POINT): " + exifWhitePoint + "\n";
        }

        if (exifXResolution != null) {
            s = s + "Exif(X_RESOLUTION): " + exifXResolution + "\n";
        }

        if (exifYCbCrCoefficients != null) {
            s = s + "Exif(Y_CB_CR_COEFFICIENTS): " + exifYCbCrCoefficients + "\n";
        }

        if (exifYCbCrPositioning != null) {
            s = s + "Exif(Y_CB_CR_POSITIONING): " + exifYCbCrPositioning + "\n";
        }

        if (exifYCbCrSubSampling != null) {
            s = s + "Exif(Y_CB_CR_SUB_SAMPLING): " + exifYCbCrSubSampling + "\n";
        }

        if (exifYResolution != null) {
            s = s + "Exif(Y_RESOLUTION): " + exifYResolution + "\n";
        }

        // From here on, the raw-format fields are appended after all standard Exif tags. A photo
        // with both kinds of data therefore lists the raw-specific lines at the end.
        if (defaultCropSize != null) {
            s = s + "Exif(DEFAULT_CROP_SIZE): " + defaultCropSize + "\n";
        }

        if (dngVersion != null) {
            s = s + "Exif(DNG_VERSION): " + dngVersion + "\n";
        }

        // The DNG field prints under the plain NEW_SUBFILE_TYPE label, while subfileType below
        // prints as SUBFILE_TYPE. The two stay separate lines even when both are set.
        if (dngNewSubfileType != null) {
            s = s + "Exif(NEW_SUBFILE_TYPE): " + dngNewSubfileType + "\n";
        }

        if (aspectFrame != null) {
            s = s + "Exif(ORF_ASPECT_FRAME): " + aspectFrame + "\n";
        }

        if (previewImageLength != null) {
            s = s + "Exif(ORF_PREVIEW_IMAGE_LENGTH): " + previewImageLength + "\n";
        }

        if (previewImageStart != null) {
            s = s + "Exif(ORF_PREVIEW_IMAGE_START): " + previewImageStart + "\n";
        }

        if (thumbnailImage != null) {
            s = s + "Exif(ORF_THUMBNAIL_IMAGE): " + thumbnailImage + "\n";
        }

        // exifIso is a separate field from exifIsoSpeedRatings. It prints as RW2_ISO, so a file
        // carrying both values shows two ISO lines.
        if (exifIso != null) {
            s = s + "Exif(RW2_ISO): " + exifIso + "\n";
        }

        if (jpgFromRaw != null) {
            s = s + "Exif(RW2_JPG_FROM_RAW): " + jpgFromRaw + "\n";
        }

        if (sensorBottomBorder != null) {
            s = s + "Exif(RW2_SENSOR_BOTTOM_BORDER): " + sensorBottomBorder + "\n";
        }

        if (sensorLeftBorder != null) {
            s = s + "Exif(RW2_SENSOR_LEFT_BORDER): " + sensorLeftBorder + "\n";
        }

        if (sensorRightBorder != null) {
            s = s + "Exif(RW2_SENSOR_RIGHT_BORDER): " + sensorRightBorder + "\n";
        }

        if (sensorTopBorder != null) {
            s = s + "Exif(RW2_SENSOR_TOP_BORDER): " + sensorTopBorder + "\n";
        }

        if (subfileType != null) {
            s = s + "Exif(SUBFILE_TYPE): " + subfileType + "\n";
        }

        // XMP text is appended as one line as it stands. Any newlines inside the XMP packet split
        // it across several lines of the output.
        if (xmp != null) {
            s = s + "Exif(XMP): " + xmp + "\n";
        }

        // The zoom line is added only for a positive ratio, so 0 or negative values leave it out.
        // For example, a ratio of 2.0 with description "tele" yields "Extra Exif(ZOOM_RATIO): 2.0x
        // (tele)".
        if (callbacks.zoomRatio > 0.0F) {
            s = s + "Extra Exif(ZOOM_RATIO): " + callbacks.zoomRatio + "x (" + callbacks.zoomDescription + ")\n";
        }

        // Every appended line ends with "\n", so a non-empty result always ends with a trailing
        // newline.
        return s;
    }

    // Looks up addresses for the last known location when geocoding is on and the network is connected
    public void updateAddresses() {
        // Every branch that does not complete a lookup sets addresses to null. A previous result
        // therefore never survives a call that skipped or failed the geocoding.
        if (locationSource.geocodeEnabled) {
            ConnectivityManager connMgr = (ConnectivityManager) contextMain.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when no network is active, which is why the null
            // test comes before isConnected.
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                try {
                    // A missing last location is treated like an unavailable network: the list is
                    // cleared rather than geocoding stale or default coordinates.
                    if (locationSource.lastLocation != null) {
                        // The boxed Doubles are unboxed again when passed to getFromLocation. Note
                        // that latitude goes first in that call, even though longitude is read
                        // first here.
                        Double longitude = locationSource.lastLocation.getLongitude();
                        Double latitude = locationSource.lastLocation.getLatitude();
                        Geocoder geocoder = new Geocoder(activityC);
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
        // The condition reduces to "not restricted, or allowed". Scanning is skipped only when
        // scanRestricted is true and scanAllowed is false. For example, restricted=false always
        // scans, while restricted=true needs allowed=true.
        if (!globals2.scanRestricted || (globals2.scanRestricted && globals2.scanAllowed)) {
            // The JPEG path is rebuilt from the same three fields used to save it. A change to
            // folderPath, filePrefix or fileNameJPG between saving and connecting would scan a
            // different path.
            File file = new File(folderPath + filePrefix + fileNameJPG);
            // Passing null as the MIME type lets the media scanner infer the type from the file
            // extension, so the name must end in the expected extension.
            msc.scanFile(file.getAbsolutePath(), null);
            // The RAW file is scanned only while globals2.isRecording is true. It shares the
            // JPEG's folder and prefix, so only fileNameRAW differs between the two paths.
            if (globals2.isRecording) {
                File rawFile = new File(folderPath + filePrefix + fileNameRAW);
                msc.scanFile(rawFile.getAbsolutePath(), null);
            }
        }
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // The scanner calls this once per scanned file. The first completed scan closes the
        // connection held in msc, and a new connect() is needed before further scans.
        msc.disconnect();
    }
}
