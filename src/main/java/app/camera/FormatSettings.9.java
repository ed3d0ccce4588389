/*
 * Builds the text shown for a geotagged photo and stores it, keeping the location, sensor and note
 * data that the screen fills into the public fields and views. reopenCamera turns the geocoder
 * results and up to 30 recent labels in globals2 into the choices of formatSpinner, and records in
 * addressLineCount how many address entries it added. saveRecord joins the coordinate, altitude,
 * accuracy, azimuth, pitch, time, address, note and optional EXIF lines into one block, then
 * appends that block to a text file: through MediaStore on Android Q and later, or straight to
 * folderPath on older versions. On Q and later, the day and month file Uris are cached in globals2
 * and in shared preferences so later calls add to the same record. showPhoto shows the image at
 * imagePath on imageButton.
 */
package app.camera;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.util.DialogUtils;
import com.valtarix.AngleCamPro.GlobalVariable;
import com.valtarix.AngleCamPro.R;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class FormatSettings implements MediaScannerConnection.MediaScannerConnectionClient
{

    /**
     * Display name of the single-file target (fileType 0); on Android Q and later a new Downloads
     * record is inserted under this name on every save.
     */
    public String fileNameAll;
    public String fileNameDay;
    public String fileNameMonth;
    /**
     * Absolute path read by showPhoto; nothing is shown when no file exists there.
     */
    public String imagePath;
    public ImageButton imageButton;
    /**
     * latitude and longitude are written as raw decimal numbers under the UTM, GCJ02 and BD09
     * modes, and only when they differ from the -99999.0 marker.
     */
    public double latitude;
    public double longitude;
    public double altitude;
    public String fileName;
    /**
     * Directory prefix for the pre-Q file path, joined directly with filePrefix and the file name,
     * so it must end with a separator.
     */
    public String folderPath = "";
    /**
     * Subfolder under Downloads on Q and later, and the file name prefix before Q; it is also part
     * of the cached day and month names that are compared against.
     */
    public String filePrefix = "";
    /**
     * Geocoder results; reopenCamera builds two composed entries from the first element only, but
     * collects address lines from every element.
     */
    public List<Address> addresses = null;
    /**
     * Number of address entries reopenCamera put after the header at spinner index 0, used to
     * place the selection.
     */
    public int addressLineCount = 0;
    /**
     * When set, saveRecord adds the text from buildExifText to the record.
     */
    public boolean flagged = false;
    public String exifDigitalZoomRatio = null;
    public String exifFlashEnergy = null;
    public String exifFocalPlaneXResolution = null;
    public String gpsDestDistance = null;
    public String gpsDestLatitude = null;
    public String exifSceneType = null;
    public String exifShutterSpeedValue = null;
    public String exifSubjectDistance = null;
    public Context context2;
    /**
     * Supplies elevation; an elevation of -200 or below drops the Elevation line in saveRecord.
     */
    public RefreshCallback locationSource;
    public Activity activity2;
    public Resources resources2;
    public GlobalVariable globals2;
    public EditText noteInput;
    public Spinner formatSpinner;
    public TextView labelView;
    public TextView statusView;
    public TextView latitudeView;
    public TextView longitudeView;
    public TextView altitudeView;
    public TextView accuracyView;
    public TextView azimuthView;
    public TextView pitchView;
    public TextView timeView;

	/**
	 * Rebuilds the spinner list: index 0 is a geocoder header, then addressLineCount address
	 * entries, then a recent-labels header, then the stored labels. With two composed entries and
	 * one new address line, addressLineCount is 3, the header sits at 4 and the labels start at 5.
	 * The old adapter is replaced, so any selection the user made is lost.
	 */
	public void reopenCamera ( )
	{
	    int i;
	    // Reset first, because the count is built up again from zero as entries are added below.
	    this.addressLineCount = 0;
		List<String> addrElements = new ArrayList<String>();
		Address address2;
		String labelStr="";
		// With no geocoder results, the list holds only the recent-labels header and the labels,
		// and no selection is set.
		if ((this.addresses!=null)&&(this.addresses.isEmpty()==false))
		{
			addrElements.add(DialogUtils.newBuilder("[").append(this.resources2.getString(R.string.Address_Geocoder)).append("]").toString());
			address2=this.addresses.get(0);
			// Both composed entries need a country name; without one, only the raw address lines
			// from the loop further down are added.
			if (address2.getCountryName()!=null)
			{
                // Needs at least one field finer than the country, or no composed entry is built.
                boolean totalSpaceLimit = (address2.getAdminArea()!=null || address2.getLocality()!=null || address2.getThoroughfare()!=null || address2.getFeatureName()!=null);
				if (totalSpaceLimit)
				{
                    // chkIF marks that a part is already in labelStr, so a newline goes before
                    // each later part but never before the first.
                    boolean chkIF = false;
					labelStr="";
					if (address2.getFeatureName()!=null)
					{
						labelStr = DialogUtils.newBuilder(labelStr).append(address2.getFeatureName()).toString();
                        chkIF = true;
					}
					if (address2.getThoroughfare()!=null)
					{
						if (chkIF==false)
						{
                            chkIF = true;
                        }
						else
                        {
                            labelStr = DialogUtils.concatPair(labelStr, "\n");
                        }
						labelStr = DialogUtils.newBuilder(labelStr).append(address2.getThoroughfare()).toString();
					}
					if (address2.getLocality()!=null)
					{
						if (chkIF==false)
						{
                            chkIF = true;
                        }
						else
                        {
                            labelStr = DialogUtils.concatPair(labelStr, "\n");
                        }
						labelStr = DialogUtils.newBuilder(labelStr).append(address2.getLocality()).toString();
						// The postal code is added only beside the locality, on the same line, so
						// it is dropped from this entry when there is no locality.
						if(address2.getPostalCode()!=null)
						{
							labelStr = DialogUtils.newBuilderPair(labelStr, " ").append(address2.getPostalCode()).toString();
						}
					}
					if (address2.getAdminArea()!=null)
					{
						if (chkIF==false)
						{
                            chkIF = true;
                        }
						else
                        {
                            labelStr = DialogUtils.concatPair(labelStr, "\n");
                        }
						labelStr = DialogUtils.newBuilder(labelStr).append(address2.getAdminArea()).toString();
					}
					// The first entry runs from fine to coarse with the country last, for example
					// feature 10, street Main St, locality Springfield with postal code 12345,
					// area IL and country USA give "10\nMain St\nSpringfield 12345\nIL\nUSA".
					addrElements.add(DialogUtils.newBuilderPair(labelStr, "\n").append(address2.getCountryName()).toString());
                    this.addressLineCount++;

                    // The second entry reverses the order, coarse to fine, starting with postal
                    // code and country; the same example gives "12345 USA\nIL\nSpringfield\nMain
                    // St\n10".
                    labelStr = (address2.getPostalCode()==null) ? address2.getCountryName() : address2.getPostalCode() + " " + address2.getCountryName();
					if (address2.getAdminArea()!=null)
					{
						labelStr = DialogUtils.newBuilderPair(labelStr, "\n").append(address2.getAdminArea()).toString();
					}
					if (address2.getLocality()!=null)
					{
						labelStr = DialogUtils.newBuilderPair(labelStr, "\n").append(address2.getLocality()).toString();
					}
					if (address2.getThoroughfare()!=null)
					{
						labelStr = DialogUtils.newBuilderPair(labelStr, "\n").append(address2.getThoroughfare()).toString();
					}
					if (address2.getFeatureName()!=null)
					{
						labelStr = DialogUtils.newBuilderPair(labelStr, "\n").append(address2.getFeatureName()).toString();
					}
					addrElements.add(labelStr);
                    this.addressLineCount++;
                }
			}
            for (int i2=0;i2<=this.addresses.size()-1;i2++)
			{
				address2=this.addresses.get(i2);
                for (int i3=0;i3<=address2.getMaxAddressLineIndex();i3++)
				{
					labelStr = address2.getAddressLine(i3);
					if (labelStr!=null)
					{
						boolean chkIF = true; //no exists in the list, so we will add it.
						// Starts at 1 to skip the geocoder header, so a line is compared with
						// every entry already added, including the composed ones and lines from
						// earlier results; exact duplicates are skipped.
						for (i = 1; i<addrElements.size(); i++)
						{
							if (labelStr.equals(addrElements.get(i).toString()))
							{
								chkIF = false; //exists in the array, so we will not add it.
								break;
							}
						}
						if (chkIF)
						{
							addrElements.add(labelStr);
                            this.addressLineCount++;
						}
					}
				}
			}
		}
		//latest n entries and default message
        addrElements.add(DialogUtils.newBuilder("[").append(this.resources2.getString(R.string.Setting_Photo_Comment_Last10)).append("]").toString());
        // i is reused from the duplicate search and must be reset before it indexes the labels.
        i = 0;
		// Reads at most 30 labels and stops at the first null, so labels after a null slot are
		// never shown.
		while (i < 30 && (this.globals2.labels[i]!=null))
		{
            addrElements.add(this.globals2.labels[i]);
            i++;
        }

		//update spinner adapter
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this.context2, R.layout.spinner_item, addrElements);
        dataAdapter.setDropDownViewResource(R.layout.spinner_item);
        // The adapter holds the list built above, so the indexes traced at the top of the method
        // are spinner positions.
        this.formatSpinner.setAdapter(dataAdapter);

		// With no address entries the spinner keeps its default position, index 0.
		if (this.addressLineCount>0)
		{
		    // Index addressLineCount+1 is the recent-labels header, the first entry after the
		    // address block.
		    this.formatSpinner.setSelection(this.addressLineCount+1);
        }
	}

	/**
	 * Builds one text record and appends it to a file chosen by fileType: 0 is the fileNameAll
	 * target, 1 the day file, 2 the month file. The record starts with a square marker and
	 * fileName, adds one "label: value" line for each field that has text, and ends with a blank
	 * line.
	 */
	public void saveRecord (int fileType)
	{
        try {

            // Every later step makes a new string from user_comment plus its line, so the order of
            // the blocks below is the order in the file.
            String user_comment = DialogUtils.newBuilderPair("", "\u25a0 ")
                    .append(this.fileName)
                    .append("\n")
                    .toString();

            // -99999.0 marks a coordinate that is not available
            if (globals2.coordinateFormat == 6) {
                // The UTM line takes both the zone and the coordinate text from the latitude and
                // longitude views, then adds the raw decimal values that are present.
                if (latitudeView.getText().length() > 0 && longitudeView.getText().length() > 0) {
                    StringBuilder sb = DialogUtils.newBuilder(user_comment);
                    DialogUtils.appendResWithSuffix(resources2, R.string.UTM_Zone_s, sb, ": ");
                    user_comment = sb
                            .append(latitudeView.getText())
                            .append(" ")
                            .append(longitudeView.getText())
                            .append("\n")
                            .toString();

                    if (latitude != -99999.0d) {
                        StringBuilder sb2 = DialogUtils.newBuilder(user_comment);
                        DialogUtils.appendResWithSuffix(resources2, R.string.Latitude, sb2, ": ");
                        user_comment = DialogUtils.appendDoubleText(sb2, latitude, "\n");
                    }

                    if (longitude != -99999.0d) {
                        StringBuilder sb2 = DialogUtils.newBuilder(user_comment);
                        DialogUtils.appendResWithSuffix(resources2, R.string.Longitude, sb2, ": ");
                        user_comment = DialogUtils.appendDoubleText(sb2, longitude, "\n");
                    }
                }
            } else if (globals2.coordinateDatum == 1) {
                if (latitudeView.getText().length() > 0 && longitudeView.getText().length() > 0) {
                    StringBuilder sb = DialogUtils.newBuilder(user_comment);
                    DialogUtils.appendResWithSuffix(resources2, R.string.Latitude, sb, "(GCJ02): ");
                    user_comment = sb
                            .append(latitudeView.getText())
                            .append("\n")
                            .toString();
                    StringBuilder sb3 = DialogUtils.newBuilder(user_comment);
                    DialogUtils.appendResWithSuffix(resources2, R.string.Longitude, sb3, "(GCJ02): ");
                    user_comment = sb3
                            .append(longitudeView.getText())
                            .append("\n")
                            .toString();

                    if (latitude != -99999.0d) {
                        StringBuilder sb2 = DialogUtils.newBuilder(user_comment);
                        DialogUtils.appendResWithSuffix(resources2, R.string.Latitude, sb2, ": ");
                        user_comment = DialogUtils.appendDoubleText(sb2, latitude, "\n");
                    }

                    if (longitude != -99999.0d) {
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append(user_comment);
                        sb2.append(resources2.getString(R.string.Longitude));
                        sb2.append(": ");
                        sb2.append(longitude);
                        user_comment = sb2.append("\n").toString();
                    }
                }
            } else if (globals2.coordinateDatum != 2) {
                // Plain mode writes latitude and longitude separately, each only when its view has
                // text, and adds no raw values.
                if (latitudeView.getText().length() > 0) {
                    StringBuilder sb = DialogUtils.newBuilder(user_comment);
                    DialogUtils.appendResWithSuffix(resources2, R.string.Latitude, sb, ": ");
                    user_comment = sb
                            .append(latitudeView.getText())
                            .append("\n")
                            .toString();
                }

                if (longitudeView.getText().length() > 0) {
                    StringBuilder sb = DialogUtils.newBuilder(user_comment);
                    DialogUtils.appendResWithSuffix(resources2, R.string.Longitude, sb, ": ");
                    user_comment = sb
                            .append(longitudeView.getText())
                            .append("\n")
                            .toString();
                }
            } else if (latitudeView.getText().length() > 0 && longitudeView.getText().length() > 0) {
                StringBuilder sb = DialogUtils.newBuilder(user_comment);
                DialogUtils.appendResWithSuffix(resources2, R.string.Latitude, sb, "(BD09): ");
                user_comment = sb
                        .append(latitudeView.getText())
                        .append("\n")
                        .toString();
                StringBuilder sb3 = DialogUtils.newBuilder(user_comment);
                DialogUtils.appendResWithSuffix(resources2, R.string.Longitude, sb3, "(BD09): ");
                user_comment = sb3
                        .append(longitudeView.getText())
                        .append("\n")
                        .toString();

                if (latitude != -99999.0d) {
                    StringBuilder sb2 = DialogUtils.newBuilder(user_comment);
                    DialogUtils.appendResWithSuffix(resources2, R.string.Latitude, sb2, ": ");
                    user_comment = DialogUtils.appendDoubleText(sb2, latitude, "\n");
                }

                if (longitude != -99999.0d) {
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append(user_comment);
                    sb2.append(resources2.getString(R.string.Longitude));
                    sb2.append(": ");
                    sb2.append(longitude);
                    user_comment = sb2.append("\n").toString();
                }
            }

            // When there is altitude text, the WGS altitude line is always written, while the
            // Elevation line also needs elevation above -200.
            if (altitudeView.getText().length() > 0) {
                if (globals2.unitSystem == 0) {
                    if (locationSource.elevation > -200.0f) {
                        StringBuilder sb = DialogUtils.newBuilder(user_comment);
                        DialogUtils.appendResWithSuffix(resources2, R.string.Elevation, sb, ": ");
                        user_comment = DialogUtils.appendResAndReturn(resources2, R.string.Unit_meters,
                                sb.append(altitudeView.getText()).append(" "), "\n");
                    }

                    StringBuilder sb2 = DialogUtils.newBuilder(user_comment);
                    DialogUtils.appendResWithSuffix(resources2, R.string.Altitude_WGS, sb2, ": ");
                    // Writes the altitude field in metres, not the text from altitudeView.
                    sb2.append(altitude);
                    sb2.append(" ");
                    user_comment = DialogUtils.appendTwo(sb2, resources2.getString(R.string.Unit_meters), "\n");
                } else {
                    if (locationSource.elevation > -200.0f) {
                        StringBuilder sb = DialogUtils.newBuilder(user_comment);
                        DialogUtils.appendResWithSuffix(resources2, R.string.Elevation, sb, ": ");
                        user_comment = DialogUtils.appendResAndReturn(resources2, R.string.Unit_feet,
                                sb.append(altitudeView.getText()).append(" "), "\n");
                    }

                    StringBuilder sb2 = DialogUtils.newBuilder(user_comment);
                    DialogUtils.appendResWithSuffix(resources2, R.string.Altitude_WGS, sb2, ": ");
                    // Converts the metre altitude with the 0.3048 factor and a scale of 100, and
                    // dividing by 100 keeps the result in hundredths of a foot.
                    double feetAltitude = DialogUtils.roundScaled(altitude, 100.0d, 0.3048d) / 100d;
                    sb2.append(feetAltitude);
                    sb2.append(" ");
                    user_comment = DialogUtils.appendTwo(sb2, resources2.getString(R.string.Unit_feet), "\n");
                }
            }

            // The accuracy text is written as shown; only the unit label depends on unitSystem,
            // and no conversion happens here.
            if (accuracyView.getText().length() > 0) {
                if (globals2.unitSystem == 0) {
                    StringBuilder sb = DialogUtils.newBuilder(user_comment);
                    DialogUtils.appendResWithSuffix(resources2, R.string.Accuracy, sb, ": ");
                    user_comment = DialogUtils.appendTwo(sb.append(accuracyView.getText()).append(" "),
                            resources2.getString(R.string.Unit_meters), "\n");
                } else {
                    StringBuilder sb = DialogUtils.newBuilder(user_comment);
                    DialogUtils.appendResWithSuffix(resources2, R.string.Accuracy, sb, ": ");
                    user_comment = DialogUtils.appendTwo(sb.append(accuracyView.getText()).append(" "),
                            resources2.getString(R.string.Unit_feet), "\n");
                }
            }

            if (azimuthView.getText().length() > 0) {
                StringBuilder sb = DialogUtils.newBuilder(user_comment);
                DialogUtils.appendResWithSuffix(resources2, R.string.Azimuth, sb, ": ");
                user_comment = sb
                        .append(azimuthView.getText())
                        .append("\n")
                        .toString();
            }

            if (pitchView.getText().length() > 0) {
                StringBuilder sb = DialogUtils.newBuilder(user_comment);
                DialogUtils.appendResWithSuffix(resources2, R.string.Pitch, sb, ": ");
                user_comment = sb
                        .append(pitchView.getText())
                        .append("\n")
                        .toString();
            }

            if (timeView.getText().length() > 0) {
                StringBuilder sb = DialogUtils.newBuilder(user_comment);
                DialogUtils.appendResWithSuffix(resources2, R.string.Time, sb, ": ");
                user_comment = sb
                        .append(timeView.getText())
                        .append("\n")
                        .toString();
            }

            if (addresses != null && !addresses.isEmpty()) {
                String addressLine = addresses.get(0).getAddressLine(0);
                if (addressLine != null) {
                    user_comment = DialogUtils.newBuilder(user_comment)
                            .append(resources2.getString(R.string.Address))
                            .append(": ")
                            .append(addressLine)
                            .append("\n")
                            .toString();
                }
            }

            if (noteInput.getText().length() > 0) {
                StringBuilder sb = DialogUtils.newBuilder(user_comment);
                DialogUtils.appendResWithSuffix(resources2, R.string.Note, sb, ": ");
                user_comment = sb
                        .append(noteInput.getText())
                        .append("\n")
                        .toString();
            }

            if (flagged) {
                String exifTagsText = buildExifText();
                if (exifTagsText != "") {
                    user_comment = DialogUtils.concatPair(user_comment, exifTagsText);
                }
            }

            // The extra newline leaves a blank line between records when several are appended to
            // one file.
            user_comment = DialogUtils.concatPair(user_comment, "\n");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                String tmpStr;
                Uri outputUri = null;
                ContentValues values = null;
                Uri collectionUri = null;
                ContentResolver resolver = context2.getContentResolver();

                // Only the day and month files reuse a cached Uri, and only when the stored name
                // equals filePrefix plus the current name; when the day or month name changes, a
                // new file is created.
                if (fileType == 1) {
                    tmpStr = globals2.txtDayFilename;
                    if (tmpStr != null) {
                        if (DialogUtils.appendAndCompare(new StringBuilder().append(filePrefix), fileNameDay, tmpStr)) {
                            outputUri = Uri.parse(globals2.txtDayUri);
                        }
                    }
                } else if (fileType == 2) {
                    tmpStr = globals2.txtMonthFilename;
                    if (tmpStr != null) {
                        if (DialogUtils.appendAndCompare(new StringBuilder().append(filePrefix), fileNameMonth, tmpStr)) {
                            outputUri = Uri.parse(globals2.txtMonthUri);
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
                        Toast.makeText(context2, "Content Uri was invalid or some other error occurred.", Toast.LENGTH_LONG).show();
                    }
                }

                // fileType 0 always comes here on Q and later, so each save inserts a new record
                // rather than appending to an older one.
                if (outputUri == null) {
                    values = new ContentValues();
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "text/plain");
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + filePrefix);

                    // Storage index 0 uses the primary external volume; any other index gives a
                    // volume name from fileNames for getContentUri.
                    if (globals2.storageIndex == 0) {
                        collectionUri = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
                    } else {
                        collectionUri = MediaStore.Downloads.getContentUri(globals2.fileNames[globals2.storageIndex]);
                    }

                    if (fileType == 0) {
                        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileNameAll);
                    } else {
                        tmpStr = (fileType == 1) ? fileNameDay : fileNameMonth;
                        values.put(MediaStore.MediaColumns.DISPLAY_NAME, tmpStr);
                    }

                    outputUri = resolver.insert(collectionUri, values);
                    // The new Uri and name are stored in globals2 and committed synchronously to
                    // preferences, so the next call, even after a restart, finds and reuses the
                    // same record.
                    if (fileType == 1) {
                        globals2.txtDayFilename = filePrefix + fileNameDay;
                        globals2.txtDayUri = outputUri.toString();
                        activity2.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit()
                                .putString("FileNameA10_TXT_Day_Filename", globals2.txtDayFilename)
                                .putString("FileNameA10_TXT_Day_Uri", globals2.txtDayUri)
                                .commit();
                    } else if (fileType == 2) {
                        globals2.txtMonthFilename = filePrefix + fileNameMonth;
                        globals2.txtMonthUri = outputUri.toString();
                        activity2.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit()
                                .putString("FileNameA10_TXT_Month_Filename", globals2.txtMonthFilename)
                                .putString("FileNameA10_TXT_Month_Uri", globals2.txtMonthUri)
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
                                outputStream.write(user_comment.getBytes(StandardCharsets.UTF_8));
                            } catch (IOException e) {
                                Toast.makeText(context2, "[TXT] Error in OutputStream.write", Toast.LENGTH_SHORT).show();
                            }
                        } finally {
                            // flush and close run in finally, so the stream is released even after
                            // a failed write; errors while closing are ignored.
                            try {
                                outputStream.flush();
                                outputStream.close();
                            } catch (IOException e2) {
                            }
                        }
                    } else {
                        Toast.makeText(context2, "[TXT] Failed to get output stream.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(context2, "[TXT] Failed to create new MediaStore record.", Toast.LENGTH_LONG).show();
                }
            } else {
                // Before Q, the day and month files are opened with append set to true, but the
                // fileType 0 file is opened without it, so each save overwrites that file with
                // this one record.
                BufferedWriter bw = null;
                if (fileType == 0) {
                    bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(folderPath + filePrefix + fileNameAll), "UTF-8"));
                } else if (fileType == 1) {
                    bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(folderPath + filePrefix + fileNameDay, true), "UTF-8"));
                } else {
                    bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(folderPath + filePrefix + fileNameMonth, true), "UTF-8"));
                }
                bw.write(user_comment);
                bw.close();
            }
        }
        catch (Throwable th) {
            throw sneakyThrow(th);
        }
	}

    /**
     * Decodes the whole file at full size on the calling thread.
     */
    public void showPhoto() {
        File file = new File(this.imagePath);
        if (file.exists()) {
            // Clears the old image first, so the button shows nothing, not the earlier photo, when
            // decodeFile returns null for an unreadable file.
            this.imageButton.setImageDrawable(null);
            Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
            this.imageButton.setImageBitmap(bmp);
        }
    }
}
