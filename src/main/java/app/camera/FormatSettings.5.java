/*
 * Builds one CSV row from the current location, orientation, address and note values, and appends
 * it to a main, per-day or per-month CSV file. A header row is written first whenever the target
 * is created in the same call. exportCsv only reads fields and views that the rest of the class
 * fills, so they must be set before it runs; globals2 picks the columns through positioning mode,
 * coordinate system and unit system. On Android Q and later the target is a Downloads MediaStore
 * record, and the day and month record Uris are cached in globals2 and shared preferences so later
 * calls append to the same record. On older versions the target is a plain file path.
 */
package app.camera;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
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
import com.valtarix.AngleCamPro.R;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;

// Holds the method that writes one location record as a CSV row, with its quoting, storage
// and file handling. Members such as escapeQuotes(String) and rethrow$(Throwable) are
// declared in the other parts of this class.
public class FormatSettings implements MediaScannerConnection.MediaScannerConnectionClient {

    public Context context2;
    public Resources resources2;
    public EditText noteInput;
    public Activity activity2;
    public Spinner formatSpinner;
    public GlobalVariable globals2;
    /**
     * A view's text length decides whether its related column is filled or left empty. The text of
     * latitudeView, longitudeView and addressView is also exported as it stands, while the numeric
     * columns take their values from the fields below.
     */
    public TextView captionView, statusView, altitudeView1, latitudeView, longitudeView, altitudeView,
            accuracyView, azimuthView, pitchView, addressView;

    /**
     * Display names of the per-day and per-month files. Each is prefixed with filePrefix when it
     * is compared with, or stored into, the cached names in globals2.
     */
    public String fileNameDay2, fileNameMonth2;
    /**
     * Written to the Elevation column, while altitude goes to the WGS altitude column. Both get
     * the same feet conversion when unitSystem is not 0.
     */
    public double altitudeOverride;

    /**
     * azimuthName fills the Direction column, but only when it is non-null and azimuthView has
     * text.
     */
    public String azimuthName, exifDigitalZoomRatio = null, exifFlashEnergy = null, gpsDestDistance = null, gpsDestLatitude = null, exifSceneType = null,
            exifSubjectDistance = null, exifSubjectLocation = null;

    public long fixTime;
    public long savedDayFileName;
    /**
     * A value exactly equal to -99999 in any of these numeric fields leaves its column empty.
     */
    public double accuracy, altitude, latitude, longitude;

    public float azimuth, pitch, offset;

    /**
     * Only the first address line of the first entry is exported. A null or empty list leaves the
     * Address cell empty.
     */
    public List<Address> addresses = null;

    /**
     * In positioning mode 6 its utmParts supply the zone, easting and northing columns, in that
     * order.
     */
    public RefreshCallback locationSource;

    /**
     * fileNameMain names the target for UseCase 0. folderPath is used only before Android Q, where
     * it is joined directly with filePrefix and a file name.
     */
    public String fileNameMain, folderPath = "", fileName, filePrefix = ""; //filePrefix names a folder!

    /**
     * UseCase 0 targets fileNameMain, 1 targets fileNameDay2 and 2 targets fileNameMonth2. Only 1
     * and 2 remember their target, so on Q and later UseCase 0 inserts a new MediaStore record on
     * every call.
     */
    public void exportCsv (int UseCase)
    {
        // separator is empty, so every missing value becomes an empty pair of quotes and the
        // column count never changes.
        String fileOutDest = null, fileOutDay = null, fileOutMonth = null, separator = "";
        try{

            // Every cell is quoted. The row opens with one quote, each field appends its value
            // followed by quote-comma-quote, and the note closes the row with a quote and a
            // newline.
            String tmK = "\"";

                    //export data
                    tmK = tmK + fileName + "\",\"";

     /* UTM output, when the UTM values are present */
                if (globals2.positioningMode == 6) {
                    // Only utmParts[2] is tested. When it is null or empty, all three UTM cells
                    // are left empty, so the row still lines up with the three UTM headers.
                    if (locationSource.utmParts[2] != null && locationSource.utmParts[2].length() > 0) {

                        tmK = tmK + locationSource.utmParts[0] + "\",\""
                                + locationSource.utmParts[1] + "\",\""
                                + locationSource.utmParts[2] + "\",\"";
                    } else {
                        tmK = tmK + separator  + "\",\""
                                + separator + "\",\""
                                + separator + "\",\"";
                    }
                } else if (globals2.coordinateSystem == 1 || globals2.coordinateSystem ==2) //export GCJ02 or BD09
                {
                    if (latitudeView.getText().length() > 0) {
                        // In GCJ02 or BD09 mode the displayed coordinate text goes through
                        // escapeQuotes and is placed ahead of the WGS84 columns.
                        tmK = tmK + escapeQuotes(latitudeView.getText().toString()) + "\",\"";
                    } else {
                        tmK = tmK + separator + "\",\"";
                    }

                    if (longitudeView.getText().length() > 0) {
                        tmK = tmK + escapeQuotes(longitudeView.getText().toString()) + "\",\"";
                    } else {
                        tmK = tmK + separator + "\",\"";
                    }
                }

                //wgs84
                if (latitudeView.getText().length() > 0 && latitude != -99999) {
                    // The WGS84 columns use the raw double fields in Java's default double text,
                    // so they carry full precision rather than the displayed text.
                    tmK = tmK + latitude + "\",\"";
                } else {
                    tmK = tmK + separator + "\",\"";
                }

                if (longitudeView.getText().length() > 0 && longitude != -99999) {
                    tmK = tmK + longitude + "\",\"";
                } else {
                    tmK = tmK + separator + "\",\"";
                }

                if (altitudeView.getText().length() > 0 && altitudeOverride != -99999) {
                    // unitSystem 0 keeps meters. Otherwise the value is divided by 0.3048 and kept
                    // to two decimals: 100 gives 10000 / 0.3048 = 32808.39..., which rounds to
                    // 32808 and is written as 328.08.
                    tmK = tmK + (globals2.unitSystem == 0 ? altitudeOverride : (double) Math.round(altitudeOverride * 100.0 / 0.3048) / 100.0) + "\",\"";
                } else {
                    tmK = tmK + separator + "\",\"";
                }

                if (altitudeView.getText().length() > 0 && altitude != -99999) {
                    tmK = tmK + (globals2.unitSystem == 0 ? altitude : (double) Math.round(altitude * 100.0 / 0.3048) / 100.0) + "\",\"";
                } else {
                    tmK = tmK + separator + "\",\"";
                }

                //accuracy
                if (accuracyView.getText().length() > 0 && accuracy != -99999) {
                    // In feet, accuracy keeps one decimal: 5 gives 50 / 0.3048 = 164.04..., which
                    // rounds to 164 and is written as 16.4.
                    tmK = tmK + (globals2.unitSystem == 0 ? (double) accuracy : (double) Math.round(accuracy * 10.0 / 0.3048) / 10.0) + "\",\"";
                } else {
                    tmK = tmK + separator + "\",\"";
                }

                if (azimuthView.getText().length() > 0 && azimuth != -99999) {
                    // Math.round on a float returns an int, so 123.6 is written as 124. The -99999
                    // test runs on the unrounded value.
                    tmK = tmK + Math.round(azimuth) + "\",\"";
                } else {
                    tmK = tmK + separator + "\",\"";
                }

                if (azimuthView.getText().length() > 0 && azimuthName != null) {
                    tmK = tmK + azimuthName + "\",\"";
                } else {
                    tmK = tmK + separator  + "\",\"";
                }

                if (pitchView.getText().length() > 0 && pitch != -99999) {
                    tmK = tmK + pitch + "\",\"";
                } else {
                    tmK = tmK + separator  + "\",\"";
                }

                // Offset depends on pitchView's text as well, so an empty pitch view blanks both
                // the pitch and offset cells.
                if (pitchView.getText().length() > 0 && offset != -99999) {
                    tmK = tmK + offset + "\",\"";
                } else {
                    tmK = tmK + separator + "\",\"";
                }

                if (addressView.getText().length() > 0) {
                    // Writes fixTime when debugMode is on and fixTime is non-zero, and
                    // savedDayFileName otherwise. This cell and the next both need addressView
                    // text.
                    tmK = tmK + ((globals2.debugMode == true && fixTime !=0) ? fixTime : savedDayFileName) +
                            "\",\"";
                } else {
                    tmK = tmK + separator + "\",\"";
                }


                if (addressView.getText().length() > 0) {

                    // addressView text falls under the second Time header, and the geocoded
                    // address below falls under Address.
                    tmK = tmK + escapeQuotes(addressView.getText().toString()) + "\",\"";
                } else {
                    tmK = tmK + separator + "\",\"";
                }

                if (addresses != null && !addresses.isEmpty()) {
                    final String outputAddress = addresses.get(0).getAddressLine(0);
                    // A null first address line also leaves the cell empty.
                    if (outputAddress != null) {
                        tmK = tmK + escapeQuotes(outputAddress) + "\",\"";
                    } else {
                        tmK = tmK + separator + "\",\"";
                    }
                } else {
                    tmK = tmK + separator + "\",\"";
                }

                if (noteInput.getText().length() > 0) {
                    // The note is the last cell, so it ends the row with a quote and a newline
                    // instead of a comma.
                    tmK = tmK + escapeQuotes(noteInput.getText().toString()) + "\"\n";
                }
                else tmK = tmK + separator + "\"\n";

/* header text */
                String header="\""+ resources2.getString(R.string.Filename)
                        + "\",";

                // Follows the same branch order as the row. Mode 6 adds three UTM headers, and
                // only outside mode 6 does coordinate system 1 or 2 add two converted-coordinate
                // headers, so header and row widths match.
                if (globals2.positioningMode == 6) {
                    header = header
                            + "\"" + resources2.getString(R.string.UTM_Zone)
                            + "\",\"" + resources2.getString(R.string.UTM_Easting)
                            + "\",\"" + resources2.getString(R.string.UTM_Northing)
                            + "\",";
                } else if (globals2.coordinateSystem == 1) {
                    header = header
                            + "\"" + resources2.getString(R.string.Latitude) + "(GCJ02)"
                            + "\",\"" + resources2.getString(R.string.Longitude) + "(GCJ02)"
                            + "\",";

                } else if (globals2.coordinateSystem == 2) {
                    header = header
                            + "\"" + resources2.getString(R.string.Latitude) + "(BD09)"
                            + "\",\"" + resources2.getString(R.string.Longitude) + "(BD09)"
                            + "\",";
                }

                // Unit labels follow unitSystem in the same way as the conversions above, so the
                // header and the values always agree on meters or feet.
                header = header
                        + "\"" + resources2.getString(R.string.Latitude)
                        + "\",\"" + resources2.getString(R.string.Longitude)
                        + "\",\"" + resources2.getString(R.string.Elevation)
                        + " [" + (globals2.unitSystem == 0 ? resources2.getString(R.string.Unit_meters) : resources2.getString(R.string.Unit_feet)) + "]"
                        + "\",\"" + resources2.getString(R.string.Altitude_WGS)
                        + " [" + (globals2.unitSystem == 0 ? resources2.getString(R.string.Unit_meters) : resources2.getString(R.string.Unit_feet)) + "]"
                        + "\",\"" + resources2.getString(R.string.Accuracy)
                        + " [" + (globals2.unitSystem == 0 ? resources2.getString(R.string.Unit_meters) : resources2.getString(R.string.Unit_feet)) + "]"
                        + "\",\"" + resources2.getString(R.string.Azimuth)
                        + " [°]"
                        + "\",\"" + resources2.getString(R.string.Direction)
                        + "\",\"" + resources2.getString(R.string.Pitch)
                        + " [°]"
                        + "\",\"" + resources2.getString(R.string.Offset)
                        + " [°]"
                        + "\",\"" + resources2.getString(R.string.Time)
                        + " [Long]"
                        + "\",\"" + resources2.getString(R.string.Time)
                        + "\",\"" + resources2.getString(R.string.Address)
                        + "\",\"" + resources2.getString(R.string.Note)
                        + "\"\n";


                // Stays true unless an existing MediaStore record is reused. On Q and later it
                // decides whether the header is written before the row.
                boolean CreateFile=true;

                Uri fileUri = null;
                String uriToParse = null;
                // From Android Q on, the file is reached through MediaStore Downloads and
                // RELATIVE_PATH instead of a direct path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ContentResolver resolver = context2.getContentResolver();

                    //1.1 打開上次儲存紀錄(存地點)。
                    //1.3 檔名對應？。
                if (UseCase == 1) {
                    if (globals2.csvDayFileName !=null)
                    {
                        // The cached Uri is reused only when the cached name equals filePrefix
                        // plus the current day name. A new day name or a changed prefix leads to a
                        // new record.
                        if ((filePrefix + fileNameDay2).compareTo(globals2.csvDayFileName) == 0) {
                            uriToParse = globals2.csvDayUri;
                            fileUri = Uri.parse(uriToParse);

                        }
                    }
                }
                else if (UseCase == 2) {
                    if (globals2.csvMonthFileName !=null)
                    {
                        if ((filePrefix + fileNameMonth2).compareTo(globals2.csvMonthFileName) == 0) {
                          uriToParse = globals2.csvMonthUri;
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
                          Toast.makeText(context2, "Content Uri was invalid or " +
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


                    // storageIndex 0 uses the primary external volume. Any other index names a
                    // volume through globals2.fileNames.
                    Uri tableUri = (globals2.storageIndex == 0)
                            ? MediaStore.Downloads.EXTERNAL_CONTENT_URI
                            : MediaStore.Downloads.getContentUri(globals2.fileNames[globals2.storageIndex]);


                    if (UseCase == 0) values.put(MediaStore.Downloads.DISPLAY_NAME, fileNameMain);
                    else
                    {
                        // In this branch, any UseCase other than 1 takes the month name.
                        if (UseCase == 1) values.put(MediaStore.Downloads.DISPLAY_NAME, fileNameDay2);
                        else values.put(MediaStore.Downloads.DISPLAY_NAME, fileNameMonth2);
                    }

                    fileUri = resolver.insert(tableUri, values);

                    if (UseCase == 1) {
                        globals2.csvDayFileName = filePrefix + fileNameDay2;
                        globals2.csvDayUri = fileUri.toString();
                        // commit writes the preferences synchronously, so the name and Uri are
                        // saved before the row is written. Later calls then find the same record
                        // through globals2.
                        activity2.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit()
                                .putString("FileNameA10_CSV_Scalar_Day_Filename", globals2.csvDayFileName)
                                .putString("FileNameA10_CSV_Scalar_Day_Uri", globals2.csvDayUri)
                                .commit();
                    }
                    else if (UseCase == 2) {
                        globals2.csvMonthFileName = filePrefix + fileNameMonth2;
                        globals2.csvMonthUri = fileUri.toString();
                        activity2.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit()
                                .putString("FileNameA10_CSV_Scalar_Month_Filename", globals2.csvMonthFileName)
                                .putString("FileNameA10_CSV_Scalar_Month_Uri", globals2.csvMonthUri)
                                .commit();
                    }
                }

                if (fileUri == null) {
                    Toast.makeText(context2, "[CSV] Failed to create new MediaStore record." ,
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
                                outputStream.write(tmK.getBytes(StandardCharsets.UTF_8));

                            } catch (IOException e) {
                                Toast.makeText(context2, "[CSV] Error in Stream.write",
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
                            Toast.makeText(context2, "[CSV] Failed to get output stream.",
                                    Toast.LENGTH_LONG).show();
                }

            }

            else {
                // SDK 28 and below: plain file
                if (UseCase == 0)  fileOutDest = folderPath + filePrefix + fileNameMain;
                else
                {
                    // Paths are joined without adding separators, so folderPath and filePrefix
                    // must already contain them. Any UseCase other than 0 or 1 targets the month
                    // file.
                    if (UseCase == 1) fileOutDay = folderPath + filePrefix + fileNameDay2;
                    else fileOutMonth =  folderPath + filePrefix + fileNameMonth2;
                }


                BufferedWriter fwM = null;

                if (UseCase == 0)
                {
                  // An existing file is opened in append mode and gets no header. Otherwise
                  // FileOutputStream creates the file and the header goes first. A missing parent
                  // directory makes the constructor throw, and that ends in the catch below.
                  if ((fileOutDest != null) && (new File(fileOutDest).exists()))
                  {
                      fwM = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileOutDest,true), "UTF-8"));
                  }
                  else {

                      fwM = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileOutDest), "UTF-8"));
                      fwM.write(header);
                  }
                }
                else
                {
                    if (UseCase == 1)
                    {
                      if ((fileOutDay !=null) && (new File(fileOutDay).exists()))
                      {
                          fwM = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileOutDay,true), "UTF-8"));
                      }
                      else
                      {

                          {
                              fwM = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileOutDay), "UTF-8"));
                              fwM.write(header);
                          }

                      }

                    }
                    else {
                        if ((fileOutMonth !=null) && (new File(fileOutMonth).exists()))
                        {
                            fwM = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileOutMonth,true), "UTF-8"));
                        }
                        else
                            {

                                fwM = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileOutMonth), "UTF-8"));
                                fwM.write(header);
                            }

                    }
                }
                // The row always comes after any header, through the same UTF-8 writer.
                fwM.write(tmK);
                fwM.close();
            }

        } catch (Throwable thrown) {
            // Any failure, including an IOException from the plain-file streams, is passed to
            // rethrow$, and the method ends by throwing whatever it returns.
            throw rethrow$(thrown);
        }

    }
}
