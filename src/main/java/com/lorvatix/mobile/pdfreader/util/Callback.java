package com.lorvatix.mobile.pdfreader.util;

/**
 * Receives either the result or the error of an asynchronous call.
 */
public interface Callback<T> {

    void onResult(T result);

    void onError(Exception error);
}
