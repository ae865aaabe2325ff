/*
 * Guards that throw unchecked exceptions: checkState raises IllegalStateException with a message,
 * and checkNotNull raises a bare NullPointerException or returns its argument for inline use.
 */
package com.lorvatix.mobile.pdfreader.util;

/**
 * Guards for the core classes.
 */
public class Checks {

    private Checks() {
    }

    public static void checkState(boolean expression, String message) {
        if (!expression) {
            throw new IllegalStateException(message);
        }
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
