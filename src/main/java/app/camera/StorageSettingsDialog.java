/*
 * Builds the storage settings dialog, where the user picks a storage volume, which companion files
 * to write, a sub-directory layout and a filename scheme. On OK, those choices are copied into the
 * shared GlobalVariable application object and the "UserDefault" shared preferences. The
 * constructor inflates the layout, looks up every view, fills the storage spinner from MediaStore
 * volume names on API 29 and above, and attaches three listeners. The OK listener parses and
 * range-checks the two sequence numbers first and returns before any write if either fails, so a
 * rejected tap saves nothing. The filename radio listener enables the sequence fields only for the
 * plain sequence format, and Cancel closes without saving.
 */
package app.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import app.ui.util.DialogUtils;
import com.valtarix.AngleCamPro.GlobalVariable;
import com.valtarix.AngleCamPro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the dialog and its views so the listener fields below can read them; one instance is bound
 * to one Dialog, whose content view the constructor replaces.
 */
public class StorageSettingsDialog {

  public Activity    activity;
  public Context     context;
  public Resources   resources;
  /**
   * Supplied by the caller; the constructor sets its title and layout, and the OK and Cancel
   * listeners close it.
   */
  public Dialog      dialog;
  /**
   * Shared application object that both receives the saved settings and holds the volumeNames
   * array filled below.
   */
  public GlobalVariable  globalVariable;


  // XML button ============
  public Button    okButton;
  public Button    cancelButton;

  // XML spinner ========
  public Spinner   storageDeviceSpinner;

  // XML checkbox =======================
  public CheckBox  originalFileCheckBox;
  /**
   * Each checkbox row is one file type, and the columns are the photo, day and month scopes; the
   * kml2 row has no photo box.
   */
  public CheckBox  txtPhotoCheckBox, txtDayCheckBox, txtMonthCheckBox;
  public CheckBox  csvPhotoCheckBox, csvDayCheckBox, csvMonthCheckBox;
  public CheckBox  csv2PhotoCheckBox, csv2DayCheckBox, csv2MonthCheckBox;
  public CheckBox  kmlPhotoCheckBox, kmlDayCheckBox, kmlMonthCheckBox;
  public CheckBox  kml2DayCheckBox, kml2MonthCheckBox;
  public CheckBox  otherAppsCheckBox;

  // XML radio =========================
  public RadioGroup    subDirGroup;
  public RadioGroup    filenameGroup;
  /**
   * Buttons of subDirGroup; the OK listener reads the group's checked id rather than these fields.
   */
  public RadioButton subDirNoneButton, subDirOneButton, subDirDayButton, subDirMonthButton, subDirYearButton;
  /**
   * Buttons of filenameGroup; both listeners compare checked ids with their resource ids rather
   * than using these fields.
   */
  public RadioButton filenameDatetimeButton, filenameDateSequenceButton, filenameSequenceButton;

  // XML EditText ==========================
  public EditText    prefixEdit;
  public EditText    digitEdit;
  public EditText    currentValueEdit;
  /**
   * Enabled and disabled together with the three sequence text fields by filenameCheckListener.
   */
  public CheckBox  resetValueCheckBox;


  /**
   * Number of volumes reported by MediaStore; it stays 1 below API 29, so the spinner then offers
   * only the internal entry.
   */
  public int     storageDeviceCount = 1;


  public StorageSettingsDialog(Dialog dialog, Context context, Activity activity) {

    this.dialog   = dialog;
    this.context    = context;
    this.activity = activity;
    resources     = this.context.getResources();
    // The cast works only if the application object is a GlobalVariable; otherwise a
    // ClassCastException is thrown here.
    globalVariable  = (GlobalVariable) context.getApplicationContext();

    this.dialog.setTitle(resources.getString(R.string.Setting_Storage) );
    this.dialog.setCancelable(true);
    // Must run before the findViewById calls below, because those look up views inside this layout
    // and would return null without it.
    this.dialog.setContentView(R.layout.dialog_storagesetting_a10);
    this.dialog.getWindow().setTitleColor( Color.rgb(54,182,229) );
    // Applies a white window background to go with the blue title colour set just above.
    DialogUtils.setWindowBackgroundColor(Color.WHITE, this.dialog.getWindow());

    okButton          = (Button)(this.dialog.findViewById(R.id.Dlg_ButtonOK));
    cancelButton      = (Button)(this.dialog.findViewById(R.id.Dlg_ButtonCancel));

    storageDeviceSpinner  = (Spinner)(this.dialog.findViewById(R.id.Dlg_StorageDevice_Spinner));

    originalFileCheckBox  = (CheckBox)(this.dialog.findViewById(R.id.Dlg_OriginalFile_CheckBox1));
    txtPhotoCheckBox    = (CheckBox)(this.dialog.findViewById(R.id.Dlg_TxtFile_Photo_CheckBox));
    txtDayCheckBox      = (CheckBox)(this.dialog.findViewById(R.id.Dlg_TxtFile_Day_CheckBox));
    txtMonthCheckBox    = (CheckBox)(this.dialog.findViewById(R.id.Dlg_TxtFile_Month_CheckBox));
    csvPhotoCheckBox    = (CheckBox)(this.dialog.findViewById(R.id.Dlg_CSVFile_Photo_CheckBox));
    csvDayCheckBox      = (CheckBox)(this.dialog.findViewById(R.id.Dlg_CSVFile_Day_CheckBox));
    csvMonthCheckBox    = (CheckBox)(this.dialog.findViewById(R.id.Dlg_CSVFile_Month_CheckBox));
    csv2PhotoCheckBox   = (CheckBox)(this.dialog.findViewById(R.id.Dlg_CSVFile2_Photo_CheckBox));
    csv2DayCheckBox     = (CheckBox)(this.dialog.findViewById(R.id.Dlg_CSVFile2_Day_CheckBox));
    csv2MonthCheckBox   = (CheckBox)(this.dialog.findViewById(R.id.Dlg_CSVFile2_Month_CheckBox));
    kmlPhotoCheckBox    = (CheckBox)(this.dialog.findViewById(R.id.Dlg_KMLFile_Photo_CheckBox));
    kmlDayCheckBox      = (CheckBox)(this.dialog.findViewById(R.id.Dlg_KMLFile_Day_CheckBox));
    kmlMonthCheckBox    = (CheckBox)(this.dialog.findViewById(R.id.Dlg_KMLFile_Month_CheckBox));
    kml2DayCheckBox     = (CheckBox)(this.dialog.findViewById(R.id.Dlg_KMLFile2_Day_CheckBox));
    kml2MonthCheckBox   = (CheckBox)(this.dialog.findViewById(R.id.Dlg_KMLFile2_Month_CheckBox));
    otherAppsCheckBox    = (CheckBox)(this.dialog.findViewById(R.id.Dlg_OtherApps_SaveFlag_CheckBox));

    subDirGroup       = (RadioGroup)(this.dialog.findViewById(R.id.Dlg_SubDir_RadioGroup));
    filenameGroup     = (RadioGroup)(this.dialog.findViewById(R.id.Dlg_Filename_RadioGroup));

    subDirNoneButton  = (RadioButton)(this.dialog.findViewById(R.id.Dlg_SubDir_None_RadioButton));
    subDirOneButton   = (RadioButton)(this.dialog.findViewById(R.id.Dlg_SubDir_One_RadioButton));
    subDirDayButton     = (RadioButton)(this.dialog.findViewById(R.id.Dlg_SubDir_Day_RadioButton));
    subDirMonthButton = (RadioButton)(this.dialog.findViewById(R.id.Dlg_SubDir_Month_RadioButton));
    subDirYearButton  = (RadioButton)(this.dialog.findViewById(R.id.Dlg_SubDir_Year_RadioButton));

    filenameDatetimeButton        = (RadioButton)(this.dialog.findViewById(R.id.Dlg_Filename_Datetime_RadioButton));
    filenameDateSequenceButton    = (RadioButton)(this.dialog.findViewById(R.id.Dlg_Filename_DateSequence_RadioButton));
    filenameSequenceButton        = (RadioButton)(this.dialog.findViewById(R.id.Dlg_Filename_Sequence_RadioButton));

    prefixEdit        = (EditText)(this.dialog.findViewById(R.id.Dlg_Filename_Prefix_EditText));
    digitEdit         = (EditText)(this.dialog.findViewById(R.id.Dlg_Filename_Digit_EditText));
    currentValueEdit  = (EditText)(this.dialog.findViewById(R.id.Dlg_Filename_CurrentValue_EditText));
    resetValueCheckBox  = (CheckBox)(this.dialog.findViewById(R.id.Dlg_Filename_ResetValue_CheckBox));


    // External volume names (API 29+)
    if( Build.VERSION.SDK_INT >= 29 ) {

      // The returned set is copied into a list to get indexed access, and its iteration order
      // decides which volume lands at each spinner position.
      List<String> volumeNames = new ArrayList<String>(MediaStore.getExternalVolumeNames(this.context));

      // Counts every volume, including any past the fourth, so the label loop below needs its own
      // cap of four.
      storageDeviceCount = volumeNames.size();

      // With exactly one volume, globalVariable.volumeNames is not written at all.
      if( volumeNames.size() != 1 ) {     // not internal storage only

        for(int i = 0; i < volumeNames.size(); i++ ) {

          // At most four slots, indices 0 to 3, are filled into globalVariable.volumeNames.
          if( i >= 4 ) {

            // With six volumes, slots 0 to 3 are filled and the last two are dropped.
            break;
          }
          else {

            // The array belongs to GlobalVariable and its size is not checked here, so it must
            // have room for index 3 whenever four or more volumes exist.
            globalVariable.volumeNames[i] = volumeNames.get(i);
          }
        }
      }
    }


    // Spinner ========================================
    // Only the four volumes held in globalVariable.volumeNames are listed.
    String[] deviceName = new String[Math.min(storageDeviceCount, 4)];

    // Labels follow list position: 0 is internal, 1 is the SD card, and 2 or more add the index.
    for(int i = 0; i < storageDeviceCount; i++ ) {

      if( i >= 4 ) {

        break;
      }
      else {

        if( i == 0 ) {

          // Internal storage
          deviceName[i] = resources.getString(R.string.Setting_Storage_Internal);
        }
        else if( i == 1 ) {

          // SD card (External storage)
          deviceName[i] = resources.getString(R.string.Setting_Storage_SDCard);
        }
        else{

          // With three volumes, for example, index 2 gets the SD card label followed by " [2]".
          deviceName[i] = resources.getString(R.string.Setting_Storage_SDCard) + " [" + i + "]";
        }
      }
    }


    // The spinner position saved on OK is an index into this list, so list order must match
    // globalVariable.volumeNames.
    ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, deviceName);
    // Drop-down rows use the same row layout as the closed spinner.
    spinnerAdapter.setDropDownViewResource(R.layout.spinner_item);

    storageDeviceSpinner.setAdapter(spinnerAdapter);


    // The listener fields are instance initializers, which run before this constructor body, so
    // they are already non-null here.
    okButton.setOnClickListener(okListener);
    cancelButton.setOnClickListener(cancelListener);

    // This only reacts to later changes, so the sequence fields' enabled state when the dialog
    // opens comes from the layout, not from this listener.
    filenameGroup.setOnCheckedChangeListener(filenameCheckListener);
  }



  public View.OnClickListener    okListener = new View.OnClickListener() {

    // Fields of the anonymous listener that are overwritten on each parse; after a failed parse
    // the method returns before the stale value is used.
    int     digitCount = 0, currentValue = 0;


    @Override
    public void onClick(View v) {

      try {

        // Integer.valueOf throws for empty text or a value outside int range, such as
        // "9999999999"; that case shows the non-integer message, not the range message.
        digitCount = Integer.valueOf(digitEdit.getText().toString());
      }
      catch(NumberFormatException  e) {

        DialogUtils.showResToast(resources, R.string.ErrorMsg_NonInteger, context, Toast.LENGTH_LONG);
        digitEdit.setError(resources.getString(R.string.ErrorMsg_NonInteger) );
        // Returning here skips the second parse, so only one field is flagged per tap.
        return;
      }

      try {

        currentValue = Integer.valueOf(currentValueEdit.getText().toString());
      }
      catch(NumberFormatException  e) {

        DialogUtils.showResToast(resources, R.string.ErrorMsg_NonInteger, context, Toast.LENGTH_LONG);
        currentValueEdit.setError(resources.getString(R.string.ErrorMsg_NonInteger) );
        return;
      }


      // The digit count must be 3 to 9 inclusive, so 2 or 10 is rejected. It is checked before the
      // current value, so a bad digit count hides a bad current value on that tap.
      if( digitCount < 3 || digitCount > 9 ) {

        DialogUtils.showResToast(resources, R.string.ErrorMsg_Sequence_Digit, context, Toast.LENGTH_LONG);
        digitEdit.setError(resources.getString(R.string.ErrorMsg_Sequence_Digit) );
        return;
      }
      else if( currentValue < 0 || currentValue > 999999999 ) {

        // The allowed range is 0 to 999999999, the largest nine-digit number; "1000000000" still
        // parses as an int but is rejected here.
        DialogUtils.showResToast(resources, R.string.ErrorMsg_Sequence_CurrentValue, context, Toast.LENGTH_LONG);
        currentValueEdit.setError(resources.getString(R.string.ErrorMsg_Sequence_CurrentValue) );
        return;
      }

              // ===== save to GlobalVariable =====
          globalVariable.deviceFlagA10     = storageDeviceSpinner.getSelectedItemPosition();
          // This is reached only after both numbers pass. From here each checkbox state is copied
          // one-to-one into its GlobalVariable flag.
          globalVariable.originalFile   = originalFileCheckBox.isChecked();
          globalVariable.txtFilePhoto    = txtPhotoCheckBox.isChecked();
          globalVariable.txtFileDay   = txtDayCheckBox.isChecked();
          globalVariable.txtFileMonth  = txtMonthCheckBox.isChecked();
          globalVariable.csvFilePhoto   = csvPhotoCheckBox.isChecked();
          globalVariable.csvFileDay    = csvDayCheckBox.isChecked();
          globalVariable.csvFileMonth = csvMonthCheckBox.isChecked();
          // The second CSV row of boxes is stored in the csvScalar fields.
          globalVariable.csvScalarFilePhoto   = csv2PhotoCheckBox.isChecked();
          globalVariable.csvScalarFileDay   = csv2DayCheckBox.isChecked();
          globalVariable.csvScalarFileMonth   = csv2MonthCheckBox.isChecked();
          globalVariable.kmlFilePhoto    = kmlPhotoCheckBox.isChecked();
          globalVariable.kmlFileDay    = kmlDayCheckBox.isChecked();
          globalVariable.kmlFileMonth   = kmlMonthCheckBox.isChecked();
          // The second KML row, which has day and month boxes only, is stored in the kmlConn
          // fields.
          globalVariable.kmlConnFileDay   = kml2DayCheckBox.isChecked();
          globalVariable.kmlConnFileMonth  = kml2MonthCheckBox.isChecked();
          globalVariable.otherAppSave    = otherAppsCheckBox.isChecked();


              // Folder ----------
              int  subDirId = subDirGroup.getCheckedRadioButtonId(); // subDirectoryFormatA10 = 0:none, 1:one, 2:day, 3:month, 4:year
          // If no sub-directory button is checked (id -1), globalVariable.subDirectoryFormatA10 keeps its old
          // value.
          if( subDirId == R.id.Dlg_SubDir_None_RadioButton ) {
            globalVariable.subDirectoryFormatA10 = 0;
          }
          else if( subDirId == R.id.Dlg_SubDir_One_RadioButton ) {
            globalVariable.subDirectoryFormatA10 = 1;
          }
          else if( subDirId == R.id.Dlg_SubDir_Day_RadioButton ) {
            globalVariable.subDirectoryFormatA10 = 2;
          }
              else if( subDirId == R.id.Dlg_SubDir_Month_RadioButton ) {
            globalVariable.subDirectoryFormatA10 = 3;
          }
              else if( subDirId == R.id.Dlg_SubDir_Year_RadioButton ) {
            globalVariable.subDirectoryFormatA10 = 4;
          }

          // Filename format ----------
              int  filenameId = filenameGroup.getCheckedRadioButtonId(); // GlobalVariable.filenameFormat 0 ~ 2
          // The stored values do not follow the order of the button fields: Datetime is 0,
          // Sequence is 1 and DateSequence is 2. If no button is checked (id -1), filenameFormat
          // keeps its old value.
          if( filenameId == R.id.Dlg_Filename_Datetime_RadioButton ) {
            globalVariable.filenameFormat = 0;
          }
          else if( filenameId == R.id.Dlg_Filename_Sequence_RadioButton ) {
            globalVariable.filenameFormat = 1;
          }
          else if( filenameId == R.id.Dlg_Filename_DateSequence_RadioButton ) {
            globalVariable.filenameFormat = 2;
          }


        // The prefix is stored even when the sequence fields are disabled. The two parsed numbers
        // go into sequenceDigits and sequenceNumber.
        globalVariable.filePrefix = prefixEdit.getText().toString();
        // Validation above runs whatever format is selected, so even with a datetime format the OK
        // tap fails unless both sequence fields hold valid numbers.
        globalVariable.sequenceDigits    = digitCount;
        globalVariable.sequenceNumber    = currentValue;
        // The reset flag is copied from its checkbox the same way, even while the checkbox is
        // disabled.
        globalVariable.sequenceReset    = resetValueCheckBox.isChecked();



              // ===== save to UserDefault =====
              activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit()
          .putInt("Storage_DeviceFlagA10_Format", globalVariable.deviceFlagA10)

          .putBoolean("OrigionalFile_CheckBox1", globalVariable.originalFile)
          .putBoolean("TxtFile_Photo_CheckBox", globalVariable.txtFilePhoto)
          .putBoolean("TxtFile_Day_CheckBox", globalVariable.txtFileDay)
          .putBoolean("TxtFile_Month_CheckBox", globalVariable.txtFileMonth)
          .putBoolean("CSVFile_Photo_CheckBox", globalVariable.csvFilePhoto)
          .putBoolean("CSVFile_Day_CheckBox", globalVariable.csvFileDay)
          .putBoolean("CSVFile_Month_CheckBox", globalVariable.csvFileMonth)
          .putBoolean("CSVFile2_Photo_CheckBox", globalVariable.csvScalarFilePhoto)
          .putBoolean("CSVFile2_Day_CheckBox", globalVariable.csvScalarFileDay)
          .putBoolean("CSVFile2_Month_CheckBox", globalVariable.csvScalarFileMonth)
          .putBoolean("KMLFile_Photo_CheckBox", globalVariable.kmlFilePhoto)
          .putBoolean("KMLFile_Day_CheckBox", globalVariable.kmlFileDay)
          .putBoolean("KMLFile_Month_CheckBox", globalVariable.kmlFileMonth)
          .putBoolean("KMLFile2_Day_CheckBox", globalVariable.kmlConnFileDay)
          .putBoolean("KMLFile2_Month_CheckBox", globalVariable.kmlConnFileMonth)
          .putBoolean("OtherApps_SaveFlag", globalVariable.otherAppSave)

          .putString("UserDefault_StorageDirectoryA10", globalVariable.outputPathA10)
          .putInt("Storage_DeviceFlagA10_Format", globalVariable.deviceFlagA10)
          .putInt("Storage_SubDirectoryA10_Format", globalVariable.subDirectoryFormatA10)

          .putInt("Storage_Filename_Format", globalVariable.filenameFormat)
          .putString("Storage_Filename_Sequence_Prefix", globalVariable.filePrefix)
          .putInt("Storage_Filename_Sequence_Digit", globalVariable.sequenceDigits)
          .putInt("Storage_Filename_Sequence_CurrentValue", globalVariable.sequenceNumber)
          .putBoolean("Storage_Filename_Sequence_ResetValue", globalVariable.sequenceReset)
          .commit();


      // The dialog is dismissed only after commit returns, and commit writes the preferences
      // synchronously. outputPathA10 is saved with whatever value it already held, because this
      // dialog does not set it.
      dialog.dismiss();
    }
  };


  public View.OnClickListener    cancelListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {

      // cancel rather than dismiss, so any cancel listener on the dialog runs; no GlobalVariable
      // field or preference is written. With setCancelable(true), the back key ends the same way.
      dialog.cancel();
    }
  };


  // Enables the sequence fields only for the sequence filename format.
  public RadioGroup.OnCheckedChangeListener    filenameCheckListener = new RadioGroup.OnCheckedChangeListener() {

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

      // Defaults to disabled and is overwritten by each branch that does not return.
      boolean   sequenceEnabled = false;


      // Both date-based formats disable the four sequence controls.
      if( checkedId == R.id.Dlg_Filename_Datetime_RadioButton || checkedId == R.id.Dlg_Filename_DateSequence_RadioButton ) {

        sequenceEnabled = false;
      }
          else if( checkedId == R.id.Dlg_Filename_Sequence_RadioButton ) {

        // Only the plain sequence format enables them.
        sequenceEnabled = true;
      }
          else {

        // Any other id, such as -1 after the group is cleared, leaves the controls in whatever
        // enabled state they already had.
        return;
      }


      // One flag drives all four controls, so they are never partly enabled.
      prefixEdit.setEnabled(sequenceEnabled);
      digitEdit.setEnabled(sequenceEnabled);
      currentValueEdit.setEnabled(sequenceEnabled);
      resetValueCheckBox.setEnabled(sequenceEnabled);


    }
  };


}
