/*
 * Builds a settings menu inside a caller-supplied Dialog and opens one settings dialog per menu
 * row. The constructor fills the dialog's ListView with 19 rows, each with an icon, a title and a
 * description, and wires the close button and the row click listener. A row tap builds a fresh
 * Dialog, wraps it in the settings dialog for that row, and copies the current values from that
 * dialog's globals, settings or appState object into its widgets. For every row except 14, the
 * listener then shows the dialog itself. Row positions link the three constructor arrays to the
 * switch cases, so all four must change together. The camera row and its cancel listener share
 * state through savedCameraId, and the import-image and reprocess rows each start a static Timer
 * only when none exists yet.
 */
package app.camera;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import app.ui.util.DialogUtils;

import com.valtarix.AngleCamPro.GlobalVariable;
import com.valtarix.AngleCamPro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class PreviewController extends ListActivity
{
	/**
	 * The activity that owns every dialog opened from the menu; each row's Dialog is created from
	 * it, and most settings dialogs also receive it.
	 */
	public Activity activity;
	/**
	 * Context used for resources, the GlobalVariable lookup and the list adapter; it is also
	 * passed on to each settings dialog.
	 */
	public Context context;
	/**
	 * The outer menu dialog that the constructor fills; the close button cancels it.
	 */
	public Dialog dialog;
	public Resources resources;
	public ListView listView;
	public Button closeButton;
	/**
	 * Row data for the SimpleAdapter, one map per row, keyed by the three view names used in the
	 * constructor.
	 */
	public List<Map<String, Object>> items;
	public CameraPreview cameraPreview;
	/**
	 * The application object, cast to GlobalVariable, that holds the shared settings.
	 */
	public GlobalVariable globals;

	public ImageButton photoButton;

	/**
	 * Callback handed to the rows that change what is drawn: preview, text, watermark, import
	 * image, date-time and reprocess.
	 */
	public RefreshCallback refresher;

	/**
	 * Passed on unchanged, together with panoramaSaverDialog, photoSaver and panoramaSaver, to the
	 * preview settings dialog only.
	 */
	public Dialog photoSaverDialog;
	public Dialog panoramaSaverDialog;

	public PhotoSaver photoSaver;
	public PanoramaSaver panoramaSaver;

	public static boolean isShowing;

	/**
	 * Holds the most recently opened reprocess dialog; case 17 assigns it, so unlike the other
	 * rows' dialogs it stays reachable after the click returns.
	 */
	public ReprocessDialog reprocessDialog;
	
	/**
	 * Uses cancel rather than dismiss, so a cancel listener the caller set on the menu dialog also
	 * runs.
	 */
	public View.OnClickListener closeListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			dialog.cancel();
		}
	};

	/**
	 * Opens the settings dialog for the tapped row; the row chosen depends only on position, which
	 * matches the index of the row built in the constructor.
	 */
	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> adapterView, final View targetView, final int position, final long id)
		{
			// Each tap makes a new Dialog, so no widget state is carried over between openings;
			// the widgets are refilled from the stored settings each time. It is created from the
			// activity because a shown Dialog needs an Activity context.
			Dialog modalDialog = new Dialog(activity);

			DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					// Only the camera row (position 2) rolls back on cancel: if the spinner left
					// savedCameraId different from cameraId, cameraId takes savedCameraId and the camera
					// reopens so the preview uses that camera.
					if (position == 2 && (globals.cameraId != globals.savedCameraId))
					{
						globals.cameraId = globals.savedCameraId;
						cameraPreview.reopenCamera();
					}
				}
			};

			// Attached before the settings dialog wraps modalDialog, so the listener is in place
			// for every row. It acts only for the camera row.
			modalDialog.setOnCancelListener(cancelListener);

			// Positions 0 to 18 each have a case; any other position opens nothing, and
			// modalDialog is then never shown.
			switch (position)
			{
				case 0:
					// "Setting_Photo".
					PhotoSettingDialog photoSettingDialog = new PhotoSettingDialog(modalDialog, context, activity, cameraPreview);
	
					// The photo row's checkboxes copy the current stamp flags one for one, so the
					// dialog opens showing the saved choices.
					photoSettingDialog.commentCheckBox.setChecked(photoSettingDialog.settings.stampComment);
					photoSettingDialog.keepCommentCheckBox.setChecked(photoSettingDialog.settings.keepComment);
					photoSettingDialog.commentTitleCheckBox.setChecked(photoSettingDialog.settings.stampCommentTitle);
					photoSettingDialog.latitudeCheckBox.setChecked(photoSettingDialog.settings.stampLatitude);
					photoSettingDialog.longitudeCheckBox.setChecked(photoSettingDialog.settings.stampLongitude);
					photoSettingDialog.altitudeCheckBox.setChecked(photoSettingDialog.settings.stampAltitude);
					photoSettingDialog.accuracyCheckBox.setChecked(photoSettingDialog.settings.stampAccuracy);
					photoSettingDialog.azimuthCheckBox.setChecked(photoSettingDialog.settings.stampAzimuth);
					photoSettingDialog.pitchAngleCheckBox.setChecked(photoSettingDialog.settings.stampPitch);
					photoSettingDialog.saveTimeCheckBox.setChecked(photoSettingDialog.settings.stampTime);

					// centralPointType is used directly as a spinner index, so its range must
					// match the spinner's entries.
					photoSettingDialog.centralPointSpinner.setSelection(photoSettingDialog.settings.centralPointType);
					// pictureSizeIndexes is read at cameraId, so cameraId must be a valid index into
					// that array.
					photoSettingDialog.cameraSizeSpinner.setSelection(photoSettingDialog.settings.pictureSizeIndexes[photoSettingDialog.settings.cameraId]);

					photoSettingDialog.dialog.show();
					break;

				case 1:
					// "Setting_Preview".
					PreviewSettingDialog previewSettingDialog = new PreviewSettingDialog(modalDialog, context, activity, refresher, cameraPreview, photoSaverDialog, panoramaSaverDialog, photoSaver, panoramaSaver);

					// Only the first entry of the comments array is shown in the edit field.
					previewSettingDialog.commentEditText.setText(previewSettingDialog.settings.comments[0]);

					// previewMode 0 checks Standard and 1 checks Full; any other value, such as 2,
					// checks Quick.
					if (previewSettingDialog.settings.previewMode == 0)
					{
						previewSettingDialog.previewModeGroup.check(R.id.Dlg_PreviewMode_Standard_RadioButton);
					}
					else
					{
						if (previewSettingDialog.settings.previewMode == 1)
						{
							previewSettingDialog.previewModeGroup.check(R.id.Dlg_PreviewMode_Full_RadioButton);
						}
						else
						{
							previewSettingDialog.previewModeGroup.check(R.id.Dlg_PreviewMode_Quick_RadioButton);
						}
					}

					previewSettingDialog.dialog.show();
					break;

				case 2:
					// "Setting_Camera".
					CameraSettingsDialog cameraSettingsDialog = new CameraSettingsDialog(modalDialog, context, activity, cameraPreview);

					// Seeds savedCameraId with the current cameraId before the spinner is set, so the
					// cancel listener sees no difference unless the user picks another camera.
					cameraSettingsDialog.globals.savedCameraId = cameraSettingsDialog.globals.cameraId;
					// The spinner index is the camera id itself, so camera ids must run from 0 in
					// spinner order.
					cameraSettingsDialog.cameraSpinner.setSelection(cameraSettingsDialog.globals.savedCameraId);

					// pictureSizeIndexes and flashModeIndexes are both read at cameraId, so cameraId must
					// index both arrays.
					cameraSettingsDialog.sizeSpinner.setSelection(cameraSettingsDialog.globals.pictureSizeIndexes[cameraSettingsDialog.globals.cameraId]);
					// Maps photoQuality to a spinner index in steps of 10, e.g. 100 gives 0, 90
					// gives 1 and 50 gives 5; a value that is not a multiple of 10 truncates
					// toward the lower index.
					cameraSettingsDialog.qualitySpinner.setSelection((100 - cameraSettingsDialog.globals.photoQuality) / 10);
					cameraSettingsDialog.flashSpinner.setSelection(cameraSettingsDialog.globals.flashModeIndexes[cameraSettingsDialog.globals.cameraId]);
					// The shutter-sound checkbox mirrors pictureSound.
					cameraSettingsDialog.soundCheckBox.setChecked(cameraSettingsDialog.globals.pictureSound);

					// countDownTimer becomes whole seconds, e.g. 5000 gives 5 and 2500 gives 2.
					// Seconds 0 to 3 map straight to their index, then 5, 10, 15 and 20 map to 4
					// to 7; any other value falls back to index 0.
					int countdownSeconds = cameraSettingsDialog.globals.countDownTimer / 1000;

					if (countdownSeconds <= 3)
					{
						cameraSettingsDialog.countdownSpinner.setSelection(countdownSeconds);
					}
					else if (countdownSeconds == 5)
					{
						cameraSettingsDialog.countdownSpinner.setSelection(4);
					}
					else if (countdownSeconds == 10)
					{
						cameraSettingsDialog.countdownSpinner.setSelection(5);
					}
					else if (countdownSeconds == 15)
					{
						cameraSettingsDialog.countdownSpinner.setSelection(6);
					}
					else if (countdownSeconds == 20)
					{
						cameraSettingsDialog.countdownSpinner.setSelection(7);
					}
					else
					{
						cameraSettingsDialog.countdownSpinner.setSelection(0);
					}

					// keepCountdownCheckBox mirrors keepCountDown, which is set apart from the
					// countdown length chosen above.
					cameraSettingsDialog.keepCountdownCheckBox.setChecked(cameraSettingsDialog.globals.keepCountDown);

					// Shown only after every widget is set, so any change listeners those setters
					// fire run before the user sees the dialog.
					cameraSettingsDialog.dialog.show();
					break;

				case 3:
					// "Setting_CameraPreview".
					CameraPreviewSettingsDialog cameraPreviewSettingsDialog = new CameraPreviewSettingsDialog(modalDialog, context, activity);

					cameraPreviewSettingsDialog.gpsCheckBox.setChecked(cameraPreviewSettingsDialog.globals.cpGps);

					cameraPreviewSettingsDialog.galleryCheckBox.setChecked(cameraPreviewSettingsDialog.globals.cpGallery);
					cameraPreviewSettingsDialog.thumbnailCheckBox.setChecked(cameraPreviewSettingsDialog.globals.cpThumbnail);
					cameraPreviewSettingsDialog.shutterCheckBox.setChecked(cameraPreviewSettingsDialog.globals.cpShutter);
					// The central-point checkbox reads showCrosshair, not a cp-prefixed field like
					// its neighbours.
					cameraPreviewSettingsDialog.centralPointCheckBox.setChecked(cameraPreviewSettingsDialog.globals.showCrosshair);
					cameraPreviewSettingsDialog.gridCheckBox.setChecked(cameraPreviewSettingsDialog.globals.cpGrid);
					cameraPreviewSettingsDialog.horizontalCheckBox.setChecked(cameraPreviewSettingsDialog.globals.cpHorizontal);
					cameraPreviewSettingsDialog.azimuthCheckBox.setChecked(cameraPreviewSettingsDialog.globals.cpAzimuth);
					cameraPreviewSettingsDialog.pitchLeftCheckBox.setChecked(cameraPreviewSettingsDialog.globals.cpPitchL);
					cameraPreviewSettingsDialog.pitchRightCheckBox.setChecked(cameraPreviewSettingsDialog.globals.cpPitchR);

					cameraPreviewSettingsDialog.dialog.show();
					break;

				case 4:
					// "Setting_Storage".
					StorageSettingsDialog storageDialog;

					// The two storage dialogs are separate classes with different widget and state
					// field names, chosen by the running SDK level.
					if (Build.VERSION.SDK_INT >= 29)
					{
						// Android 10 (API 29) or higher.
						storageDialog = new StorageSettingsDialog(modalDialog, context, activity);

						// A saved deviceFlagA10 at or past the current device count is reset to 0
						// and written back at once, so the spinner never gets an index beyond its
						// entries.
						if (storageDialog.globalVariable.deviceFlagA10 >= storageDialog.storageDeviceCount)
						{
							storageDialog.globalVariable.deviceFlagA10 = 0;
	
							// commit writes at once on this thread, so the corrected index is
							// stored under "Storage_DeviceFlagA10_Format" in the "UserDefault"
							// preferences before the spinner reads it.
							storageDialog.context.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit().
							putInt("Storage_DeviceFlagA10_Format", storageDialog.globalVariable.deviceFlagA10).commit();
						}

						storageDialog.storageDeviceSpinner.setSelection(storageDialog.globalVariable.deviceFlagA10);

						// The file-output checkboxes map one to one onto the txt, csv, scalar csv,
						// kml and connected-kml flags for each photo, day and month.
						storageDialog.originalFileCheckBox.setChecked(storageDialog.globalVariable.originalFile);
						storageDialog.txtPhotoCheckBox.setChecked(storageDialog.globalVariable.txtFilePhoto);
						storageDialog.txtDayCheckBox.setChecked(storageDialog.globalVariable.txtFileDay);
						storageDialog.txtMonthCheckBox.setChecked(storageDialog.globalVariable.txtFileMonth);
						storageDialog.csvPhotoCheckBox.setChecked(storageDialog.globalVariable.csvFilePhoto);
						storageDialog.csvDayCheckBox.setChecked(storageDialog.globalVariable.csvFileDay);
						storageDialog.csvMonthCheckBox.setChecked(storageDialog.globalVariable.csvFileMonth);
						storageDialog.csv2PhotoCheckBox.setChecked(storageDialog.globalVariable.csvScalarFilePhoto);
						storageDialog.csv2DayCheckBox.setChecked(storageDialog.globalVariable.csvScalarFileDay);
						storageDialog.csv2MonthCheckBox.setChecked(storageDialog.globalVariable.csvScalarFileMonth);
						storageDialog.kmlPhotoCheckBox.setChecked(storageDialog.globalVariable.kmlFilePhoto);
						storageDialog.kmlDayCheckBox.setChecked(storageDialog.globalVariable.kmlFileDay);
						storageDialog.kmlMonthCheckBox.setChecked(storageDialog.globalVariable.kmlFileMonth);
						storageDialog.kml2DayCheckBox.setChecked(storageDialog.globalVariable.kmlConnFileDay);
						storageDialog.kml2MonthCheckBox.setChecked(storageDialog.globalVariable.kmlConnFileMonth);
						storageDialog.otherAppsCheckBox.setChecked(storageDialog.globalVariable.otherAppSave);

						// subDirectoryFormatA10 0 to 4 select one subfolder button; any other value leaves all of
						// them unchecked.
						if (storageDialog.globalVariable.subDirectoryFormatA10 == 0)
						{
							storageDialog.subDirNoneButton.setChecked(true);
						}
						else
						{
							if (storageDialog.globalVariable.subDirectoryFormatA10 == 1)
							{
								storageDialog.subDirOneButton.setChecked(true);
							}
							else
							{
								if (storageDialog.globalVariable.subDirectoryFormatA10 == 2)
								{
									storageDialog.subDirDayButton.setChecked(true);
								}
								else
								{
									if (storageDialog.globalVariable.subDirectoryFormatA10 == 3)
									{
										storageDialog.subDirMonthButton.setChecked(true);
									}
									else
									{
										if (storageDialog.globalVariable.subDirectoryFormatA10 == 4)
										{
											storageDialog.subDirYearButton.setChecked(true);
										}
									}
								}
							}
						}

						// Only mode 1 (prefix plus sequence) enables the prefix, digit, current
						// value and reset fields; modes 0 and 2 disable them, and any other value
						// leaves their state unchanged.
						if (storageDialog.globalVariable.filenameFormat == 0)
						{
							storageDialog.filenameDatetimeButton.setChecked(true);
							storageDialog.prefixEdit.setEnabled(false);
							storageDialog.digitEdit.setEnabled(false);
							storageDialog.currentValueEdit.setEnabled(false);
							storageDialog.resetValueCheckBox.setEnabled(false);
						}
						else
						{
							if (storageDialog.globalVariable.filenameFormat == 1)
							{
								storageDialog.filenameSequenceButton.setChecked(true);
								storageDialog.prefixEdit.setEnabled(true);
								storageDialog.digitEdit.setEnabled(true);
								storageDialog.currentValueEdit.setEnabled(true);
								storageDialog.resetValueCheckBox.setEnabled(true);
							}
							else
							{
								if (storageDialog.globalVariable.filenameFormat == 2)
								{
									storageDialog.filenameDateSequenceButton.setChecked(true);
									storageDialog.prefixEdit.setEnabled(false);
									storageDialog.digitEdit.setEnabled(false);
									storageDialog.currentValueEdit.setEnabled(false);
									storageDialog.resetValueCheckBox.setEnabled(false);
								}
							}
						}

						// The filename texts are filled in whatever enable state the branch above
						// left them; sequenceDigits and sequenceNumber are shown as decimal
						// strings.
						storageDialog.prefixEdit.setText(storageDialog.globalVariable.filePrefix);
						storageDialog.digitEdit.setText(String.valueOf(storageDialog.globalVariable.sequenceDigits));
						storageDialog.currentValueEdit.setText(String.valueOf(storageDialog.globalVariable.sequenceNumber));
						storageDialog.resetValueCheckBox.setChecked(storageDialog.globalVariable.sequenceReset);

						storageDialog.dialog.show();
					}
					else
					{
						// Before SDK 29 the legacy dialog is used; it has no storage device
						// spinner, and its state object is reached through appState.
						StorageSettingsDialog2 legacyStorageDialog = new StorageSettingsDialog2(modalDialog, context, activity);

						// The same set of output flags is mirrored here as in the SDK 29 branch,
						// under the legacy dialog's own box names.
						legacyStorageDialog.originalFileBox.setChecked(legacyStorageDialog.appState.originalFile);
						legacyStorageDialog.txtPhotoBox.setChecked(legacyStorageDialog.appState.txtFilePhoto);
						legacyStorageDialog.txtDayBox.setChecked(legacyStorageDialog.appState.txtFileDay);
						legacyStorageDialog.txtMonthBox.setChecked(legacyStorageDialog.appState.txtFileMonth);
						legacyStorageDialog.csvPhotoBox.setChecked(legacyStorageDialog.appState.csvFilePhoto);
						legacyStorageDialog.csvDayBox.setChecked(legacyStorageDialog.appState.csvFileDay);
						legacyStorageDialog.csvMonthBox.setChecked(legacyStorageDialog.appState.csvFileMonth);
						legacyStorageDialog.csv2PhotoBox.setChecked(legacyStorageDialog.appState.csvScalarFilePhoto);
						legacyStorageDialog.csv2DayBox.setChecked(legacyStorageDialog.appState.csvScalarFileDay);
						legacyStorageDialog.csv2MonthBox.setChecked(legacyStorageDialog.appState.csvScalarFileMonth);
						legacyStorageDialog.kmlPhotoBox.setChecked(legacyStorageDialog.appState.kmlFilePhoto);
						legacyStorageDialog.kmlDayBox.setChecked(legacyStorageDialog.appState.kmlFileDay);
						legacyStorageDialog.kmlMonthBox.setChecked(legacyStorageDialog.appState.kmlFileMonth);
						legacyStorageDialog.kml2DayBox.setChecked(legacyStorageDialog.appState.kmlConnFileDay);
						legacyStorageDialog.kml2MonthBox.setChecked(legacyStorageDialog.appState.kmlConnFileMonth);
						legacyStorageDialog.otherAppsBox.setChecked(legacyStorageDialog.appState.otherAppSave);

						// subDirectoryFormat 0 to 3 map to none, day, month and year; there is no
						// single-folder choice in this branch, and any other value checks no
						// button.
						if (legacyStorageDialog.appState.subDirectoryFormat == 0)
						{
							legacyStorageDialog.subDirNoneButton.setChecked(true);
						}
						else
						{
							if (legacyStorageDialog.appState.subDirectoryFormat == 1)
							{
								legacyStorageDialog.subDirDayButton.setChecked(true);
							}
							else
							{
								if (legacyStorageDialog.appState.subDirectoryFormat == 2)
								{
									legacyStorageDialog.subDirMonthButton.setChecked(true);
								}
								else
								{
									if (legacyStorageDialog.appState.subDirectoryFormat == 3)
									{
										legacyStorageDialog.subDirYearButton.setChecked(true);
									}
								}
							}
						}

						// Uses the same filenameFormat rules as the SDK 29 branch: only 1 enables
						// the sequence fields, and a value outside 0 to 2 checks no button.
						if (legacyStorageDialog.appState.filenameFormat == 0)
						{
							legacyStorageDialog.filenameDatetimeButton.setChecked(true);
							legacyStorageDialog.prefixField.setEnabled(false);
							legacyStorageDialog.digitField.setEnabled(false);
							legacyStorageDialog.currentValueField.setEnabled(false);
							legacyStorageDialog.resetValueBox.setEnabled(false);
						}
						else
						{
							if (legacyStorageDialog.appState.filenameFormat == 1)
							{
								legacyStorageDialog.filenameSeqButton.setChecked(true);
								legacyStorageDialog.prefixField.setEnabled(true);
								legacyStorageDialog.digitField.setEnabled(true);
								legacyStorageDialog.currentValueField.setEnabled(true);
								legacyStorageDialog.resetValueBox.setEnabled(true);
							}
							else
							{
								if (legacyStorageDialog.appState.filenameFormat == 2)
								{
									legacyStorageDialog.filenameDateSeqButton.setChecked(true);
									legacyStorageDialog.prefixField.setEnabled(false);
									legacyStorageDialog.digitField.setEnabled(false);
									legacyStorageDialog.currentValueField.setEnabled(false);
									legacyStorageDialog.resetValueBox.setEnabled(false);
								}
							}
						}

						// As in the other branch, the texts are set after the enable states.
						legacyStorageDialog.prefixField.setText(legacyStorageDialog.appState.filePrefix);
						legacyStorageDialog.digitField.setText(String.valueOf(legacyStorageDialog.appState.sequenceDigits));
						legacyStorageDialog.currentValueField.setText(String.valueOf(legacyStorageDialog.appState.sequenceNumber));
						legacyStorageDialog.resetValueBox.setChecked(legacyStorageDialog.appState.sequenceReset);

						// storagePath is filled only when empty, so a path already held by this
						// dialog instance takes priority. Otherwise outputPath is used, and when
						// that is null too the path falls back to DCIM/AngleCam under external
						// storage.
						if (legacyStorageDialog.storagePath == null)
						{
							if (legacyStorageDialog.appState.outputPath == null)
							{
								legacyStorageDialog.storagePath = Environment.getExternalStorageDirectory() + "/DCIM/AngleCam";
							}
							else
							{
								legacyStorageDialog.storagePath = legacyStorageDialog.appState.outputPath;
							}
						}

						// The trailing slash is added only to the displayed text; storagePath
						// itself stays without it.
						legacyStorageDialog.storagePathView.setText(legacyStorageDialog.storagePath + "/");

						legacyStorageDialog.dialog.show();
					}
					break;

				case 5:
					// "Setting_Text".
					TextSettingDialog textSettingDialog = new TextSettingDialog(modalDialog, context, activity, refresher);

					textSettingDialog.textColorSpinner.setSelection(textSettingDialog.globals.textColor);
					textSettingDialog.transparencySpinner.setSelection(textSettingDialog.globals.textTransparency);
					textSettingDialog.styleSpinner.setSelection(textSettingDialog.globals.textStyle);
					textSettingDialog.fontFamilySpinner.setSelection(textSettingDialog.globals.textFontFamily);
					textSettingDialog.sizeSpinner.setSelection(textSettingDialog.globals.textSize);
					textSettingDialog.positionSpinner.setSelection(textSettingDialog.globals.textPosition);
					textSettingDialog.strokeWidthSpinner.setSelection(textSettingDialog.globals.textStrokeWidth);
					textSettingDialog.strokeColorSpinner.setSelection(textSettingDialog.globals.textStrokeColor);
					textSettingDialog.backgroundColorSpinner.setSelection(textSettingDialog.globals.backgroundColor);
					textSettingDialog.backgroundTransparencySpinner.setSelection(textSettingDialog.globals.backgroundTransparency);
					textSettingDialog.backgroundWidthSpinner.setSelection(textSettingDialog.globals.backgroundWidth);
					textSettingDialog.backgroundHeightSpinner.setSelection(textSettingDialog.globals.backgroundHeight);
					textSettingDialog.cameraPreviewSpinner.setSelection(textSettingDialog.globals.textCameraPreview);

					textSettingDialog.dialog.show();
					break;

				case 6:
					// "Setting_Watermark".
					WatermarkDialog watermarkDialog = new WatermarkDialog(modalDialog, context, activity, refresher);

					// The watermark fields are stored as spinner indexes and text, and are applied
					// before the type-dependent enabling below.
					watermarkDialog.typeSpinner.setSelection(watermarkDialog.settings.watermarkType);
					watermarkDialog.transparencySpinner.setSelection(watermarkDialog.settings.watermarkTransparency);
					watermarkDialog.locationSpinner.setSelection(watermarkDialog.settings.watermarkLocation);
					watermarkDialog.contentEditText.setText(watermarkDialog.settings.watermarkText);
					watermarkDialog.colorSpinner.setSelection(watermarkDialog.settings.watermarkTextColor);
					watermarkDialog.styleSpinner.setSelection(watermarkDialog.settings.watermarkTextStyle);
					watermarkDialog.fontFamilySpinner.setSelection(watermarkDialog.settings.watermarkFontFamily);
					watermarkDialog.sizeSpinner.setSelection(watermarkDialog.settings.watermarkTextSize);

					// Type 0 disables the text controls and clears the hint, and type 1 enables
					// them and shows the text hint. Any other type disables them and shows a hint
					// built from the two graphics strings.
					if (watermarkDialog.settings.watermarkType == 0)
					{
						watermarkDialog.contentEditText.setEnabled(false);
						watermarkDialog.colorSpinner.setEnabled(false);
						watermarkDialog.styleSpinner.setEnabled(false);
						watermarkDialog.fontFamilySpinner.setEnabled(false);
						watermarkDialog.sizeSpinner.setEnabled(false);
						watermarkDialog.commentTextView.setText("");
					}
					else
					{
						if (watermarkDialog.settings.watermarkType == 1)
						{
							watermarkDialog.contentEditText.setEnabled(true);
							watermarkDialog.colorSpinner.setEnabled(true);
							watermarkDialog.styleSpinner.setEnabled(true);
							watermarkDialog.fontFamilySpinner.setEnabled(true);
							watermarkDialog.sizeSpinner.setEnabled(true);
							watermarkDialog.commentTextView.setText(watermarkDialog.resources.getString(R.string.Setting_Watermark_Type_Comment_Text));
						}
						else
						{
							watermarkDialog.contentEditText.setEnabled(false);
							watermarkDialog.colorSpinner.setEnabled(false);
							watermarkDialog.styleSpinner.setEnabled(false);
							watermarkDialog.fontFamilySpinner.setEnabled(false);
							watermarkDialog.sizeSpinner.setEnabled(false);
							// The two DialogUtils calls fill commentBuilder from the two graphics
							// strings, with "\n" passed as the suffix for the first, and the
							// second call's result becomes the hint text.
							StringBuilder commentBuilder = new StringBuilder();
							DialogUtils.appendResWithSuffix(watermarkDialog.resources, R.string.Setting_Watermark_Type_Comment_Graphics1, commentBuilder, "\n");
							watermarkDialog.commentTextView.setText(DialogUtils.appendResString(watermarkDialog.resources, R.string.Setting_Watermark_Type_Comment_Graphics2, commentBuilder));
						}
					}

					watermarkDialog.dialog.show();
					break;

				case 7:
					// "Setting_Orientation".
					OrientationDialog orientationDialog = new OrientationDialog(modalDialog, context, activity, cameraPreview);

					orientationDialog.orientationSpinner.setSelection(orientationDialog.settings.orientationSetting);
					// savedOrientation takes the mode as it was when the dialog opened.
					orientationDialog.settings.savedOrientation = orientationDialog.settings.orientationSetting;
					// Both rotation-workaround flags are mirrored here, one for capture and one
					// for upload.
					orientationDialog.rotationBugCheckBox.setChecked(orientationDialog.settings.rotationBug);
					orientationDialog.uploadRotationBugCheckBox.setChecked(orientationDialog.settings.uploadRotationBug);

					orientationDialog.dialog.show();
					break;

				case 8:
					// "Setting_ImportImage".
					GraphicsWatermarkDialog graphicsWatermarkDialog = new GraphicsWatermarkDialog(modalDialog, context, activity, refresher);

					// The path is the app files directory plus the separator plus center.png. When
					// that file is absent, centerRemoved is set to false and its delete button is
					// disabled, so a delete is never offered for an image that does not exist.
					boolean missing = !new File(DialogUtils.appendTwo(new StringBuilder().append(graphicsWatermarkDialog.activity.getFilesDir()), File.separator, "center.png")).exists();

					if (missing)
					{
						graphicsWatermarkDialog.centerRemoved = false;

						// isEnabled is checked first, so setEnabled is called only when the state
						// actually changes.
						if (graphicsWatermarkDialog.deleteCenterButton.isEnabled())
						{
							graphicsWatermarkDialog.deleteCenterButton.setEnabled(false);
						}
					}

					// missing is reused for the second image; watermark.png gets the same handling
					// as center.png.
					missing = !new File(DialogUtils.appendTwo(new StringBuilder().append(graphicsWatermarkDialog.activity.getFilesDir()), File.separator, "watermark.png")).exists();

					if (missing)
					{
						graphicsWatermarkDialog.watermarkRemoved = false;

						if (graphicsWatermarkDialog.deleteWatermarkButton.isEnabled())
						{
							graphicsWatermarkDialog.deleteWatermarkButton.setEnabled(false);
						}
					}

					// Discard imports left over from an earlier session.
					File centerFile = new File(DialogUtils.appendTwo(new StringBuilder().append(graphicsWatermarkDialog.activity.getCacheDir()), File.separator, "center.new"));

					if (centerFile.exists())
					{
						centerFile.delete();
					}

					// The small center image and both watermark .new files in the cache directory
					// get the same removal below.
					File centerThumbFile = new File(DialogUtils.appendTwo(new StringBuilder().append(graphicsWatermarkDialog.activity.getCacheDir()), File.separator, "center_s.new"));

					if (centerThumbFile.exists())
					{
						centerThumbFile.delete();
					}

					File watermarkFile = new File(DialogUtils.appendTwo(new StringBuilder().append(graphicsWatermarkDialog.activity.getCacheDir()), File.separator, "watermark.new"));

					if (watermarkFile.exists())
					{
						watermarkFile.delete();
					}

					File watermarkThumbFile = new File(DialogUtils.appendTwo(new StringBuilder().append(graphicsWatermarkDialog.activity.getCacheDir()), File.separator, "watermark_s.new"));

					if (watermarkThumbFile.exists())
					{
						watermarkThumbFile.delete();
					}

					// refreshTimer is static, so one timer serves all instances. It runs a
					// RefreshTask every 3000 ms after a 3000 ms delay, and while it exists a later
					// opening starts no new task, so the running task stays bound to the dialog
					// instance that created it.
					if (GraphicsWatermarkDialog.refreshTimer == null)
					{
						GraphicsWatermarkDialog.refreshTimer = new Timer();
						GraphicsWatermarkDialog.refreshTimer.schedule(graphicsWatermarkDialog.new RefreshTask(), 3000, 3000);
					}

					graphicsWatermarkDialog.dialog.show();
					break;

				case 9:
					// "Setting_UserLocale".
					UserLocaleDialog userLocaleDialog = new UserLocaleDialog(modalDialog, context,activity);

					// userLanguage is both the stored setting and the spinner index.
					userLocaleDialog.localeSpinner.setSelection(userLocaleDialog.globals.userLanguage);
					// savedLanguage takes the locale index as it was when the dialog opened.
					userLocaleDialog.globals.savedLanguage = userLocaleDialog.globals.userLanguage;

					userLocaleDialog.dialog.show();
					break;

				case 10:
					// "Setting_Format_UnitType".
					UnitTypeDialog unitTypeDialog = new UnitTypeDialog(modalDialog, context, activity);

					// Any unitFormat other than 0 selects imperial.
					if (unitTypeDialog.globals.unitFormat == 0)
					{
						unitTypeDialog.metricButton.setChecked(true);
					}
					else
					{
						unitTypeDialog.imperialButton.setChecked(true);
					}

					unitTypeDialog.dialog.show();
					break;

				case 11:
					// "Setting_Format_GPSCoordinates".
					GpsCoordinatesDialog gpsCoordinatesDialog = new GpsCoordinatesDialog(modalDialog, context, activity);

					// Formats 0 to 6 each have a button; any other value falls back to decimal
					// degrees, as any unknown datum system falls back to WGS84.
					if (gpsCoordinatesDialog.globals.gpsFormat == 0)
					{
						gpsCoordinatesDialog.degreeButton.setChecked(true);
					}
					else if (gpsCoordinatesDialog.globals.gpsFormat == 1)
					{
						gpsCoordinatesDialog.minuteButton.setChecked(true);
					}
					else if (gpsCoordinatesDialog.globals.gpsFormat == 2)
					{
						gpsCoordinatesDialog.secondButton.setChecked(true);
					}
					else if (gpsCoordinatesDialog.globals.gpsFormat == 3)
					{
						gpsCoordinatesDialog.degree2Button.setChecked(true);
					}
					else if (gpsCoordinatesDialog.globals.gpsFormat == 4)
					{
						gpsCoordinatesDialog.minute2Button.setChecked(true);
					}
					else if (gpsCoordinatesDialog.globals.gpsFormat == 5)
					{
						gpsCoordinatesDialog.second2Button.setChecked(true);
					}
					else if (gpsCoordinatesDialog.globals.gpsFormat == 6)
					{
						gpsCoordinatesDialog.utmButton.setChecked(true);
					}
					else
					{
						gpsCoordinatesDialog.degreeButton.setChecked(true);
					}

					// gpsSystem 0, 1 and 2 check WGS84, GCJ-02 and BD-09 respectively.
					if (gpsCoordinatesDialog.globals.gpsSystem == 0)
					{
						gpsCoordinatesDialog.wgs84Button.setChecked(true);
					}
					else if (gpsCoordinatesDialog.globals.gpsSystem == 1)
					{
						gpsCoordinatesDialog.gcj02Button.setChecked(true);
					}
					else if (gpsCoordinatesDialog.globals.gpsSystem == 2)
					{
						gpsCoordinatesDialog.bd09Button.setChecked(true);
					}
					else
					{
						gpsCoordinatesDialog.wgs84Button.setChecked(true);
					}

					// Row 18 also shows checkboxes for fields named gpsDetect and gpsLastKnown,
					// read there through its settings object.
					gpsCoordinatesDialog.detectCheckBox.setChecked(gpsCoordinatesDialog.globals.gpsDetect);
					gpsCoordinatesDialog.lastKnownCheckBox.setChecked(gpsCoordinatesDialog.globals.gpsLastKnown);

					gpsCoordinatesDialog.dialog.show();
					break;

				case 12:
					// "Setting_Format_AzimuthAngle".
					AzimuthAngleDialog azimuthAngleDialog = new AzimuthAngleDialog(modalDialog, context, activity);

					// Any mode above 1 selects the direction button; pitch quality works the same
					// way with the offset button.
					if (azimuthAngleDialog.globals.azimuthFormat == 0)
					{
						azimuthAngleDialog.degreeDirectionButton.setChecked(true);
					}
					else
					{
						if (azimuthAngleDialog.globals.azimuthFormat == 1)
						{
							azimuthAngleDialog.degreeButton.setChecked(true);
						}
						else
						{
							azimuthAngleDialog.directionButton.setChecked(true);
						}
					}

					azimuthAngleDialog.dialog.show();
					break;

				case 13:
					// "Setting_Format_PitchAngle".
					PitchAngleDialog pitchAngleDialog = new PitchAngleDialog(modalDialog, context, activity);

					// pitchFormat 0 checks pitch-with-offset and 1 checks pitch alone; any other
					// value checks offset.
					if (pitchAngleDialog.globals.pitchFormat == 0)
					{
						pitchAngleDialog.pitchOffsetButton.setChecked(true);
					}
					else
					{
						if (pitchAngleDialog.globals.pitchFormat == 1)
						{
							pitchAngleDialog.pitchButton.setChecked(true);
						}
						else
						{
							pitchAngleDialog.offsetButton.setChecked(true);
						}
					}

					pitchAngleDialog.dialog.show();
					break;

				case 14:
					// "Setting_Format_DateTime".
					DateTimeFormatDialog dateTimeDialog = new DateTimeFormatDialog(modalDialog, context, activity, refresher);

					// Unlike the other rows, this case only calls refreshSelections and has no
					// show call of its own.
					dateTimeDialog.refreshSelections();
					break;

				case 15:
					// "Setting_Format_AngleCorrection_Sensor".
					SensorAngleCorrectionDialog sensorAngleCorrectionDialog = new SensorAngleCorrectionDialog(modalDialog, context, activity);

					// The four correction angles are shown as decimal strings through
					// String.valueOf, and sensorSensitivity is used as a spinner index.
					sensorAngleCorrectionDialog.azimuthEditText.setText(String.valueOf(sensorAngleCorrectionDialog.settings.azimuthOffset));
					sensorAngleCorrectionDialog.pitchEditText.setText(String.valueOf(sensorAngleCorrectionDialog.settings.pitchOffset));
					sensorAngleCorrectionDialog.offsetLandscapeEditText.setText(String.valueOf(sensorAngleCorrectionDialog.settings.offsetAngleLandscape));
					sensorAngleCorrectionDialog.offsetPortraitEditText.setText(String.valueOf(sensorAngleCorrectionDialog.settings.offsetAnglePortrait));
					sensorAngleCorrectionDialog.sensitivitySpinner.setSelection(sensorAngleCorrectionDialog.settings.sensorSensitivity);
					sensorAngleCorrectionDialog.uploadCheckBox.setChecked(sensorAngleCorrectionDialog.settings.uploadAngleOffset);

					sensorAngleCorrectionDialog.dialog.show();
					break;

				case 16:
					// "Setting_Format_AngleCorrection_CameraVisibleAngle".
					VisibleAngleDialog visibleAngleDialog = new VisibleAngleDialog(modalDialog, context, activity);

					// The horizontal and vertical visible angles are shown as decimal strings; the
					// upload checkbox mirrors uploadVisibleAngle.
					visibleAngleDialog.horizontalEdit.setText(String.valueOf(visibleAngleDialog.settings.visibleAngleHorizontal));
					visibleAngleDialog.verticalEdit.setText(String.valueOf(visibleAngleDialog.settings.visibleAngleVertical));
					visibleAngleDialog.uploadCheckBox.setChecked(visibleAngleDialog.settings.uploadVisibleAngle);

					visibleAngleDialog.dialog.show();
					break;

				case 17:
					// "Setting_Reprocess".
					reprocessDialog = new ReprocessDialog(modalDialog, context, refresher, cameraPreview, activity, photoButton);

					// The cached reprocess image and its thumbnail, both under the cache
					// directory, are deleted so each reprocess session starts with no picked
					// image.
					String reprocessPath = DialogUtils.appendTwo(new StringBuilder().append(reprocessDialog.context.getCacheDir()), File.separator, "reprocess.jpg");
					File reprocessFile = new File(reprocessPath);

					if (reprocessFile.exists())
					{
						reprocessFile.delete();
					}

					String reprocessThumbPath = DialogUtils.appendTwo(new StringBuilder().append(reprocessDialog.context.getCacheDir()), File.separator, "reprocess_s.png");
					File reprocessThumbFile = new File(reprocessThumbPath);

					if (reprocessThumbFile.exists())
					{
						reprocessThumbFile.delete();
					}

					// Cleared together with the cache files, so no earlier reprocess is treated as
					// pending in the new session.
					reprocessDialog.settings.reprocessPending = false;

					// Step 1 gets its own color, while steps 2 and 3 share another, so the dialog
					// opens at its first step.
					reprocessDialog.step1Label.setTextColor(Color.parseColor("#800000"));
					reprocessDialog.step2Label.setTextColor(Color.parseColor("#1696C5"));
					reprocessDialog.step3Label.setTextColor(Color.parseColor("#1696C5"));

					reprocessDialog.mediaLocationCheckBox.setChecked(reprocessDialog.settings.importMediaLocation);
					reprocessDialog.commentCheckBox.setChecked(reprocessDialog.settings.stampComment);
					// commentSpinnerCheckBox is bound to keepComment, the same flag that decides
					// below whether the comment field is filled.
					reprocessDialog.commentSpinnerCheckBox.setChecked(reprocessDialog.settings.keepComment);

					// The comment field is filled from comments[0] only when keepComment is set;
					// otherwise it is blank.
					if (reprocessDialog.settings.keepComment)
					{
						reprocessDialog.commentEditText.setText(reprocessDialog.settings.comments[0]);
					}
					else
					{
						reprocessDialog.commentEditText.setText("");
					}

					reprocessDialog.latitudeCheckBox.setChecked(reprocessDialog.settings.stampLatitude);
					reprocessDialog.longitudeCheckBox.setChecked(reprocessDialog.settings.stampLongitude);
					reprocessDialog.altitudeCheckBox.setChecked(reprocessDialog.settings.stampAltitude);
					reprocessDialog.accuracyCheckBox.setChecked(reprocessDialog.settings.stampAccuracy);
					reprocessDialog.azimuthCheckBox.setChecked(reprocessDialog.settings.stampAzimuth);
					reprocessDialog.pitchCheckBox.setChecked(reprocessDialog.settings.stampPitch);
					reprocessDialog.timeCheckBox.setChecked(reprocessDialog.settings.stampTime);

					// A line break is appended to both radio labels, so each label takes an extra
					// line.
					reprocessDialog.originalFilenameRadio.setText(reprocessDialog.resources.getString(R.string.Reprocess_Filename_OriginalFilename) + "\n");
					reprocessDialog.originalDatetimeRadio.setText(reprocessDialog.resources.getString(R.string.Reprocess_Filename_OriginalDatetime) + "\n");

					// reprocessFilenameFormat 0, 1 and 2 check original filename, original
					// date-time and new filename; any other value checks none.
					if (reprocessDialog.settings.reprocessFilenameFormat == 0)
					{
						reprocessDialog.originalFilenameRadio.setChecked(true);
					}
					else
					{
						if (reprocessDialog.settings.reprocessFilenameFormat == 1)
						{
							reprocessDialog.originalDatetimeRadio.setChecked(true);
						}
						else
						{
							if (reprocessDialog.settings.reprocessFilenameFormat == 2)
							{
								reprocessDialog.newFilenameRadio.setChecked(true);
							}
						}
					}

					// Follows the same static single-timer pattern as the import-image row: a 3000
					// ms delay, then every 3000 ms, and only when no timer exists yet.
					if (ReprocessDialog.reprocessTimer == null)
					{
						ReprocessDialog.reprocessTimer = new Timer();
						ReprocessDialog.reprocessTimer.schedule(reprocessDialog.new ReprocessTimerTask(), 3000, 3000);
					}

					reprocessDialog.dialog.show();
					break;

				case 18:
					// "Setting_Other".
					OtherSettingDialog otherSettingDialog = new OtherSettingDialog(modalDialog, context, activity);

					// Also mirrors volumeKeyZoom, which no other row shows.
					otherSettingDialog.gpsDetectCheckBox.setChecked(otherSettingDialog.settings.gpsDetect);
					otherSettingDialog.lastKnownGpsCheckBox.setChecked(otherSettingDialog.settings.gpsLastKnown);
					otherSettingDialog.volumeKeyZoomCheckBox.setChecked(otherSettingDialog.settings.volumeKeyZoom);

					otherSettingDialog.dialog.show();
					break;
			}
		}
	};

	/**
	 * Stores the collaborators that the row dialogs need, then builds the menu inside the given
	 * dialog. The menu dialog is set up here but not shown.
	 */
	public PreviewController(Dialog dialog, Context context, RefreshCallback refresher, CameraPreview cameraPreview,
							 Activity activity, Dialog photoSaverDialog, Dialog panoramaSaverDialog,
							 PhotoSaver photoSaver, PanoramaSaver panoramaSaver, ImageButton photoButton)
	{
		// Save parameters.
		this.dialog = dialog;
		this.context = context;
		this.refresher = refresher;
		this.cameraPreview = cameraPreview;
		this.activity = activity;
		this.photoSaverDialog = photoSaverDialog;
		this.panoramaSaverDialog = panoramaSaverDialog;
		this.photoSaver = photoSaver;
		this.panoramaSaver = panoramaSaver;
		this.photoButton = photoButton;

		resources = context.getResources();
		// The cast requires the application object to be a GlobalVariable; otherwise a
		// ClassCastException is thrown here.
		globals	= ((GlobalVariable)context.getApplicationContext());
		
		this.dialog.setTitle(resources.getString(R.string.Setting_User));
		this.dialog.setCancelable(true);

		// The content view must be set before the findViewById calls below, because both views
		// come from this layout.
		this.dialog.setContentView(R.layout.dialog_setting);

        this.dialog.getWindow().setTitleColor(Color.rgb(54, 182, 229));

		// The window background is set to white through the DialogUtils helper.
		DialogUtils.setWindowBackgroundColor(Color.WHITE, this.dialog.getWindow());

		closeButton = (Button)this.dialog.findViewById(R.id.ButtonClose);
		listView = (ListView)this.dialog.findViewById(R.id.ListView1);

		items = new ArrayList<Map<String, Object>>();
		HashMap<String, Object> map;

		// Index i here is row i in the switch. The agenda icon repeats for the five format rows
		// (10 to 14), and the manage icon for the two angle-correction rows (15 and 16).
		int[] iconIDs = new int[]
		{
			android.R.drawable.ic_menu_gallery,
			android.R.drawable.ic_menu_crop,
			android.R.drawable.ic_menu_camera,
			android.R.drawable.ic_menu_view,
			android.R.drawable.ic_menu_save,
			android.R.drawable.ic_menu_edit,
			android.R.drawable.ic_menu_my_calendar,
			android.R.drawable.ic_menu_rotate,
			android.R.drawable.ic_menu_upload,
			android.R.drawable.ic_menu_sort_alphabetically,
			android.R.drawable.ic_menu_agenda,
			android.R.drawable.ic_menu_agenda,
			android.R.drawable.ic_menu_agenda,
			android.R.drawable.ic_menu_agenda,
			android.R.drawable.ic_menu_agenda,
			android.R.drawable.ic_menu_manage,
			android.R.drawable.ic_menu_manage,
			android.R.drawable.ic_menu_set_as,
			android.R.drawable.ic_menu_more
		};

		// The title order fixes the row positions the click listener switches on; inserting a
		// title without moving the matching case would open the wrong dialog.
		String[] titleArray = new String[]
		{
			resources.getString(R.string.Setting_Photo),
			resources.getString(R.string.Setting_Preview),
			resources.getString(R.string.Setting_Camera),
			resources.getString(R.string.Setting_CameraPreview),
			resources.getString(R.string.Setting_Storage),
			resources.getString(R.string.Setting_Text),
			resources.getString(R.string.Setting_Watermark),
			resources.getString(R.string.Setting_Orientation),
			resources.getString(R.string.Setting_ImportImage),
			resources.getString(R.string.Setting_UserLocale),
			resources.getString(R.string.Setting_Format_UnitType),
			resources.getString(R.string.Setting_Format_GPSCoordinates),
			resources.getString(R.string.Setting_Format_AzimuthAngle),
			resources.getString(R.string.Setting_Format_PitchAngle),
			resources.getString(R.string.Setting_Format_DateTime),
			resources.getString(R.string.Setting_Format_AngleCorrection_Sensor),
			resources.getString(R.string.Setting_Format_AngleCorrection_CameraVisibleAngle),
			resources.getString(R.string.Setting_Reprocess),
			resources.getString(R.string.Setting_Other)
		};

		// Descriptions follow the same order as the titles and icons.
		String[] commentArray = new String[]
		{
			resources.getString(R.string.Setting_Photo_Description),
			resources.getString(R.string.Setting_Preview_Description),
			resources.getString(R.string.Setting_Camera_Description),
			resources.getString(R.string.Setting_CameraPreview_Description),
			resources.getString(R.string.Setting_Storage_Description),
			resources.getString(R.string.Setting_Text_Description),
			resources.getString(R.string.Setting_Watermark_Description),
			resources.getString(R.string.Setting_Orientation_Description),
			resources.getString(R.string.Setting_ImportImage_Description),
			resources.getString(R.string.Setting_UserLocale_Description),
			resources.getString(R.string.Setting_Format_UnitType_Description),
			resources.getString(R.string.Setting_Format_GPSCoordinates_Description),
			resources.getString(R.string.Setting_Format_AzimuthAngle_Description),
			resources.getString(R.string.Setting_Format_PitchAngle_Description),
			resources.getString(R.string.Setting_Format_DateTime_Description),
			resources.getString(R.string.Setting_Format_AngleCorrection_Sensor_Description),
			resources.getString(R.string.Setting_Format_AngleCorrection_CameraVisibleAngle_Description),
			resources.getString(R.string.Setting_Reprocess_Description),
			resources.getString(R.string.Setting_Other_Description)

		};

		// The bound 19 is fixed and equals each array's length; adding a row means growing all
		// three arrays, this bound and the switch.
		for (int i = 0; i < 19; ++i)
		{
			map = new HashMap<String, Object>();
			map.put("Icon_ImageView", iconIDs[i]);
			map.put("Title_TextView", titleArray[i]);
			map.put("Comment_TextView", commentArray[i]);
			items.add(map);
		}

		// Each map key is bound to the view with the same name in dialog_setting_list_item, so the
		// icon id, title and description fill those three views.
		SimpleAdapter adapter = new SimpleAdapter(context, items,
												  R.layout.dialog_setting_list_item,
												  new String[] { "Icon_ImageView", "Title_TextView", "Comment_TextView"},
												  new int[] { R.id.Icon_ImageView, R.id.Title_TextView, R.id.Comment_TextView});
		listView.setAdapter(adapter);
		listView.setTextFilterEnabled(true);
		// The row click listener is attached after the adapter, so every tap indexes rows that
		// already exist.
		listView.setOnItemClickListener(itemClickListener);

		// Tapping the close button cancels the menu dialog through closeListener.
		closeButton.setOnClickListener(closeListener);
	}
}
