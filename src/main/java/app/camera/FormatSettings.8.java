/*
 * Builds and extends a KML log of camera positions, one file per day or per month. exportKml2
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
package app.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.location.Address;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valtarix.AngleCamPro.GlobalVariable;
import com.valtarix.AngleCamPro.R;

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

/**
 * Holds the position, orientation, naming and UI state that exportKml2 reads; all of it is public
 * and is filled in by the caller before each export.
 */
public class FormatSettings implements MediaScannerConnection.MediaScannerConnectionClient
{
  /**
   * Display names of the day and month KML files. Each must contain a dot, because the document
   * name is cut at the last dot.
   */
  public String connKmlDayName;
  public String connKmlMonthName;
  /**
   * A value of -99999 means no value. A latitude and longitude that are both set override whatever
   * the text views show.
   */
  public double latitude;
  public double longitude;
  public double altitude;
  /**
   * When not -99999, this becomes the altitude written with relativeToGround mode, taking
   * precedence over altitude.
   */
  public double altitudeOverride;
  /**
   * Written as heading, tilt and roll when the value is not -99999 and the matching view has text.
   */
  public float azimuth;
  public float pitch;
  public float offset;
  public String savedDayFileName;
  public long savedLocationDate;
  public long savedDayFolderDate;
  /**
   * Embedded in the placemark description, inside an HTML comment.
   */
  public String fileName;
  /**
   * Plain-file path is folderPath + filePrefix + display name, joined with no separator added.
   * filePrefix is also the Downloads subfolder and part of the cached-URI key.
   */
  public String folderPath = "";
  public String filePrefix = "";
  /**
   * Only the first address line of the first entry is exported.
   */
  public List<Address> addresses = null;
  public int extraLineIndex = 0;
  public String exifDigitalZoomRatio = null;
  public String exifExposureIndex = null;
  public String exifFlashEnergy = null;
  public String exifFocalPlaneXResolution = null;
  public String gpsDestDistance = null;
  public String exifPrimaryChromaticities = null;
  public String exifResolutionUnit = null;
  public String exifRowsPerStrip = null;
  public String exifSceneType = null;
  public String exifShutterSpeedValue = null;
  public String exifSubjectDistance = null;
  public Dialog dialog;
  public Context context2;
  public CompassOverlayView locationSource;
  public Activity activity2;
  public Resources resources2;
  /**
   * Supplies the feature flags, unit selectors, locale, storage index and the cached day and month
   * names and URIs.
   */
  public GlobalVariable globals2;
  public EditText noteInput;
  public Spinner formatSpinner;
  public TextView percentView;
  public TextView progressText;
  /**
   * Text is read as numbers. An empty view means that value is not available.
   */
  public TextView latitudeView;
  public TextView longitudeView;
  public TextView altitudeView;
  public TextView azimuthView;
  public TextView pitchView;

  // Appends the current position as a placemark (and a connecting line to the previous one) to the day or month KML file.
  public void exportKml2(int mediaIso)
  {
    // Every Throwable raised in the body, including the checked IOException from the plain-file
    // writer, is caught at the end and passed to rethrow$.
    try {
    // -99999 is the sentinel for "no value". If latG or longG still hold it after the position
    // step, nothing is exported.
    double alt = -99999.0, altG = -99999.0, longG = -99999.0, latG = -99999.0;
    // A position is looked for only when saveLocation and showGrid are both on and both the
    // latitude and longitude views contain text.
    if (globals2.saveLocation == true && latitudeView.getText().length() > 0) {
      if (globals2.showGrid == true) {
        if (longitudeView.getText().length() > 0) {
          // When countQ0 is 0, the view text is parsed as decimal degrees. A parse failure quietly
          // leaves the sentinel in place.
          if (globals2.countQ0 == 0) {
            try {
              latG = (double) Double.valueOf(latitudeView.getText().toString());
              longG = (double) Double.valueOf(longitudeView.getText().toString());
            } catch (NumberFormatException ex) {
            }
          }
          // Set fields win over parsed text, and they are used even when countQ0 is nonzero.
          if (latitude != -99999 && longitude != -99999) {
            latG = latitude;
            longG = longitude;
          }
        }
      }
    }
    // Without a usable latitude and longitude, neither file is touched.
    if (latG != -99999 && longG != -99999) {
      // Altitude is read only when autoSave is on and the altitude view has text. Otherwise both
      // alt values stay at the sentinel and the point is written at altitude 0.
      if (globals2.autoSave == true && altitudeView.getText().length() > 0) {
        // countP0 0 means the shown altitude is already in meters. Any other value means feet,
        // converted with 0.3048; for example, 100 ft becomes 30.48 m.
        if (globals2.countP0 == 0) {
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
          kmlContent = kmlContent + "\t\t\t\t<href>http://" + globals2.appKey + ".kml-host.example/placemarks/place_w" + i + ".png</href>" + newline;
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
        // mediaIso 1 selects the day file and any other value the month file. The name is cut at
        // its last dot and suffixed with "_" plus globals folderPath; for example, "track.kml"
        // with folderPath "A" gives "track_A".
        String connKmlFolderPath;
        if (mediaIso == 1)
          connKmlFolderPath = connKmlDayName.substring(0, connKmlDayName.lastIndexOf("."));
        else
          connKmlFolderPath = connKmlMonthName.substring(0, connKmlMonthName.lastIndexOf("."));
        connKmlFolderPath = connKmlFolderPath + "_" + globals2.folderPath;
        kmlContent = kmlContent + "\t<name>" + connKmlFolderPath + "</name>" + newline;
        kmlContent = kmlContent + "\t<visibility>1</visibility>" + newline;
        kmlContent = kmlContent + "\t<ExtendedData xmlns:mwm=\"https://" + globals2.appKey + ".kml-host.example/\">" + newline;
        kmlContent = kmlContent + "\t\t<mwm:name>" + newline;
        kmlContent = kmlContent + "\t\t\t<mwm:lang code=\"default\">" + connKmlFolderPath + "</mwm:lang>" + newline;
        kmlContent = kmlContent + "\t\t</mwm:name>" + newline;
        kmlContent = kmlContent + "\t</ExtendedData>" + newline;
        // The timestamp is the device's current time in ISO 8601 form with an offset. The pattern
        // with a literal Z is used only if the XXX pattern letters are rejected.
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat dateFormat;
        try {
          dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", globals2.locale);
        } catch (IllegalArgumentException ex) {
          dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", globals2.locale);
        }
        String time = dateFormat.format(cal.getTime());
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives 0 to 6, matching
        // placemark-w0 to w6; for example, Wednesday (4) uses placemark-w3.
        int day = cal.get(Calendar.DAY_OF_WEEK) - 1;
        // kml3 opens the Placemark. kml4 adds the time, style, point and the optional heading,
        // tilt, roll and address, and is the exact text appended to either kind of file.
        String kml3 = "";
        // With soundEnabled and a non-empty note, the note's first line becomes the HTML-escaped
        // name. A multi-line note also has every line, the first included, appended to the
        // description, each after a br tag.
        if (globals2.soundEnabled == true && noteInput.getText().length() > 0) {
          String noteText = noteInput.getText().toString();
          String[] noteTextLines = noteText.split("\n");
          kml3 = kml3 + "\t<Placemark>" + newline;
          kml3 = kml3 + "\t\t<name>" + TextUtils.htmlEncode(noteTextLines[0]);
          kml3 = kml3 + "</name>" + newline;
          // The captured file name sits inside an HTML comment within the CDATA, so it is kept in
          // the file but not rendered.
          kml3 = kml3 + "\t\t<description><![CDATA[<!--<img src=\"" + fileName + "\" height=\"auto\" width=\"auto\" />-->";
          if (noteTextLines.length > 1) {
            for (int k = 0; k < noteTextLines.length; k++)
            {
              kml3 = kml3 + "<br>";
              kml3 = kml3 + noteTextLines[k];
            }
          }
          kml3 = kml3 + "]]></description>" + newline;
        } else {
          kml3 = kml3 + "\t<Placemark>" + newline;
          kml3 = kml3 + "\t\t<description><![CDATA[<!--<img src=\"" + fileName + "\" height=\"auto\" width=\"auto\" />-->]]></description>" + newline;
        }
        String kml4 = kml3 + "\t\t<TimeStamp><when>" + time + "</when></TimeStamp>" + newline;
        kml4 += "\t\t<styleUrl>#placemark-w" + day + "</styleUrl>" + newline;
        // altG wins over alt and switches the point to relativeToGround. With neither set, 0 is
        // written, and a 0 altitude is skipped when ascent and descent are summed later.
        if (altG != -99999) {
          kml4 = kml4 + "\t\t<altitudeMode>relativeToGround</altitudeMode>" + newline;
          alt = altG;
        } else if (alt == -99999)
          alt = 0.0;
        // Longitude comes first; the next call splits this text on commas and reads longitude,
        // latitude and altitude from indexes 0, 1 and 2.
        String coordinates = longG + "," + latG + "," + alt; //coordinates format = Longitude,Latitude,Altitude
        kml4 = kml4 + "\t\t<Point><coordinates>" + coordinates + "</coordinates></Point>" + newline;
        if (azimuthView.getText().length() > 0) {
          if (azimuth != -99999)
            kml4 = kml4 + "\t\t<heading>" + azimuth + "</heading>" + newline;
        }
        if (pitchView.getText().length() > 0) {
          if (pitch != -99999)
            kml4 = kml4 + "\t\t<tilt>" + pitch + "</tilt>" + newline;
        }
        // Roll depends on the pitch view having text, together with the offset field.
        if (pitchView.getText().length() > 0) {
          if (offset != -99999)
            kml4 = kml4 + "\t\t<roll>" + offset + "</roll>" + newline;
        }
        // The address is wrapped in CDATA, so XML-special characters in it need no escaping.
        if (addresses != null && !addresses.isEmpty()) {
          String address = addresses.get(0).getAddressLine(0);
          if (address != null)
            kml4 = kml4 + "\t\t<address><![CDATA[" + address + "]]></address>" + newline;
        }
        kml4 = kml4 + "\t</Placemark>" + newline;
        // API 29 and later use the MediaStore; older versions take the java.io branch below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          ContentResolver resolver = context2.getContentResolver();
          Uri mediaStoreUri = null;
          Cursor cursor;
          boolean createKmlFile = false;
          // A cached URI is reused only when the cached key (filePrefix plus display name) equals
          // the current one, so a new day or month name forces a new record. folderK and folderJ
          // hold the day key and URI; folderM and folderL hold the month ones.
          if (mediaIso == 1 && globals2.folderK != null) {
            if ((filePrefix + connKmlDayName).equals(globals2.folderK) == true) {
              String uriString = globals2.folderJ;
              mediaStoreUri = Uri.parse(uriString);
            }
          } else if (mediaIso == 2 && globals2.folderM != null) {
            if ((filePrefix + connKmlMonthName).equals(globals2.folderM) == true) {
              String uriString = globals2.folderL;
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
              Toast.makeText(context2, "Content Uri was invalid or some other error occurred.", Toast.LENGTH_LONG).show();
              mediaStoreUri = null;
            }
          }
          // The new Downloads record gets the KML MIME type and sits under Downloads/filePrefix.
          // storageIndex 0 uses the primary external volume; any other index uses the volume named
          // by fileNames at that index.
          if (mediaStoreUri == null) {
            createKmlFile = true;
            ContentValues newContent = new ContentValues();
            newContent.put(MediaStore.Downloads.MIME_TYPE, "application/vnd.google-earth.kml+xml");
            newContent.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + filePrefix);
            Uri collection;
            if (globals2.storageIndex == 0)
              collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
            else
              collection = MediaStore.Downloads.getContentUri(globals2.fileNames[globals2.storageIndex]);
            if (mediaIso == 1)
              newContent.put(MediaStore.Downloads.DISPLAY_NAME, connKmlDayName);
            else
              newContent.put(MediaStore.Downloads.DISPLAY_NAME, connKmlMonthName);
            mediaStoreUri = resolver.insert(collection, newContent);
            // The new key and URI go into the globals and are committed synchronously to the
            // UserDefault preferences, so later calls find the same record.
            if (mediaIso == 1) {
              globals2.folderK = filePrefix + connKmlDayName;
              globals2.folderJ = mediaStoreUri.toString();
              SharedPreferences settings = activity2.getSharedPreferences("UserDefault", 0);
              settings.edit().putString("FileNameA10_KML_Conn_Day_Filename", globals2.folderK)
                      .putString("FileNameA10_KML_Conn_Day_Uri", globals2.folderJ).commit();
            } else if (mediaIso == 2) {
              globals2.folderM = filePrefix + connKmlMonthName;
              globals2.folderL = mediaStoreUri.toString();
              SharedPreferences settings = activity2.getSharedPreferences("UserDefault", 0);
              settings.edit().putString("FileNameA10_KML_Conn_Month_Filename", globals2.folderM)
                      .putString("FileNameA10_KML_Conn_Month_Uri", globals2.folderL).commit();
            }
          }
          // With no URI, only a message is shown and nothing is written.
          if (mediaStoreUri == null) {
            Toast.makeText(context2, "[KML] Failed to create new MediaStore record.", Toast.LENGTH_LONG).show();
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
              String line = "";
              if (input != null) {
                try {
                  InputStreamReader isr = new InputStreamReader(input);
                  BufferedReader reader = new BufferedReader(isr);
                  String temp_line;
                  // Each line is checked for a Point and for the three total tags. Later matches
                  // overwrite earlier ones, so what remains is the last point and the totals of
                  // the last connection. Matches must be at an index above 0, which holds because
                  // every written element line starts with a tab.
                  while ((reader.ready())) {
                    temp_line = reader.readLine();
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
                      line += temp_line + newline;
                  }
                } catch (IOException e) {
                  Toast.makeText(context2, "[KML] Error in Stream.write", Toast.LENGTH_SHORT).show();
                } finally {
                  try {
                    input.close();
                  } catch (IOException e) {
                  }
                }
              } else {
                // Without an input stream the copied text is empty, and prevCoordString stays
                // null, so no connection is added.
                Toast.makeText(context2, "[KML] Failed to get input stream.", Toast.LENGTH_LONG).show();
                line = "";
              }
              OutputStream output = resolver.openOutputStream(mediaStoreUri, "w");
              if (output != null) {
                try {
                  byte[] data = line.getBytes(StandardCharsets.UTF_8);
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
                    String coordinatesData = "\t<Placemark>" + newline;
                    coordinatesData = coordinatesData + "\t\t<name>" + resources2.getString(R.string.Connection);
                    coordinatesData = coordinatesData + " ";
                    coordinatesData = coordinatesData + String.valueOf(connCoordinates);
                    coordinatesData = coordinatesData + "</name>" + newline;
                    coordinatesData = coordinatesData + "\t\t<description><![CDATA[";
                    String kmlTrackUnit = "";
                    // countP0 0 shows meters. Otherwise the segment and the total are shown in
                    // feet rounded to tenths; for example, 12.35 m becomes 123.5 / 0.3048 =
                    // 405.18, then 405, then 40.5 ft. The stored totals stay in meters.
                    if (globals2.countP0 == 0) {
                      kmlTrackUnit = new StringBuilder(coordinatesData).append(resources2.getString(R.string.Distance)).append(" (").append(resources2.getString(R.string.Unit_meters)).append("): ").append(distBetweenLoc).toString();
                      kmlTrackUnit = kmlTrackUnit + "<br>";
                      kmlTrackUnit = kmlTrackUnit + resources2.getString(R.string.Total_Distance) + " (" + resources2.getString(R.string.Unit_meters);
                      kmlTrackUnit = kmlTrackUnit + "): ";
                      kmlTrackUnit = kmlTrackUnit + String.valueOf((double) totalDistance);
                    } else {
                      distBetweenLoc = Math.round(distBetweenLoc * 10.0 / 0.3048);
                      distBetweenLoc = distBetweenLoc / 10.0;
                      double distTotal = Math.round(totalDistance * 10.0 / 0.3048);
                      distTotal = distTotal / 10.0;
                      kmlTrackUnit = coordinatesData + resources2.getString(R.string.Distance);
                      kmlTrackUnit = kmlTrackUnit + " (";
                      kmlTrackUnit = kmlTrackUnit + resources2.getString(R.string.Unit_feet);
                      kmlTrackUnit = kmlTrackUnit + "): ";
                      kmlTrackUnit = kmlTrackUnit + String.valueOf((double) distBetweenLoc);
                      kmlTrackUnit = kmlTrackUnit + "<br>";
                      kmlTrackUnit = kmlTrackUnit + resources2.getString(R.string.Total_Distance) + " (" + resources2.getString(R.string.Unit_feet);
                      kmlTrackUnit = kmlTrackUnit + "): ";
                      kmlTrackUnit = kmlTrackUnit + String.valueOf((double) distTotal);
                    }
                    // Ascent and descent appear in the description only once either one exceeds
                    // 100 meters.
                    if (totalAscent > 100.0 || totalDescent > 100.0) {
                      if (globals2.countP0 == 0) {
                        kmlTrackUnit = kmlTrackUnit + "<br>";
                        kmlTrackUnit = kmlTrackUnit + resources2.getString(R.string.Total_Ascent) + " (" + resources2.getString(R.string.Unit_meters);
                        kmlTrackUnit = kmlTrackUnit + "): ";
                        kmlTrackUnit = kmlTrackUnit + String.valueOf((double) totalAscent);
                        kmlTrackUnit = kmlTrackUnit + "<br>";
                        kmlTrackUnit = kmlTrackUnit + resources2.getString(R.string.Total_Descent) + " (" + resources2.getString(R.string.Unit_meters);
                        kmlTrackUnit = kmlTrackUnit + "): ";
                        kmlTrackUnit = kmlTrackUnit + String.valueOf((double) totalDescent);
                      } else {
                        double ascentFeet = Math.round(totalAscent * 10.0 / 0.3048);
                        ascentFeet = ascentFeet / 10.0;
                        double descentFeet = Math.round(totalDescent * 10.0 / 0.3048);
                        descentFeet = descentFeet / 10.0;
                        kmlTrackUnit = kmlTrackUnit + "<br>";
                        kmlTrackUnit = kmlTrackUnit + resources2.getString(R.string.Total_Ascent) + " (" + resources2.getString(R.string.Unit_feet);
                        kmlTrackUnit = kmlTrackUnit + "): ";
                        kmlTrackUnit = kmlTrackUnit + String.valueOf((double) ascentFeet);
                        kmlTrackUnit = kmlTrackUnit + "<br>";
                        kmlTrackUnit = kmlTrackUnit + resources2.getString(R.string.Total_Descent) + " (" + resources2.getString(R.string.Unit_feet);
                        kmlTrackUnit = kmlTrackUnit + "): ";
                        kmlTrackUnit = kmlTrackUnit + String.valueOf((double) descentFeet);
                      }
                    }
                    coordinatesData = kmlTrackUnit;
                    coordinatesData += "]]></description>" + newline;
                    // The totals are stored in plain tags inside the placemark, so the next call
                    // can read them back during its scan.
                    coordinatesData += "\t\t<TotalDistance>" + totalDistance + "</TotalDistance>" + newline;
                    coordinatesData += "\t\t<TotalAscent>" + totalAscent + "</TotalAscent>" + newline;
                    coordinatesData += "\t\t<TotalDescent>" + totalDescent + "</TotalDescent>" + newline;
                    // The style cycles through the ten line styles; for example, a count of 12
                    // uses line-w2.
                    coordinatesData += "\t\t<styleUrl>#line-w" + (connCoordinates % 10) + "</styleUrl>" + newline;
                    coordinatesData += "\t\t<LineString>" + newline;
                    coordinatesData = coordinatesData + "\t\t\t<tessellate>1</tessellate>" + newline;
                    coordinatesData = coordinatesData + "\t\t\t<coordinates>" + newline;
                    coordinatesData = coordinatesData + "\t\t\t\t";
                    coordinatesData = coordinatesData + prevCoordString;
                    coordinatesData = coordinatesData + newline;
                    coordinatesData = coordinatesData + "\t\t\t\t";
                    coordinatesData = coordinatesData + coordinates;
                    coordinatesData = coordinatesData + newline;
                    coordinatesData = coordinatesData + "\t\t\t</coordinates>" + newline;
                    coordinatesData = coordinatesData + "\t\t</LineString>" + newline;
                    coordinatesData = coordinatesData + "\t</Placemark>" + newline;
                    output.write(coordinatesData.getBytes(StandardCharsets.UTF_8));
                  }
                  // The point placemark follows its connection, then the closing tags dropped
                  // during copying are written back.
                  output.write(kml4.getBytes(StandardCharsets.UTF_8));
                  output.write(("</Document>" + newline + "</kml>" + newline).getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                  Toast.makeText(context2, "[KML] Error in Stream.write", Toast.LENGTH_SHORT).show();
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
                Toast.makeText(context2, "[KML] Failed to get output stream.", Toast.LENGTH_LONG).show();
              }
            } else if (createKmlFile == true) {
              // A fresh record gets the header, the single placemark and the closing tags. There
              // is no connection, because no earlier point exists.
              OutputStream output = resolver.openOutputStream(mediaStoreUri, "w");
              if (output != null) {
                try {
                  output.write(kmlContent.getBytes(StandardCharsets.UTF_8));
                  byte[] kmlPlacemarkData = kml4.getBytes(StandardCharsets.UTF_8);
                  output.write(kmlPlacemarkData);
                  output.write(("</Document>" + newline + "</kml>" + newline).getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                  Toast.makeText(context2, "[KML] Error in Stream.write", Toast.LENGTH_SHORT).show();
                } finally {
                  try {
                    output.flush();
                    output.close();
                  } catch (IOException e) {
                  }
                }
              } else {
                Toast.makeText(context2, "[KML] Failed to get output stream.", Toast.LENGTH_LONG).show();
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
          if (mediaIso == 1)
            filePathName += connKmlDayName;
          else
            filePathName += connKmlMonthName;
          File kmlFile = new File(filePathName);
          // line starts as the header, so a missing file gets one. For an existing file it is
          // replaced by the copied content.
          String line = kmlContent;
          if (kmlFile.exists() == true) {
            line = "";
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
                  line += temp_line + newline;
              }
            } catch (IOException e) {
              Toast.makeText(context2, "[KML] Error in Stream.write", Toast.LENGTH_SHORT).show();
            }
          }
          // FileOutputStream without append replaces the file, so the copied content is written
          // back first and the new text follows it.
          FileOutputStream stream = new FileOutputStream(filePathName);
          OutputStreamWriter osw = new OutputStreamWriter(stream, "UTF-8");
          BufferedWriter output = new BufferedWriter(osw);
          output.write(line);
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
            String coordinatesData = "\t<Placemark>" + newline;
            coordinatesData = coordinatesData + "\t\t<name>" + resources2.getString(R.string.Connection);
            coordinatesData = coordinatesData + " ";
            coordinatesData = coordinatesData + String.valueOf(connCoordinates);
            coordinatesData = coordinatesData + "</name>" + newline;
            coordinatesData = coordinatesData + "\t\t<description><![CDATA[";

            // Same unit choice: meters when countP0 is 0, otherwise feet rounded to tenths, with
            // the stored totals kept in meters.
            if (globals2.countP0 == 0) {
              StringBuilder descSB = new StringBuilder(coordinatesData);
              descSB.append(resources2.getString(R.string.Distance)).append(" (");
              descSB.append(resources2.getString(R.string.Unit_meters)).append("): ");
              descSB.append(distBetweenLoc);
              descSB.append("<br>");
              descSB.append(resources2.getString(R.string.Total_Distance)).append(" (");
              descSB.append(resources2.getString(R.string.Unit_meters)).append("): ");
              descSB.append(totalDistance);
              coordinatesData = descSB.toString();
            } else {
              distBetweenLoc = Math.round(distBetweenLoc * 10.0 / 0.3048);
              distBetweenLoc = distBetweenLoc / 10.0;
              double distTotal = Math.round(totalDistance * 10.0 / 0.3048);
              distTotal = distTotal / 10.0;
              StringBuilder descSB = new StringBuilder(coordinatesData);
              descSB.append(resources2.getString(R.string.Distance)).append(" (");
              descSB.append(resources2.getString(R.string.Unit_feet)).append("): ");
              descSB.append(distBetweenLoc);
              descSB.append("<br>");
              descSB.append(resources2.getString(R.string.Total_Distance)).append(" (");
              descSB.append(resources2.getString(R.string.Unit_feet)).append("): ");
              descSB.append(distTotal);
              coordinatesData = descSB.toString();
            }
            if (totalAscent > 100.0 || totalDescent > 100.0) {
              StringBuilder descSB;
              if (globals2.countP0 == 0) {
                descSB = new StringBuilder(coordinatesData).append("<br>");
                descSB.append(resources2.getString(R.string.Total_Ascent)).append(" (");
                descSB.append(resources2.getString(R.string.Unit_meters)).append("): ");
                descSB.append(totalAscent);
                descSB.append("<br>");
                descSB.append(resources2.getString(R.string.Total_Descent)).append(" (");
                descSB.append(resources2.getString(R.string.Unit_meters)).append("): ");
                descSB.append(totalDescent);
              } else {
                double ascentFeet = Math.round(totalAscent * 10.0 / 0.3048);
                ascentFeet = ascentFeet / 10.0;
                double descentFeet = Math.round(totalDescent * 10.0 / 0.3048);
                descentFeet = descentFeet / 10.0;
                descSB = new StringBuilder(coordinatesData).append("<br>");
                descSB.append(resources2.getString(R.string.Total_Ascent)).append(" (");
                descSB.append(resources2.getString(R.string.Unit_feet)).append("): ");
                descSB.append(ascentFeet);
                descSB.append("<br>");
                descSB.append(resources2.getString(R.string.Total_Descent)).append(" (");
                descSB.append(resources2.getString(R.string.Unit_feet)).append("): ");
                descSB.append(descentFeet);
              }
              coordinatesData = descSB.toString();
            }
            coordinatesData = coordinatesData + "]]></description>" + newline;
            coordinatesData = coordinatesData + "\t\t<TotalDistance>" + String.valueOf((double) totalDistance) + "</TotalDistance>" + newline;
            coordinatesData = coordinatesData + "\t\t<TotalAscent>" + String.valueOf((double) totalAscent) + "</TotalAscent>" + newline;
            coordinatesData = coordinatesData + "\t\t<TotalDescent>" + String.valueOf((double) totalDescent) + "</TotalDescent>" + newline;
            // The count modulo 10 selects line-w0 to line-w9.
            coordinatesData = coordinatesData + "\t\t<styleUrl>#line-w" + String.valueOf((int) (connCoordinates % 10)) + "</styleUrl>" + newline;
            coordinatesData = coordinatesData + "\t\t<LineString>" + newline;
            coordinatesData = coordinatesData + "\t\t\t<tessellate>1</tessellate>" + newline;
            coordinatesData = coordinatesData + "\t\t\t<coordinates>" + newline;
            coordinatesData += "\t\t\t\t";
            coordinatesData += prevCoordString;
            coordinatesData += newline;
            coordinatesData += "\t\t\t\t";
            coordinatesData += coordinates;
            coordinatesData += newline;
            coordinatesData += "\t\t\t</coordinates>" + newline;
            coordinatesData += "\t\t</LineString>" + newline;
            coordinatesData += "\t</Placemark>" + newline;
            output.write(coordinatesData);
          }
          // The point placemark and the closing Document and kml tags end the file, replacing the
          // tags dropped during copying.
          output.write(kml4);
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
      throw rethrow$(undeclared$);
    }
  }
}
