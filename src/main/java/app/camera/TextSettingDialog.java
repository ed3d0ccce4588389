/*
 * Builds and runs the text-overlay settings dialog. The constructor fills thirteen spinners with
 * labels and wires the buttons and eleven selection listeners. Each of those selection changes
 * redraws a 300x200 preview bitmap in updatePreview, which reads the spinners directly rather than
 * the saved settings. OK copies all thirteen selected positions into the shared GlobalVariable
 * application object and the "UserDefault" preferences, then notifies the owner. Settings are kept
 * as spinner positions, not as colours, pixel sizes or font names, so the label arrays here and
 * the lookup tables in updatePreview must keep the same order and length. Cancel leaves both
 * globals and preferences unchanged.
 */
package app.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.valtarix.AngleCamPro.GlobalVariable;
import com.valtarix.AngleCamPro.R;

import java.io.File;

import app.ui.util.DialogUtils;

/**
 * Configures a Dialog supplied by the caller and keeps the dialog, its context objects and its
 * views in public fields; nothing here creates or shows the dialog, so the caller does that after
 * construction.
 */
public class TextSettingDialog {

    /**
     * The activity opens the preferences file, context builds adapters and toasts, resources
     * resolves labels and the sample image, globals receives the saved positions, and listener is
     * told to refresh after OK.
     */
    public Dialog dialog;
    public Activity activity;
    public Context context;
    public Resources resources;
    public GlobalVariable globals;
    public RefreshCallback listener;

    /**
     * View references looked up once in the constructor; each spinner's selected position is the
     * stored value of exactly one setting.
     */
    public Button okButton;
    public Button cancelButton;
    public Spinner textColorSpinner;
    public Spinner transparencySpinner;
    public Spinner styleSpinner;
    public Spinner fontFamilySpinner;
    public Spinner sizeSpinner;
    public Spinner positionSpinner;
    public Spinner strokeWidthSpinner;
    public Spinner strokeColorSpinner;
    public Spinner backgroundColorSpinner;
    public Spinner backgroundTransparencySpinner;
    public Spinner backgroundWidthSpinner;
    public Spinner backgroundHeightSpinner;
    public ImageView previewImage;
    public Spinner cameraPreviewSpinner;

    /**
     * Java runs the instance field initializers that create the click and selection listeners
     * right after super(), before this body, so those listener fields are already non-null when
     * they are attached below.
     */
    public TextSettingDialog(Dialog dialog, Context context, Activity activity, RefreshCallback listener) {
        super();
        this.dialog = dialog;
        this.activity = activity;
        this.context = context;
        this.listener = listener;

        this.resources = context.getResources();
        // The application context must be a GlobalVariable; any other application class makes this
        // cast throw ClassCastException.
        this.globals = (GlobalVariable)context.getApplicationContext();

        dialog.setTitle(resources.getString(R.string.Setting_Text));
        dialog.setCancelable(true);
        // The layout has to be inflated before the findViewById calls below, which would otherwise
        // return null.
        dialog.setContentView(R.layout.dialog_textsetting);
        dialog.getWindow().setTitleColor(Color.rgb(54, 182, 229));
        DialogUtils.setWindowBackgroundColor(Color.WHITE, dialog.getWindow());

        // Dialog components
        okButton = (Button)dialog.findViewById(R.id.Dlg_ButtonOK);
        cancelButton = (Button)dialog.findViewById(R.id.Dlg_ButtonCancel);
        textColorSpinner = (Spinner)dialog.findViewById(R.id.Dlg_Text_Color_Spinner);
        transparencySpinner = (Spinner)dialog.findViewById(R.id.Dlg_Text_Transparency_Spinner);
        styleSpinner = (Spinner)dialog.findViewById(R.id.Dlg_Text_Style_Spinner);
        fontFamilySpinner = (Spinner)dialog.findViewById(R.id.Dlg_Text_FontFamily_Spinner);
        sizeSpinner = (Spinner)dialog.findViewById(R.id.Dlg_Text_Size_Spinner);
        positionSpinner = (Spinner)dialog.findViewById(R.id.Dlg_Text_Position_Spinner);
        strokeWidthSpinner = (Spinner)dialog.findViewById(R.id.Dlg_Text_Stroke_Width_Spinner);
        strokeColorSpinner = (Spinner)dialog.findViewById(R.id.Dlg_Text_Stroke_Color_Spinner);
        backgroundColorSpinner = (Spinner)dialog.findViewById(R.id.Dlg_Background_Color_Spinner);
        backgroundTransparencySpinner = (Spinner)dialog.findViewById(R.id.Dlg_Background_Transparency_Spinner);
        backgroundWidthSpinner = (Spinner)dialog.findViewById(R.id.Dlg_Background_Width_Spinner);
        backgroundHeightSpinner = (Spinner)dialog.findViewById(R.id.Dlg_Background_Height_Spinner);
        previewImage = (ImageView)dialog.findViewById(R.id.Dlg_imageView1);
        cameraPreviewSpinner = (Spinner)dialog.findViewById(R.id.Dlg_Text_CameraPreview_Spinner);

        // Seventeen colour labels; position i must name the colour at index i of colorArray in
        // updatePreview. The background colour spinner reuses this same array, so its positions
        // index the same table.
        final String[] colorTextArray = { resources.getString(R.string.Color_Black),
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
                                          resources.getString(R.string.Color_Purple_Red) };

        ArrayAdapter colorAdapter = new ArrayAdapter(context, R.layout.spinner_item, colorTextArray);
        colorAdapter.setDropDownViewResource(R.layout.spinner_item);
        textColorSpinner.setAdapter(colorAdapter);

        // Builds labels "0%" to "100%" in steps of ten. updatePreview turns position n into alpha
        // (int)(n * 25.5), so "0%" draws with alpha 0 (invisible), position 5 gives 127 and "100%"
        // gives 255. The background transparency spinner reuses these labels.
        String[] transparencyTextArray = new String[11];
        for (int i=0; i<=10; i++) {
            transparencyTextArray[i] = (i*10) + "%";
        }
        ArrayAdapter transparencyAdapter = new ArrayAdapter(context, R.layout.spinner_item, transparencyTextArray);
        transparencyAdapter.setDropDownViewResource(R.layout.spinner_item);
        transparencySpinner.setAdapter(transparencyAdapter);

        // Order must match styleArray in updatePreview: normal, bold, italic, bold italic.
        final String[] styleTextArray = { resources.getString(R.string.Text_Style_Normal),
                                          resources.getString(R.string.Text_Style_Bold),
                                          resources.getString(R.string.Text_Style_Italic),
                                          resources.getString(R.string.Text_Style_BoldItalic)};
        ArrayAdapter styleAdapter = new ArrayAdapter(context, R.layout.spinner_item, styleTextArray);
        styleAdapter.setDropDownViewResource(R.layout.spinner_item);
        styleSpinner.setAdapter(styleAdapter);

        // Below API 21 the list has eight entries; from 21 on a ninth is added at the end.
        // fontFamilyArray in updatePreview has nine entries, so every position of either list
        // stays in range.
        String[] fontFamilyTextArray = null;
        if (Build.VERSION.SDK_INT < 21) {
            fontFamilyTextArray = new String[]{resources.getString(R.string.Text_FontFamily_Default),
                                               resources.getString(R.string.Text_FontFamily_Monospace),
                                               resources.getString(R.string.Text_FontFamily_Serif),
                                               resources.getString(R.string.Text_FontFamily_SansSerif_Regular),
                                               resources.getString(R.string.Text_FontFamily_SansSerif_Light),
                                               resources.getString(R.string.Text_FontFamily_SansSerif_Condensed),
                                               resources.getString(R.string.Text_FontFamily_SansSerif_Black),
                                               resources.getString(R.string.Text_FontFamily_SansSerif_Thin)};
        } else if (Build.VERSION.SDK_INT >= 21) {
            // The two branches cover every SDK level between them, so fontFamilyTextArray is never
            // left null when the adapter is built.
            fontFamilyTextArray = new String[]{resources.getString(R.string.Text_FontFamily_Default),
                                               resources.getString(R.string.Text_FontFamily_Monospace),
                                               resources.getString(R.string.Text_FontFamily_Serif),
                                               resources.getString(R.string.Text_FontFamily_SansSerif_Regular),
                                               resources.getString(R.string.Text_FontFamily_SansSerif_Light),
                                               resources.getString(R.string.Text_FontFamily_SansSerif_Condensed),
                                               resources.getString(R.string.Text_FontFamily_SansSerif_Black),
                                               resources.getString(R.string.Text_FontFamily_SansSerif_Thin),
                                               resources.getString(R.string.Text_FontFamily_SansSerif_Medium)};
        }
        ArrayAdapter fontFamilyAdapter = new ArrayAdapter(context, R.layout.spinner_item, fontFamilyTextArray);
        fontFamilyAdapter.setDropDownViewResource(R.layout.spinner_item);
        fontFamilySpinner.setAdapter(fontFamilyAdapter);

        // Position i is labelled with the multiplier (i+1)/10, so position 0 shows "0.1x",
        // position 9 shows "1.0x" and position 49 shows "5.0x". updatePreview uses the same i+1
        // scale for text size, stroke width and background width.
        String[] sizeTextArray = new String[50];
        for (int i=0; i<50; i++) {
            sizeTextArray[i] = ((i+1)/10.0f) + "x";

            // Positions 4, 9 and 19 get the small, normal and large tags. Positions 5-8 and 10-18
            // keep the bare multiplier, and positions 0-3 and 20-49 get the not-recommended tag.
            // For example, i = 4 becomes "0.5x (" + small + ")".
            if (i >= 4 && i <= 19) {
                if (i==4) {
                    sizeTextArray[i] += " (" + resources.getString(R.string.Text_Size_Small) + ")";
                } else if (i==9) {
                    sizeTextArray[i] += " (" + resources.getString(R.string.Text_Size_Normal) + ")";
                } else if (i==19) {
                    sizeTextArray[i] += " (" + resources.getString(R.string.Text_Size_Large) + ")";
                }
            } else {
                sizeTextArray[i] += " (" + resources.getString(R.string.Setting_non_recommended) + ")";
            }
        }
        ArrayAdapter sizeAdapter = new ArrayAdapter(context, R.layout.spinner_item, sizeTextArray);
        sizeAdapter.setDropDownViewResource(R.layout.spinner_item);
        sizeSpinner.setAdapter(sizeAdapter);

        // Nine anchor positions in a 3x3 grid, read row by row from upper left to lower right; the
        // saved value is the index in this order.
        final String[] positionTextArray = { resources.getString(R.string.Setting_Watermark_Location_UpperLeft),
                                             resources.getString(R.string.Setting_Watermark_Location_UpperCenter),
                                             resources.getString(R.string.Setting_Watermark_Location_UpperRight),
                                             resources.getString(R.string.Setting_Watermark_Location_MiddleLeft),
                                             resources.getString(R.string.Setting_Watermark_Location_MiddleCenter),
                                             resources.getString(R.string.Setting_Watermark_Location_MiddleRight),
                                             resources.getString(R.string.Setting_Watermark_Location_LowerLeft),
                                             resources.getString(R.string.Setting_Watermark_Location_LowerCenter),
                                             resources.getString(R.string.Setting_Watermark_Location_LowerRight)};

        ArrayAdapter positionAdapter = new ArrayAdapter(context, R.layout.spinner_item, positionTextArray);
        positionAdapter.setDropDownViewResource(R.layout.spinner_item);
        positionSpinner.setAdapter(positionAdapter);

        // Position 0 is the no-stroke label and positions 1-10 are shown as plain digits.
        // updatePreview multiplies by the position, so position 0 gives width 0 and skips drawing
        // the outline.
        String[] strokeWidthTextArray = new String[11];
        strokeWidthTextArray[0] = resources.getString(R.string.Text_Stroke_Width_NoStroke);
        for (int i=1; i<=10; i++) {
            strokeWidthTextArray[i] = "" + i;
        }
        ArrayAdapter strokeWidthAdapter = new ArrayAdapter(context, R.layout.spinner_item, strokeWidthTextArray);
        strokeWidthAdapter.setDropDownViewResource(R.layout.spinner_item);
        strokeWidthSpinner.setAdapter(strokeWidthAdapter);

        // A second copy of the colour labels in the same order; its positions also index
        // colorArray in updatePreview.
        final String[] strokeColorTextArray = { resources.getString(R.string.Color_Black),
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
                                                resources.getString(R.string.Color_Purple_Red) };

        ArrayAdapter strokeColorAdapter = new ArrayAdapter(context, R.layout.spinner_item, strokeColorTextArray);
        strokeColorAdapter.setDropDownViewResource(R.layout.spinner_item);
        strokeColorSpinner.setAdapter(strokeColorAdapter);

        // The background colour, background transparency and background width spinners reuse the
        // text colour, transparency and size labels. The width labels therefore show multipliers
        // with their small, normal and large tags.
        ArrayAdapter backgroundColorAdapter = new ArrayAdapter(context, R.layout.spinner_item, colorTextArray);
        backgroundColorAdapter.setDropDownViewResource(R.layout.spinner_item);
        backgroundColorSpinner.setAdapter(backgroundColorAdapter);

        ArrayAdapter backgroundTransparencyAdapter = new ArrayAdapter(context, R.layout.spinner_item, transparencyTextArray);
        backgroundTransparencyAdapter.setDropDownViewResource(R.layout.spinner_item);
        backgroundTransparencySpinner.setAdapter(backgroundTransparencyAdapter);

        ArrayAdapter backgroundWidthAdapter = new ArrayAdapter(context, R.layout.spinner_item, sizeTextArray);
        backgroundWidthAdapter.setDropDownViewResource(R.layout.spinner_item);
        backgroundWidthSpinner.setAdapter(backgroundWidthAdapter);

        // Eleven fixed labels. In the preview, position n extends the bottom edge of the
        // background by (size position + 1) * n pixels.
        String[] backgroundHeightTextArray = new String[11];
        backgroundHeightTextArray[0] =  resources.getString(R.string.Setting_Background_Height_0P);
        backgroundHeightTextArray[1] =  resources.getString(R.string.Setting_Background_Height_1);
        backgroundHeightTextArray[2] =  resources.getString(R.string.Setting_Background_Height_2);
        backgroundHeightTextArray[3] =  resources.getString(R.string.Setting_Background_Height_3);
        backgroundHeightTextArray[4] =  resources.getString(R.string.Setting_Background_Height_4);
        backgroundHeightTextArray[5] =  resources.getString(R.string.Setting_Background_Height_5);
        backgroundHeightTextArray[6] =  resources.getString(R.string.Setting_Background_Height_6);
        backgroundHeightTextArray[7] =  resources.getString(R.string.Setting_Background_Height_7);
        backgroundHeightTextArray[8] =  resources.getString(R.string.Setting_Background_Height_8);
        backgroundHeightTextArray[9] =  resources.getString(R.string.Setting_Background_Height_9);
        backgroundHeightTextArray[10] = resources.getString(R.string.Setting_Background_Height_10);

        ArrayAdapter backgroundHeightAdapter = new ArrayAdapter(context, R.layout.spinner_item, backgroundHeightTextArray);
        backgroundHeightAdapter.setDropDownViewResource(R.layout.spinner_item);
        backgroundHeightSpinner.setAdapter(backgroundHeightAdapter);

        // Two choices. This spinner gets no selection listener, so changing it does not redraw the
        // preview; its position only matters when OK saves it.
        String[] cameraPreviewTextArray = new String[2];
        cameraPreviewTextArray[0] = resources.getString(R.string.Setting_Text_CameraPreview_Default);
        cameraPreviewTextArray[1] = resources.getString(R.string.Setting_Text_CameraPreview_Photo);

        ArrayAdapter cameraPreviewAdapter = new ArrayAdapter(context, R.layout.spinner_item, cameraPreviewTextArray);
        cameraPreviewAdapter.setDropDownViewResource(R.layout.spinner_item);
        cameraPreviewSpinner.setAdapter(cameraPreviewAdapter);

        // Buttons
        okButton.setOnClickListener(onOkClickListener);
        // Both button listeners are assigned by field initializers that have already run.
        cancelButton.setOnClickListener(onCancelClickListener);

        // Spinners
        textColorSpinner.setOnItemSelectedListener(textColorListener);
        // Each of these listeners only redraws the preview. A Spinner reports its initial
        // selection once it is laid out, which is what draws the first preview without an explicit
        // call.
        transparencySpinner.setOnItemSelectedListener(transparencyListener);
        styleSpinner.setOnItemSelectedListener(styleListener);
        fontFamilySpinner.setOnItemSelectedListener(fontFamilyListener);
        sizeSpinner.setOnItemSelectedListener(sizeListener);
        strokeWidthSpinner.setOnItemSelectedListener(strokeWidthListener);
        strokeColorSpinner.setOnItemSelectedListener(strokeColorListener);
        backgroundColorSpinner.setOnItemSelectedListener(backgroundColorListener);
        backgroundTransparencySpinner.setOnItemSelectedListener(backgroundTransparencyListener);
        backgroundWidthSpinner.setOnItemSelectedListener(backgroundWidthListener);
        backgroundHeightSpinner.setOnItemSelectedListener(backgroundHeightListener);
    }

    /**
     * Handles OK in a fixed order: copy positions into globals, persist them, refresh the owner,
     * then dismiss. The refresh comes after globals is updated so the owner reads the new values.
     */
    public View.OnClickListener onOkClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Read spinner data and store to global data object immediately.
            globals.textColor = textColorSpinner.getSelectedItemPosition();
            globals.textTransparency = transparencySpinner.getSelectedItemPosition();
            globals.textStyle = styleSpinner.getSelectedItemPosition();
            globals.textFontFamily = fontFamilySpinner.getSelectedItemPosition();
            globals.textSize = sizeSpinner.getSelectedItemPosition();
            globals.textPosition = positionSpinner.getSelectedItemPosition();
            globals.textStrokeWidth = strokeWidthSpinner.getSelectedItemPosition();
            globals.textStrokeColor = strokeColorSpinner.getSelectedItemPosition();
            globals.backgroundColor = backgroundColorSpinner.getSelectedItemPosition();
            globals.backgroundTransparency = backgroundTransparencySpinner.getSelectedItemPosition();
            globals.backgroundWidth = backgroundWidthSpinner.getSelectedItemPosition();
            globals.backgroundHeight = backgroundHeightSpinner.getSelectedItemPosition();
            // The camera-preview choice is saved with the rest even though it has no effect on
            // this dialog's preview.
            globals.textCameraPreview = cameraPreviewSpinner.getSelectedItemPosition();

            // Each key stores a spinner position, not a resolved value, so reordering a label
            // array or renaming a key changes what previously saved numbers mean. commit() writes
            // synchronously on the calling UI thread, and its boolean result is not checked here.
            SharedPreferences preferences = activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE);
            preferences.edit()
                       .putInt("Text_Color", globals.textColor)
                       .putInt("Text_Transparency", globals.textTransparency)
                       .putInt("Text_Style", globals.textStyle)
                       .putInt("Text_FontFamily", globals.textFontFamily)
                       .putInt("Text_Size2", globals.textSize)
                       .putInt("Text_Position", globals.textPosition)
                       .putInt("Text_Stroke_Width", globals.textStrokeWidth)
                       .putInt("Text_Stroke_Color", globals.textStrokeColor)
                       .putInt("Background_Color", globals.backgroundColor)
                       .putInt("Background_Transparency", globals.backgroundTransparency)
                       .putInt("Background_Width2", globals.backgroundWidth)
                       .putInt("Background_Height", globals.backgroundHeight)
                       .putInt("Text_CameraPreview", globals.textCameraPreview)
                       .commit();

            // listener must be non-null, or OK throws here after the settings have already been
            // saved.
            listener.refresh();
            dialog.dismiss();
        }
    };

    /**
     * Closes the dialog without copying anything, so every spinner change made since it opened is
     * discarded.
     */
    public View.OnClickListener onCancelClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Cancel the dialog.
            dialog.cancel();
        }
    };

    /**
     * This and the listeners below all have the same body. onNothingSelected is empty, so the
     * preview keeps its last image if a selection is cleared.
     */
    public AdapterView.OnItemSelectedListener textColorListener =
            new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                    updatePreview();
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            };

    /**
     * Redraws so the alpha change on both text paints shows at once.
     */
    public AdapterView.OnItemSelectedListener transparencyListener =
            new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                    updatePreview();
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            };

    /**
     * Style only affects the system-font path in updatePreview; with a font file present the
     * preview looks the same.
     */
    public AdapterView.OnItemSelectedListener styleListener =
            new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                    updatePreview();
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            };

    /**
     * Like style, the family choice is ignored whenever font.otf or font.ttf exists in the output
     * path.
     */
    public AdapterView.OnItemSelectedListener fontFamilyListener =
            new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                    updatePreview();
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            };

    /**
     * Size feeds text size, stroke width, baseline, background right edge and bottom edge, so this
     * one change moves most of the preview.
     */
    public AdapterView.OnItemSelectedListener sizeListener =
            new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                    updatePreview();
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            };

    /**
     * Switching between position 0 and any other position also toggles whether the outline is
     * drawn.
     */
    public AdapterView.OnItemSelectedListener strokeWidthListener =
            new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                    updatePreview();
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            };

    /**
     * Only visible when the stroke width position is above zero.
     */
    public AdapterView.OnItemSelectedListener strokeColorListener =
            new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                    updatePreview();
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            };

    /**
     * Changes only the background rectangle's colour; its alpha comes from the background
     * transparency spinner.
     */
    public AdapterView.OnItemSelectedListener backgroundColorListener =
            new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                    updatePreview();
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            };

    /**
     * Background alpha is independent of the text transparency.
     */
    public AdapterView.OnItemSelectedListener backgroundTransparencyListener =
            new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                    updatePreview();
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            };

    /**
     * Changes the rectangle's right edge through DialogUtils.multiplyAdd in updatePreview.
     */
    public AdapterView.OnItemSelectedListener backgroundWidthListener =
            new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                    updatePreview();
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            };

    /**
     * Changes the rectangle's bottom edge, scaled by the current size position.
     */
    public AdapterView.OnItemSelectedListener backgroundHeightListener =
            new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                    updatePreview();
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            };

    /**
     * Draws the sample text over the mipmap sample image and shows it as the preview.
     */
    public void updatePreview() {
        // Seventeen opaque colours in the same order as the colour labels. Spinner positions index
        // this array directly, so a label list longer than seventeen would throw
        // ArrayIndexOutOfBoundsException.
        final int[] colorArray = {Color.BLACK,
                                  Color.DKGRAY,
                                  Color.GRAY,
                                  Color.LTGRAY,
                                  Color.WHITE,
                                  Color.RED,
                                  0xFFFF4400,
                                  0xFFFF8800,
                                  0xFFFFCC00,
                                  Color.YELLOW,
                                  0xFF88FF00,
                                  Color.GREEN,
                                  Color.CYAN,
                                  Color.BLUE,
                                  0xFF8800FF,
                                  Color.MAGENTA,
                                  0xFFFF0088};
        // Typeface style constants in the order of the style labels.
        final int[] styleArray = {Typeface.NORMAL,
                                  Typeface.BOLD,
                                  Typeface.ITALIC,
                                  Typeface.BOLD_ITALIC};
        // Index 0 is null, which Typeface.create treats as the default family. Index 8 can only be
        // chosen on API 21 or later, where the ninth label exists.
        final String[] fontFamilyArray = {null,
                                          "monospace",
                                          "serif",
                                          "sans-serif",
                                          "sans-serif-light",
                                          "sans-serif-condensed",
                                          "sans-serif-black",
                                          "sans-serif-thin",
                                          "sans-serif-medium"};

        // Create bitmap and canvas
        Bitmap myBitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        // A new bitmap is created on every call, so nothing from an earlier preview carries over;
        // the canvas draws straight into it.
        Canvas myCanvas = new Canvas(myBitmap);

        // Drawing sample
        Bitmap sampleBitmap = BitmapFactory.decodeResource(resources, R.mipmap.sample);
        // The sample image is decoded again on each call and drawn unscaled from the top-left
        // corner as the backdrop.
        myCanvas.drawBitmap(sampleBitmap, 0, 0, null);

        // Set paint properties
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The spinner position picks the colour from colorArray.
        paint.setColor(colorArray[textColorSpinner.getSelectedItemPosition()]);
        // Alpha must be set after setColor, because setColor replaces the alpha with the colour's
        // own opaque value.
        paint.setAlpha((int)((transparencySpinner.getSelectedItemPosition()) * 25.5));
        // Text size is (position + 1) * 3 pixels: position 0 gives 3, position 9 ("1.0x") gives 30
        // and position 49 gives 150.
        paint.setTextSize((float)((double)((sizeSpinner.getSelectedItemPosition()+1) * 30) * 0.1));

        // Font choice order: font.otf in the output path wins, then font.ttf, and only when
        // neither exists are the family and style spinners used. If createFromFile returns null, a
        // toast is shown and the paint keeps its default typeface.
        File fontOtfFile = new File(globals.outputPath + "/font.otf");
        File fontTtfFile = new File(globals.outputPath + "/font.ttf");
        if (fontOtfFile.exists()) {
            // Get font from otf file
            Typeface typeFaceOtf = Typeface.createFromFile(fontOtfFile);
            if (typeFaceOtf != null) {
                paint.setTypeface(typeFaceOtf);
            } else {
                Toast.makeText(context, "font.otf error", Toast.LENGTH_LONG).show();
            }
        } else if (!fontTtfFile.exists()) {
            // Get font from the system's installed fonts
            Typeface typeFace = Typeface.create(fontFamilyArray[fontFamilySpinner.getSelectedItemPosition()],
                                                styleArray[styleSpinner.getSelectedItemPosition()]);
            // Family and style are combined here; position 0 of the family list yields the default
            // family in the chosen style.
            paint.setTypeface(typeFace);
        } else {
            // Get font from ttf file
            Typeface typeFaceTtf = Typeface.createFromFile(fontTtfFile);
            if (typeFaceTtf != null) {
                paint.setTypeface(typeFaceTtf);
            } else {
                Toast.makeText(context, "font.ttf error", Toast.LENGTH_LONG).show();
            }
        }

        // The outline paint repeats the text paint's settings in STROKE style, so the outline
        // follows the same glyph shapes.
        Paint strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        // Width is 0.05 * (size + 1) * stroke position. For example, size 9 with stroke 2 gives
        // 0.05 * 10 * 2 = 1.0 pixel, and stroke position 0 always gives 0.
        strokePaint.setStrokeWidth((float)(0.05 * (double)(sizeSpinner.getSelectedItemPosition()+1) *
                                      (double)(strokeWidthSpinner.getSelectedItemPosition())));
        // The outline colour comes from its own spinner, while its alpha comes from the text
        // transparency spinner below.
        strokePaint.setColor(colorArray[strokeColorSpinner.getSelectedItemPosition()]);
        // Uses the text transparency, not a separate one, so outline and fill fade together.
        strokePaint.setAlpha((int)((transparencySpinner.getSelectedItemPosition()) * 25.5));
        // Same size as the fill text so the outline lines up with it.
        strokePaint.setTextSize((float)((double)((sizeSpinner.getSelectedItemPosition()+1) * 30) * 0.1));

        // Repeats the same font selection for the outline. The file is read again, so a failing
        // font file raises a second toast.
        if (fontOtfFile.exists()) {
            // Get font from otf file
            Typeface typeFaceOtf = Typeface.createFromFile(fontOtfFile);
            if (typeFaceOtf != null) {
                strokePaint.setTypeface(typeFaceOtf);
            } else {
                Toast.makeText(context, "font.otf error", Toast.LENGTH_LONG).show();
            }
        } else if (!fontTtfFile.exists()) {
            // Get font from the system's installed fonts
            Typeface typeFace = Typeface.create(fontFamilyArray[fontFamilySpinner.getSelectedItemPosition()],
                                                styleArray[styleSpinner.getSelectedItemPosition()]);
            strokePaint.setTypeface(typeFace);
        } else {
            // Get font from ttf file
            Typeface typeFaceTtf = Typeface.createFromFile(fontTtfFile);
            if (typeFaceTtf != null) {
                strokePaint.setTypeface(typeFaceTtf);
            } else {
                Toast.makeText(context, "font.ttf error", Toast.LENGTH_LONG).show();
            }
        }

        // Drawing background
        final int left = 30;
        // The rectangle's top-left corner is fixed at (30, 10), and the text starts 5 pixels right
        // of it.
        final int top = 10;

        // A separate paint is used so the background colour and alpha do not touch the text
        // paints.
        Paint backgroundPaint = new Paint();
        backgroundPaint.setColor(colorArray[backgroundColorSpinner.getSelectedItemPosition()]);
		// Background alpha uses the same 25.5-per-step scale as the text, giving 0 to 255 over
		// positions 0 to 10.
		backgroundPaint.setAlpha((int)((backgroundTransparencySpinner.getSelectedItemPosition()) * 25.5));

        // Right edge depends on the background width and the text size
        double backgroundWidthScale = backgroundWidthSpinner.getSelectedItemPosition() + 1;
        // Both scales are 1-based, so position 0 still scales by 1 rather than collapsing to zero.
        double sizeScale = sizeSpinner.getSelectedItemPosition() + 1;
        // The result is used as the rectangle's right x coordinate, not its width, because
        // drawRect takes left, top, right and bottom edges. It is derived by
        // DialogUtils.multiplyAdd from the size scale, the width scale times 1.8, and 30.
        float bWidth = (float) DialogUtils.multiplyAdd(sizeScale, backgroundWidthScale * 1.8, sizeScale, 30.0);
        // Bottom edge is 150 + (size + 1) * height position. Size 9 with height 3 gives 150 + 10 *
        // 3 = 180, and height 0 gives 150. Anything past the 200-pixel bitmap is clipped.
        int bHeight = 150+((sizeSpinner.getSelectedItemPosition()+1) * backgroundHeightSpinner.getSelectedItemPosition());

        // The background is drawn before any text so the text stays on top of it.
        myCanvas.drawRect(left, top, bWidth, bHeight, backgroundPaint);

        // Stroke outline, drawn below the filled text
        if (strokeWidthSpinner.getSelectedItemPosition() > 0) {
            // The outline is drawn first, so the filled text drawn next covers its inner half. The
            // baseline is at x = 35 and y = 100 + (int)((size + 1) * 1.5); for size 9 that is y =
            // 115.
            myCanvas.drawText(resources.getString(R.string.Setting_Text_Sample),
                              left+5, 100+(int)((double)(sizeSpinner.getSelectedItemPosition()+1) * 1.5), strokePaint);
        }

        // Filled text
        myCanvas.drawText(resources.getString(R.string.Setting_Text_Sample),
                          left+5, 100+(int)((double)(sizeSpinner.getSelectedItemPosition()+1) * 1.5), paint);

        // Replaces the previous preview drawable with the newly drawn bitmap.
        previewImage.setImageDrawable(new BitmapDrawable(resources, myBitmap));
    }

}
