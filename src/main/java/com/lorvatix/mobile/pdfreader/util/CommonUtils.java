/*
 * Shared helpers: a reusable empty RectF array, a dp-to-pixel conversion and a null-or-empty
 * string test.
 */
package com.lorvatix.mobile.pdfreader.util;

import android.content.Context;
import android.graphics.RectF;
import android.util.TypedValue;

public class CommonUtils {

    public static final RectF[] EMPTY_RECTS = new RectF[0];

    private CommonUtils() {
    }

    public static float dpToPx(Context context, int dp) {
        // Scales by the display density; for example, 16 dp at density 2.0 gives 32 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * true for null and for "".
     */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
