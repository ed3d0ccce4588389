/*
 * Builds and runs the storage settings dialog. The constructor puts the layout into the given
 * Dialog, looks up each control and wires four listeners. The path button opens a folders-only
 * FileBrowser whose callback updates storagePath and its label. The OK handler checks the sequence
 * digit count and current value, copies every checkbox, radio and text choice into the
 * GlobalVariable application object, saves the same values to the "UserDefault" preferences and
 * dismisses. Any invalid number leaves the dialog open with an error. storagePath is shared state
 * between the path handler and the OK handler.
 */
package app.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.util.DialogUtils;

import com.valtarix.AngleCamPro.GlobalVariable;
import com.valtarix.AngleCamPro.R;

import java.io.File;

/**
 * Dialog showing Setting - Storage.
 */
public class StorageSettingsDialog2
{
	/**
	 * The caller's Dialog; this class sets its content and later dismisses or cancels it.
	 */
	public Dialog dialog;
	/**
	 * Supplies resources and toasts, and its application context must be a GlobalVariable or the
	 * cast in the constructor throws ClassCastException.
	 */
	public Context context;
	/**
	 * Used to open the preferences and as the host of the FileBrowser.
	 */
	public Activity activity;
	public Resources resources;
	public GlobalVariable appState;
	/**
	 * Replaced with a new instance on each press of the path button and null before the first
	 * press.
	 */
	public FileBrowser browser;
	/**
	 * Folder chosen for output; null until the path button is first pressed, then seeded by
	 * pathListener and updated by the browser callback.
	 */
	public String storagePath = null;
	
	// Dialog View
	public Button okButton;
	public Button cancelButton;
	public CheckBox originalFileBox;
	public CheckBox txtPhotoBox;
	public CheckBox txtDayBox;
	public CheckBox txtMonthBox;
	public CheckBox csvPhotoBox;
	public CheckBox csvDayBox;
	public CheckBox csvMonthBox;
	public CheckBox csv2PhotoBox;
	public CheckBox csv2DayBox;
	public CheckBox csv2MonthBox;
	public CheckBox kmlPhotoBox;
	public CheckBox kmlDayBox;
	public CheckBox kmlMonthBox;
	public CheckBox kml2DayBox;
	public CheckBox kml2MonthBox;
	public CheckBox otherAppsBox;
	public Button storagePathButton;
	public TextView storagePathView;
	public RadioGroup subDirGroup;
	public RadioButton subDirNoneButton;
	public RadioButton subDirDayButton;
	public RadioButton subDirMonthButton;
	public RadioButton subDirYearButton;
	public RadioGroup filenameGroup;
	public RadioButton filenameDatetimeButton;
	public RadioButton filenameDateSeqButton;
	public RadioButton filenameSeqButton;
	public EditText prefixField;
	public EditText digitField;
	public EditText currentValueField;
	public CheckBox resetValueBox;

	/**
	 * Constructor.
	 */
	public StorageSettingsDialog2(Dialog dialog, Context context, Activity activity)
	{
		// parameter passing
		this.dialog = dialog;
		this.context = context;
		this.activity = activity;
		
		// retrieve resources
		resources = context.getResources();
		appState = (GlobalVariable) context.getApplicationContext();
		
		// set up dialog
		dialog.setTitle(resources.getString(R.string.Setting_Storage));
		dialog.setCancelable(true);
		// setContentView must come before the findViewById calls below, which search only this
		// layout and would otherwise find nothing.
		dialog.setContentView(R.layout.dialog_storagesetting);
		dialog.getWindow().setTitleColor(Color.rgb(54, 182, 229));
		DialogUtils.setWindowBackgroundColor(Color.WHITE, dialog.getWindow());
		
		// find dialog view
		okButton = (Button) dialog.findViewById(R.id.Dlg_ButtonOK);
		cancelButton = (Button) dialog.findViewById(R.id.Dlg_ButtonCancel);
		originalFileBox = (CheckBox) dialog.findViewById(R.id.Dlg_OriginalFile_CheckBox1);
		txtPhotoBox = (CheckBox) dialog.findViewById(R.id.Dlg_TxtFile_Photo_CheckBox);
		txtDayBox = (CheckBox) dialog.findViewById(R.id.Dlg_TxtFile_Day_CheckBox);
		txtMonthBox = (CheckBox) dialog.findViewById(R.id.Dlg_TxtFile_Month_CheckBox);
		csvPhotoBox = (CheckBox) dialog.findViewById(R.id.Dlg_CSVFile_Photo_CheckBox);
		csvDayBox = (CheckBox) dialog.findViewById(R.id.Dlg_CSVFile_Day_CheckBox);
		csvMonthBox = (CheckBox) dialog.findViewById(R.id.Dlg_CSVFile_Month_CheckBox);
		csv2PhotoBox = (CheckBox) dialog.findViewById(R.id.Dlg_CSVFile2_Photo_CheckBox);
		csv2DayBox = (CheckBox) dialog.findViewById(R.id.Dlg_CSVFile2_Day_CheckBox);
		csv2MonthBox = (CheckBox) dialog.findViewById(R.id.Dlg_CSVFile2_Month_CheckBox);
		kmlPhotoBox = (CheckBox) dialog.findViewById(R.id.Dlg_KMLFile_Photo_CheckBox);
		kmlDayBox = (CheckBox) dialog.findViewById(R.id.Dlg_KMLFile_Day_CheckBox);
		kmlMonthBox = (CheckBox) dialog.findViewById(R.id.Dlg_KMLFile_Month_CheckBox);
		kml2DayBox = (CheckBox) dialog.findViewById(R.id.Dlg_KMLFile2_Day_CheckBox);
		kml2MonthBox = (CheckBox) dialog.findViewById(R.id.Dlg_KMLFile2_Month_CheckBox);
		otherAppsBox = (CheckBox) dialog.findViewById(R.id.Dlg_OtherApps_SaveFlag_CheckBox);
		storagePathButton = (Button) dialog.findViewById(R.id.Dlg_StoragePath_Button);
		storagePathView = (TextView) dialog.findViewById(R.id.Dlg_StoragePath_TextView);
		subDirGroup = (RadioGroup) dialog.findViewById(R.id.Dlg_SubDir_RadioGroup);
		subDirNoneButton = (RadioButton) dialog.findViewById(R.id.Dlg_SubDir_None_RadioButton);
		subDirDayButton = (RadioButton) dialog.findViewById(R.id.Dlg_SubDir_Day_RadioButton);
		subDirMonthButton = (RadioButton) dialog.findViewById(R.id.Dlg_SubDir_Month_RadioButton);
		subDirYearButton = (RadioButton) dialog.findViewById(R.id.Dlg_SubDir_Year_RadioButton);
		filenameGroup = (RadioGroup) dialog.findViewById(R.id.Dlg_Filename_RadioGroup);
		filenameDatetimeButton = (RadioButton) dialog.findViewById(R.id.Dlg_Filename_Datetime_RadioButton);
		filenameDateSeqButton = (RadioButton) dialog.findViewById(R.id.Dlg_Filename_DateSequence_RadioButton);
		filenameSeqButton = (RadioButton) dialog.findViewById(R.id.Dlg_Filename_Sequence_RadioButton);
		prefixField = (EditText) dialog.findViewById(R.id.Dlg_Filename_Prefix_EditText);
		digitField = (EditText) dialog.findViewById(R.id.Dlg_Filename_Digit_EditText);
		currentValueField = (EditText) dialog.findViewById(R.id.Dlg_Filename_CurrentValue_EditText);
		resetValueBox = (CheckBox) dialog.findViewById(R.id.Dlg_Filename_ResetValue_CheckBox);
		
		// set listener
		okButton.setOnClickListener(okListener);
		cancelButton.setOnClickListener(cancelListener);
		storagePathButton.setOnClickListener(pathListener);
		filenameGroup.setOnCheckedChangeListener(filenameCheckListener);
	}
	
	/**
	 * Checks, applies and saves the settings; only the branch where both numbers are in range
	 * saves anything and closes the dialog.
	 */
	public View.OnClickListener okListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Both numbers are parsed even when a date-based filename format is chosen and their
			// fields are disabled, so the fields must still hold integers.
			int digitCount, currentValue;	// digit count and current sequence number
			
			// retrieve input number
			try
			{
				// Integer.valueOf throws NumberFormatException on empty text, non-digits or values
				// beyond int range such as "10000000000"; that shows a toast and an inline error
				// and returns.
				digitCount = Integer.valueOf(digitField.getText().toString());
			}
			catch (NumberFormatException e)
			{
				DialogUtils.showResToast(resources, R.string.ErrorMsg_NonInteger, context, Toast.LENGTH_LONG);
				digitField.setError(resources.getString(R.string.ErrorMsg_NonInteger));
				return;
			}
			
			// retrieve input number
			try
			{
				// Same handling as the digit field, with the error shown on the current value
				// field.
				currentValue = Integer.valueOf(currentValueField.getText().toString());
			}
			catch (NumberFormatException e)
			{
				DialogUtils.showResToast(resources, R.string.ErrorMsg_NonInteger, context, Toast.LENGTH_LONG);
				currentValueField.setError(resources.getString(R.string.ErrorMsg_NonInteger));
				return;
			}
			
			// check bound
			if (digitCount < 3 || digitCount > 9)
			{
				DialogUtils.showResToast(resources, R.string.ErrorMsg_Sequence_Digit, context, Toast.LENGTH_LONG);
				digitField.setError(resources.getString(R.string.ErrorMsg_Sequence_Digit));
			}
			else if (currentValue < 0 || currentValue > 999999999)
			{
				DialogUtils.showResToast(resources, R.string.ErrorMsg_Sequence_CurrentValue, context, Toast.LENGTH_LONG);
				currentValueField.setError(resources.getString(R.string.ErrorMsg_Sequence_CurrentValue));
			}
			else	// input acceptable
			{
				// set flags
				appState.originalFile = originalFileBox.isChecked();
				appState.txtFilePhoto = txtPhotoBox.isChecked();
				appState.txtFileDay = txtDayBox.isChecked();
				appState.txtFileMonth = txtMonthBox.isChecked();
				appState.csvFilePhoto = csvPhotoBox.isChecked();
				appState.csvFileDay = csvDayBox.isChecked();
				appState.csvFileMonth = csvMonthBox.isChecked();
				appState.csvScalarFilePhoto = csv2PhotoBox.isChecked();
				appState.csvScalarFileDay = csv2DayBox.isChecked();
				appState.csvScalarFileMonth = csv2MonthBox.isChecked();
				appState.kmlFilePhoto = kmlPhotoBox.isChecked();
				appState.kmlFileDay = kmlDayBox.isChecked();
				appState.kmlFileMonth = kmlMonthBox.isChecked();
				appState.kmlConnFileDay = kml2DayBox.isChecked();
				appState.kmlConnFileMonth = kml2MonthBox.isChecked();
				appState.otherAppSave = otherAppsBox.isChecked();
				// Takes storagePath as last set by the path handler: either the folder picked in
				// the browser or the value used to open it.
				appState.outputPath = storagePath;
				
				// choose sub directory format
				int selectedId = subDirGroup.getCheckedRadioButtonId();
				// If no sub-directory button is checked, subDirectoryFormat keeps its earlier value instead
				// of being reset.
				if (selectedId == R.id.Dlg_SubDir_None_RadioButton)
				{
					// Stored codes: none 0, day 1, month 2, year 3; these ints are saved under
					// Storage_SubDirectory_Format below.
					appState.subDirectoryFormat = 0;
				}
				else if (selectedId == R.id.Dlg_SubDir_Day_RadioButton)
				{
					appState.subDirectoryFormat = 1;
				}
				else if (selectedId == R.id.Dlg_SubDir_Month_RadioButton)
				{
					appState.subDirectoryFormat = 2;
				}
				else if (selectedId == R.id.Dlg_SubDir_Year_RadioButton)
				{
					appState.subDirectoryFormat = 3;
				}
				
				// choose filename format
				selectedId = filenameGroup.getCheckedRadioButtonId();
				// The codes do not follow the on-screen order: datetime 0, sequence 1,
				// date-sequence 2. If no button is checked, filenameFormat keeps its earlier
				// value.
				if (selectedId == R.id.Dlg_Filename_Datetime_RadioButton)
				{
					appState.filenameFormat = 0;
				}
				else if (selectedId == R.id.Dlg_Filename_Sequence_RadioButton)
				{
					appState.filenameFormat = 1;
				}
				else if (selectedId == R.id.Dlg_Filename_DateSequence_RadioButton)
				{
					appState.filenameFormat = 2;
				}
				
				// sequence number
				appState.filePrefix = prefixField.getText().toString();
				// sequenceDigits holds the digit count (3 to 9) and sequenceNumber the current sequence value,
				// as the keys below show.
				appState.sequenceDigits = digitCount;
				appState.sequenceNumber = currentValue;
				// Only the flag is copied here; this handler does not itself reset sequenceNumber.
				// The chain that follows writes the same values with commit, a synchronous write
				// whose boolean result is ignored. Keep the key strings exactly as they are, or
				// values saved earlier can no longer be found under them.
				appState.sequenceReset = resetValueBox.isChecked();
				
				// save application settings
				activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE)
				.edit()
				.putBoolean("OrigionalFile_CheckBox1", appState.originalFile)
				.putBoolean("TxtFile_Photo_CheckBox", appState.txtFilePhoto)
				.putBoolean("TxtFile_Day_CheckBox", appState.txtFileDay)
				.putBoolean("TxtFile_Month_CheckBox", appState.txtFileMonth)
				.putBoolean("CSVFile_Photo_CheckBox", appState.csvFilePhoto)
				.putBoolean("CSVFile_Day_CheckBox", appState.csvFileDay)
				.putBoolean("CSVFile_Month_CheckBox", appState.csvFileMonth)
				.putBoolean("CSVFile2_Photo_CheckBox", appState.csvScalarFilePhoto)
				.putBoolean("CSVFile2_Day_CheckBox", appState.csvScalarFileDay)
				.putBoolean("CSVFile2_Month_CheckBox", appState.csvScalarFileMonth)
				.putBoolean("KMLFile_Photo_CheckBox", appState.kmlFilePhoto)
				.putBoolean("KMLFile_Day_CheckBox", appState.kmlFileDay)
				.putBoolean("KMLFile_Month_CheckBox", appState.kmlFileMonth)
				.putBoolean("KMLFile2_Day_CheckBox", appState.kmlConnFileDay)
				.putBoolean("KMLFile2_Month_CheckBox", appState.kmlConnFileMonth)
				.putBoolean("OtherApps_SaveFlag", appState.otherAppSave)
				.putString("UserDefault_StorageDirectory", appState.outputPath)
				.putInt("Storage_SubDirectory_Format", appState.subDirectoryFormat)
				.putInt("Storage_Filename_Format", appState.filenameFormat)
				.putString("Storage_Filename_Sequence_Prefix", appState.filePrefix)
				.putInt("Storage_Filename_Sequence_Digit", appState.sequenceDigits)
				.putInt("Storage_Filename_Sequence_CurrentValue", appState.sequenceNumber)
				.putBoolean("Storage_Filename_Sequence_ResetValue", appState.sequenceReset)
				.commit();
				
				// close dialog
				dialog.dismiss();
			}
		}
	};
	
	/**
	 * cancel() rather than dismiss() fires any cancel listener on the dialog, the same as a back
	 * press allowed by setCancelable(true); no setting is written.
	 */
	public View.OnClickListener cancelListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			dialog.cancel();
		}
	};
	
	/**
	 * Sets storagePath once, then each press opens a new browser rooted there, so later presses
	 * start from the last folder chosen.
	 */
	public View.OnClickListener pathListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// initialize storage directory
			if (storagePath == null)
			{
				// Order of precedence: a path already set in this dialog, then the saved
				// appState.outputPath, then a default folder on external storage.
				storagePath = appState.outputPath;
				if (storagePath == null)
				{
					// Concatenation uses the File's string form, giving the external storage path
					// followed by /DCIM/AngleCam.
					storagePath = Environment.getExternalStorageDirectory() + "/DCIM/AngleCam";
				}
			}
			
			// launch file browser
			File root = new File(storagePath);
			// A fresh browser on each press, so listeners added to an earlier instance do not
			// carry over.
			browser = new FileBrowser(activity, root, context);
			// Adds straight to the items list of pathListeners; the callback keeps storagePath and
			// its label in step, and the label gets a trailing slash.
			browser.pathListeners.items.add(new FileBrowser.PathChosenListener()
			{
				@Override
				public void onPathChosen(File path)
				{
					// Only this dialog's field changes; appState is left alone until OK, so
					// cancelling discards the choice.
					storagePath = path.toString();
					storagePathView.setText(storagePath + "/");
				}
			});
			// Must be set before showDialog so the browser opens in directory-selection mode.
			browser.foldersOnly = true;
			browser.showDialog();
		}
	};
	
	/**
	 * Turns the prefix, digit, current value and reset controls on only for the sequence-only
	 * format and off for the two date-based formats.
	 */
	public RadioGroup.OnCheckedChangeListener filenameCheckListener = new RadioGroup.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			// the radio button being selected is the first 2 or last 1
			if (checkedId == R.id.Dlg_Filename_Datetime_RadioButton || 
					checkedId == R.id.Dlg_Filename_DateSequence_RadioButton)
			{
				// Disabled fields keep their text, which the OK handler still parses and checks.
				prefixField.setEnabled(false);
				digitField.setEnabled(false);
				currentValueField.setEnabled(false);
				resetValueBox.setEnabled(false);
			}
			else if (checkedId == R.id.Dlg_Filename_Sequence_RadioButton)
			{
				// Makes all four sequence controls editable again.
				prefixField.setEnabled(true);
				digitField.setEnabled(true);
				currentValueField.setEnabled(true);
				resetValueBox.setEnabled(true);
			}
		}
	};
}
