package com.zensanex.common.utility;

import android.util.Log;

/**
 * Static error log with a tag per call.
 */
public class DebugLog {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
