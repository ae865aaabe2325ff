package com.lorvatix.mobile.pdfreader.util;

/**
 * A running job that can be told to stop.
 */
public interface Cancelable {

    void cancel();
}
