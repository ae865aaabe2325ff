/*
 * Wraps android.util.Log so callers pass only the message; the tag is fixed when the logger is
 * created.
 */
package com.zensanex.common.utility;

import android.util.Log;

/**
 * Logger bound to one tag, e.g. MyLogger.getLogger(getClass().getName()).d("...").
 */
public class MyLogger {

    private String mTag;

    public static MyLogger getLogger(String tag) {
        return new MyLogger(tag);
    }

    private MyLogger(String tag) {
        mTag = tag;
    }

    public void d(String msg) {
        Log.d(mTag, msg);
    }

    public void e(String msg) {
        Log.e(mTag, msg);
    }
}
