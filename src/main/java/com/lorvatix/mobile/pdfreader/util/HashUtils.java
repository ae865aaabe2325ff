/*
 * Turns bytes into hex text, one pair of digits per byte, and hands out MD5 digests; FileHashUtils
 * uses both.
 */
package com.lorvatix.mobile.pdfreader.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

    private static final char[] LOWER = "0123456789abcdef".toCharArray();
    private static final char[] UPPER = "0123456789ABCDEF".toCharArray();

    private HashUtils() {
    }

    /**
     * MD5 of the data, as hex.
     */
    public static String hash(byte[] data, boolean upperCase) {
        return toHexString(md5().digest(data), upperCase);
    }

    public static String toHexString(byte[] data, boolean upperCase) {
        char[] digits = upperCase ? UPPER : LOWER;
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The mask undoes the byte's sign extension: 0xA5 shifts to -6, and masking gives 10,
            // so the pair is "a5", high nibble first.
            out[i * 2] = digits[(data[i] >> 4) & 0xF];
            out[i * 2 + 1] = digits[data[i] & 0xF];
        }
        return new String(out);
    }

    static MessageDigest md5() {
        try {
            // getInstance gives a new MessageDigest each call, so callers never share digest
            // state.
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
