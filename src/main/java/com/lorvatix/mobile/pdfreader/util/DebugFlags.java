package com.lorvatix.mobile.pdfreader.util;

public class DebugFlags {

    /**
     * Turns on the cache dumps of PageCache.
     */
    public static final boolean DEBUG = false;

    private DebugFlags() {
    }
}
