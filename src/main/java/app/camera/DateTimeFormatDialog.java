/*
 * Lets the user choose how the date, weekday, time and time zone are written, and shows each
 * choice as a live preview of the current moment. The constructor inflates the layout into the
 * given dialog, looks up every radio group, radio button and the GPS-time checkbox, and attaches
 * the OK and Cancel listeners. refreshSelections is the call that opens the dialog: it checks the
 * buttons that match the integer codes held in the shared GlobalVariable, relabels each option by
 * formatting one timestamp, then shows the dialog. The OK listener turns the checked buttons back
 * into the same integer codes, stores them in GlobalVariable, and writes them to the "UserDefault"
 * SharedPreferences file. Cancel leaves both untouched.
 */
package app.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valtarix.AngleCamPro.GlobalVariable;
import com.valtarix.AngleCamPro.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Objects;

import app.ui.util.DialogUtils;

/**
 * Holds the view references for one format dialog. refreshSelections and okClickListener must
 * share one code table per group: the integer refreshSelections reads for a button has to be the
 * integer the OK listener writes for that button's id. If the two drift apart, a saved choice
 * reopens as a different option.
 */
public class DateTimeFormatDialog {
    public Button okButton;
    public Button cancelButton;
    /**
     * The Dialog passed in by the caller. The constructor gives it its layout, refreshSelections
     * shows it, and the OK and Cancel listeners close it.
     */
    public Dialog dialog;

    /**
     * Used only to open the "UserDefault" SharedPreferences file when OK is pressed.
     */
    public Activity activity;
    /**
     * Read only in refreshSelections. Its gpsActive flag decides whether currentLocation's time is
     * the preview timestamp.
     */
    public RefreshCallback backgroundTask;
    /**
     * The application object, read by refreshSelections to restore the checks and written by
     * okClickListener. Other code that reads the same fields sees a change as soon as OK is
     * pressed, before the preferences commit ends.
     */
    public GlobalVariable settings;
    public Context context;
    /**
     * Taken from the constructor's context. Used for the title string and the "unsupported" label
     * on time-zone options the formatter rejects.
     */
    public Resources resources;

    /**
     * The OK listener reads the checked button id from each of these six groups. A group with
     * nothing checked returns -1, which matches no branch, so that setting keeps its old value.
     */
    public RadioGroup dateGroup;
    public RadioGroup weekGroup;
    public RadioGroup splitDateTimeGroup;
    public RadioGroup timeGroup;
    public RadioGroup splitTimeTimezoneGroup;
    public RadioGroup timezoneGroup;

    /**
     * Date codes: None is 0. YmdK, MdyK and DmyK map to 3*(K-1)+1, +2 and +3, so Dmy6 is 3*5+3 =
     * 18. TextFormat01..08 map to 19..26, 11..18 to 27..34 and 21..24 to 35..38.
     */
    public RadioButton dateNone;
    public RadioButton dateYmd1;
    public RadioButton dateMdy1;
    public RadioButton dateDmy1;
    public RadioButton dateYmd2;
    public RadioButton dateMdy2;
    public RadioButton dateDmy2;
    public RadioButton dateYmd3;
    public RadioButton dateMdy3;
    public RadioButton dateDmy3;
    public RadioButton dateYmd4;
    public RadioButton dateMdy4;
    public RadioButton dateDmy4;
    public RadioButton dateYmd5;
    public RadioButton dateMdy5;
    public RadioButton dateDmy5;
    public RadioButton dateYmd6;
    public RadioButton dateMdy6;
    public RadioButton dateDmy6;
    public RadioButton dateTextFormat01;
    public RadioButton dateTextFormat02;
    public RadioButton dateTextFormat03;
    public RadioButton dateTextFormat04;
    public RadioButton dateTextFormat05;
    public RadioButton dateTextFormat06;
    public RadioButton dateTextFormat07;
    public RadioButton dateTextFormat08;
    public RadioButton dateTextFormat11;
    public RadioButton dateTextFormat12;
    public RadioButton dateTextFormat13;
    public RadioButton dateTextFormat14;
    public RadioButton dateTextFormat15;
    public RadioButton dateTextFormat16;
    public RadioButton dateTextFormat17;
    public RadioButton dateTextFormat18;
    public RadioButton dateTextFormat21;
    public RadioButton dateTextFormat22;
    public RadioButton dateTextFormat23;
    public RadioButton dateTextFormat24;

    /**
     * Week codes: None is 0, and weekTU maps to 3*T+U. For example, week41 is 3*4+1 = 13 and
     * week63 is 3*6+3 = 21. T picks where the weekday sits around the date placeholder and U picks
     * the weekday pattern: 1 is EEEEE, 2 is E and 3 is EEEE.
     */
    public RadioButton weekNone;
    public RadioButton week01;
    public RadioButton week02;
    public RadioButton week03;
    public RadioButton week11;
    public RadioButton week12;
    public RadioButton week13;
    public RadioButton week21;
    public RadioButton week22;
    public RadioButton week23;
    public RadioButton week31;
    public RadioButton week32;
    public RadioButton week33;
    public RadioButton week41;
    public RadioButton week42;
    public RadioButton week43;
    public RadioButton week51;
    public RadioButton week52;
    public RadioButton week53;
    public RadioButton week61;
    public RadioButton week62;
    public RadioButton week63;

    /**
     * Separator between date and time. Codes 0 to 4 follow the order of declaration: None, Blank,
     * Comma, Break, T.
     */
    public RadioButton splitDateNone;
    public RadioButton splitDateBlank;
    public RadioButton splitDateComma;
    public RadioButton splitDateBreak;
    public RadioButton splitDateT;

    /**
     * Time codes 0 to 8 follow the order of declaration. Codes 1 to 4 use zero-padded patterns and
     * codes 5 to 8 their unpadded twins.
     */
    public RadioButton timeNone;
    public RadioButton timeHms;
    public RadioButton timeHm;
    public RadioButton timeHmsa;
    public RadioButton timeHma;
    public RadioButton timeHms2;
    public RadioButton timeHm2;
    public RadioButton timeHmsa2;
    public RadioButton timeHma2;

    /**
     * Separator between time and time zone. Codes 0 to 4 follow the order of declaration: None,
     * Blank, Comma, Break, Z.
     */
    public RadioButton splitTimeNone;
    public RadioButton splitTimeBlank;
    public RadioButton splitTimeComma;
    public RadioButton splitTimeBreak;
    public RadioButton splitTimeZ;

    /**
     * Timezone codes: None is 0 and timezone01..09 are 1..9. The two-digit names jump, so
     * timezone11 is code 10 and timezone12 is code 11.
     */
    public RadioButton timezoneNone;
    public RadioButton timezone01;
    public RadioButton timezone02;
    public RadioButton timezone03;
    public RadioButton timezone04;
    public RadioButton timezone05;
    public RadioButton timezone06;
    public RadioButton timezone07;
    public RadioButton timezone08;
    public RadioButton timezone09;
    public RadioButton timezone11;
    public RadioButton timezone12;

    /**
     * Mirrors settings.useGpsTime. It is read back only when OK is pressed.
     */
    public CheckBox gpsTimeCheckBox;

    /**
     * Wires the dialog once, without showing it. The caller opens it by calling refreshSelections,
     * which can be repeated on the same instance. The okClickListener and cancelClickListener
     * field initializers run before this body, so both listeners already exist when they are
     * attached at the end.
     */
    public DateTimeFormatDialog(Dialog aDialog, Context aContext, Activity anActivity, RefreshCallback aBackgroundTask) {
        dialog = aDialog;
        context = aContext;
        activity = anActivity;
        backgroundTask = aBackgroundTask;
        // resources comes from aContext, while settings comes from its application context.
        resources = aContext.getResources();
        // The cast throws ClassCastException unless the application class is GlobalVariable or a
        // subclass of it.
        settings = ((GlobalVariable) context.getApplicationContext());

        // setCancelable(true) lets the back key and outside touches cancel the dialog. That path,
        // like the Cancel button, saves nothing.
        dialog.setTitle(resources.getString(R.string.Setting_Format_DateTime));
        dialog.setCancelable(true);
        // The layout must be set before any findViewById below. On an empty dialog every lookup
        // would return null, and the first setChecked or setOnClickListener would throw
        // NullPointerException.
        dialog.setContentView(R.layout.dialog_format_datetime);
        // requireNonNull makes a dialog with no window fail here rather than in setWindowBackgroundColor.
        Objects.requireNonNull(dialog.getWindow()).setTitleColor(Color.rgb(54, 182, 229));
        // Gets the same window that the line above has already checked for null.
        DialogUtils.setWindowBackgroundColor(Color.WHITE, dialog.getWindow());

        // Each findViewById returns null if the id is absent from dialog_format_datetime. The
        // missing view would then fail later, at its first use, not here.
        okButton = dialog.findViewById(R.id.Dlg_ButtonOK);
        cancelButton = dialog.findViewById(R.id.Dlg_ButtonCancel);
        // These six group references exist only so the OK listener can ask each group for its
        // checked id.
        dateGroup = dialog.findViewById(R.id.Date_RadioGroup);
        weekGroup = dialog.findViewById(R.id.Week_RadioGroup);
        splitDateTimeGroup = dialog.findViewById(R.id.Split_DateTime_RadioGroup);
        timeGroup = dialog.findViewById(R.id.Time_RadioGroup);
        splitTimeTimezoneGroup = dialog.findViewById(R.id.Split_TimeTimezone_RadioGroup);
        timezoneGroup = dialog.findViewById(R.id.Timezone_RadioGroup);

        // The id in each lookup must match the id that okClickListener tests for the same code.
        // For example, dateYmd1 holds Date_YMD1, and both directions map it to code 1.
        dateNone = dialog.findViewById(R.id.Date_None_RadioButton);
        dateYmd1 = dialog.findViewById(R.id.Date_YMD1_RadioButton);
        dateMdy1 = dialog.findViewById(R.id.Date_MDY1_RadioButton);
        dateDmy1 = dialog.findViewById(R.id.Date_DMY1_RadioButton);
        dateYmd2 = dialog.findViewById(R.id.Date_YMD2_RadioButton);
        dateMdy2 = dialog.findViewById(R.id.Date_MDY2_RadioButton);
        dateDmy2 = dialog.findViewById(R.id.Date_DMY2_RadioButton);
        dateYmd3 = dialog.findViewById(R.id.Date_YMD3_RadioButton);
        dateMdy3 = dialog.findViewById(R.id.Date_MDY3_RadioButton);
        dateDmy3 = dialog.findViewById(R.id.Date_DMY3_RadioButton);
        dateYmd4 = dialog.findViewById(R.id.Date_YMD4_RadioButton);
        dateMdy4 = dialog.findViewById(R.id.Date_MDY4_RadioButton);
        dateDmy4 = dialog.findViewById(R.id.Date_DMY4_RadioButton);
        dateYmd5 = dialog.findViewById(R.id.Date_YMD5_RadioButton);
        dateMdy5 = dialog.findViewById(R.id.Date_MDY5_RadioButton);
        dateDmy5 = dialog.findViewById(R.id.Date_DMY5_RadioButton);
        dateYmd6 = dialog.findViewById(R.id.Date_YMD6_RadioButton);
        dateMdy6 = dialog.findViewById(R.id.Date_MDY6_RadioButton);
        dateDmy6 = dialog.findViewById(R.id.Date_DMY6_RadioButton);
        dateTextFormat01 = dialog.findViewById(R.id.Date_01_RadioButton);
        dateTextFormat02 = dialog.findViewById(R.id.Date_02_RadioButton);
        dateTextFormat03 = dialog.findViewById(R.id.Date_03_RadioButton);
        dateTextFormat04 = dialog.findViewById(R.id.Date_04_RadioButton);
        dateTextFormat05 = dialog.findViewById(R.id.Date_05_RadioButton);
        dateTextFormat06 = dialog.findViewById(R.id.Date_06_RadioButton);
        dateTextFormat07 = dialog.findViewById(R.id.Date_07_RadioButton);
        dateTextFormat08 = dialog.findViewById(R.id.Date_08_RadioButton);
        dateTextFormat11 = dialog.findViewById(R.id.Date_11_RadioButton);
        dateTextFormat12 = dialog.findViewById(R.id.Date_12_RadioButton);
        dateTextFormat13 = dialog.findViewById(R.id.Date_13_RadioButton);
        dateTextFormat14 = dialog.findViewById(R.id.Date_14_RadioButton);
        dateTextFormat15 = dialog.findViewById(R.id.Date_15_RadioButton);
        dateTextFormat16 = dialog.findViewById(R.id.Date_16_RadioButton);
        dateTextFormat17 = dialog.findViewById(R.id.Date_17_RadioButton);
        dateTextFormat18 = dialog.findViewById(R.id.Date_18_RadioButton);
        dateTextFormat21 = dialog.findViewById(R.id.Date_21_RadioButton);
        dateTextFormat22 = dialog.findViewById(R.id.Date_22_RadioButton);
        dateTextFormat23 = dialog.findViewById(R.id.Date_23_RadioButton);
        dateTextFormat24 = dialog.findViewById(R.id.Date_24_RadioButton);

        // Same pattern as the date buttons. The two digits in each name feed the 3*T+U code table.
        weekNone = dialog.findViewById(R.id.Week_None_RadioButton);
        week01 = dialog.findViewById(R.id.Week_01_RadioButton);
        week02 = dialog.findViewById(R.id.Week_02_RadioButton);
        week03 = dialog.findViewById(R.id.Week_03_RadioButton);
        week11 = dialog.findViewById(R.id.Week_11_RadioButton);
        week12 = dialog.findViewById(R.id.Week_12_RadioButton);
        week13 = dialog.findViewById(R.id.Week_13_RadioButton);
        week21 = dialog.findViewById(R.id.Week_21_RadioButton);
        week22 = dialog.findViewById(R.id.Week_22_RadioButton);
        week23 = dialog.findViewById(R.id.Week_23_RadioButton);
        week31 = dialog.findViewById(R.id.Week_31_RadioButton);
        week32 = dialog.findViewById(R.id.Week_32_RadioButton);
        week33 = dialog.findViewById(R.id.Week_33_RadioButton);
        week41 = dialog.findViewById(R.id.Week_41_RadioButton);
        week42 = dialog.findViewById(R.id.Week_42_RadioButton);
        week43 = dialog.findViewById(R.id.Week_43_RadioButton);
        week51 = dialog.findViewById(R.id.Week_51_RadioButton);
        week52 = dialog.findViewById(R.id.Week_52_RadioButton);
        week53 = dialog.findViewById(R.id.Week_53_RadioButton);
        week61 = dialog.findViewById(R.id.Week_61_RadioButton);
        week62 = dialog.findViewById(R.id.Week_62_RadioButton);
        week63 = dialog.findViewById(R.id.Week_63_RadioButton);

        // These five buttons belong to splitDateTimeGroup.
        splitDateNone = dialog.findViewById(R.id.Split_DateTime_None_RadioButton);
        splitDateBlank = dialog.findViewById(R.id.Split_DateTime_Blank_RadioButton);
        splitDateComma = dialog.findViewById(R.id.Split_DateTime_Comma_RadioButton);
        splitDateBreak = dialog.findViewById(R.id.Split_DateTime_Break_RadioButton);
        splitDateT = dialog.findViewById(R.id.Split_DateTime_T_RadioButton);

        // Time buttons. The suffix 2 marks the unpadded pattern of the same layout.
        timeNone = dialog.findViewById(R.id.Time_None_RadioButton);
        timeHms = dialog.findViewById(R.id.Time_hms_RadioButton);
        timeHm = dialog.findViewById(R.id.Time_hm_RadioButton);
        timeHmsa = dialog.findViewById(R.id.Time_hmsa_RadioButton);
        timeHma = dialog.findViewById(R.id.Time_hma_RadioButton);
        timeHms2 = dialog.findViewById(R.id.Time_hms2_RadioButton);
        timeHm2 = dialog.findViewById(R.id.Time_hm2_RadioButton);
        timeHmsa2 = dialog.findViewById(R.id.Time_hmsa2_RadioButton);
        timeHma2 = dialog.findViewById(R.id.Time_hma2_RadioButton);

        // These five buttons belong to splitTimeTimezoneGroup.
        splitTimeNone = dialog.findViewById(R.id.Split_TimeTimezone_None_RadioButton);
        splitTimeBlank = dialog.findViewById(R.id.Split_TimeTimezone_Blank_RadioButton);
        splitTimeComma = dialog.findViewById(R.id.Split_TimeTimezone_Comma_RadioButton);
        splitTimeBreak = dialog.findViewById(R.id.Split_TimeTimezone_Break_RadioButton);
        splitTimeZ = dialog.findViewById(R.id.Split_TimeTimezone_Z_RadioButton);

        // Timezone buttons. There is no timezone10, which is why the codes and the names part ways
        // after 09.
        timezoneNone = dialog.findViewById(R.id.Timezone_None_RadioButton);
        timezone01 = dialog.findViewById(R.id.Timezone_01_RadioButton);
        timezone02 = dialog.findViewById(R.id.Timezone_02_RadioButton);
        timezone03 = dialog.findViewById(R.id.Timezone_03_RadioButton);
        timezone04 = dialog.findViewById(R.id.Timezone_04_RadioButton);
        timezone05 = dialog.findViewById(R.id.Timezone_05_RadioButton);
        timezone06 = dialog.findViewById(R.id.Timezone_06_RadioButton);
        timezone07 = dialog.findViewById(R.id.Timezone_07_RadioButton);
        timezone08 = dialog.findViewById(R.id.Timezone_08_RadioButton);
        timezone09 = dialog.findViewById(R.id.Timezone_09_RadioButton);
        timezone11 = dialog.findViewById(R.id.Timezone_11_RadioButton);
        timezone12 = dialog.findViewById(R.id.Timezone_12_RadioButton);

        // Only its checked state is used, both in refreshSelections and on OK.
        gpsTimeCheckBox = dialog.findViewById(R.id.DateTime_UseGPSTime_CheckBox);

        // The listeners are attached only here, so repeated refreshSelections calls never stack
        // extra listeners.
        okButton.setOnClickListener(okClickListener);
        cancelButton.setOnClickListener(cancelClickListener);
    }

    /**
     * Checks the buttons for the stored codes, rebuilds every preview label from one timestamp,
     * then shows the dialog. It runs on each open, so the previews show the moment of opening. A
     * code outside a group's range checks nothing in that group, and whatever was checked before
     * stays checked.
     */
    public void refreshSelections() {
        // The labeled block only gives this section's position variable its own scope. Each
        // following section does the same so it can declare position again. The label itself is
        // never the target of a break.
        auto:
        {   int position = settings.dateFormat;
            // Checking one RadioButton inside a RadioGroup unchecks its siblings, so one
            // setChecked per group is enough.
            if (position == 0) {
                dateNone.setChecked(true);
            } else if (position == 1) {
                dateYmd1.setChecked(true);
            } else if (position == 2) {
                dateMdy1.setChecked(true);
            } else if (position == 3) {
                dateDmy1.setChecked(true);
            } else if (position == 4) {
                dateYmd2.setChecked(true);
            } else if (position == 5) {
                dateMdy2.setChecked(true);
            } else if (position == 6) {
                dateDmy2.setChecked(true);
            } else if (position == 7) {
                dateYmd3.setChecked(true);
            } else if (position == 8) {
                dateMdy3.setChecked(true);
            } else if (position == 9) {
                dateDmy3.setChecked(true);
            } else if (position == 10) {
                dateYmd4.setChecked(true);
            } else if (position == 11) {
                dateMdy4.setChecked(true);
            } else if (position == 12) {
                dateDmy4.setChecked(true);
            } else if (position == 13) {
                dateYmd5.setChecked(true);
            } else if (position == 14) {
                dateMdy5.setChecked(true);
            } else if (position == 15) {
                dateDmy5.setChecked(true);
            } else if (position == 16) {
                dateYmd6.setChecked(true);
            } else if (position == 17) {
                dateMdy6.setChecked(true);
            } else if (position == 18) {
                dateDmy6.setChecked(true);
            } else if (position == 19) {
                // Codes from 19 onward switch to the text-month formats, so code 19 checks
                // dateTextFormat01, not a numeric layout.
                dateTextFormat01.setChecked(true);
            } else if (position == 20) {
                dateTextFormat02.setChecked(true);
            } else if (position == 21) {
                dateTextFormat03.setChecked(true);
            } else if (position == 22) {
                dateTextFormat04.setChecked(true);
            } else if (position == 23) {
                dateTextFormat05.setChecked(true);
            } else if (position == 24) {
                dateTextFormat06.setChecked(true);
            } else if (position == 25) {
                dateTextFormat07.setChecked(true);
            } else if (position == 26) {
                dateTextFormat08.setChecked(true);
            } else if (position == 27) {
                dateTextFormat11.setChecked(true);
            } else if (position == 28) {
                dateTextFormat12.setChecked(true);
            } else if (position == 29) {
                dateTextFormat13.setChecked(true);
            } else if (position == 30) {
                dateTextFormat14.setChecked(true);
            } else if (position == 31) {
                dateTextFormat15.setChecked(true);
            } else if (position == 32) {
                dateTextFormat16.setChecked(true);
            } else if (position == 33) {
                dateTextFormat17.setChecked(true);
            } else if (position == 34) {
                dateTextFormat18.setChecked(true);
            } else if (position == 35) {
                // Code 35 starts the year-first text formats, named 21 to 24.
                dateTextFormat21.setChecked(true);
            } else if (position == 36) {
                dateTextFormat22.setChecked(true);
            } else if (position == 37) {
                dateTextFormat23.setChecked(true);
            } else if (position == 38) {
                dateTextFormat24.setChecked(true);
            }
        }

        auto:
        {   if (settings.weekFormat == 0) {
                weekNone.setChecked(true);
            } else {
                int position = settings.weekFormat;
                if (position == 1) {
                    week01.setChecked(true);
                } else if (position == 2) {
                    week02.setChecked(true);
                } else if (position == 3) {
                    week03.setChecked(true);
                } else if (position == 4) {
                    // With the 3*T+U table, code 4 is T=1, U=1, so week11 is checked.
                    week11.setChecked(true);
                } else if (position == 5) {
                    week12.setChecked(true);
                } else if (position == 6) {
                    week13.setChecked(true);
                } else if (position == 7) {
                    week21.setChecked(true);
                } else if (position == 8) {
                    week22.setChecked(true);
                } else if (position == 9) {
                    week23.setChecked(true);
                } else if (position == 10) {
                    // Code 10 is T=3, U=1, that is week31.
                    week31.setChecked(true);
                } else if (position == 11) {
                    week32.setChecked(true);
                } else if (position == 12) {
                    week33.setChecked(true);
                } else if (position == 13) {
                    week41.setChecked(true);
                } else if (position == 14) {
                    week42.setChecked(true);
                } else if (position == 15) {
                    week43.setChecked(true);
                } else if (position == 16) {
                    week51.setChecked(true);
                } else if (position == 17) {
                    week52.setChecked(true);
                } else if (position == 18) {
                    week53.setChecked(true);
                } else if (position == 19) {
                    // Codes 19 to 21 are the T=6 layouts, where the weekday comes first in
                    // parentheses.
                    week61.setChecked(true);
                } else if (position == 20) {
                    week62.setChecked(true);
                } else if (position == 21) {
                    week63.setChecked(true);
                }
            }
        }

        auto:
        {   int position = settings.dateTimeSeparator;
            if (position == 0) {
                splitDateNone.setChecked(true);
            } else if (position == 1) {
                splitDateBlank.setChecked(true);
            } else if (position == 2) {
                splitDateComma.setChecked(true);
            } else if (position == 3) {
                splitDateBreak.setChecked(true);
            } else if (position == 4) {
                splitDateT.setChecked(true);
            }
        }

        auto:
        {   int position = settings.timeFormat;
            if (position == 0) {
                timeNone.setChecked(true);
            } else if (position == 1) {
                timeHms.setChecked(true);
            } else if (position == 2) {
                timeHm.setChecked(true);
            } else if (position == 3) {
                timeHmsa.setChecked(true);
            } else if (position == 4) {
                timeHma.setChecked(true);
            } else if (position == 5) {
                timeHms2.setChecked(true);
            } else if (position == 6) {
                timeHm2.setChecked(true);
            } else if (position == 7) {
                timeHmsa2.setChecked(true);
            } else if (position == 8) {
                timeHma2.setChecked(true);
            }
        }

        auto:
        {   int position = settings.timeTimezoneSeparator;
            if (position == 0) {
                splitTimeNone.setChecked(true);
            } else if (position == 1) {
                splitTimeBlank.setChecked(true);
            } else if (position == 2) {
                splitTimeComma.setChecked(true);
            } else if (position == 3) {
                splitTimeBreak.setChecked(true);
            } else if (position == 4) {
                splitTimeZ.setChecked(true);
            }
        }


        auto:
        {   int position = settings.timezoneFormat;
            if (position == 0) {
                timezoneNone.setChecked(true);
            } else if (position == 1) {
                timezone01.setChecked(true);
            } else if (position == 2) {
                timezone02.setChecked(true);
            } else if (position == 3) {
                timezone03.setChecked(true);
            } else if (position == 4) {
                timezone04.setChecked(true);
            } else if (position == 5) {
                timezone05.setChecked(true);
            } else if (position == 6) {
                timezone06.setChecked(true);
            } else if (position == 7) {
                timezone07.setChecked(true);
            } else if (position == 8) {
                timezone08.setChecked(true);
            } else if (position == 9) {
                timezone09.setChecked(true);
            } else if (position == 10) {
                // Code 10 checks timezone11, following the jump in the button names.
                timezone11.setChecked(true);
            } else if (position == 11) {
                timezone12.setChecked(true);
            }
        }

        // settings.useGpsTime backs the "use GPS time" checkbox. It also chooses the preview
        // timestamp below.
        gpsTimeCheckBox.setChecked(settings.useGpsTime);

        // Preview with the GPS time when it is enabled and available, else the device clock
        long timestamp;
        // backgroundTask.gpsActive guards the read of backgroundTask.currentLocation. Without a GPS fix the
        // preview falls back to the device clock even when the checkbox is on.
        if (settings.useGpsTime && backgroundTask.gpsActive) {
          // Both the checkbox and gpsActive must be true to use the GPS fix's own time as the
          // preview moment.
          timestamp = backgroundTask.currentLocation.getTime();
        } else {
          // This is the device clock as epoch milliseconds, the same scale as the GPS branch, so
          // every label below formats one consistent instant.
          timestamp = Calendar.getInstance().getTimeInMillis();
        }
        // label and formatter are reused for every option. Each formatter is built fresh because
        // each option has its own pattern.
        String label;
        SimpleDateFormat formatter;

        // Each formatter uses settings.locale for month and weekday names, and the default time
        // zone, since none is set. The long timestamp is boxed and passed to
        // DateFormat.format(Object), which takes a Number as epoch milliseconds. A null
        // settings.locale would make this constructor throw.
        formatter = new SimpleDateFormat("yyyy-MM-dd", settings.locale);
        label = formatter.format(timestamp);
        // The numeric date options show the formatted preview followed by a localized description
        // of the layout in parentheses. The text-month options below skip this suffix.
        label += " (" +
                context.getResources().getString(R.string.Setting_Format_DateTime_YMD1) +
                ")";
        dateYmd1.setText(label);

        formatter = new SimpleDateFormat("MM-dd-yyyy", settings.locale);
        label = formatter.format(timestamp);
        label += " (" +
                context.getResources().getString(R.string.Setting_Format_DateTime_MDY1) +
                ")";
        dateMdy1.setText(label);

        formatter = new SimpleDateFormat("dd-MM-yyyy", settings.locale);
        label = formatter.format(timestamp);
        label += " (" +
                context.getResources().getString(R.string.Setting_Format_DateTime_DMY1) +
                ")";
        dateDmy1.setText(label);

        formatter = new SimpleDateFormat("yyyy/MM/dd", settings.locale);
        label = formatter.format(timestamp);
        label += " (" +
                context.getResources().getString(R.string.Setting_Format_DateTime_YMD2) +
                ")";
        dateYmd2.setText(label);

        formatter = new SimpleDateFormat("MM/dd/yyyy", settings.locale);
        label = formatter.format(timestamp);
        label += " (" +
                context.getResources().getString(R.string.Setting_Format_DateTime_MDY2) +
                ")";
        dateMdy2.setText(label);

        formatter = new SimpleDateFormat("dd/MM/yyyy", settings.locale);
        label = formatter.format(timestamp);
        label += " (" +
                context.getResources().getString(R.string.Setting_Format_DateTime_DMY2) +
                ")";
        dateDmy2.setText(label);

        formatter = new SimpleDateFormat("yyyy.MM.dd", settings.locale);
        label = formatter.format(timestamp);
        label += " (" +
                context.getResources().getString(R.string.Setting_Format_DateTime_YMD3) +
                ")";
        dateYmd3.setText(label);

        formatter = new SimpleDateFormat("MM.dd.yyyy", settings.locale);
        label = formatter.format(timestamp);
        label += " (" +
                context.getResources().getString(R.string.Setting_Format_DateTime_MDY3) +
                ")";
        dateMdy3.setText(label);

        formatter = new SimpleDateFormat("dd.MM.yyyy", settings.locale);
        label = formatter.format(timestamp);
        label += " (" +
                context.getResources().getString(R.string.Setting_Format_DateTime_DMY3) +
                ")";
        dateDmy3.setText(label);

        // yy keeps only the last two digits of the year, so the year 2024 prints as 24. The
        // options from here to dateDmy6 repeat the first nine with a two-digit year.
        formatter = new SimpleDateFormat("yy-MM-dd", settings.locale);
        label = formatter.format(timestamp);
        label += " (" +
                context.getResources().getString(R.string.Setting_Format_DateTime_YMD4) +
                ")";
        dateYmd4.setText(label);

        formatter = new SimpleDateFormat("MM-dd-yy", settings.locale);
        label = formatter.format(timestamp);
        label += " (" +
                context.getResources().getString(R.string.Setting_Format_DateTime_MDY4) +
                ")";
        dateMdy4.setText(label);

        formatter = new SimpleDateFormat("dd-MM-yy", settings.locale);
        label = formatter.format(timestamp);
        label += " (" +
                context.getResources().getString(R.string.Setting_Format_DateTime_DMY4) +
                ")";
        dateDmy4.setText(label);

        formatter = new SimpleDateFormat("yy/MM/dd", settings.locale);
        label = formatter.format(timestamp);
        label += " (" +
                context.getResources().getString(R.string.Setting_Format_DateTime_YMD5) +
                ")";
        dateYmd5.setText(label);

        formatter = new SimpleDateFormat("MM/dd/yy", settings.locale);
        label = formatter.format(timestamp);
        label += " (" +
                context.getResources().getString(R.string.Setting_Format_DateTime_MDY5) +
                ")";
        dateMdy5.setText(label);

        formatter = new SimpleDateFormat("dd/MM/yy", settings.locale);
        label = formatter.format(timestamp);
        label += " (" +
                context.getResources().getString(R.string.Setting_Format_DateTime_DMY5) +
                ")";
        dateDmy5.setText(label);

        formatter = new SimpleDateFormat("yy.MM.dd", settings.locale);
        label = formatter.format(timestamp);
        label += " (" +
                context.getResources().getString(R.string.Setting_Format_DateTime_YMD6) +
                ")";
        dateYmd6.setText(label);

        formatter = new SimpleDateFormat("MM.dd.yy", settings.locale);
        label = formatter.format(timestamp);
        label += " (" +
                context.getResources().getString(R.string.Setting_Format_DateTime_MDY6) +
                ")";
        dateMdy6.setText(label);

        formatter = new SimpleDateFormat("dd.MM.yy", settings.locale);
        label = formatter.format(timestamp);
        label += " (" +
                context.getResources().getString(R.string.Setting_Format_DateTime_DMY6) +
                ")";
        dateDmy6.setText(label);

        // d prints the day without padding, so day 5 prints as 5, while dd prints 05. MMM gives
        // the locale's abbreviated month name.
        formatter = new SimpleDateFormat("d MMM yyyy", settings.locale);
        label = formatter.format(timestamp);
        dateTextFormat01.setText(label);

        formatter = new SimpleDateFormat("MMM d yyyy", settings.locale);
        label = formatter.format(timestamp);
        dateTextFormat02.setText(label);

        // Inside a pattern, two single quotes print one literal apostrophe. "''yy" therefore
        // prints an apostrophe followed by the two-digit year.
        formatter = new SimpleDateFormat("d MMM ''yy", settings.locale);
        label = formatter.format(timestamp);
        dateTextFormat03.setText(label);

        formatter = new SimpleDateFormat("MMM d ''yy", settings.locale);
        label = formatter.format(timestamp);
        dateTextFormat04.setText(label);

        // A comma placed straight in the pattern is printed as is, because it is not a pattern
        // letter.
        formatter = new SimpleDateFormat("d MMM, yyyy", settings.locale);
        label = formatter.format(timestamp);
        dateTextFormat05.setText(label);

        formatter = new SimpleDateFormat("MMM d, yyyy", settings.locale);
        label = formatter.format(timestamp);
        dateTextFormat06.setText(label);

        formatter = new SimpleDateFormat("d MMM, ''yy", settings.locale);
        label = formatter.format(timestamp);
        dateTextFormat07.setText(label);

        formatter = new SimpleDateFormat("MMM d, ''yy", settings.locale);
        label = formatter.format(timestamp);
        dateTextFormat08.setText(label);


        // Four or more M letters select the full month name. This block pairs it with a
        // zero-padded dd day.
        formatter = new SimpleDateFormat("dd MMMM yyyy", settings.locale);
        label = formatter.format(timestamp);
        dateTextFormat11.setText(label);

        formatter = new SimpleDateFormat("MMMM dd yyyy", settings.locale);
        label = formatter.format(timestamp);
        dateTextFormat12.setText(label);

        formatter = new SimpleDateFormat("dd MMMM ''yy", settings.locale);
        label = formatter.format(timestamp);
        dateTextFormat13.setText(label);

        formatter = new SimpleDateFormat("MMMM dd ''yy", settings.locale);
        label = formatter.format(timestamp);
        dateTextFormat14.setText(label);

        formatter = new SimpleDateFormat("dd MMMM, yyyy", settings.locale);
        label = formatter.format(timestamp);
        dateTextFormat15.setText(label);

        formatter = new SimpleDateFormat("MMMM dd, yyyy", settings.locale);
        label = formatter.format(timestamp);
        dateTextFormat16.setText(label);

        formatter = new SimpleDateFormat("dd MMMM, ''yy", settings.locale);
        label = formatter.format(timestamp);
        dateTextFormat17.setText(label);

        formatter = new SimpleDateFormat("MMMM dd, ''yy", settings.locale);
        label = formatter.format(timestamp);
        dateTextFormat18.setText(label);

        // These four options put the year first. The last two use five M letters, so their month
        // text follows the platform formatter's rule for that length.
        formatter = new SimpleDateFormat("yyyy MMM dd", settings.locale);
        label = formatter.format(timestamp);
        dateTextFormat21.setText(label);

        formatter = new SimpleDateFormat("''yy MMM d", settings.locale);
        label = formatter.format(timestamp);
        dateTextFormat22.setText(label);

        // The five-M pattern is passed to the formatter as is. Its output length is whatever this
        // platform's SimpleDateFormat produces for MMMMM.
        formatter = new SimpleDateFormat("yyyy MMMMM dd", settings.locale);
        label = formatter.format(timestamp);
        dateTextFormat23.setText(label);

        formatter = new SimpleDateFormat("''yy MMMMM dd", settings.locale);
        label = formatter.format(timestamp);
        dateTextFormat24.setText(label);


        // Weekday previews show only the weekday from the formatter. The R.string.Date_s text in
        // square brackets marks where the date goes, so each label shows a layout, not a full
        // date.
        formatter = new SimpleDateFormat("EEEEE", settings.locale);
        label = formatter.format(timestamp);
        label += " [" + context.getResources().getString(R.string.Date_s) + "]";
        week01.setText(label);

        // A single E selects the short weekday text and EEEE the full weekday name. These three
        // patterns repeat in every row of week options below.
        formatter = new SimpleDateFormat("E", settings.locale);
        label = formatter.format(timestamp);
        label += " [" + context.getResources().getString(R.string.Date_s) + "]";
        week02.setText(label);

        formatter = new SimpleDateFormat("EEEE", settings.locale);
        label = formatter.format(timestamp);
        label += " [" + context.getResources().getString(R.string.Date_s) + "]";
        week03.setText(label);

        // T=1 is the weekday, then a comma and the date.
        formatter = new SimpleDateFormat("EEEEE", settings.locale);
        label = formatter.format(timestamp);
        label += ", [" + context.getResources().getString(R.string.Date_s) + "]";
        week11.setText(label);

        formatter = new SimpleDateFormat("E", settings.locale);
        label = formatter.format(timestamp);
        label += ", [" + context.getResources().getString(R.string.Date_s) + "]";
        week12.setText(label);

        formatter = new SimpleDateFormat("EEEE", settings.locale);
        label = formatter.format(timestamp);
        label += ", [" + context.getResources().getString(R.string.Date_s) + "]";
        week13.setText(label);

        // T=2 swaps the order: the date placeholder comes first, then a space and the weekday.
        formatter = new SimpleDateFormat("EEEEE", settings.locale);
        label = "[" + context.getResources().getString(R.string.Date_s) + "] ";
        label += formatter.format(timestamp);
        week21.setText(label);

        formatter = new SimpleDateFormat("E", settings.locale);
        label = "[" + context.getResources().getString(R.string.Date_s) + "] ";
        label += formatter.format(timestamp);
        week22.setText(label);

        formatter = new SimpleDateFormat("EEEE", settings.locale);
        label = "[" + context.getResources().getString(R.string.Date_s) + "] ";
        label += formatter.format(timestamp);
        week23.setText(label);

        // T=3 is the date placeholder, a comma, then the weekday.
        formatter = new SimpleDateFormat("EEEEE", settings.locale);
        label = "[" + context.getResources().getString(R.string.Date_s) + "], ";
        label += formatter.format(timestamp);
        week31.setText(label);

        formatter = new SimpleDateFormat("E", settings.locale);
        label = "[" + context.getResources().getString(R.string.Date_s) + "], ";
        label += formatter.format(timestamp);
        week32.setText(label);

        formatter = new SimpleDateFormat("EEEE", settings.locale);
        label = "[" + context.getResources().getString(R.string.Date_s) + "], ";
        label += formatter.format(timestamp);
        week33.setText(label);

        // T=4 puts the weekday in parentheses directly after the date placeholder, with no space.
        formatter = new SimpleDateFormat("EEEEE", settings.locale);
        label = "[" + context.getResources().getString(R.string.Date_s) + "](";
        label += formatter.format(timestamp);
        label += ")";
        week41.setText(label);

        formatter = new SimpleDateFormat("E", settings.locale);
        label = "[" + context.getResources().getString(R.string.Date_s) + "](";
        label += formatter.format(timestamp);
        label += ")";
        week42.setText(label);

        formatter = new SimpleDateFormat("EEEE", settings.locale);
        label = "[" + context.getResources().getString(R.string.Date_s) + "](";
        label += formatter.format(timestamp);
        label += ")";
        week43.setText(label);

        // T=5 is the same as T=4 but with a space before the parenthesis.
        formatter = new SimpleDateFormat("EEEEE", settings.locale);
        label = "[" + context.getResources().getString(R.string.Date_s) + "] (";
        label += formatter.format(timestamp);
        label += ")";
        week51.setText(label);

        formatter = new SimpleDateFormat("E", settings.locale);
        label = "[" + context.getResources().getString(R.string.Date_s) + "] (";
        label += formatter.format(timestamp);
        label += ")";
        week52.setText(label);

        formatter = new SimpleDateFormat("EEEE", settings.locale);
        label = "[" + context.getResources().getString(R.string.Date_s) + "] (";
        label += formatter.format(timestamp);
        label += ")";
        week53.setText(label);

        // T=6 puts the parenthesized weekday first, then the date placeholder.
        formatter = new SimpleDateFormat("EEEEE", settings.locale);
        label = "(";
        label += formatter.format(timestamp);
        label += ") [" + context.getResources().getString(R.string.Date_s) + "]";
        week61.setText(label);

        formatter = new SimpleDateFormat("E", settings.locale);
        label = "(";
        label += formatter.format(timestamp);
        label += ") [" + context.getResources().getString(R.string.Date_s) + "]";
        week62.setText(label);

        formatter = new SimpleDateFormat("EEEE", settings.locale);
        label = "(";
        label += formatter.format(timestamp);
        label += ") [" + context.getResources().getString(R.string.Date_s) + "]";
        week63.setText(label);

        // HH is the 24-hour clock, zero-padded. 9:05:07 in the morning prints as 09:05:07.
        formatter = new SimpleDateFormat("HH:mm:ss", settings.locale);
        label = formatter.format(timestamp);
        timeHms.setText(label);

        formatter = new SimpleDateFormat("HH:mm", settings.locale);
        label = formatter.format(timestamp);
        timeHm.setText(label);

        // hh is the 12-hour clock, padded, and a appends the locale's AM/PM marker. 13:05 prints
        // as 01:05 with the PM marker.
        formatter = new SimpleDateFormat("hh:mm:ss a", settings.locale);
        label = formatter.format(timestamp);
        timeHmsa.setText(label);

        formatter = new SimpleDateFormat("hh:mm a", settings.locale);
        label = formatter.format(timestamp);
        timeHma.setText(label);

        // Single letters turn padding off, so 9:05:07 prints as 9:5:7. H counts from 0 to 23 and h
        // from 1 to 12.
        formatter = new SimpleDateFormat("H:m:s", settings.locale);
        label = formatter.format(timestamp);
        timeHms2.setText(label);

        formatter = new SimpleDateFormat("H:m", settings.locale);
        label = formatter.format(timestamp);
        timeHm2.setText(label);

        formatter = new SimpleDateFormat("h:m:s a", settings.locale);
        label = formatter.format(timestamp);
        timeHmsa2.setText(label);

        formatter = new SimpleDateFormat("h:m a", settings.locale);
        label = formatter.format(timestamp);
        timeHma2.setText(label);

        // Patterns the platform rejects are shown as unsupported and cannot be picked
        try {
            // X is the ISO 8601 offset with hours only, printed as Z for a zero offset.
            // SimpleDateFormat's constructor throws IllegalArgumentException for a pattern letter
            // it does not accept. Each time-zone option is therefore built inside its own try, so
            // one rejected letter does not stop the others.
            formatter = new SimpleDateFormat("X", settings.locale);
            label = formatter.format(timestamp);
            timezone01.setText(label);
        } catch (IllegalArgumentException exception) {
            // A rejected option stays in the group, but it is relabeled and can no longer be
            // clicked. Nothing here makes it clickable again on a later refresh.
            timezone01.setText(resources.getString(R.string.Unsupported));
            timezone01.setClickable(false);
        }

        try {
            // Quoted text is printed literally, so this is the same offset as X with "UTC" in
            // front.
            formatter = new SimpleDateFormat("'UTC'X", settings.locale);
            label = formatter.format(timestamp);
            timezone02.setText(label);
        } catch (IllegalArgumentException exception) {
            timezone02.setText(resources.getString(R.string.Unsupported));
            timezone02.setClickable(false);
        }

        try {
            // The same offset as X, with the literal prefix "GMT".
            formatter = new SimpleDateFormat("'GMT'X", settings.locale);
            label = formatter.format(timestamp);
            timezone03.setText(label);
        } catch (IllegalArgumentException exception) {
            timezone03.setText(resources.getString(R.string.Unsupported));
            timezone03.setClickable(false);
        }

        try {
            // Z is the RFC 822 offset: sign, hours and minutes with no colon, such as +0530.
            formatter = new SimpleDateFormat("Z", settings.locale);
            label = formatter.format(timestamp);
            timezone04.setText(label);
        } catch (IllegalArgumentException exception) {
            timezone04.setText(resources.getString(R.string.Unsupported));
            timezone04.setClickable(false);
        }

        try {
            // The same RFC 822 offset as Z, with the literal prefix "UTC".
            formatter = new SimpleDateFormat("'UTC'Z", settings.locale);
            label = formatter.format(timestamp);
            timezone05.setText(label);
        } catch (IllegalArgumentException exception) {
            timezone05.setText(resources.getString(R.string.Unsupported));
            timezone05.setClickable(false);
        }

        try {
            // The same RFC 822 offset as Z, with the literal prefix "GMT".
            formatter = new SimpleDateFormat("'GMT'Z", settings.locale);
            label = formatter.format(timestamp);
            timezone06.setText(label);
        } catch (IllegalArgumentException exception) {
            timezone06.setText(resources.getString(R.string.Unsupported));
            timezone06.setClickable(false);
        }

        try {
            // XXX is the ISO 8601 offset with a colon, such as +05:30, and still prints Z at a
            // zero offset.
            formatter = new SimpleDateFormat("XXX", settings.locale);
            label = formatter.format(timestamp);
            timezone07.setText(label);
        } catch (IllegalArgumentException exception) {
            timezone07.setText(resources.getString(R.string.Unsupported));
            timezone07.setClickable(false);
        }

        try {
            // The same colon offset as XXX, with the literal prefix "UTC".
            formatter = new SimpleDateFormat("'UTC'XXX", settings.locale);
            label = formatter.format(timestamp);
            timezone08.setText(label);
        } catch (IllegalArgumentException exception) {
            timezone08.setText(resources.getString(R.string.Unsupported));
            timezone08.setClickable(false);
        }

        try {
            // The same colon offset as XXX, with the literal prefix "GMT".
            formatter = new SimpleDateFormat("'GMT'XXX", settings.locale);
            label = formatter.format(timestamp);
            timezone09.setText(label);
        } catch (IllegalArgumentException exception) {
            timezone09.setText(resources.getString(R.string.Unsupported));
            timezone09.setClickable(false);
        }

        try {
            // z is the short time-zone name in settings.locale for the default zone, and zzzz
            // below is the long name. Both depend on the instant, so they can change with daylight
            // saving.
            formatter = new SimpleDateFormat("z", settings.locale);
            label = formatter.format(timestamp);
            timezone11.setText(label);
        } catch (IllegalArgumentException exception) {
            timezone11.setText(resources.getString(R.string.Unsupported));
            timezone11.setClickable(false);
        }

        try {
            // The long zone name. Its text can be much wider than the other options.
            formatter = new SimpleDateFormat("zzzz", settings.locale);
            label = formatter.format(timestamp);
            timezone12.setText(label);
        } catch (IllegalArgumentException exception) {
            timezone12.setText(resources.getString(R.string.Unsupported));
            timezone12.setClickable(false);
        }

        // The dialog is shown only after all checks and labels are set, so it never appears with
        // stale previews. The constructor never shows it, so this is the only place the dialog
        // opens.
        dialog.show();
    }

    /**
     * Converts each group's checked id back to its integer code, stores the codes and the GPS flag
     * in settings, writes them to preferences, then closes the dialog. The branches mirror
     * refreshSelections exactly, so an option saved here comes back checked on the next open.
     */
    public View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The labeled blocks give each group its own checkId. The last four groups instead
            // reuse one checkId declared outside a block.
            auto:
            {   int checkId = dateGroup.getCheckedRadioButtonId();
                // getCheckedRadioButtonId returns -1 when nothing in the group is checked. -1
                // matches no R.id here, so dateFormat then stays unchanged.
                if (checkId == R.id.Date_None_RadioButton) {
                    settings.dateFormat = 0;
                } else if (checkId == R.id.Date_YMD1_RadioButton) {
                    settings.dateFormat = 1;
                } else if (checkId == R.id.Date_MDY1_RadioButton) {
                    settings.dateFormat = 2;
                } else if (checkId == R.id.Date_DMY1_RadioButton) {
                    settings.dateFormat = 3;
                } else if (checkId == R.id.Date_YMD2_RadioButton) {
                    settings.dateFormat = 4;
                } else if (checkId == R.id.Date_MDY2_RadioButton) {
                    settings.dateFormat = 5;
                } else if (checkId == R.id.Date_DMY2_RadioButton) {
                    settings.dateFormat = 6;
                } else if (checkId == R.id.Date_YMD3_RadioButton) {
                    settings.dateFormat = 7;
                } else if (checkId == R.id.Date_MDY3_RadioButton) {
                    settings.dateFormat = 8;
                } else if (checkId == R.id.Date_DMY3_RadioButton) {
                    settings.dateFormat = 9;
                } else if (checkId == R.id.Date_YMD4_RadioButton) {
                    settings.dateFormat = 10;
                } else if (checkId == R.id.Date_MDY4_RadioButton) {
                    settings.dateFormat = 11;
                } else if (checkId == R.id.Date_DMY4_RadioButton) {
                    settings.dateFormat = 12;
                } else if (checkId == R.id.Date_YMD5_RadioButton) {
                    settings.dateFormat = 13;
                } else if (checkId == R.id.Date_MDY5_RadioButton) {
                    settings.dateFormat = 14;
                } else if (checkId == R.id.Date_DMY5_RadioButton) {
                    settings.dateFormat = 15;
                } else if (checkId == R.id.Date_YMD6_RadioButton) {
                    settings.dateFormat = 16;
                } else if (checkId == R.id.Date_MDY6_RadioButton) {
                    settings.dateFormat = 17;
                } else if (checkId == R.id.Date_DMY6_RadioButton) {
                    settings.dateFormat = 18;
                } else if (checkId == R.id.Date_01_RadioButton) {
                    // The text-month ids start at code 19, matching the position == 19 branch in
                    // refreshSelections.
                    settings.dateFormat = 19;
                } else if (checkId == R.id.Date_02_RadioButton) {
                    settings.dateFormat = 20;
                } else if (checkId == R.id.Date_03_RadioButton) {
                    settings.dateFormat = 21;
                } else if (checkId == R.id.Date_04_RadioButton) {
                    settings.dateFormat = 22;
                } else if (checkId == R.id.Date_05_RadioButton) {
                    settings.dateFormat = 23;
                } else if (checkId == R.id.Date_06_RadioButton) {
                    settings.dateFormat = 24;
                } else if (checkId == R.id.Date_07_RadioButton) {
                    settings.dateFormat = 25;
                } else if (checkId == R.id.Date_08_RadioButton) {
                    settings.dateFormat = 26;
                } else if (checkId == R.id.Date_11_RadioButton) {
                    settings.dateFormat = 27;
                } else if (checkId == R.id.Date_12_RadioButton) {
                    settings.dateFormat = 28;
                } else if (checkId == R.id.Date_13_RadioButton) {
                    settings.dateFormat = 29;
                } else if (checkId == R.id.Date_14_RadioButton) {
                    settings.dateFormat = 30;
                } else if (checkId == R.id.Date_15_RadioButton) {
                    settings.dateFormat = 31;
                } else if (checkId == R.id.Date_16_RadioButton) {
                    settings.dateFormat = 32;
                } else if (checkId == R.id.Date_17_RadioButton) {
                    settings.dateFormat = 33;
                } else if (checkId == R.id.Date_18_RadioButton) {
                    settings.dateFormat = 34;
                } else if (checkId == R.id.Date_21_RadioButton) {
                    // The year-first ids take codes 35 to 38, the top of the date range.
                    settings.dateFormat = 35;
                } else if (checkId == R.id.Date_22_RadioButton) {
                    settings.dateFormat = 36;
                } else if (checkId == R.id.Date_23_RadioButton) {
                    settings.dateFormat = 37;
                } else if (checkId == R.id.Date_24_RadioButton) {
                    settings.dateFormat = 38;
                }
            }

            auto:
            {   int checkId = weekGroup.getCheckedRadioButtonId();
                if (checkId == R.id.Week_None_RadioButton) {
                    settings.weekFormat = 0;
                } else if (checkId == R.id.Week_01_RadioButton) {
                    settings.weekFormat = 1;
                } else if (checkId == R.id.Week_02_RadioButton) {
                    settings.weekFormat = 2;
                } else if (checkId == R.id.Week_03_RadioButton) {
                    settings.weekFormat = 3;
                } else if (checkId == R.id.Week_11_RadioButton) {
                    settings.weekFormat = 4;
                } else if (checkId == R.id.Week_12_RadioButton) {
                    settings.weekFormat = 5;
                } else if (checkId == R.id.Week_13_RadioButton) {
                    settings.weekFormat = 6;
                } else if (checkId == R.id.Week_21_RadioButton) {
                    settings.weekFormat = 7;
                } else if (checkId == R.id.Week_22_RadioButton) {
                    settings.weekFormat = 8;
                } else if (checkId == R.id.Week_23_RadioButton) {
                    settings.weekFormat = 9;
                } else if (checkId == R.id.Week_31_RadioButton) {
                    settings.weekFormat = 10;
                } else if (checkId == R.id.Week_32_RadioButton) {
                    settings.weekFormat = 11;
                } else if (checkId == R.id.Week_33_RadioButton) {
                    settings.weekFormat = 12;
                } else if (checkId == R.id.Week_41_RadioButton) {
                    settings.weekFormat = 13;
                } else if (checkId == R.id.Week_42_RadioButton) {
                    settings.weekFormat = 14;
                } else if (checkId == R.id.Week_43_RadioButton) {
                    settings.weekFormat = 15;
                } else if (checkId == R.id.Week_51_RadioButton) {
                    settings.weekFormat = 16;
                } else if (checkId == R.id.Week_52_RadioButton) {
                    settings.weekFormat = 17;
                } else if (checkId == R.id.Week_53_RadioButton) {
                    settings.weekFormat = 18;
                } else if (checkId == R.id.Week_61_RadioButton) {
                    settings.weekFormat = 19;
                } else if (checkId == R.id.Week_62_RadioButton) {
                    settings.weekFormat = 20;
                } else if (checkId == R.id.Week_63_RadioButton) {
                    settings.weekFormat = 21;
                }
            }

            // checkId is declared here, outside any block, and reassigned for the time, separator
            // and timezone groups below.
            int checkId = splitDateTimeGroup.getCheckedRadioButtonId();
            if (checkId == R.id.Split_DateTime_None_RadioButton) {
                settings.dateTimeSeparator = 0;
            } else if (checkId == R.id.Split_DateTime_Blank_RadioButton) {
                settings.dateTimeSeparator = 1;
            } else if (checkId == R.id.Split_DateTime_Comma_RadioButton) {
                settings.dateTimeSeparator = 2;
            } else if (checkId == R.id.Split_DateTime_Break_RadioButton) {
                settings.dateTimeSeparator = 3;
            } else if (checkId == R.id.Split_DateTime_T_RadioButton) {
                settings.dateTimeSeparator = 4;
            }

            // Codes 5 to 8 are the unpadded twins of 1 to 4.
            checkId = timeGroup.getCheckedRadioButtonId();
            if (checkId == R.id.Time_None_RadioButton) {
                settings.timeFormat = 0;
            } else if (checkId == R.id.Time_hms_RadioButton) {
                settings.timeFormat = 1;
            } else if (checkId == R.id.Time_hm_RadioButton) {
                settings.timeFormat = 2;
            } else if (checkId == R.id.Time_hmsa_RadioButton) {
                settings.timeFormat = 3;
            } else if (checkId == R.id.Time_hma_RadioButton) {
                settings.timeFormat = 4;
            } else if (checkId == R.id.Time_hms2_RadioButton) {
                settings.timeFormat = 5;
            } else if (checkId == R.id.Time_hm2_RadioButton) {
                settings.timeFormat = 6;
            } else if (checkId == R.id.Time_hmsa2_RadioButton) {
                settings.timeFormat = 7;
            } else if (checkId == R.id.Time_hma2_RadioButton) {
                settings.timeFormat = 8;
            }

            // The time-zone separator codes mirror the 0 to 4 order in refreshSelections.
            checkId = splitTimeTimezoneGroup.getCheckedRadioButtonId();
            if (checkId == R.id.Split_TimeTimezone_None_RadioButton) {
                settings.timeTimezoneSeparator = 0;
            } else if (checkId == R.id.Split_TimeTimezone_Blank_RadioButton) {
                settings.timeTimezoneSeparator = 1;
            } else if (checkId == R.id.Split_TimeTimezone_Comma_RadioButton) {
                settings.timeTimezoneSeparator = 2;
            } else if (checkId == R.id.Split_TimeTimezone_Break_RadioButton) {
                settings.timeTimezoneSeparator = 3;
            } else if (checkId == R.id.Split_TimeTimezone_Z_RadioButton) {
                settings.timeTimezoneSeparator = 4;
            }

            // A rejected timezone option cannot be clicked, so clicks can never check it here. It
            // can still be the checked id only if refreshSelections checked it from a stored code.
            checkId = timezoneGroup.getCheckedRadioButtonId();
            if (checkId == R.id.Timezone_None_RadioButton) {
                settings.timezoneFormat = 0;
            } else if (checkId == R.id.Timezone_01_RadioButton) {
                settings.timezoneFormat = 1;
            } else if (checkId == R.id.Timezone_02_RadioButton) {
                settings.timezoneFormat = 2;
            } else if (checkId == R.id.Timezone_03_RadioButton) {
                settings.timezoneFormat = 3;
            } else if (checkId == R.id.Timezone_04_RadioButton) {
                settings.timezoneFormat = 4;
            } else if (checkId == R.id.Timezone_05_RadioButton) {
                settings.timezoneFormat = 5;
            } else if (checkId == R.id.Timezone_06_RadioButton) {
                settings.timezoneFormat = 6;
            } else if (checkId == R.id.Timezone_07_RadioButton) {
                settings.timezoneFormat = 7;
            } else if (checkId == R.id.Timezone_08_RadioButton) {
                settings.timezoneFormat = 8;
            } else if (checkId == R.id.Timezone_09_RadioButton) {
                settings.timezoneFormat = 9;
            } else if (checkId == R.id.Timezone_11_RadioButton) {
                // Timezone_11 stores 10 and Timezone_12 stores 11, the same jump refreshSelections
                // reads back.
                settings.timezoneFormat = 10;
            } else if (checkId == R.id.Timezone_12_RadioButton) {
                settings.timezoneFormat = 11;
            }

            // settings.useGpsTime is the flag that decides, on the next refreshSelections, whether
            // the preview uses the GPS fix time.
            settings.useGpsTime = gpsTimeCheckBox.isChecked();

			// Writes all six codes and the GPS flag in one batch to the private "UserDefault"
			// file, under these exact key names. commit writes synchronously on the calling thread
			// before the dialog is dismissed. Renaming a key or changing a code's meaning changes
			// what existing saved values decode to.
			activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit().
                    putInt("UserDefault_Date_Spinner",
							settings.dateFormat).
                    putInt("UserDefault_Week_Spinner",
							settings.weekFormat).
                    putInt("UserDefault_Split_DateTime_Spinner",
							settings.dateTimeSeparator).
                    putInt("UserDefault_Time_Spinner",
                            settings.timeFormat).
                    putInt("UserDefault_Split_TimeTimezone_Spinner",
                            settings.timeTimezoneSeparator).
                    putInt("UserDefault_Timezone_Spinner",
                            settings.timezoneFormat).
					putBoolean("SaveTime_UseGPSTime_CheckBox",
							settings.useGpsTime).
					commit();

            // dismiss closes the dialog without firing a cancel callback. The same instance can be
            // opened again through refreshSelections.
            dialog.dismiss();
        }
    };

    /**
     * Closes the dialog and discards the checks made since it opened. The next refreshSelections
     * rebuilds them from settings.
     */
    public View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // cancel closes the dialog just as the back key does under setCancelable(true),
            // leaving settings and preferences as they were.
            dialog.cancel();
        }
    };

}
