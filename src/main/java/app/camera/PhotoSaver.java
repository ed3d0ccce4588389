/*
 * Writes a set of tag values onto a saved photo and links the photo to the media scanner. Callers
 * fill the public String fields, each named after a tag, then call saveOrientation. It builds an
 * a_2 object from the uri on SDK 29 and above, or from the file path below that. It passes every
 * non-null field to a(...) under its tag name, calls d(), closes the descriptor, and reports
 * success as a boolean. A few tags get values derived from live state when nothing was copied: the
 * preview zoom, the compass azimuth with the tracker's declination, and the default description.
 * escapeQuotes and connectMediaScanner are separate helpers that share only the context.
 */
package app.camera;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.widget.EditText;
import android.widget.TextView;

import com.valtarix.AngleCamPro.GlobalVariable;
import java.io.FileDescriptor;
import java.io.IOException;

/**
 * All state is public and mutable, with no locking, and nothing here ever resets a field. A reused
 * instance therefore carries values from one save into the next unless callers null them out
 * first.
 */
public class PhotoSaver implements MediaScannerConnection.MediaScannerConnectionClient
{
  /**
   * Returns true only when every step up to closing the descriptor completes. Any IOException,
   * including the FileNotFoundException thrown when the uri cannot be opened, ends the method
   * early and returns false. Only IOException is caught, so any other exception escapes to the
   * caller, such as a NullPointerException from an unset collaborator field.
   */
  public final boolean saveOrientation(String filename, Uri uri)
  {
    try
    {
      a.g.a.a_2 localExifInterface;
      ParcelFileDescriptor localParcelFileDescriptor = null;

      // On SDK 29 and above only the uri is used and filename is ignored. Below that only filename
      // is used. The matching argument must therefore be valid for the running platform.
      if (Build.VERSION.SDK_INT >= 29)
      { 
        // The descriptor is opened in "rw" mode, so the content resolver must grant write access
        // to this uri, not just read access.
        localParcelFileDescriptor = this.context.getContentResolver().openFileDescriptor(uri, "rw");
        // The raw FileDescriptor stays usable only while its ParcelFileDescriptor is open, which
        // is why the close waits until after d().
        FileDescriptor localFileDescriptor = localParcelFileDescriptor.getFileDescriptor();
        localExifInterface = new a.g.a.a_2(localFileDescriptor);
      } else {
        localExifInterface = new a.g.a.a_2(filename);
      }

      // Each tag below follows the same rule: a null field means nothing is passed for that tag.
      // The order of the a(...) calls is fixed by the code, not by field order.
      if (this.dateTime != null) 
        localExifInterface.a("DateTime", this.dateTime); 
      if (this.exifFlash != null)
        localExifInterface.a("Flash", this.exifFlash); 
      if (this.exifFocalLength != null)
        localExifInterface.a("FocalLength", this.exifFocalLength); 
      if (this.gpsAltitude != null)
        localExifInterface.a("GPSAltitude", this.gpsAltitude); 
      if (this.gpsAltitudeRef != null)
        localExifInterface.a("GPSAltitudeRef", this.gpsAltitudeRef); 
      if (this.gpsDateStamp != null)
        localExifInterface.a("GPSDateStamp", this.gpsDateStamp); 
      if (this.gpsLatitude != null)
        localExifInterface.a("GPSLatitude", this.gpsLatitude); 
      if (this.gpsLatitudeRef != null)
        localExifInterface.a("GPSLatitudeRef", this.gpsLatitudeRef); 
      if (this.gpsLongitude != null)
        localExifInterface.a("GPSLongitude", this.gpsLongitude); 
      if (this.gpsLongitudeRef != null)
        localExifInterface.a("GPSLongitudeRef", this.gpsLongitudeRef); 
      if (this.gpsProcessingMethod != null)
        localExifInterface.a("GPSProcessingMethod", this.gpsProcessingMethod); 
      if (this.gpsTimeStamp != null)
        localExifInterface.a("GPSTimeStamp", this.gpsTimeStamp); 
      if (this.exifImageLength != null)
        localExifInterface.a("ImageLength", this.exifImageLength); 
      if (this.exifImageWidth != null)
        localExifInterface.a("ImageWidth", this.exifImageWidth); 
      if (this.exifMake != null)
        localExifInterface.a("Make", this.exifMake); 
      if (this.exifModel != null)
        localExifInterface.a("Model", this.exifModel); 
      // Orientation is passed only when a value exists and globals.skipExifOrientation is false.
      // Because of the short-circuit, globals is read only when exifOrientation is non-null.
      if ((this.exifOrientation != null) && (!this.globals.skipExifOrientation)) {
        localExifInterface.a("Orientation", this.exifOrientation); 
      }
      if (this.exifWhiteBalance != null)
        localExifInterface.a("WhiteBalance", this.exifWhiteBalance); 
      if (this.exifExposureTime != null)
        localExifInterface.a("ExposureTime", this.exifExposureTime); 
      if (this.exifFNumber != null)
        localExifInterface.a("FNumber", this.exifFNumber); 
      if (this.exifIsoSpeedRatings != null)
        localExifInterface.a("ISOSpeedRatings", this.exifIsoSpeedRatings); 
      if (this.dateTimeDigitized != null)
        localExifInterface.a("DateTimeDigitized", this.dateTimeDigitized); 
      if (this.exifSubSecTime != null)
        localExifInterface.a("SubSecTime", this.exifSubSecTime); 
      if (this.exifSubSecTimeDigitized != null)
        localExifInterface.a("SubSecTimeDigitized", this.exifSubSecTimeDigitized); 
      if (this.exifSubSecTimeOriginal != null)
        localExifInterface.a("SubSecTimeOriginal", this.exifSubSecTimeOriginal); 
      if (this.exifApertureValue != null)
        localExifInterface.a("ApertureValue", this.exifApertureValue); 
      if (this.exifArtist != null)
        localExifInterface.a("Artist", this.exifArtist); 
      if (this.exifBitsPerSample != null)
        localExifInterface.a("BitsPerSample", this.exifBitsPerSample); 
      if (this.exifBrightnessValue != null)
        localExifInterface.a("BrightnessValue", this.exifBrightnessValue); 
      if (this.exifCfaPattern != null)
        localExifInterface.a("CFAPattern", this.exifCfaPattern); 
      if (this.exifColorSpace != null)
        localExifInterface.a("ColorSpace", this.exifColorSpace); 
      if (this.exifComponentsConfiguration != null)
        localExifInterface.a("ComponentsConfiguration", this.exifComponentsConfiguration); 
      if (this.exifCompressedBitsPerPixel != null)
        localExifInterface.a("CompressedBitsPerPixel", this.exifCompressedBitsPerPixel); 
      if (this.exifCompression != null)
        localExifInterface.a("Compression", this.exifCompression); 
      if (this.exifContrast != null)
        localExifInterface.a("Contrast", this.exifContrast); 
      if (this.exifCopyright != null)
        localExifInterface.a("Copyright", this.exifCopyright); 
      if (this.exifCustomRendered != null)
        localExifInterface.a("CustomRendered", this.exifCustomRendered); 
      if (this.dateTimeOriginal != null)
        localExifInterface.a("DateTimeOriginal", this.dateTimeOriginal); 
      if (this.exifDeviceSettingDescription != null)
        localExifInterface.a("DeviceSettingDescription", this.exifDeviceSettingDescription); 
      // Falls back to the current preview zoom when no ratio was copied from the source image.
      String str = this.exifDigitalZoomRatio;
      if (str == null)
        str = ""+this.cameraPreview.zoomRatio;
      // This tag is passed on every save, unlike the tags around it. When cameraPreview.zoomRatio
      // is 1.5 and nothing was copied, the string "1.5" is passed. cameraPreview must be set
      // whenever exifDigitalZoomRatio is null.
      localExifInterface.a("DigitalZoomRatio", str);
      if (this.exifExifVersion != null)
        localExifInterface.a("ExifVersion", this.exifExifVersion); 
      if (this.exifExposureBiasValue != null)
        localExifInterface.a("ExposureBiasValue", this.exifExposureBiasValue); 
      if (this.exifExposureIndex != null)
        localExifInterface.a("ExposureIndex", this.exifExposureIndex); 
      if (this.exifExposureMode != null)
        localExifInterface.a("ExposureMode", this.exifExposureMode); 
      if (this.exifExposureProgram != null)
        localExifInterface.a("ExposureProgram", this.exifExposureProgram); 
      if (this.exifFileSource != null)
        localExifInterface.a("FileSource", this.exifFileSource); 
      if (this.exifFlashpixVersion != null)
        localExifInterface.a("FlashpixVersion", this.exifFlashpixVersion); 
      if (this.exifFlashEnergy != null)
        localExifInterface.a("FlashEnergy", this.exifFlashEnergy); 
      if (this.exifFocalLength35mmFilm != null)
        localExifInterface.a("FocalLengthIn35mmFilm", this.exifFocalLength35mmFilm); 
      if (this.exifFocalPlaneResolutionUnit != null)
        localExifInterface.a("FocalPlaneResolutionUnit", this.exifFocalPlaneResolutionUnit); 
      if (this.exifFocalPlaneXResolution != null)
        localExifInterface.a("FocalPlaneXResolution", this.exifFocalPlaneXResolution); 
      if (this.exifFocalPlaneYResolution != null)
        localExifInterface.a("FocalPlaneYResolution", this.exifFocalPlaneYResolution); 
      if (this.exifGainControl != null)
        localExifInterface.a("GainControl", this.exifGainControl); 
      if (this.gpsAreaInformation != null)
        localExifInterface.a("GPSAreaInformation", this.gpsAreaInformation); 
      // Copied values are used only when both the bearing and its reference are present. If only
      // one was copied, both are rebuilt from the azimuth instead. Nothing is passed at all when
      // the pair is incomplete and azimuth is -99999.
      if ((this.gpsDestBearing != null) && (this.gpsDestBearingRef != null)) {
        localExifInterface.a("GPSDestBearing", this.gpsDestBearing);
        localExifInterface.a("GPSDestBearingRef", this.gpsDestBearingRef);
      } else if (this.azimuth != -99999) {
        // -99999 marks a missing azimuth, -9999 a missing declination
        if (this.locationTracker.declination == -9999) {
          // With no declination, the raw azimuth is treated as a true bearing and tagged "T".
          localExifInterface.a("GPSDestBearing", toFraction(this.azimuth));
          localExifInterface.a("GPSDestBearingRef", "T");
        }
        else {
          // Convert the true bearing to a magnetic one, kept within [0, 360)
          float f = this.azimuth - this.locationTracker.declination;
          // A single wrap is enough while azimuth minus declination stays within [-360, 720). For
          // azimuth 10 and declination 15, f is -5, which becomes 355. For azimuth 350 and
          // declination -20, f is 370, which becomes 10.
          if (f < 0.0F) {
            f += 360.0F;
          }
          else if (f >= 360.0F) {
            f -= 360.0F;
          }
          localExifInterface.a("GPSDestBearing", toFraction(f));
          // "M" marks the bearing as magnetic because the declination was subtracted from the
          // azimuth.
          localExifInterface.a("GPSDestBearingRef", "M");
        }
      } 
      if (this.gpsDestDistance != null)
        localExifInterface.a("GPSDestDistance", this.gpsDestDistance); 
      if (this.gpsDestDistanceRef != null)
        localExifInterface.a("GPSDestDistanceRef", this.gpsDestDistanceRef); 
      if (this.gpsDestLatitude != null)
        localExifInterface.a("GPSDestLatitude", this.gpsDestLatitude); 
      if (this.gpsDestLatitudeRef != null)
        localExifInterface.a("GPSDestLatitudeRef", this.gpsDestLatitudeRef); 
      if (this.gpsDestLongitude != null)
        localExifInterface.a("GPSDestLongitude", this.gpsDestLongitude); 
      if (this.gpsDestLongitudeRef != null)
        localExifInterface.a("GPSDestLongitudeRef", this.gpsDestLongitudeRef); 
      if (this.gpsDifferential != null)
        localExifInterface.a("GPSDifferential", this.gpsDifferential); 
      if (this.gpsDop != null)
        localExifInterface.a("GPSDOP", this.gpsDop); 
      // As with the bearing, both the direction and its reference must be copied for either to be
      // used.
      if ((this.gpsImgDirection != null) && (this.gpsImgDirectionRef != null)) {
        localExifInterface.a("GPSImgDirection", this.gpsImgDirection);
        localExifInterface.a("GPSImgDirectionRef", this.gpsImgDirectionRef);
      } else if (this.azimuth != -99999) {
        // The image direction always uses the unadjusted azimuth with "T", even when a declination
        // is known. With azimuth 10 and declination 15, the image direction comes from 10 tagged
        // "T" while the destination bearing comes from 355 tagged "M".
        localExifInterface.a("GPSImgDirection", toFraction(this.azimuth));
        localExifInterface.a("GPSImgDirectionRef", "T");
      } 

      if (this.gpsMapDatum != null)
        localExifInterface.a("GPSMapDatum", this.gpsMapDatum); 
      if (this.gpsMeasureMode != null)
        localExifInterface.a("GPSMeasureMode", this.gpsMeasureMode); 
      if (this.gpsSatellites != null)
        localExifInterface.a("GPSSatellites", this.gpsSatellites); 
      if (this.gpsSpeed != null)
        localExifInterface.a("GPSSpeed", this.gpsSpeed); 
      if (this.gpsSpeedRef != null)
        localExifInterface.a("GPSSpeedRef", this.gpsSpeedRef); 
      if (this.gpsStatus != null)
        localExifInterface.a("GPSStatus", this.gpsStatus); 
      if (this.gpsTrack != null)
        localExifInterface.a("GPSTrack", this.gpsTrack); 
      if (this.gpsTrackRef != null)
        localExifInterface.a("GPSTrackRef", this.gpsTrackRef); 
      if (this.gpsVersionId != null)
        localExifInterface.a("GPSVersionID", this.gpsVersionId); 
      // A copied description always wins. The default is used only when no description was copied
      // and the default is non-empty.
      if (this.exifImageDescription != null) {
        localExifInterface.a("ImageDescription", this.exifImageDescription);
      }
      else if (this.defaultDescription.length() > 0) {
        localExifInterface.a("ImageDescription", this.defaultDescription);
      } 
      if (this.exifImageUniqueId != null)
        localExifInterface.a("ImageUniqueID", this.exifImageUniqueId); 
      if (this.exifInteroperabilityIndex != null)
        localExifInterface.a("InteroperabilityIndex", this.exifInteroperabilityIndex); 
      if (this.exifJpegInterchangeFormat != null)
        localExifInterface.a("JPEGInterchangeFormat", this.exifJpegInterchangeFormat); 
      if (this.exifJpegInterchangeFormatLength != null)
        localExifInterface.a("JPEGInterchangeFormatLength", this.exifJpegInterchangeFormatLength); 
      if (this.exifLightSource != null)
        localExifInterface.a("LightSource", this.exifLightSource); 
      if (this.exifMakerNote != null)
        localExifInterface.a("MakerNote", this.exifMakerNote); 
      if (this.exifMaxApertureValue != null)
        localExifInterface.a("MaxApertureValue", this.exifMaxApertureValue); 
      if (this.exifMeteringMode != null)
        localExifInterface.a("MeteringMode", this.exifMeteringMode); 
      if (this.exifOecf != null)
        localExifInterface.a("OECF", this.exifOecf); 
      if (this.exifPhotometricInterpretation != null)
        localExifInterface.a("PhotometricInterpretation", this.exifPhotometricInterpretation); 
      if (this.exifPixelXDimension != null)
        localExifInterface.a("PixelXDimension", this.exifPixelXDimension); 
      if (this.exifPixelYDimension != null)
        localExifInterface.a("PixelYDimension", this.exifPixelYDimension); 
      if (this.exifPlanarConfiguration != null)
        localExifInterface.a("PlanarConfiguration", this.exifPlanarConfiguration); 
      if (this.exifPrimaryChromaticities != null)
        localExifInterface.a("PrimaryChromaticities", this.exifPrimaryChromaticities); 
      if (this.exifReferenceBlackWhite != null)
        localExifInterface.a("ReferenceBlackWhite", this.exifReferenceBlackWhite); 
      if (this.exifRelatedSoundFile != null)
        localExifInterface.a("RelatedSoundFile", this.exifRelatedSoundFile); 
      if (this.exifResolutionUnit != null)
        localExifInterface.a("ResolutionUnit", this.exifResolutionUnit); 
      if (this.exifRowsPerStrip != null)
        localExifInterface.a("RowsPerStrip", this.exifRowsPerStrip); 
      if (this.exifSamplesPerPixel != null)
        localExifInterface.a("SamplesPerPixel", this.exifSamplesPerPixel); 
      if (this.exifSaturation != null)
        localExifInterface.a("Saturation", this.exifSaturation); 
      if (this.exifSceneCaptureType != null)
        localExifInterface.a("SceneCaptureType", this.exifSceneCaptureType); 
      if (this.exifSceneType != null)
        localExifInterface.a("SceneType", this.exifSceneType); 
      if (this.exifSensingMethod != null)
        localExifInterface.a("SensingMethod", this.exifSensingMethod); 
      if (this.exifSharpness != null)
        localExifInterface.a("Sharpness", this.exifSharpness); 
      if (this.exifShutterSpeedValue != null)
        localExifInterface.a("ShutterSpeedValue", this.exifShutterSpeedValue); 
      if (this.exifSoftware != null)
        localExifInterface.a("Software", this.exifSoftware); 
      if (this.exifSpatialFrequencyResponse != null)
        localExifInterface.a("SpatialFrequencyResponse", this.exifSpatialFrequencyResponse); 
      if (this.exifSpectralSensitivity != null)
        localExifInterface.a("SpectralSensitivity", this.exifSpectralSensitivity); 
      if (this.exifStripByteCounts != null)
        localExifInterface.a("StripByteCounts", this.exifStripByteCounts); 
      if (this.exifStripOffsets != null)
        localExifInterface.a("StripOffsets", this.exifStripOffsets); 
      if (this.exifSubjectArea != null)
        localExifInterface.a("SubjectArea", this.exifSubjectArea); 
      if (this.exifSubjectDistance != null)
        localExifInterface.a("SubjectDistance", this.exifSubjectDistance); 
      if (this.exifSubjectDistanceRange != null)
        localExifInterface.a("SubjectDistanceRange", this.exifSubjectDistanceRange); 
      if (this.exifSubjectLocation != null)
        localExifInterface.a("SubjectLocation", this.exifSubjectLocation); 
      if (this.exifThumbnailImageLength != null)
        localExifInterface.a("ThumbnailImageLength", this.exifThumbnailImageLength); 
      if (this.exifThumbnailImageWidth != null)
        localExifInterface.a("ThumbnailImageWidth", this.exifThumbnailImageWidth); 
      if (this.exifTransferFunction != null)
        localExifInterface.a("TransferFunction", this.exifTransferFunction); 
      if (this.exifUserComment != null) {
        localExifInterface.a("UserComment", this.exifUserComment);
      }
      else if (this.etNote.getText().length() > 0) {
        localExifInterface.a("UserComment", this.defaultDescription);
      }
      if (this.exifWhitePoint != null)
        localExifInterface.a("WhitePoint", this.exifWhitePoint); 
      if (this.exifXResolution != null)
        localExifInterface.a("XResolution", this.exifXResolution); 
      if (this.exifYCbCrCoefficients != null)
        localExifInterface.a("YCbCrCoefficients", this.exifYCbCrCoefficients); 
      if (this.exifYCbCrPositioning != null)
        localExifInterface.a("YCbCrPositioning", this.exifYCbCrPositioning); 
      if (this.exifYCbCrSubSampling != null)
        localExifInterface.a("YCbCrSubSampling", this.exifYCbCrSubSampling); 
      if (this.exifYResolution != null)
        localExifInterface.a("YResolution", this.exifYResolution); 
      if (this.defaultCropSize != null)
        localExifInterface.a("DefaultCropSize", this.defaultCropSize); 
      if (this.dngVersion != null)
        localExifInterface.a("DNGVersion", this.dngVersion); 
      if (this.dngNewSubfileType != null)
        localExifInterface.a("NewSubfileType", this.dngNewSubfileType); 
      if (this.aspectFrame != null)
        localExifInterface.a("AspectFrame", this.aspectFrame); 
      if (this.previewImageLength != null)
        localExifInterface.a("PreviewImageLength", this.previewImageLength); 
      if (this.previewImageStart != null)
        localExifInterface.a("PreviewImageStart", this.previewImageStart); 
      if (this.thumbnailImage != null)
        localExifInterface.a("ThumbnailImage", this.thumbnailImage); 
      if (this.exifIso != null)
        localExifInterface.a("ISO", this.exifIso); 
      if (this.jpgFromRaw != null)
        localExifInterface.a("JpgFromRaw", this.jpgFromRaw); 
      if (this.sensorBottomBorder != null)
        localExifInterface.a("SensorBottomBorder", this.sensorBottomBorder); 
      if (this.sensorLeftBorder != null)
        localExifInterface.a("SensorLeftBorder", this.sensorLeftBorder); 
      if (this.sensorRightBorder != null)
        localExifInterface.a("SensorRightBorder", this.sensorRightBorder); 
      if (this.sensorTopBorder != null)
        localExifInterface.a("SensorTopBorder", this.sensorTopBorder); 
      if (this.subfileType != null)
        localExifInterface.a("SubfileType", this.subfileType); 
      if (this.xmp != null)
        localExifInterface.a("Xmp", this.xmp); 
      // d() runs exactly once, after every a(...) call, and before the descriptor is closed. An
      // IOException from it skips the close and returns false.
      localExifInterface.d();
      // The descriptor is non-null only in the SDK 29 branch, so on older platforms nothing is
      // closed here.
      if (localParcelFileDescriptor != null)
        localParcelFileDescriptor.close();

      return true;
    } catch (IOException e) {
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
    (this.mediaScannerConnection = new MediaScannerConnection(this.context, this)).connect();
  }

  /**
   * Holds the most recent connection, so its callbacks and later scan requests can reach it.
   */
  public MediaScannerConnection mediaScannerConnection;
  // Compass azimuth in degrees; -99999 when unknown
  public float azimuth;
  /**
   * Starts at zero and is not read by the code shown here.
   */
  public int addressLineCount = 0;
  /**
   * Initialised to an empty string so the length check in saveOrientation works before any
   * description is set. It fills ImageDescription when none was copied, and UserComment when the
   * note field has text.
   */
  public String defaultDescription = "";
  /**
   * From here down, each String holds a tag value to pass on the next save. Null means nothing is
   * passed for that tag.
   */
  public String dateTime;
  public String exifFlash;
  public String exifFocalLength;
  public String gpsDateStamp;
  public String gpsLatitude;
  public String gpsLatitudeRef;
  public String gpsLongitude;
  public String gpsLongitudeRef;
  public String gpsProcessingMethod;
  public String gpsTimeStamp;
  public String exifImageLength;
  public String exifImageWidth;
  public String exifMake;
  public String exifModel;
  /**
   * Passed only while globals.skipExifOrientation is false.
   */
  public String exifOrientation;
  public String exifWhiteBalance;
  public String gpsAltitude;
  public String gpsAltitudeRef;
  public String exifExposureTime;
  public String dateTimeDigitized;
  public String exifSubSecTime;
  public String exifApertureValue;
  public String exifArtist;
  public String exifBitsPerSample;
  public String exifBrightnessValue;
  public String exifCfaPattern;
  public String exifColorSpace;
  public String exifComponentsConfiguration;
  public String exifCompressedBitsPerPixel;
  public String exifCompression;
  public String exifContrast;
  public String exifCopyright;
  public String exifCustomRendered;
  public String dateTimeOriginal;
  public String exifDeviceSettingDescription;
  /**
   * When null, the preview's current zoom ratio is passed instead.
   */
  public String exifDigitalZoomRatio;
  public String exifExifVersion;
  public String exifExposureBiasValue;
  public String exifExposureIndex;
  public String exifExposureMode;
  public String exifExposureProgram;
  public String exifFileSource;
  public String exifFlashpixVersion;
  public String exifFlashEnergy;
  public String exifFocalLength35mmFilm;
  public String exifFocalPlaneResolutionUnit;
  public String exifFocalPlaneXResolution;
  public String exifFocalPlaneYResolution;
  public String exifFNumber;
  public String exifGainControl;
  public String gpsAreaInformation;
  /**
   * Used only together with gpsDestBearingRef; when either is null, the bearing is derived from
   * azimuth and locationTracker.declination.
   */
  public String gpsDestBearing;
  public String gpsDestBearingRef;
  public String gpsDestDistance;
  public String gpsDestDistanceRef;
  public String gpsDestLatitude;
  public String gpsDestLatitudeRef;
  public String gpsDestLongitude;
  public String gpsDestLongitudeRef;
  public String gpsDifferential;
  public String gpsDop;
  /**
   * Used only together with gpsImgDirectionRef; when either is null, the direction comes from
   * azimuth as a true bearing.
   */
  public String gpsImgDirection;
  public String gpsImgDirectionRef;
  public String gpsMapDatum;
  public String gpsMeasureMode;
  public String gpsSatellites;
  public String gpsSpeed;
  public String gpsSpeedRef;
  public String gpsStatus;
  public String gpsTrack;
  public String gpsTrackRef;
  public String gpsVersionId;
  /**
   * When null, defaultDescription is passed instead, if it is non-empty.
   */
  public String exifImageDescription;
  public String exifImageUniqueId;
  public String exifInteroperabilityIndex;
  public String exifIsoSpeedRatings;
  public String exifJpegInterchangeFormat;
  public String exifJpegInterchangeFormatLength;
  public String exifLightSource;
  public String exifMakerNote;
  public String exifMaxApertureValue;
  public String exifMeteringMode;
  public String exifOecf;
  public String exifPhotometricInterpretation;
  public String exifPixelXDimension;
  public String exifPixelYDimension;
  public String exifPlanarConfiguration;
  public String exifPrimaryChromaticities;
  public String exifReferenceBlackWhite;
  public String exifRelatedSoundFile;
  public String exifResolutionUnit;
  public String exifRowsPerStrip;
  public String exifSamplesPerPixel;
  public String exifSaturation;
  public String exifSceneCaptureType;
  public String exifSceneType;
  public String exifSensingMethod;
  public String exifSharpness;
  public String exifShutterSpeedValue;
  public String exifSoftware;
  public String exifSpatialFrequencyResponse;
  public String exifSpectralSensitivity;
  public String exifStripByteCounts;
  public String exifStripOffsets;
  public String exifSubjectArea;
  public String exifSubjectDistance;
  public String exifSubjectDistanceRange;
  public String exifSubjectLocation;
  public String exifSubSecTimeDigitized;
  public String exifSubSecTimeOriginal;
  public String exifThumbnailImageLength;
  public String exifThumbnailImageWidth;
  public String exifTransferFunction;
  /**
   * When null and etNote has text, defaultDescription is passed under UserComment.
   */
  public String exifUserComment;
  public String exifWhitePoint;
  public String exifXResolution;
  public String exifYCbCrCoefficients;
  public String exifYCbCrPositioning;

  public String exifYCbCrSubSampling;

  public String exifYResolution;

  public String defaultCropSize;

  public String dngVersion;

  public String dngNewSubfileType;

  public String aspectFrame;

  public String previewImageLength;

  public String previewImageStart;

  public String thumbnailImage;

  public String exifIso;

  public String jpgFromRaw;

  public String sensorBottomBorder;

  public String sensorLeftBorder;

  public String sensorRightBorder;

  public String sensorTopBorder;

  public String subfileType;

  public String xmp;

  public Dialog dialog;
  /**
   * Used to open the uri on SDK 29 and above and to build the media scanner connection, so it must
   * be set before either call.
   */
  public Context context;
  /**
   * Only its declination is read, and only when a bearing must be derived from azimuth; -9999
   * there means no declination is known.
   */
  public LocationTracker locationTracker;
  /**
   * Only its zoomRatio is read, and only when exifDigitalZoomRatio is null.
   */
  public CameraPreview cameraPreview;
  /**
   * Only skipExifOrientation is read, to decide whether Orientation is passed.
   */
  public GlobalVariable globals;
  /**
   * Only the length of its text is read, to decide the UserComment fallback.
   */
  public EditText etNote;
  public TextView infoText;
  public TextView detailText;
  public TextView statusText;
}
