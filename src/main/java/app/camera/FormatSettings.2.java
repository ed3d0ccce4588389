/*
 * Builds the names and folder for each captured photo and its side files (text, CSV, value CSV and
 * KML, plus their day, month and connection variants). It also provides two formatting helpers:
 * one turns a decimal into a fraction string, and the other turns a flash code into a label.
 * makeFileNames reads settings and counters from the shared globals2 object and writes its results
 * into this object's public name fields. It also advances globals2.stepA or globals2.stepB as it
 * uses up serial numbers, so callers should read the fields only after calling it. On API 29 and
 * later, candidate names are checked against MediaStore under DCIM; below that, they are checked
 * against files under folderPath, which is created if needed and may be replaced by a DCIM
 * fallback that is saved to preferences. addRecentFolder keeps globals2.recentFolders ordered with
 * the most recent entry first.
 */
package app.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;
import android.widget.Toast;

import com.valtarix.AngleCamPro.GlobalVariable;
import com.valtarix.AngleCamPro.R;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Instances are configured by assigning their public fields. context2, resources2, activity2 and
 * globals2 must be set before makeFileNames runs, because it uses them without null checks.
 */
public class FormatSettings implements MediaScannerConnection.MediaScannerConnectionClient{

	public String textFileName;		//per photo ".txt"
	public String fileNameDay;		//per day ".txt"
	public String fileNameMonth;	//per month ".txt"
	public String imagePath;		//thumbnail
	public String csvName;			//per photo ".csv"
	/**
	 * The day and month variants use the same extension as the per-photo name, but their base is
	 * the yyyyMMdd or yyyyMM date string instead of the photo's base name.
	 */
	public String csvDayName;
	public String csvMonthName;
	public String valCsvName;		//per photo "_val.csv"
	public String valCsvDayName;
	public String valCsvMonthName;
	public String kmlName;			//per photo ".kml"
	public String kmlDayName;
	public String kmlMonthName;
	/**
	 * Connection KML names add "_conn" to the day or month date string.
	 */
	public String connKmlDayName;
	public String connKmlMonthName;
	public String fileName;			//per photo ".jpg"
	public String altFileName;		//per photo "_Original.jpg"

	/**
	 * makeFileNames assigns this only below API 29. On API 29 and later it keeps its previous
	 * value, and filePrefix is treated as a path relative to DCIM instead.
	 */
	public String folderPath = "";    //ex."/mnt/sdcard/DCIM/AngleCamPro/"
	public String filePrefix = "";    //sub folder, ex."2012/" "201210/" "20121017/"
	public String defaultDescription = "";

	public String exifDigitalZoomRatio = null;
	public String exifFlashEnergy = null;
	public String gpsDestDistanceRef = null;
	public String exifSceneType = null;

	public Dialog dialog;
	public Context context2;
	public Activity activity2;
	public Resources resources2;
	public GlobalVariable globals2;

	public TextView latitudeView;

	public TextView accuracyLabel;

	// Approximates a decimal value by a fraction using continued fractions, ex. "1.0/3.0"
	public String toFraction(double value) {
		// A negative input is converted as its magnitude and then given a minus sign, ex. -0.5
		// returns "-1.0/2.0".
		if (value < 0.0) {
			return "-" + toFraction(-value);
		}
		// The pairs numerator1/denominator1 and numerator2/denominator2 hold the two previous
		// convergents. They start as 1/0 and 0/1, so the first convergent is floor(value)/1.
		double x = value;
		double numerator2 = 0.0;
		double denominator1 = 0.0;
		double numerator1 = 1.0;
		double denominator2 = 1.0;
		// Each pass takes the next continued-fraction term, builds the convergent from the two
		// before it, and stops once that convergent is within a relative error of 1e-6 of value.
		// Trace for 0.75: the terms 0, 1 and 3 give the convergents 0/1, 1/1 and 3/4, and the last
		// one is exact, so "3.0/4.0" is returned.
		while (true) {
			double whole = Math.floor(x);
			double numerator = whole * numerator1 + numerator2;
			double denominator = whole * denominator1 + denominator2;
			x = 1.0 / (x - whole);
			// The test is written as "not greater than", so a zero error passes even when the
			// tolerance itself is zero. For example, value 0 returns "0.0/1.0" on the first pass.
			if (!(Math.abs(value - numerator / denominator) > 1e-06 * value)) {
				// Both parts are doubles, so the returned text always contains ".0" style
				// decimals.
				return numerator + "/" + denominator;
			}
			// This shift makes the current convergent the previous one, and the previous one the
			// one before it, ready for the next term.
			denominator2 = denominator1;
			denominator1 = denominator;
			numerator2 = numerator1;
			numerator1 = numerator;
		}
	}

	public final String getFlashLabel(int flash) {
		// Any code that has no case below is returned unchanged as its decimal text, ex. 3 returns
		// "3".
		String value = "" + flash;

		switch (flash)
		{
		case 0:	//DBL Flash not fired
			value = "No Flash";
			break;
		case 1:	//DBL Flash fired
			value = "Fired";
			break;
		case 5:	//DBL Flash fired, Strobe not detected by sensor
			value = "Fired, Return not detected";
			break;
		case 7:	//DBL Flash fired, Returned light detected by sensor
			value = "Fired, Return detected";
			break;
		case 8:	//DBL Flash on, did not fire
			value = "On, Did not fire";
			break;
		case 9:	//DBL Flash on, fired
			value = "On, Fired";
			break;
		case 13:	//DBL Flash on, strobe not detected by sensor
			value = "On, Return not detected";
			break;
		case 15:	//DBL Flash on, returned light detected by sensor
			value = "On, Return detected";
			break;
		case 16:	//DBL Flash off, did not fire
			value = "Off, Did not fire";
			break;
		case 20:	//DBL Flash off, did not fire, Strobe not detected by sensor
			value = "Off, Did not fire, Return not detected";
			break;
		case 24:	//DBL Flash auto, did not fire
			value = "Auto, Did not fire";
			break;
		case 25:	//DBL Flash auto, fired
			value = "Auto, Fired";
			break;
		case 29:	//DBL Flash auto, fired, Strobe not detected by sensor
			value = "Auto, Fired, Return not detected";
			break;
		case 31:
			value = "Auto, Fired, Return detected";
			break;
		case 32:	//DBL Flash not available
			value = "No flash function";
			break;
		case 48:	//DBL Flash not available, flash off
			value = "Off, No flash function";
			break;
		case 65:	//DBL Flash fired,red-eye reduction mode
			value = "Fired, Red-eye reduction";
			break;
		case 69:
			value = "Fired, Red-eye reduction, Return not detected";
			break;
		case 71:
			value = "Fired, Red-eye reduction, Return detected";
			break;
		case 73:	//DBL Flash on,red-eye reduction mode
			value = "On, Red-eye reduction";
			break;
		case 77:
			value = "On, Red-eye reduction, Return not detected";
			break;
		case 79:
			value = "On, Red-eye reduction, Return detected";
			break;
		case 80:	//DBL Flash off,red-eye reduction mode
			value = "Off, Red-eye reduction";
			break;
		case 88:	//DBL Flash auto, did not fire, red-eye reduction
			value = "Auto, Did not fire, Red-eye reduction";
			break;
		case 89:
			value = "Auto, Fired, Red-eye reduction";
			break;
		case 93:
			value = "Auto, Fired, Red-eye reduction, Return not detected";
			break;
		case 95:
			value = "Auto, Fired, Red-eye reduction, Return detected";
			break;
		}

		return value;
	}


	public void makeFileNames( )
	{
		// Every date-based name and folder in this call is formatted from this one Calendar
		// instant, so they all agree even if the clock passes midnight while the method runs.
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf_cal = new SimpleDateFormat("yyyy");
		SimpleDateFormat sdf_cal2 = new SimpleDateFormat("yyyyMM");
		SimpleDateFormat sdf_cal3 = new SimpleDateFormat("yyyyMMdd");
		// sdf produces per-photo timestamps with seconds, in the form yyyyMMdd_HHmmss. sdf_cal,
		// sdf_cal2 and sdf_cal3 produce the year, month and day strings.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HHmmss");

						// sub folder of the photos
						if( android.os.Build.VERSION.SDK_INT >= 29 )
						{
							// On API 29 and later, every mode except 0 starts the sub folder with
							// appName. Any mode value without a case leaves filePrefix as the
							// previous call set it.
							switch( globals2.scopedFolderMode ){
								case 0:
									filePrefix = "";
									break;
								case 1:
									filePrefix = globals2.appName +"/";
									break;
								case 2:
									filePrefix = globals2.appName +"/" +sdf_cal3.format(cal.getTime()) + "/";
									break;
								case 3:
									filePrefix = globals2.appName +"/" +sdf_cal2.format(cal.getTime()) + "/";
									break;
								case 4:
									filePrefix = globals2.appName +"/" +sdf_cal.format(cal.getTime()) + "/";
							}
						} else
						{
							// Below API 29, folderPath is rebuilt from outputPath on every call,
							// and folderMode chooses no sub folder or a day, month or year sub
							// folder.
							this.folderPath = globals2.outputPath + "/";
							switch( globals2.folderMode ){
								case 0:
									filePrefix = "";
									break;
								case 1:
									filePrefix = sdf_cal3.format(cal.getTime()) + "/";
									break;
								case 2:
									filePrefix = sdf_cal2.format(cal.getTime()) + "/";
									break;
								case 3:
									filePrefix = sdf_cal.format(cal.getTime()) + "/";
							}
						}



						String tmp_filename = "";
						// Any fileIndex other than 0, 1 or 2 leaves the per-photo names from the
						// previous call unchanged.
						switch( globals2.fileIndex )
						{
							// Timestamp mode does not check whether a file with that name already
							// exists.
							case 0:
								fileName            = sdf.format(cal.getTime()) +".jpg";
								textFileName = sdf.format(cal.getTime()) + ".txt";
								csvName        = sdf.format(cal.getTime()) + ".csv";
								valCsvName          = sdf.format(cal.getTime()) + "_val.csv";
								kmlName      = sdf.format(cal.getTime()) + ".kml";
								altFileName = sdf.format(cal.getTime()) + "_Original.jpg";

								break;
							case 1:
								// serial number: take the next number whose file does not exist yet
								while(true)
								{
									// indexDigits sets the zero padding, and any value outside 3
									// to 8 gives nine digits. Ex. prefix IMG with 4 digits and
									// stepA 12 gives IMG0012.
									switch( globals2.indexDigits ){
										case 3:
											tmp_filename = globals2.fileNamePrefix +String.format("%03d", globals2.stepA);
											break;
										case 4:
											tmp_filename = globals2.fileNamePrefix +String.format("%04d", globals2.stepA);
											break;
										case 5:
											tmp_filename = globals2.fileNamePrefix +String.format("%05d", globals2.stepA);
											break;
										case 6:
											tmp_filename = globals2.fileNamePrefix +String.format("%06d", globals2.stepA);
											break;
										case 7:
											tmp_filename = globals2.fileNamePrefix +String.format("%07d", globals2.stepA);
											break;
										case 8:
											tmp_filename = globals2.fileNamePrefix +String.format("%08d", globals2.stepA);
											break;
										default:
											tmp_filename = globals2.fileNamePrefix +String.format("%09d", globals2.stepA);
											break;
									}
									// stepA is increased before the existence check, so after the
									// loop it already holds the number for the next photo, ex. 13
									// after IMG0012 is taken.
									globals2.stepA++;
									fileName = tmp_filename + ".jpg";

									if( android.os.Build.VERSION.SDK_INT >= 29 )
									{
										ContentResolver contentResolver = context2.getContentResolver();
										// The query looks for an image with the same display name
										// in the same DCIM-relative folder. A count above zero
										// means the name is taken, so the loop tries the next
										// number.
										String []projection = new String[]{MediaStore.Images.Media._ID,MediaStore.Images.Media.RELATIVE_PATH, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE};
										String selection = MediaStore.Images.Media.RELATIVE_PATH + "=?" + " AND " +  	MediaStore.Images.Media.DISPLAY_NAME + "=?";
										String []selectionArgs = new String[]{Environment.DIRECTORY_DCIM + File.separator + filePrefix, fileName};
										Cursor mediaCursor;
										// storageIndex 0 queries the primary external volume; any
										// other value queries the volume named at that index in
										// volumeNames.
										if(globals2.storageIndex == 0)
											mediaCursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
										else
											mediaCursor = contentResolver.query(MediaStore.Images.Media.getContentUri(globals2.volumeNames[globals2.storageIndex]), projection, selection, selectionArgs, null);
										// If the cursor is null, a toast is shown and control
										// reaches the break below, so the name is accepted without
										// being checked.
										if (mediaCursor != null) {
											int count = mediaCursor.getCount();
											mediaCursor.close();
											if (count != 0)//すでに存在
											{
												continue;
											}
										} else
											Toast.makeText(context2, "Content Uri was invalid or some other error occurred. #01", Toast.LENGTH_LONG).show();
									} else
									{
										// Below API 29 the check is a plain file existence test
										// under folderPath + filePrefix.
										File fileTmp = new File(folderPath + filePrefix +fileName);
										if( fileTmp.exists() == true ){
											continue;
										}
									}
									break;
								}



								// Every side file takes the same base name as the chosen photo
								// name.
								fileName = tmp_filename + ".jpg";
								textFileName = tmp_filename + ".txt";
								csvName = tmp_filename + ".csv";
								valCsvName = tmp_filename + "_val.csv";
								kmlName = tmp_filename + ".kml";
								altFileName = tmp_filename + "_Original.jpg";

								break;
							case 2:
								// date and daily number: take the next number whose file does not exist yet
								if( !sdf_cal3.format(cal.getTime()).equals("19700101") )
								{
									globals2.stepB = 1;
								}
								while(true)
								{
									// Ex. if numbers 1 and 2 are taken, the name is the day string
									// followed by _003. From 1000 upward the number simply gets
									// wider, because %03d only sets a minimum width.
									tmp_filename = sdf_cal3.format(cal.getTime()) + String.format("_%03d", globals2.stepB);
									globals2.stepB++;
									fileName = tmp_filename + ".jpg";

									if( android.os.Build.VERSION.SDK_INT >= 29  )
									{
										ContentResolver contentResolver = context2.getContentResolver();
										String []projection = new String[]{MediaStore.Images.Media._ID,MediaStore.Images.Media.RELATIVE_PATH, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE};
										String selection = MediaStore.Images.Media.RELATIVE_PATH + "=?" + " AND " +  	MediaStore.Images.Media.DISPLAY_NAME + "=?";
										String []selectionArgs = new String[]{Environment.DIRECTORY_DCIM + File.separator + filePrefix, fileName};
										Cursor mediaCursor;
										if(globals2.storageIndex == 0)
											mediaCursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
										else
											mediaCursor = contentResolver.query(MediaStore.Images.Media.getContentUri(globals2.volumeNames[globals2.storageIndex]), projection, selection, selectionArgs, null);
										if (mediaCursor != null) {
											int count = mediaCursor.getCount();
											mediaCursor.close();
											if (count != 0)//すでに存在
											{
												continue;
											}
										} else
											Toast.makeText(context2, "Content Uri was invalid or some other error occurred. #01", Toast.LENGTH_LONG).show();
									} else
									{
										File fileTmp = new File(folderPath +  filePrefix +fileName);
										if( fileTmp.exists() == true ){
											continue;
										}
									}
									break;
								}
								fileName            = tmp_filename +".jpg";
								textFileName = tmp_filename +".txt";
								csvName		= tmp_filename +".csv";
								valCsvName = tmp_filename +"_val.csv";
								kmlName	= tmp_filename +".kml";
								altFileName = tmp_filename + "_Original.jpg";

								break;
						}

						// The day and month side file names are rebuilt on every call, whatever
						// fileIndex is.
						fileNameDay         = sdf_cal3.format(cal.getTime()) + ".txt";
						fileNameMonth       = sdf_cal2.format(cal.getTime()) + ".txt";
						csvDayName          = sdf_cal3.format(cal.getTime()) + ".csv";
						csvMonthName        = sdf_cal2.format(cal.getTime()) + ".csv";
						valCsvDayName       = sdf_cal3.format(cal.getTime()) + "_val.csv";
						valCsvMonthName     = sdf_cal2.format(cal.getTime()) + "_val.csv";
						kmlDayName          = sdf_cal3.format(cal.getTime()) + ".kml";
						kmlMonthName        = sdf_cal2.format(cal.getTime()) + ".kml";
						connKmlDayName      = sdf_cal3.format(cal.getTime()) + "_conn.kml";
						connKmlMonthName    = sdf_cal2.format(cal.getTime()) + "_conn.kml";
						// The thumbnail path points into the app's private files directory, not
						// the photo folder.
						imagePath           = this.context2.getFilesDir() + "/thumbnail.png";


						// Folder creation and the fallback below run only below API 29 and only
						// when external storage is mounted. On API 29 and later, this method
						// creates no folder.
						boolean storagePermission = (Build.VERSION.SDK_INT < 29) && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
						if (storagePermission == true) {
							File flagFile = new File(folderPath +  filePrefix );
							if( !flagFile.exists() )
							{
								// mkdirs also creates any missing parent folders. Its return value
								// is not read; the exists() test further down decides whether
								// creation worked.
								flagFile.mkdirs();
								// new folder: restart the serial number from 1
								if( globals2.fileIndex == 1 )
								{
									// When the folder is new and this option is on, numbering
									// restarts at 1, checks only the file system, and replaces the
									// names chosen above.
									if( globals2.resetIndexOnNewFolder == true )
									{
										globals2.stepA = 1;
										while(true)
										{
											switch( globals2.indexDigits ){
												case 3:
													tmp_filename = globals2.fileNamePrefix +String.format("%03d", globals2.stepA);
													break;
												case 4:
													tmp_filename = globals2.fileNamePrefix +String.format("%04d", globals2.stepA);
													break;
												case 5:
													tmp_filename = globals2.fileNamePrefix +String.format("%05d", globals2.stepA);
													break;
												case 6:
													tmp_filename = globals2.fileNamePrefix +String.format("%06d", globals2.stepA);
													break;
												case 7:
													tmp_filename = globals2.fileNamePrefix +String.format("%07d", globals2.stepA);
													break;
												case 8:
													tmp_filename = globals2.fileNamePrefix +String.format("%08d", globals2.stepA);
													break;
												default:
													tmp_filename = globals2.fileNamePrefix +String.format("%09d", globals2.stepA);
													break;
											}
											globals2.stepA++;
											fileName = tmp_filename +".jpg";

											File fileTmp = new File(folderPath +  filePrefix +fileName);
											if( fileTmp.exists() == false ){
												break;
											}
										}
										// The loop leaves tmp_filename set to the first number
										// with no existing file, and stepA set one past it.
										fileName = tmp_filename +".jpg";
										textFileName = tmp_filename +".txt";
										csvName		= tmp_filename +".csv";
										valCsvName = tmp_filename +"_val.csv";
										kmlName = tmp_filename +".kml";
										altFileName = tmp_filename + "_Original.jpg";
									}


								}


								// folder could not be made: fall back to the default folder under DCIM
								if( Build.VERSION.SDK_INT < 29 && !flagFile.exists() )
								{
									Context context = this.context2;
									CharSequence text = this.resources2.getString(R.string.ErrorMsg_StoragePath) +" (" +folderPath  +  filePrefix +")";
									int duration = Toast.LENGTH_LONG;
									Toast toast = Toast.makeText(context, text, duration);
									toast.show();

									folderPath = Environment.getExternalStorageDirectory() +"/DCIM/" + globals2.appName +"/";

									// The base names chosen earlier are reused here and are not
									// checked again in the new folder. fileIndex 2 is handled the
									// same way as 1, using its date-and-number name.
									switch( globals2.fileIndex ){
										case 0:
											fileName = sdf.format(cal.getTime()) +".jpg";
											altFileName = sdf.format(cal.getTime()) + "_Original.jpg";
											textFileName = sdf.format(cal.getTime()) +".txt";
											csvName		= sdf.format(cal.getTime()) +".csv";
											valCsvName = sdf.format(cal.getTime()) +"_val.csv";
											kmlName	= sdf.format(cal.getTime()) +".kml";
											break;
										case 1:
										case 2:
											fileName = tmp_filename +".jpg";
											altFileName = tmp_filename +"_Original.jpg";
											textFileName = tmp_filename +".txt";
											csvName		= tmp_filename +".csv";
											valCsvName = tmp_filename +"_val.csv";
											kmlName = tmp_filename +".kml";
											break;
									}

									fileNameDay         = sdf_cal3.format(cal.getTime()) + ".txt";
									fileNameMonth       = sdf_cal2.format(cal.getTime()) + ".txt";
									csvDayName          = sdf_cal3.format(cal.getTime()) + ".csv";
									csvMonthName        = sdf_cal2.format(cal.getTime()) + ".csv";
									valCsvDayName       = sdf_cal3.format(cal.getTime()) + "_val.csv";
									valCsvMonthName     = sdf_cal2.format(cal.getTime()) + "_val.csv";
									kmlDayName          = sdf_cal3.format(cal.getTime()) + ".kml";
									kmlMonthName        = sdf_cal2.format(cal.getTime()) + ".kml";
									connKmlDayName      = sdf_cal3.format(cal.getTime()) + "_conn.kml";
									connKmlMonthName    = sdf_cal2.format(cal.getTime()) + "_conn.kml";
									imagePath           = this.context2.getFilesDir() +"/thumbnail.png";



									// The fallback folder is created at this point, and the result
									// is tested with exists().
									flagFile = new File(folderPath + filePrefix );
									flagFile.mkdirs();
									if( flagFile.exists() )
									{
										context = this.context2;
										text = this.resources2.getString(R.string.ErrorMsg_StoragePath2);
										toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
										toast.show();
										// The fallback becomes the new outputPath and is saved
										// under UserDefault_StorageDirectory only if the fallback
										// folder exists. commit writes the change synchronously
										// before returning.
										globals2.outputPath = Environment.getExternalStorageDirectory() +"/DCIM/" + globals2.appName;
										SharedPreferences savedata = this.activity2.getSharedPreferences("UserDefault", Context.MODE_PRIVATE);
										savedata.edit().putString("UserDefault_StorageDirectory", globals2.outputPath).commit();

									}
								}
							}
						}
	}



	public void addRecentFolder(String recentFolder)
	{
		// Nothing changes if recentFolder is already first. recentFolder must not be null, because
		// equals is called on it.
		if( !recentFolder.equals( globals2.recentFolders[0] ) )
		{
			// Walking down from index 29, each entry moves one slot toward the end, which frees
			// slot 0. An entry equal to recentFolder is instead removed by pulling the entries
			// after it one slot forward. Indexes up to 30 are read and written, so recentFolders
			// needs at least 31 slots. Ex. adding B to A, B, C gives B, A, C.
			for( int i=29; i>=0; i-- ){
				if( recentFolder.equals( globals2.recentFolders[i] ) )
				{
					for( int j=i; j<30; j++ ){
						globals2.recentFolders[j] = globals2.recentFolders[j+1];
					}
				} else
				{
					globals2.recentFolders[i+1] = globals2.recentFolders[i];
				}
			}
			globals2.recentFolders[0] = recentFolder;
		}
	}


}
