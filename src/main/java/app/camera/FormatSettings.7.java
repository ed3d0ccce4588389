/*
 * Builds and saves two outputs for a capture: a KML placemark with position, altitude,
 * orientation, an optional note and an address, and the JPEG bytes of the image itself. Callers
 * fill the public fields (views, sensor values, file names, globals2, context2, activity2) before
 * calling exportKml2 or applyPictureSize, and both methods read only that shared state. Below API
 * 29 both write straight to paths built from folderPath, filePrefix and a file name. From API 29
 * they insert MediaStore records under Downloads or DCIM on the selected storage volume. Each KML
 * file holds one Document, and every call splices a new placemark in just before its closing tags.
 */
package app.camera;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Address;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valtarix.AngleCamPro.GlobalVariable;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/** Saves captured images, appends their placemarks to KML files and acts as a media scanner client. */
public class FormatSettings implements MediaScannerConnection.MediaScannerConnectionClient {
	// Variables
	public EditText noteInput;
	/**
	 * Views read by exportKml2: they decide whether each value is written at all, and some of them
	 * supply the value as text.
	 */
	public TextView statusView, locationInfoView, latitudeView, longitudeView, altitudeView, azimuthView, pitchView;
	/**
	 * The value -99999.0 marks a value as not set throughout exportKml2, and a set latitude,
	 * longitude or altitude replaces the number parsed from its view.
	 */
	public double latitude, longitude, altitude, altitudeOverride;
	public double accuracy;
	public float azimuth, pitch, offset;
	public List<Address> addresses = null;
	/**
	 * The complete JPEG data, EXIF included, that applyPictureSize writes unchanged.
	 */
	public byte[] exifBytes;
	public String exifAirMode = null, exifCamSerNum = null, exifDate = null, exifDestBearing = null, exifDigitalZoomRatio = null, exifExposureIndex = null, exifFlash = null, exifFlashEnergy = null;
	public String exifFocalPlaneXResolution = null;
	/**
	 * Paths are plain string concatenation with no separator added, so folderPath and filePrefix
	 * must carry their own separators. Each KML name needs a dot, because exportKml2 cuts the
	 * extension at its last dot.
	 */
	public String folderPath = "", fileName, filePrefix = "", altFileName, fileNameAll2, fileNameDay3, fileNameMonth3;
	public GlobalVariable globals2;
	public LocationSource locationSource;
	public Spinner formatSpinner;

	public Activity activity2;
	public Context context2;
	
	/**
	 * exportMode picks the target file: 0 is fileNameAll2, 1 is fileNameDay3 (the day file) and 2
	 * or any other value is fileNameMonth3. The method returns without writing anything unless
	 * both latitude and longitude end up set.
	 */
	public void exportKml2(int exportMode) {
		try {
			boolean format2 = globals2.saveLocation;
			// Every coordinate starts at the -99999.0 sentinel, so a view that fails to parse
			// leaves the value unset instead of zero.
			double latitudeF = -99999.0, longitudeF = -99999.0;
			double altitudeF = -99999.0, altitudeF2 = -99999.0;
			String kmlString2 = "", kmlString3 = "", kmlString4 = "", kmlString5 = "";
			// Seven icon colours, one for each weekday style, indexed by DAY_OF_WEEK minus one
			// further down.
			String[] styles = { "ff334fd9", "ffd73e30", "ff30c9d7", "ffd7309f", "ff30d768", "ff902fd6", "fff7bb30" };
			String dateStr, finalStr = "";

			// Coordinates are taken only when all three globals flags and both text views allow
			// it. The views are parsed only in decimal format (0), and set latitude and longitude
			// fields then override whatever was parsed.
			if (format2 && latitudeView.getText().length() > 0 && globals2.showGrid && longitudeView.getText().length() > 0) { // Auto GPS coordinate format
				if (globals2.coordinateFormat == 0) { // Decimal (DD.MMMMMMMM)
					try { latitudeF = Double.valueOf(latitudeView.getText().toString()); longitudeF = Double.valueOf(longitudeView.getText().toString()); } catch (NumberFormatException ignored) {} }
				if (latitude != -99999.0 && longitude != -99999.0) {
					latitudeF = latitude; longitudeF = longitude;
				}
			}
			if (latitudeF != -99999.0 && longitudeF != -99999.0) { // Only if lat. and long. values are valid
				// Values going into altitudeF2 are written with relativeToGround, and values going
				// into altitudeF are absolute. A referenceAltitude above -200 sends the parsed
				// view value to altitudeF2.
				if (globals2.autoSave && altitudeView.getText().length() > 0) { // Auto altitude value
					if (globals2.altitudeUnit == 0) { // Meters (i.e., no conversion required)
						if (locationSource.referenceAltitude > -200.0f) { // Relative altitude
							try { altitudeF2 = Double.valueOf(altitudeView.getText().toString()); } catch (NumberFormatException ignored) {} }
						else {
							try { altitudeF = Double.valueOf(altitudeView.getText().toString()); } catch (NumberFormatException ignored) {} } }
					else { // Feet, converted to meters
						if (locationSource.referenceAltitude > -200.0f) { // Relative altitude
							// Feet are converted to meters by multiplying by 0.3048, so a view
							// showing 100 gives 30.48.
							try { altitudeF2 = Double.valueOf(altitudeView.getText().toString()) * 0.3048; } catch (NumberFormatException ignored) {} }
						else {
							try { altitudeF = Double.valueOf(altitudeView.getText().toString()) * 0.3048; } catch (NumberFormatException ignored) {} } }
					// The altitude field replaces the absolute value and altitudeOverride replaces
					// the relative one. Both checks sit inside the autoSave branch, so neither
					// field is used when that branch is skipped.
					if (altitude != -99999.0) {
						altitudeF = altitude;
					}
					if (altitudeOverride != -99999.0) {
						altitudeF2 = altitudeOverride;
					} }
				// The header holds the XML declaration, the opening kml and Document tags, the
				// seven styles and the name. It is used only when the target file is new, because
				// an existing file keeps its own header.
				kmlString2 += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
				kmlString2 += "<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n";
				kmlString2 += "<Document>\n";

				// Creates style ids placemark-w0 to placemark-w6, which the styleUrl below points
				// to.
				for (int index = 0; index < 7; index++) {
					kmlString2 += "\t<Style id=\"placemark-w" + index + "\">\n";
					kmlString2 += "\t\t<IconStyle>\n";
					kmlString2 += "\t\t\t<color>" + styles[index] + "</color>\n";
					kmlString2 += "\t\t\t<scale>1</scale>\n";
					kmlString2 += "\t\t\t<Icon>\n";
					kmlString2 += "\t\t\t\t<href>http://" + globals2.appKey + ".kmlhost.example/" + "placemarks/place_w" + index + ".png</href>\n";
					kmlString2 += "\t\t\t</Icon>\n";
					kmlString2 += "\t\t</IconStyle>\n";
					kmlString2 += "\t</Style>\n"; }
				if (exportMode == 0) { // All-images KML file
					// Uses the file name without its extension plus appName as the Document name,
					// so "track.kml" becomes "track_" followed by appName. A name with no dot
					// makes substring throw.
					finalStr = fileNameAll2.substring(0, fileNameAll2.lastIndexOf("."));
					finalStr += "_" + globals2.appName; }
				else if (exportMode == 1) { // Current day
					finalStr = fileNameDay3.substring(0, fileNameDay3.lastIndexOf(".")); // Remove the extension
					finalStr += "_" + globals2.appName; }
				else { // Month KML file
					finalStr = fileNameMonth3.substring(0, fileNameMonth3.lastIndexOf("."));
					finalStr += "_" + globals2.appName; }
				kmlString2 += "\t<name>" + finalStr + "</name>\n";
				kmlString2 += "\t<visibility>1</visibility>\n";
				kmlString2 += "\t<ExtendedData xmlns:mwm=\"https://" + globals2.appKey + ".kmlhost.example/\">\n";
				kmlString2 += "\t\t<mwm:name>\n";
				kmlString2 += "\t\t\t<mwm:lang code=\"default\">" + finalStr + "</mwm:lang>\n";
				kmlString2 += "\t\t</mwm:name>\n";
				kmlString2 += "\t</ExtendedData>\n";

				// Timestamp values
				Calendar calendar = Calendar.getInstance();
				SimpleDateFormat dateFormat2;
				try {
					// The XXX pattern writes the zone offset in ISO 8601 form. If this locale's
					// formatter rejects it, the fallback writes a literal Z with no conversion to
					// UTC.
					dateFormat2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX",globals2.locale);
				} catch (IllegalArgumentException e) {
					// Fallback pattern
					dateFormat2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'",globals2.locale); }
				dateStr = dateFormat2.format(calendar.getTime());
				// DAY_OF_WEEK runs from 1 (Sunday) to 7. On a Wednesday it gives 4, and the
				// placemark uses placemark-w3.
				int dayPlacemark = calendar.get(Calendar.DAY_OF_WEEK);

				// With a note, its first line becomes the placemark name and any further lines go
				// into the description after br tags. Without a note, the placemark gets only the
				// description holding the commented-out image reference.
				if (globals2.soundEnabled && noteInput.getText().length() > 0) { // Text
					String[] arrString = noteInput.getText().toString().split("\n");
					kmlString3 += "\t<Placemark>\n";
					kmlString3 += "\t\t<name>" + arrString[0] +"</name>\n";
					kmlString3 += "\t\t<description><![CDATA[<!--<img src=\"" + fileName + "\" height=\"auto\" width=\"auto\" />-->";
					if (arrString.length > 1) { // Description text
						for (int index = 0; index < arrString.length; index++) {
							kmlString3 += "<br>" + arrString[index]; } }
					kmlString3 += "]]></description>\n"; }
				else {
					kmlString3 += "\t<Placemark>\n";
					kmlString3 += "\t\t<description><![CDATA[<!--<img src=\"" + fileName + "\" height=\"auto\" width=\"auto\" />-->]]></description>\n"; }
				kmlString3 += "\t\t<TimeStamp><when>" + dateStr + "</when></TimeStamp>\n";
				kmlString3 += "\t\t<styleUrl>#placemark-w" + (dayPlacemark - 1) + "</styleUrl>\n";
				// A relative altitude takes priority. Otherwise an absolute altitude that is still
				// unset is written as 0, because KML coordinates are ordered longitude, latitude,
				// altitude.
				if (altitudeF2 != -99999.0) { // AltitudeMode tag
					kmlString3 += "\t\t<altitudeMode>relativeToGround</altitudeMode>\n";
					kmlString3 += "\t\t<Point><coordinates>" + longitudeF + "," + latitudeF + "," + altitudeF2 + "</coordinates></Point>\n"; }
				else {
					if (altitudeF == -99999.0) {
						altitudeF = 0; } // If no GPS altitude value, set to 0
					kmlString3 += "\t\t<Point><coordinates>" + longitudeF + "," + latitudeF + "," + altitudeF + "</coordinates></Point>\n"; }
				// Heading comes from azimuth, tilt from pitch and roll from offset. Each is
				// written only when its sentinel is cleared, and roll is gated by pitchView.
				if (azimuthView.getText().length() > 0 && azimuth != -99999.0f) { kmlString3 += "\t\t<heading>" + azimuth + "</heading>\n"; } // Heading
				if (pitchView.getText().length() > 0 && pitch != -99999.0f) { kmlString3 += "\t\t<tilt>" + pitch + "</tilt>\n"; } // Tilt
				if (pitchView.getText().length() > 0 && offset != -99999.0f) { kmlString3 += "\t\t<roll>" + offset + "</roll>\n"; } // Roll
				// Only the first address line of the first geocoder result is used, wrapped in
				// CDATA so that characters such as & need no escaping.
				if (addresses != null && !addresses.isEmpty()) { // Address
					kmlString5 = addresses.get(0).getAddressLine(0);
					if (kmlString5 != null) {
						kmlString3 += "\t\t<address><![CDATA[" + kmlString5 + "]]></address>\n"; } }
				kmlString3 += "\t</Placemark>\n";

				if (Build.VERSION.SDK_INT < 29) { // Write KML file
					String fileLoc = "";
					if (exportMode == 0) { fileLoc = folderPath + filePrefix + fileNameAll2; }
					else if (exportMode == 1) { fileLoc = folderPath + filePrefix + fileNameDay3; } // Current day
					else { fileLoc = folderPath + filePrefix + fileNameMonth3; }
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
								kmlString4 += line + "\n"; } }
						catch (IOException e) { Toast.makeText(context2, "[KML] Error in Stream.write", 0).show(); } }
					else { // Else create new KML file
						kmlString4 = kmlString2; } // Header tags
					// Opening with append false truncates the file, so the read above must finish
					// first or the old placemarks would be lost.
					BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileLoc, false), "UTF-8"));
					writer.write(kmlString4); // Append the original parsed or new KML file contents
					writer.write(kmlString3); // Append the location data
					writer.write("</Document>\n</kml>\n");
					writer.close(); } // Done
				else { // Use MediaStore for Android 10+ to create KML file in Download folder
					ContentResolver resolver = context2.getContentResolver();
					OutputStream outputStream = null;
					boolean contentUriNew = false; // If new Contents Uri was created
					Uri contentUri = null;

					// The day and month files remember their MediaStore Uri in globals2 together
					// with the name it was created for. The Uri is reused only while that name
					// still matches, so a new day or month gets a new record. Mode 0 stores
					// nothing and always inserts a new record.
					if (exportMode == 1) { // Current day
						finalStr = globals2.kmlDayFileName; // Check if there's existing stored Uri
						if (finalStr != null && finalStr.contentEquals(filePrefix + fileNameDay3)) { // Uri was stored, check if matching KML file
							contentUri = Uri.parse(globals2.kmlDayUri); } }
					else if (exportMode == 2) { // Month
						finalStr = globals2.kmlMonthFileName; // Check if there's existing stored Uri
						if (finalStr != null && finalStr.contentEquals(filePrefix + fileNameMonth3)) { // Uri was stored, check if matching KML file
							contentUri = Uri.parse(globals2.kmlMonthUri); } }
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
							Toast.makeText(context2, "Content Uri was invalid or some other error occurred.", Toast.LENGTH_LONG).show();
							contentUri = null; } }
					if (contentUri == null) { // Create new MediaStore record for new KML file
						ContentValues contentValues = new ContentValues();
						contentValues.put(MediaStore.Downloads.MIME_TYPE, "application/vnd.google-earth.kml+xml");
						// The file lands in Downloads/filePrefix on the primary volume (index 0)
						// or on the named volume from storageVolumeNames.
						contentValues.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + filePrefix);
						Uri collection;
						if (globals2.storageVolumeIndex == 0) {
							collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI; }
						else {
							collection = MediaStore.Downloads.getContentUri(globals2.storageVolumeNames[globals2.storageVolumeIndex]); }
						if (exportMode == 0) { contentValues.put(MediaStore.Downloads.DISPLAY_NAME, fileNameAll2); } // Set file name
						else {
							if (exportMode == 1) { contentValues.put(MediaStore.Downloads.DISPLAY_NAME, fileNameDay3); } // Set file name
							else { contentValues.put(MediaStore.Downloads.DISPLAY_NAME, fileNameMonth3); } }
						contentUri = resolver.insert(collection, contentValues); contentUriNew = true;
						if (exportMode == 1) { // Current day
							globals2.kmlDayFileName = filePrefix + fileNameDay3;
							globals2.kmlDayUri = contentUri.toString();
							// Saves the new name and Uri to the UserDefault preferences so the
							// same file is reused after a restart. commit writes synchronously.
							activity2.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit().putString("FileNameA10_KML_Day_Filename", globals2.kmlDayFileName).putString("FileNameA10_KML_Day_Uri", globals2.kmlDayUri).commit(); }
						else if (exportMode == 2) { // Month
							globals2.kmlMonthFileName = filePrefix + fileNameMonth3;
							globals2.kmlMonthUri = contentUri.toString();
							activity2.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit().putString("FileNameA10_KML_Month_Filename", globals2.kmlMonthFileName).putString("FileNameA10_KML_Month_Uri", globals2.kmlMonthUri).commit(); } }
					if (contentUri == null) { // Error check
						Toast.makeText(context2, "[KML] Failed to create new MediaStore record.", Toast.LENGTH_LONG).show(); }
					else { // Update file
						// Reuses the Uri from an earlier call, so the existing content is read
						// back and trimmed at </Document> the same way as in the file branch.
						if (!contentUriNew) { // Append existing KML file
							InputStream inputStream = resolver.openInputStream(contentUri);
							if (inputStream == null) { // Error check
								Toast.makeText(context2, "[KML] Failed to get input stream.", Toast.LENGTH_LONG).show(); }
							else {
								try { // Existing file, read its contents up to </Document>
									BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
									String tempStr = "";
									while (reader.ready()) {
										tempStr = reader.readLine();
										if (tempStr.length() >= 11 && tempStr.substring(0, 11).equals("</Document>")) { // Stop at the closing </Document> tag
											break; }
										kmlString4 += tempStr + "\n"; }
								} catch (IOException e) { Toast.makeText(context2, "[KML] Error in Stream.write", Toast.LENGTH_SHORT).show(); }
								finally {
									try { inputStream.close(); } catch (IOException ignored) {} } } }
						else { // New KML file
							kmlString4 = kmlString2; } // Header tags
						// The whole file is rewritten: either the old content without its closing
						// tags or the new header, then the placemark, then the closing tags.
						outputStream = resolver.openOutputStream(contentUri, "w");
						if (outputStream == null) { // Error check
							Toast.makeText(context2, "[KML] Failed to get output stream.", Toast.LENGTH_LONG).show(); }
						else { // Write data, clear stream
							try {
								outputStream.write(kmlString4.getBytes(StandardCharsets.UTF_8)); // Append the original parsed or new KML file contents
								outputStream.write(kmlString3.getBytes(StandardCharsets.UTF_8)); // Append the location data
								outputStream.write("</Document>\n</kml>\n".getBytes(StandardCharsets.UTF_8));
							} catch (IOException e) {
								Toast.makeText(context2, "[KML] Error in Stream.write", Toast.LENGTH_SHORT).show(); }
							finally {
								try {
									outputStream.flush(); outputStream.close(); } catch (IOException ignored) {} } } } } }
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	// Save the captured image to the DCIM folder
	public void applyPictureSize() {
		try {
			// From API 29 the JPEG becomes a MediaStore image in DCIM/filePrefix, named
			// altFileName.
			if (Build.VERSION.SDK_INT >= 29) {
				// Add the image to the gallery
				ContentResolver resolver = context2.getContentResolver();
				ContentValues contentValues = new ContentValues();
				contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, altFileName);
				contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
				contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + filePrefix);
				OutputStream outputStream = null;
				Uri contentUri = null;
				Uri collection;
				if (globals2.storageVolumeIndex == 0) {
					collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI; } // Primary storage
				else {
					collection = MediaStore.Images.Media.getContentUri(globals2.storageVolumeNames[globals2.storageVolumeIndex]); } // Secondary storage
				try {
					// If insert returns null, the method shows a message and returns. The finally
					// block still runs but has no stream to close.
					contentUri = resolver.insert(collection, contentValues);
					if (contentUri == null) { // Error check
						Toast.makeText(context2, "Failed to create new MediaStore record. [Orig.]", Toast.LENGTH_LONG).show();
						return; }
					outputStream = resolver.openOutputStream(contentUri, "w");
					if (outputStream == null) {
						Toast.makeText(context2, "Failed to get output stream. [Orig.]", Toast.LENGTH_LONG).show(); }
					else {
						try { // Write image data
							// A failed write only shows a message. The record is deleted only when
							// openOutputStream throws, which the outer catch handles.
							outputStream.write(exifBytes); }
						catch (IOException e) {
							Toast.makeText(context2, "Error in Stream.write.  [Orig.]", Toast.LENGTH_SHORT).show(); } }
				} catch (IOException e) {
					// Don't leave an orphan entry in the MediaStore
					if (contentUri != null) {
						resolver.delete(contentUri, null, null); }
					Toast.makeText(context2, "Error 15 [Orig.]", Toast.LENGTH_SHORT).show();
				} finally {
					if (outputStream != null) {
						try { outputStream.flush(); outputStream.close(); } catch (IOException ignored) {} } } }
			else {
				try { // Write the image file directly
					// Below API 29 the bytes go straight to folderPath + filePrefix + altFileName,
					// and any IOException is silently dropped.
					FileOutputStream outputStream2 = new FileOutputStream(folderPath + filePrefix + altFileName);
					outputStream2.write(exifBytes);
					outputStream2.close(); } catch (IOException ignored) {} }
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

}
