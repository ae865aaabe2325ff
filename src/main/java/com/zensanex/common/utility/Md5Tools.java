package com.zensanex.common.utility;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Tools {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * MD5 of the bytes as 32 hex digits, upper case when upperCase is true (WeChat Pay signs
     * with upper case).
     */
    public static String toMd5(byte[] bytes, boolean upperCase) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        byte[] md5 = digest.digest(bytes);

        StringBuilder sb = new StringBuilder(md5.length * 2);
        for (byte b : md5) {
            sb.append(HEX_DIGITS[(b >> 4) & 0x0f]);
            sb.append(HEX_DIGITS[b & 0x0f]);
        }
        String result = sb.toString();
        return upperCase ? result.toUpperCase() : result;
    }
}
