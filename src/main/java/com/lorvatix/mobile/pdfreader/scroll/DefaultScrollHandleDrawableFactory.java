/*
 * Builds and caches the background drawables for a scroll handle placed against each of the four
 * view edges. Each static accessor creates its GradientDrawable on the first call and returns that
 * same instance on every later call, so the context only matters the first time. All four share
 * one fill color, a 1dp border and a 10dp corner radius, and differ only in which corners are
 * rounded.
 */
package com.lorvatix.mobile.pdfreader.scroll;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.lorvatix.mobile.pdfreader.util.DisplayUtil;

public class DefaultScrollHandleDrawableFactory {


    /**
     * One lazy cache per edge, null until the matching accessor first runs and never reset
     * afterwards.
     */
    private static Drawable leftDrawable;
    private static Drawable rightDrawable;
    private static Drawable topDrawable;
    private static Drawable bottomDrawable;

    /**
     * Private so the class is used only through its static accessors.
     */
    private DefaultScrollHandleDrawableFactory() {
    }

    public static Drawable left(Context context) {
        if (leftDrawable == null) {
            // Sizes are converted with the first caller's context, so that context's density stays
            // fixed in the cached drawable.
            int borderWidth = DisplayUtil.dipToPx(context, 1);
            int radius = DisplayUtil.dipToPx(context, 10);
            int borderColor = Color.parseColor("#6C7A89");
            int backColor = Color.parseColor("#DADFE1");
            // setCornerRadii takes x,y pairs for top-left, top-right, bottom-right and
            // bottom-left, so only the two right corners are rounded and the left side stays
            // square.
            float[] radii = new float[]{0, 0, radius, radius, radius, radius, 0, 0};

            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setColor(backColor);
            gradientDrawable.setCornerRadii(radii);
            gradientDrawable.setStroke(borderWidth, borderColor);

            // Storing the instance makes later calls skip construction and hand every caller this
            // same object.
            leftDrawable = gradientDrawable;
        }
        return leftDrawable;
    }

    public static Drawable right(Context context) {
        if (rightDrawable == null) {
            int borderWidth = DisplayUtil.dipToPx(context, 1);
            int radius = DisplayUtil.dipToPx(context, 10);
            int borderColor = Color.parseColor("#6C7A89");
            int backColor = Color.parseColor("#DADFE1");
            // Only the top-left and bottom-left corners are rounded, leaving the right side
            // square.
            float[] radii = new float[]{radius, radius, 0, 0, 0, 0, radius, radius};

            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setColor(backColor);
            gradientDrawable.setCornerRadii(radii);
            gradientDrawable.setStroke(borderWidth, borderColor);

            rightDrawable = gradientDrawable;
        }
        return rightDrawable;
    }

    public static Drawable top(Context context) {
        if (topDrawable == null) {
            int borderWidth = DisplayUtil.dipToPx(context, 1);
            int radius = DisplayUtil.dipToPx(context, 10);
            int borderColor = Color.parseColor("#6C7A89");
            int backColor = Color.parseColor("#DADFE1");
            // Only the bottom-right and bottom-left corners are rounded, leaving the top side
            // square.
            float[] radii = new float[]{0, 0, 0, 0, radius, radius, radius, radius};

            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setColor(backColor);
            gradientDrawable.setCornerRadii(radii);
            gradientDrawable.setStroke(borderWidth, borderColor);

            topDrawable = gradientDrawable;
        }
        return topDrawable;
    }

    public static Drawable bottom(Context context) {
        if (bottomDrawable == null) {
            int borderWidth = DisplayUtil.dipToPx(context, 1);
            int radius = DisplayUtil.dipToPx(context, 10);
            int borderColor = Color.parseColor("#6C7A89");
            int backColor = Color.parseColor("#DADFE1");
            // Only the top-left and top-right corners are rounded, leaving the bottom side square.
            float[] radii = new float[]{radius, radius, radius, radius, 0, 0, 0, 0};

            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setColor(backColor);
            gradientDrawable.setCornerRadii(radii);
            gradientDrawable.setStroke(borderWidth, borderColor);

            bottomDrawable = gradientDrawable;
        }
        return bottomDrawable;
    }
}
