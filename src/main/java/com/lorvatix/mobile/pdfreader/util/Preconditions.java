/*
 * Argument checks that throw IllegalArgumentException or NullPointerException when a condition
 * fails.
 */
package com.lorvatix.mobile.pdfreader.util;

/**
 * Argument guards; the message is the exception's message.
 */
public class Preconditions {

    private Preconditions() {
    }

    public static void checkArgument(boolean expression, Object errorMessage) {
        if (!expression) {
            // String.valueOf turns a null message into the text "null".
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }

    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        // Returning the reference lets a check sit inside an assignment.
        return reference;
    }
}
