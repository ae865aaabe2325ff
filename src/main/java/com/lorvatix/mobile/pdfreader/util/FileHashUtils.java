/*
 * File helpers: the MD5 of a file's content streamed through HashUtils, a cache folder path, the
 * free space on a volume, and closing a stream while ignoring close errors.
 */
package com.lorvatix.mobile.pdfreader.util;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class FileHashUtils {

    private FileHashUtils() {
    }

    /**
     * MD5 of the file's content, as lower-case hex.
     */
    public static String getFileHash(File file) throws IOException {
        MessageDigest digest = HashUtils.md5();
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                // Only the n bytes just read go into the digest, since the last read usually fills
                // only part of the buffer.
                digest.update(buffer, 0, n);
            }
        } finally {
            // Runs even when a read throws; a failure in close is dropped, so the read's exception
            // is the one the caller sees.
            closeQuietly(in);
        }
        return HashUtils.toHexString(digest.digest(), false);
    }

    /**
     * A folder of that name in the app's cache folder; it is not created here.
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        return new File(context.getCacheDir(), uniqueName);
    }

    public static long getUsableSpace(File path) {
        return path.getUsableSpace();
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
