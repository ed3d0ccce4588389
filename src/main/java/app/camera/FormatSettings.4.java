/*
 * Appends one capture record as a quoted CSV row to a per-capture, daily or monthly file.
 * exportRecord builds the data row from the coordinate, altitude and sensor TextViews, the
 * computed coordinates, the first geocoded address and the note, and then builds a header whose
 * columns follow the same coordinate-format and datum branches. On API 29 and later the row goes
 * through MediaStore into Downloads, and the day and month record URIs are kept in globals2 and in
 * shared preferences so later calls append to them. Older releases append to a plain file. In both
 * cases the header is written only when the target is new.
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

public class FormatSettings implements MediaScannerConnection.MediaScannerConnectionClient{

    /**
     * File names picked by exportRecord's type: 0 uses csvName, 1 uses csvDayName, and 2 or any
     * other value uses csvMonthName. Each is placed after filePrefix.
     */
    public String csvName;
    public String csvDayName;
    public String csvMonthName;

    /**
     * Computed coordinates that go into their own columns. -99999 in latitude or longitude leaves
     * that cell empty.
     */
    public double latitude;
	public double longitude;
	public double altitude;

	/**
	 * Written unescaped between quotes as the first cell of every row.
	 */
	public String fileName;
	/**
	 * Joined in front of filePrefix only on the pre-API-29 file path. On API 29+ filePrefix
	 * becomes a subfolder of Downloads instead.
	 */
	public String folderPath = "";
	public String filePrefix = "";
    /**
     * Only the first address line of the first entry is exported. A null or empty list leaves the
     * Address cell empty.
     */
    public List<Address> addresses = null;
	public int addressLineCount = 0;

	public String exifDateTime = null;
	public String exifDateTimeDigitized = null;
	public String exifDateTimeOriginal = null;
	public String exifDigitalZoomRatio = null;
	public String exifFlashEnergy = null;
	public String gpsDestDistance = null;
	public String gpsDestLatitude = null;

	public Context context2;
    /**
     * Its altitudeOffset decides whether the WGS altitude column gets the computed altitude or the
     * displayed elevation text.
     */
    public RefreshCallback locationSource;
    public Activity activity2;
    public Resources resources2;
	public GlobalVariable globals2;
	public EditText noteInput;
	public Spinner formatSpinner;
	public TextView titleView;
	public TextView statusView;
	public TextView latitudeView;
	public TextView longitudeView;
	public TextView altitudeView;
	public TextView accuracyView;
	public TextView azimuthView;
	public TextView pitchView;
	public TextView timeView;

	/**
	 * Each field is closed and the next opened with the separator ",", so cells stay aligned with
	 * the header even when a view is empty. Callers must set every view, globals2, resources2 and
	 * the names before calling.
	 */
	public void exportRecord(int type)
	{
		try {
			// The row starts with an open quote, and each later step appends text and a separator.
			String strDescription = String.valueOf("" + "\"" + fileName + "\"" + ",\"");
			// -99999 marks a coordinate that is not available
			if(globals2.coordinateFormat == 6)
			{
				// Format 6 puts both view texts into one cell separated by a space, matching the
				// single UTM_Zone_s header cell, then adds the numeric latitude and longitude
				// cells.
				if(latitudeView.getText().length() > 0 &&
						longitudeView.getText().length() > 0)
					strDescription = String.valueOf("" + strDescription + escapeQuotes(latitudeView.getText().toString()) + " " + escapeQuotes(longitudeView.getText().toString()));
				strDescription = String.valueOf("" + strDescription + "\",\"");
				if(latitude != -99999D)
					strDescription = String.valueOf("" + strDescription + latitude + "");
				strDescription = String.valueOf("" + strDescription + "\",\"");
				if(longitude != -99999D)
					strDescription = String.valueOf("" + strDescription + longitude + "");
			}
			else if(globals2.datumType == 1 ||
					globals2.datumType == 2)
			{
				// Datum 1 or 2 gives four coordinate cells: the displayed shifted values first,
				// then the numeric latitude and longitude. This matches the GCJ02 or BD09 header
				// pairs plus the plain pair.
				if(latitudeView.getText().length() > 0)
					strDescription = String.valueOf(""+strDescription + escapeQuotes(latitudeView.getText().toString()) + "");
				strDescription = String.valueOf("" + strDescription + "\",\"");
				if(longitudeView.getText().length() > 0)
					strDescription = String.valueOf(""+strDescription + escapeQuotes(longitudeView.getText().toString()) + "");
				strDescription = String.valueOf("" + strDescription + "\",\"");
				if(latitude != -99999D)
					strDescription = String.valueOf("" + strDescription + latitude + "");
				strDescription = String.valueOf("" + strDescription + "\",\"");
				if(longitude != -99999D)
					strDescription = String.valueOf("" + strDescription + longitude + "");
			}
			else
			{
				// The default branch writes only the two displayed values, which line up with the
				// plain Latitude and Longitude headers.
				if(latitudeView.getText().length() > 0)
					strDescription = String.valueOf(""+strDescription + escapeQuotes(latitudeView.getText().toString()) + "");
				strDescription = String.valueOf("" + strDescription + "\",\"");
				if(longitudeView.getText().length() > 0)
					strDescription = String.valueOf(""+strDescription + escapeQuotes(longitudeView.getText().toString()) + "");
			}
			// Opens the Elevation cell. The altitude branch below fills Elevation and WGS
			// altitude, or leaves them empty.
			strDescription = String.valueOf("" + strDescription + "\",\"");
			if(altitudeView.getText().length() > 0)
			{
				// Above -200 the WGS altitude is known and gets its own column
				if(globals2.unitSystem == 0)
				{
					// If the offset is above -200, the elevation text goes in the Elevation cell
					// and the raw altitude in the WGS cell. Otherwise Elevation is left empty and
					// the view text moves into the WGS cell.
					if(locationSource.altitudeOffset > -200F)
						strDescription = String.valueOf("" + strDescription + altitudeView.getText() + " " + resources2.getString(R.string.Unit_meters) + "\",\"" + altitude + " " + resources2.getString(R.string.Unit_meters));
					else
						strDescription = String.valueOf("" + strDescription + "\",\"" + altitudeView.getText() + " " + (resources2.getString(R.string.Unit_meters)));
				}
				else
				if(locationSource.altitudeOffset > -200F)
				{
					// Converts metres to feet, rounded to two decimals. For example, 100 m gives
					// round(10000 / 0.3048) = 32808, which is written as 328.08.
					double d = Math.round(altitude * 100D / 0.30480000000000002D);
					strDescription = String.valueOf("" + strDescription + altitudeView.getText() + " " + (resources2.getString(R.string.Unit_feet)) + "\",\"" + d / 100D + " " + (resources2.getString(R.string.Unit_feet)));
				} else
				{
					strDescription = String.valueOf("" + strDescription + "\",\"" + altitudeView.getText() + " " + (resources2.getString(R.string.Unit_feet)));
				}
			} else
			{
				// An empty altitude view still adds a separator, so both the Elevation and WGS
				// cells stay empty.
				strDescription = String.valueOf("" + strDescription + "\",\"");
			}
			strDescription = String.valueOf("" + strDescription + "\",\"");
			// The accuracy text gets a unit suffix based on the unit system and, unlike the other
			// view texts, does not go through escapeQuotes.
			if(accuracyView.getText().length() > 0)
				if(globals2.unitSystem == 0)
					strDescription = String.valueOf("" + strDescription + accuracyView.getText() + " " + (resources2.getString(R.string.Unit_meters)));
				else
					strDescription = String.valueOf("" + strDescription + accuracyView.getText() + " " + (resources2.getString(R.string.Unit_feet)));
			strDescription = String.valueOf("" + strDescription + "\",\"");
			if(azimuthView.getText().length() > 0)
				strDescription = String.valueOf("" + strDescription + "" + escapeQuotes(azimuthView.getText().toString()) + "");
			strDescription = String.valueOf("" + strDescription + "\",\"");
			if(pitchView.getText().length() > 0)
				strDescription = String.valueOf("" + strDescription + "" + escapeQuotes(pitchView.getText().toString()) + "");
			strDescription = String.valueOf("" + strDescription + "\",\"");
			if(timeView.getText().length() > 0)
				strDescription = String.valueOf("" + strDescription + escapeQuotes(timeView.getText().toString()) + "");
			strDescription = String.valueOf("" + strDescription + "\",\"");
			// Only a non-null first address line is written. A missing geocode result or line
			// gives an empty cell.
			if (addresses != null && !addresses.isEmpty()) {
				final String line = addresses.get(0).getAddressLine(0);
				if(line != null)
					strDescription = String.valueOf("" + strDescription + escapeQuotes(line) + "");
			}
			strDescription = String.valueOf("" + strDescription + "\",\"");

			if(noteInput.getText().length() > 0)
				strDescription = String.valueOf("" + strDescription + escapeQuotes(noteInput.getText().toString()) + "");
			// Closes the last cell and ends the row with a bare newline.
			strDescription = String.valueOf("" + strDescription + "\"\n");
			// The header follows the same branches as the row, so the column count matches: 10
			// fixed cells plus 1, 2 or 4 coordinate cells.
			String rString = String.valueOf("" + "\"" + (resources2.getString(R.string.Filename)) + "\"" + ",");
			if(globals2.coordinateFormat == 6)
			{
				rString = String.valueOf("" + rString + "\"" + (resources2.getString(R.string.UTM_Zone_s)) + "\"" + ",");
			} else
	        if(globals2.datumType == 1)
			{
				rString = String.valueOf("" + rString + "\"" + resources2.getString(R.string.Latitude) + "(GCJ02)\"" + ",");
				rString = String.valueOf("" + rString + "\"" + resources2.getString(R.string.Longitude) + "(GCJ02)\"" + ",");
			} else
	        if(globals2.datumType == 2)
			{
				rString = String.valueOf("" + rString + "\"" + resources2.getString(R.string.Latitude) + "(BD09)\"" + ",");
				rString = String.valueOf("" + rString + "\"" + resources2.getString(R.string.Longitude) + "(BD09)\"" + ",");
			}
			rString = String.valueOf("" + rString + "\"" + (resources2.getString(R.string.Latitude)) + "\"" + ",");
			rString = String.valueOf("" + rString + "\"" + (resources2.getString(R.string.Longitude)) + "\"" + ",");
			rString = String.valueOf("" + rString + "\"" + (resources2.getString(R.string.Elevation)) + "\"" + ",");
			rString = String.valueOf("" + rString + "\"" + (resources2.getString(R.string.Altitude_WGS)) + "\"" + ",");
			rString = String.valueOf("" + rString + "\"" + (resources2.getString(R.string.Accuracy)) + "\"" + ",");
			rString = String.valueOf("" + rString + "\"" + (resources2.getString(R.string.Azimuth)) + "\"" + ",");
			rString = String.valueOf("" + rString + "\"" + (resources2.getString(R.string.Pitch)) + "\"" + ",");
			rString = String.valueOf("" + rString + "\"" + (resources2.getString(R.string.Time)) + "\"" + ",");
			rString = String.valueOf("" + rString + "\"" + (resources2.getString(R.string.Address)) + "\"" + ",");
			rString = String.valueOf("" + rString + "\"" + (resources2.getString(R.string.Note)) + "\"\n");
	        String str = rString;

			if(Build.VERSION.SDK_INT >= 29) {
				boolean bNewFile = false;
				ContentResolver resolver = context2.getContentResolver();
				Uri uri = null;
				// These are the MediaStore column names for relative path, id, display name, size
				// and MIME type.
				String str1 = "relative_path";
				String str2 = "_id";
				String str3 = "_display_name";
				String str4 = "_size";
				String str5 = "mime_type";

				// Reuse the day or month file recorded earlier if it still matches
				if (type == 1) {
					if ((globals2.csvDayFileName != null) && (((filePrefix + csvDayName).equals(globals2.csvDayFileName)))) {
						uri = Uri.parse(globals2.csvDayUri);
					}
				}
				else if (type == 2) {
					if ((globals2.csvMonthFileName != null) && (((filePrefix + csvMonthName).equals(globals2.csvMonthFileName)))) {
						uri = Uri.parse(globals2.csvMonthUri);
					}
				}

				if (uri != null) {
					String[] projection = new String[]{
							str2,
							str1,
							str3,
							str4
					};

					// The stored URI is checked by querying it. A null cursor or any count other
					// than exactly one drops it, and a new record is created.
					Cursor cursor = resolver.query(uri, projection, null, null, null);

					if (cursor != null) {
						if (cursor.getCount() != 1)
							uri = null;
						cursor.close();
					} else {
						Toast.makeText(context2, "Content Uri was invalid or some other error occurred.", Toast.LENGTH_LONG).show();
						uri = null;
					}
				}

				if (uri == null) {
					bNewFile = true;
					ContentValues values = new ContentValues();
					values.put(str5, "text/csv");

					// New records go under Downloads/filePrefix on the primary volume when
					// storageVolumeIndex is 0, or on the named volume at that index otherwise.
					values.put(str1, Environment.DIRECTORY_DOWNLOADS + File.separator + filePrefix);

					Uri uriMC;
	                if (globals2.storageVolumeIndex == 0) {
						uriMC = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
					} else {
						uriMC = MediaStore.Downloads.getContentUri(globals2.storageVolumeNames[globals2.storageVolumeIndex]);
					}

					if (type == 0) {
						values.put(str3, csvName);
					} else if (type == 1) {
						values.put(str3, csvDayName);
					} else {
						values.put(str3, csvMonthName);
					}

					uri = resolver.insert(uriMC, values);

					// The new day or month URI and its name are saved in globals2 and committed to
					// UserDefault preferences, so the next call and later sessions append to the
					// same record.
					if (type == 1) {
						globals2.csvDayFileName = filePrefix + csvDayName;
						globals2.csvDayUri = uri.toString();
						activity2.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit().putString("FileNameA10_CSV_Day_Filename", globals2.csvDayFileName).putString("FileNameA10_CSV_Day_Uri", globals2.csvDayUri).commit();
					} else if (type == 2) {
						globals2.csvMonthFileName = filePrefix + csvMonthName;
						globals2.csvMonthUri = uri.toString();
						activity2.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit().putString("FileNameA10_CSV_Month_Filename", globals2.csvMonthFileName).putString("FileNameA10_CSV_Month_Uri", globals2.csvMonthUri).commit();
					}
				}

				// If the insert yields no URI, a toast is shown and nothing is written.
				if (uri == null) {
					Toast.makeText(context2, "[CSV] Failed to create new MediaStore record.", Toast.LENGTH_LONG).show();
					return;
				}

				// Mode "wa" appends, so existing rows are kept. The header is written only when
				// this call created the record.
				OutputStream os = resolver.openOutputStream(uri, "wa");
				if (os != null) {
					try {
						if (bNewFile)
							os.write(str.getBytes(StandardCharsets.UTF_8));
						os.write(strDescription.getBytes(StandardCharsets.UTF_8));
					} catch (IOException e) {
						// A write failure shows only a toast. The finally block still flushes and
						// closes the stream, and close errors are ignored.
						Toast.makeText(context2, "[CSV] Error in Stream.write", Toast.LENGTH_SHORT).show();

					} finally {
						try {
							os.flush();
							os.close();
						} catch (IOException e) {
						}
					}
				} else {
					Toast.makeText(context2, "[CSV] Failed to get output stream.", Toast.LENGTH_LONG).show();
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

				File f1 = new File(fullName);
				// A missing file is created and gets the header first. An existing file is opened
				// in append mode, so only the row is added.
				if(!f1.exists()) {
					buf = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fullName), "UTF-8"));
					buf.write(str);
				}
				else
					buf = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fullName, true), "UTF-8"));

				buf.write(strDescription);
				buf.close();
			}
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

}
