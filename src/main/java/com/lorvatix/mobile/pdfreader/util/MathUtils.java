package com.lorvatix.mobile.pdfreader.util;

public class MathUtils {

    private MathUtils() {
    }

    public static int round(float value) {
        return Math.round(value);
    }

    /**
     * The smallest int not below the value: 2.1f gives 3.
     */
    public static int roundUp(float value) {
        return (int) Math.ceil(value);
    }
}
