package com.zensanex.common.utility;

import android.os.Build;

public class SystemVersion {

    /**
     * True when the device runs the given API level or a later one.
     */
    public static boolean atLeast(int sdk) {
        return Build.VERSION.SDK_INT >= sdk;
    }
}
