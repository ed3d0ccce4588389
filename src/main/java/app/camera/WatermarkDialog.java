/*
 * Builds and runs the watermark settings dialog. The constructor styles the window, inflates the
 * layout and fills seven spinners with labels from resources. It then attaches the OK, Cancel and
 * type-selection listeners. Choosing a type enables the text controls only for position 1 and
 * shows a matching explanation. OK rejects empty text when the type is text, then copies each
 * spinner's selected position, not its label, into the shared GlobalVariable object. It saves
 * everything under "UserDefault", calls the refresh callback and dismisses. Because positions are
 * stored, the order of each label array defines what saved values mean.
 */
package app.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.ui.util.DialogUtils;

import com.valtarix.AngleCamPro.GlobalVariable;
import com.valtarix.AngleCamPro.R;

public class WatermarkDialog {
    public Dialog dialog;
    public Activity activity;
    /**
     * Called once after a successful OK, once the new settings are written and saved.
     */
    public RefreshCallback refresher;
    public Resources resources;
    public GlobalVariable settings;
    /**
     * Each spinner's selected index is what okListener stores, so these spinners must keep their
     * label order.
     */
    public Spinner typeSpinner, transparencySpinner, locationSpinner, styleSpinner, fontFamilySpinner, colorSpinner, sizeSpinner;
    public TextView commentTextView;
    public EditText contentEditText;
    public Button okButton, cancelButton;

    public WatermarkDialog(Dialog watermarkDialog, Context context, Activity activity, RefreshCallback refreshCallback) {
        dialog = watermarkDialog;
        this.activity = activity;
        refresher = refreshCallback;
        resources = context.getResources();
        // The cast requires the application object to be a GlobalVariable. Otherwise it throws
        // ClassCastException.
        settings = (GlobalVariable)context.getApplicationContext();
        dialog.setTitle(resources.getString(R.string.Setting_Watermark));
        dialog.setCancelable(true);
        // The content view must be set before the view lookups below, or they find nothing.
        dialog.setContentView(R.layout.dialog_setting_watermark);
        // The title colour and the white window background are set directly on the dialog's window
        // here, not in the layout.
        dialog.getWindow().setTitleColor(Color.rgb(54,182,229));
        DialogUtils.setWindowBackgroundColor(Color.WHITE, dialog.getWindow());
        okButton = (Button)dialog.findViewById(R.id.Dlg_ButtonOK);
        cancelButton = (Button)dialog.findViewById(R.id.Dlg_ButtonCancel);
        typeSpinner = (Spinner)dialog.findViewById(R.id.Dlg_Watermark_Type_Spinner);
        transparencySpinner = (Spinner)dialog.findViewById(R.id.Dlg_Watermark_Transparency_Spinner);
        locationSpinner = (Spinner)dialog.findViewById(R.id.Dlg_Watermark_Location_Spinner);
        commentTextView = (TextView)dialog.findViewById(R.id.Dlg_Watermark_Type_Comment_TextView);
        contentEditText = (EditText)dialog.findViewById(R.id.Dlg_Watermark_Text_Content_EditText);
        colorSpinner = (Spinner)dialog.findViewById(R.id.Dlg_Watermark_Text_Color_Spinner);
        styleSpinner = (Spinner)dialog.findViewById(R.id.Dlg_Watermark_Text_Style_Spinner);
        fontFamilySpinner = (Spinner)dialog.findViewById(R.id.Dlg_Watermark_Text_FontFamily_Spinner);
        sizeSpinner = (Spinner)dialog.findViewById(R.id.Dlg_Watermark_Text_Size_Spinner);


        // The type positions carry meaning elsewhere in this class. Position 0 is no watermark, 1
        // is text and 2 is graphics. Both okListener and typeSelectedListener test these indices.
        String[] type = {
                resources.getString(R.string.Setting_Watermark_Type_NoWatermark),
                resources.getString(R.string.Setting_Watermark_Type_Text),
                resources.getString(R.string.Setting_Watermark_Type_Graphics)};
        ArrayAdapter<String> adapterType = new ArrayAdapter<String>(context, R.layout.spinner_item,type);
        adapterType.setDropDownViewResource(R.layout.spinner_item);
        typeSpinner.setAdapter(adapterType);
        String[] transparency = new String[10];
        // Position p is labelled (p+1)*10 percent, so position 0 shows "10%" and position 9 shows
        // "100%". The stored watermarkTransparency is the position, not the percentage.
        for(int i=0; i<transparency.length; i++) transparency[i] = (i+1)*10 + "%";
        ArrayAdapter<String> adapterTransparency = new ArrayAdapter<String>(context, R.layout.spinner_item,transparency);
        adapterTransparency.setDropDownViewResource(R.layout.spinner_item);
        transparencySpinner.setAdapter(adapterTransparency);
        // Nine locations in row order, from upper left through middle to lower right. For example,
        // position 4 is middle centre and position 8 is lower right.
        String[] location = {
                resources.getString(R.string.Setting_Watermark_Location_UpperLeft),
                resources.getString(R.string.Setting_Watermark_Location_UpperCenter),
                resources.getString(R.string.Setting_Watermark_Location_UpperRight),
                resources.getString(R.string.Setting_Watermark_Location_MiddleLeft),
                resources.getString(R.string.Setting_Watermark_Location_MiddleCenter),
                resources.getString(R.string.Setting_Watermark_Location_MiddleRight),
                resources.getString(R.string.Setting_Watermark_Location_LowerLeft),
                resources.getString(R.string.Setting_Watermark_Location_LowerCenter),
                resources.getString(R.string.Setting_Watermark_Location_LowerRight)};
        ArrayAdapter<String> adapterLocation = new ArrayAdapter<String>(context, R.layout.spinner_item,location);
        adapterLocation.setDropDownViewResource(R.layout.spinner_item);
        locationSpinner.setAdapter(adapterLocation);

        // Seventeen colours. The stored watermarkTextColor is the index into this list, so
        // inserting or reordering entries changes what saved values mean.
        String[] color = {
                resources.getString(R.string.Color_Black),
                resources.getString(R.string.Color_Gray_Dark),
                resources.getString(R.string.Color_Gray),
                resources.getString(R.string.Color_Gray_Light),
                resources.getString(R.string.Color_White),
                resources.getString(R.string.Color_Red),
                resources.getString(R.string.Color_Red_Orange),
                resources.getString(R.string.Color_Orange),
                resources.getString(R.string.Color_Orange_Yellow),
                resources.getString(R.string.Color_Yellow),
                resources.getString(R.string.Color_Yellow_Green),
                resources.getString(R.string.Color_Green),
                resources.getString(R.string.Color_Green_Blue),
                resources.getString(R.string.Color_Blue),
                resources.getString(R.string.Color_Blue_Purple),
                resources.getString(R.string.Color_Purple),
                resources.getString(R.string.Color_Purple_Red)};
        ArrayAdapter<String> adapterColor = new ArrayAdapter<String>(context, R.layout.spinner_item,color);
        adapterColor.setDropDownViewResource(R.layout.spinner_item);
        colorSpinner.setAdapter(adapterColor);
        // Four styles at positions 0 to 3: normal, bold, italic and bold italic.
        String[] style = {
                resources.getString(R.string.Text_Style_Normal),
                resources.getString(R.string.Text_Style_Bold),
                resources.getString(R.string.Text_Style_Italic),
                resources.getString(R.string.Text_Style_BoldItalic)};
        ArrayAdapter<String> adapterStyle = new ArrayAdapter<String>(context, R.layout.spinner_item,style);
        adapterStyle.setDropDownViewResource(R.layout.spinner_item);
        styleSpinner.setAdapter(adapterStyle);

        String[] fontFamily = null;
        // The two conditions cover every SDK_INT value, so fontFamily is always assigned before
        // the adapter uses it. Devices below Lollipop get eight entries.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            fontFamily = new String[] {
                    resources.getString(R.string.Text_FontFamily_Default),
                    resources.getString(R.string.Text_FontFamily_Monospace),
                    resources.getString(R.string.Text_FontFamily_Serif),
                    resources.getString(R.string.Text_FontFamily_SansSerif_Regular),
                    resources.getString(R.string.Text_FontFamily_SansSerif_Light),
                    resources.getString(R.string.Text_FontFamily_SansSerif_Condensed),
                    resources.getString(R.string.Text_FontFamily_SansSerif_Black),
                    resources.getString(R.string.Text_FontFamily_SansSerif_Thin)};
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lollipop and later get the same eight entries in the same order, plus SansSerif
            // Medium at position 8.
            fontFamily = new String[] {
                    resources.getString(R.string.Text_FontFamily_Default),
                    resources.getString(R.string.Text_FontFamily_Monospace),
                    resources.getString(R.string.Text_FontFamily_Serif),
                    resources.getString(R.string.Text_FontFamily_SansSerif_Regular),
                    resources.getString(R.string.Text_FontFamily_SansSerif_Light),
                    resources.getString(R.string.Text_FontFamily_SansSerif_Condensed),
                    resources.getString(R.string.Text_FontFamily_SansSerif_Black),
                    resources.getString(R.string.Text_FontFamily_SansSerif_Thin),
                    resources.getString(R.string.Text_FontFamily_SansSerif_Medium)};
        }
        ArrayAdapter<String> adapterFontFamily = new ArrayAdapter<>(context, R.layout.spinner_item,fontFamily);
        adapterFontFamily.setDropDownViewResource(R.layout.spinner_item);
        fontFamilySpinner.setAdapter(adapterFontFamily);

        // Eleven multipliers with uneven steps: quarter steps from 0.25x to 2.0x, then whole steps
        // up to 5.0x. Position 3 is the 1.0x normal size.
        String[] textSize = new String[11];
        textSize[0] = "0.25x ("+resources.getString(R.string.Text_Size_Small)+")";
        textSize[1] = "0.5x";
        textSize[2] = "0.75x";
        textSize[3] = "1.0x ("+resources.getString(R.string.Text_Size_Normal)+")";
        textSize[4] = "1.25x";
        textSize[5] = "1.5x";
        textSize[6] = "1.75x";
        textSize[7] = "2.0x";
        textSize[8] = "3.0x";
        textSize[9] = "4.0x";
        textSize[10] = "5.0x ("+resources.getString(R.string.Text_Size_Large)+")";
        ArrayAdapter<String> adapterTextSize = new ArrayAdapter<String>(context, R.layout.spinner_item,textSize);
        adapterTextSize.setDropDownViewResource(R.layout.spinner_item);
        sizeSpinner.setAdapter(adapterTextSize);

        // The three listeners are instance field initializers, which run before this constructor
        // body, so they are non-null here.
        okButton.setOnClickListener(okListener);
        cancelButton.setOnClickListener(cancelListener);
        // The text controls' enabled state and the comment text are changed only by this listener.
        typeSpinner.setOnItemSelectedListener(typeSelectedListener);
    }

    // OK button: validate the text, store the watermark settings and refresh
    public View.OnClickListener okListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The text is read once, both to validate it and to store it below.
            String watermarkContent = contentEditText.getText().toString();
            // Empty text is rejected only for the text type (position 1). With no watermark or
            // graphics, an empty string is accepted and saved. Text of only spaces counts as
            // non-empty.
            if(typeSpinner.getSelectedItemPosition() == 1 && TextUtils.isEmpty(watermarkContent)) {
                contentEditText.setError(resources.getString(R.string.ErrorMsg_Watermark_Text_Content));
                return;
            }
            // Watermark options
            settings.watermarkType = typeSpinner.getSelectedItemPosition(); // watermark type
            // As with the other spinners, the index is stored, so position 0 means 10% and
            // position 9 means 100%.
            settings.watermarkTransparency = transparencySpinner.getSelectedItemPosition(); // transparency%
            settings.watermarkLocation = locationSpinner.getSelectedItemPosition(); // watermark location
            // Watermark text options
            settings.watermarkText = watermarkContent;
            // Colour, style and font family are saved for every type, including when the text
            // controls are disabled.
            settings.watermarkTextColor = colorSpinner.getSelectedItemPosition(); // color
            settings.watermarkTextStyle = styleSpinner.getSelectedItemPosition(); // style
            settings.watermarkFontFamily = fontFamilySpinner.getSelectedItemPosition(); // font family
            // The text size position is stored in settings.watermarkTextSize and saved as
            // "Watermark_Text_Size".
            settings.watermarkTextSize = sizeSpinner.getSelectedItemPosition(); // text size
            // Save settings to storage
            activity.getSharedPreferences("UserDefault", Activity.MODE_PRIVATE).edit()
                    .putInt("Watermark_Type", settings.watermarkType)
                    .putInt("Watermark_Transparency", settings.watermarkTransparency)
                    .putInt("Watermark_Location", settings.watermarkLocation)
                    .putString("Watermark_Text_Content", settings.watermarkText)
                    .putInt("Watermark_Text_Color", settings.watermarkTextColor)
                    .putInt("Watermark_Text_Style", settings.watermarkTextStyle)
                    .putInt("Watermark_Text_FontFamily", settings.watermarkFontFamily)
                    .putInt("Watermark_Text_Size", settings.watermarkTextSize)
                    .commit();
            // The refresh runs after the settings and preferences have been written, so the
            // callback sees the new values. It also runs before the dialog closes.
            refresher.refresh();
            dialog.dismiss();
        }
    };

    /**
     * Cancel stores nothing, so earlier watermark settings stay as they were.
     */
    public View.OnClickListener cancelListener = new View.OnClickListener() {
        public void onClick(View v) {
            dialog.cancel();
        }
    };

    /**
     * Switches the dialog between modes by the chosen type position. All five text controls are
     * enabled together or disabled together.
     */
    public AdapterView.OnItemSelectedListener typeSelectedListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // No watermark: the text controls are disabled and the comment is cleared.
            if(position == 0) {
                contentEditText.setEnabled(false);
                colorSpinner.setEnabled(false);
                styleSpinner.setEnabled(false);
                fontFamilySpinner.setEnabled(false);
                sizeSpinner.setEnabled(false);
                commentTextView.setText("");
            } else if(position == 1) {
                contentEditText.setEnabled(true);
                colorSpinner.setEnabled(true);
                styleSpinner.setEnabled(true);
                fontFamilySpinner.setEnabled(true);
                sizeSpinner.setEnabled(true);
                commentTextView.setText(resources.getString(R.string.Setting_Watermark_Type_Comment_Text));
            } else {
                contentEditText.setEnabled(false);
                colorSpinner.setEnabled(false);
                styleSpinner.setEnabled(false);
                fontFamilySpinner.setEnabled(false);
                sizeSpinner.setEnabled(false);
                commentTextView.setText(resources.getString(R.string.Setting_Watermark_Type_Comment_Graphics1) + "\n" +
                        resources.getString(R.string.Setting_Watermark_Type_Comment_Graphics2));
            }
        }
        // Required by the interface. When nothing is selected, the controls keep their current
        // state.
        public void onNothingSelected(AdapterView<?> parent) {}
    };
}
