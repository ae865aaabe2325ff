/*
 * Static helpers for the reader's display code: empty-text checks, dip-to-pixel conversion, a
 * memory-based cache size, and date parsing and formatting with US-locale patterns.
 */
package com.lorvatix.mobile.pdfreader.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DisplayUtil {

    private DisplayUtil() {
    }

    /**
     * true for null and for "".
     */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static String defaultIfEmpty(String text, String defaultText) {
        return isEmpty(text) ? defaultText : text;
    }

    public static int dipToPx(Context context, int dip) {
        // Scales by the screen density and rounds to nearest: 10 dip at density 1.5 gives 15 px.
        return Math.round(dip * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The given fraction of the memory this process may use, in kilobytes: 0.4f gives 40 %.
     */
    public static int getCacheSizeKBytes(float fraction) {
        // maxMemory is turned into kilobytes before the fraction is applied, and the cast
        // truncates: 262144 KB at 0.4f gives 104857.
        return (int) (Runtime.getRuntime().maxMemory() / 1024 * fraction);
    }

    public static Date parseDate(String text, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern, Locale.US).parse(text);
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
