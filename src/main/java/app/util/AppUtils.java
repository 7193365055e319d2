/*
 * Static helpers that build strings by concatenation, write warning logs, append to a list and set
 * a layout's background color from a resource id. They keep no state and work only from their
 * arguments.
 */
package app.util;

import android.util.Log;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.melnotro.worldradio.MainActivity;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class AppUtils {

    /**
     * The fragment contributes its toString(); a null fragment or string appears as "null".
     */
    public static String joinWithFragment(String before, Fragment frag, String after){
        return before + frag + after;
    }

    /**
     * Returns the builder itself so callers can keep appending to it.
     */
    public static StringBuilder buildString(String first, int second, String third){
        return new StringBuilder().append(first).append(second).append(third);
    }

    public static void setBackgroundColorRes(MainActivity act, int color, LinearLayout layout) {
        // color is a color resource id resolved through the activity's resources, not an ARGB
        // value.
        layout.setBackgroundColor(act.getResources().getColor(color));
    }

    /**
     * The tag comes last here; the message is intro followed by count in decimal.
     */
    public static void logWarn(String intro, int count, String tag) {
        Log.w(tag, intro + count);
    }

    public static void logWarnConcat(String first, String second, String tag) {
        Log.w(tag, first + second);
    }

    /**
     * Raw list: the four strings are appended in order, with nulls and duplicates kept.
     */
    public static void addFour(ArrayList list, String a, String b, String c, String d) {
        list.add(a);
        list.add(b);
        list.add(c);
        list.add(d);
    }

    public static String concatInt(String text, int value) {
        return text + value;
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String concat3(String a, String b, String c) {
        return a + b + c;
    }

    public static String joinWithLong(String a, long b, String c) {
        return a + b + c;
    }

    public static int lengthWithOffset(String s, int offset) {
        // String.valueOf turns null into "null", so a null string gives 4 + offset instead of
        // throwing.
        return String.valueOf(s).length() + offset;
    }

    public static String appendPosition(XmlPullParser parser, StringBuilder builder, String suffix) {
        // Appends to the caller's builder, which keeps the text afterwards. The return value is
        // the builder's whole contents, not only the added part.
        builder.append(parser.getPositionDescription());
        builder.append(suffix);
        return builder.toString();
    }

    public static StringBuilder newStringBuilder(String s) {
        return new StringBuilder().append(s);
    }
}
