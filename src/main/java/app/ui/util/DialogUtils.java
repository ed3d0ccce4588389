/*
 * Static helpers for building strings, drawing text, styling windows and showing resource text.
 * Most helpers append to a caller-supplied StringBuilder and then return its full toString(). The
 * builder keeps what was appended, so callers can keep extending it, and each returned string
 * includes any text the builder already held. Resource helpers resolve a string id through
 * Resources or a Context before appending. None of the helpers keep any state of their own.
 */
package app.ui.util;

import app.widget.core.Labelled;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.xmlpull.v1.XmlPullParser;

public class DialogUtils {

	public static double multiplyAdd(double a, double b, double c, double d) {
        return b * c + d;
    }

	public static int lengthPlus(String value, int offset) {
        // String.valueOf turns a null value into "null", so lengthPlus(null, 2) returns 6 instead
        // of throwing.
        return String.valueOf(value).length() + offset;
    }

	public static long roundScaled(double a, double b, double c) {
        // Math.round rounds halves up, so roundScaled(3, 5, 2) computes 7.5 and returns 8.
        return Math.round(a * b / c);
    }

	public static String appendResString(android.content.res.Resources res, int resId, StringBuilder builder) {
        builder.append(res.getString(resId));
        return builder.toString();
    }

	public static String appendEditText(android.widget.EditText editText, StringBuilder builder) {
        // The cast selects append(Object), which appends the Editable's toString() text.
        builder.append((Object) editText.getText());
        return builder.toString();
    }

	public static String concatWithLabel(String a, Labelled b, String c) {
        // Concatenation calls the Labelled object's toString(), and a null b appears as "null".
        return a + b + c;
    }

	public static String concatFour(String a, String b, String c, String d) {
        return a + b + c + d;
    }

	public static String appendDoubleText(StringBuilder builder, double value, String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

	public static String appendFloatText(StringBuilder builder, float value, String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

	public static String appendTwo(StringBuilder builder, String a, String b) {
        builder.append(a);
        builder.append(b);
        return builder.toString();
    }

	public static String appendThree(StringBuilder builder, String a, String b, String c) {
        builder.append(a);
        builder.append(b);
        builder.append(c);
        return builder.toString();
    }

	public static String appendFormattedDate(Calendar calendar, SimpleDateFormat dateFormat, StringBuilder builder, String suffix) {
        builder.append(dateFormat.format(calendar.getTime()));
        builder.append(suffix);
        return builder.toString();
    }

	public static String appendParserPosition(XmlPullParser parser, StringBuilder builder, String suffix) {
        builder.append(parser.getPositionDescription());
        builder.append(suffix);
        return builder.toString();
    }

	public static StringBuilder newBuilder(String text) {
        return new StringBuilder().append(text);
    }

	public static StringBuilder newBuilderPair(String prefix, String suffix) {
        return new StringBuilder().append(prefix).append(suffix);
    }

	public static void drawTextAtOffset(float scale, float factor, float offset, float baseline, Canvas canvas, String text, float x, Paint paint) {
        // The y coordinate is lifted above the baseline by scale times factor plus offset. For
        // example, baseline 100, scale 2, factor 10 and offset 5 draw at y 75.
        canvas.drawText(text, x, baseline - (scale * factor + offset), paint);
    }

	public static void setWindowBackgroundColor(int color, Window window) {
        window.setBackgroundDrawable(new ColorDrawable(color));
    }

	public static void appendFormattedTime(long time, SimpleDateFormat timeFormat, StringBuilder builder, String suffix) {
        // DateFormat.format(Object) treats the boxed long as epoch milliseconds.
        builder.append(timeFormat.format(time));
        builder.append(suffix);
    }

	public static void appendResToView(Context context, int resId, StringBuilder builder, String suffix, TextView textView) {
        builder.append(context.getResources().getString(resId));
        builder.append(suffix);
        // The view receives the builder's whole content, including any text appended earlier.
        textView.setText(builder.toString());
    }

	public static void showResToast(android.content.res.Resources res, int resId, Context context, int duration) {
        Toast.makeText(context, res.getString(resId), duration).show();
    }

	public static void appendResWithSuffix(android.content.res.Resources res, int resId, StringBuilder builder, String suffix) {
        builder.append(res.getString(resId));
        builder.append(suffix);
    }

	public static String appendResAndReturn(android.content.res.Resources res, int resId, StringBuilder builder, String suffix) {
        builder.append(res.getString(resId));
        builder.append(suffix);
        return builder.toString();
    }

	public static String concatPair(String a, String b) {
        return a + b;
    }

	public static boolean appendAndCompare(StringBuilder builder, String a, String b) {
        builder.append(a);
        // The comparison is against the entire builder content after the append, and a stays
        // appended whether or not it matches.
        return b.equals(builder.toString());
    }
}
