/*
 * Float helpers for comparing within a fixed tolerance and for rounding.
 */
package com.lorvatix.mobile.pdfreader.util;

public class FloatUtils {

    private static final float EPSILON = 0.0001f;

    private FloatUtils() {
    }

    public static boolean isEqual(float a, float b) {
        // Absolute, not relative: 0.10005f equals 0.1f.
        return Math.abs(a - b) < EPSILON;
    }

    public static float min(float a, float b) {
        return Math.min(a, b);
    }

    public static int round(float value) {
        return Math.round(value);
    }
}
