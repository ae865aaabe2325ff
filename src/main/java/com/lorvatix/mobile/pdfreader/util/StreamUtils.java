/*
 * Reads and writes ints, floats, Rects and RectF arrays as big-endian fields on streams the caller
 * owns. Each write's layout matches its read, so fields must be read back in the order they were
 * written. Nothing here closes or flushes the streams.
 */
package com.lorvatix.mobile.pdfreader.util;

import android.graphics.Rect;
import android.graphics.RectF;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Big-endian binary fields. Reads take exactly the bytes of the field and nothing more, so what
 * follows on the stream (the page's JPEG) is still there for its reader.
 */
public class StreamUtils {

    private StreamUtils() {
    }

    public static int readInt(InputStream in) throws IOException {
        return new DataInputStream(in).readInt();
    }

    public static float readFloat(InputStream in) throws IOException {
        return new DataInputStream(in).readFloat();
    }

    public static Rect readRect(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        // 16 bytes in left, top, right, bottom order, the order writeRect uses; Java evaluates the
        // arguments left to right.
        return new Rect(data.readInt(), data.readInt(), data.readInt(), data.readInt());
    }

    /**
     * A count of -1 stands for null.
     */
    public static RectF[] readRectFs(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        int count = data.readInt();
        // Any negative count reads as null, not just -1.
        if (count < 0) {
            return null;
        }
        RectF[] rects = new RectF[count];
        for (int i = 0; i < count; i++) {
            // Each rect is 16 bytes, so the field takes 4 + 16 × count bytes: 2 rects take 36.
            rects[i] = new RectF(data.readFloat(), data.readFloat(), data.readFloat(), data.readFloat());
        }
        return rects;
    }

    public static void writeInt(OutputStream out, int value) throws IOException {
        // DataOutputStream keeps no buffer of its own, so the bytes reach out at once without a
        // flush.
        new DataOutputStream(out).writeInt(value);
    }

    public static void writeFloat(OutputStream out, float value) throws IOException {
        new DataOutputStream(out).writeFloat(value);
    }

    public static void writeRect(OutputStream out, Rect rect) throws IOException {
        DataOutputStream data = new DataOutputStream(out);
        data.writeInt(rect.left);
        data.writeInt(rect.top);
        data.writeInt(rect.right);
        data.writeInt(rect.bottom);
    }

    public static void writeRectFs(OutputStream out, RectF[] rects) throws IOException {
        DataOutputStream data = new DataOutputStream(out);
        if (rects == null) {
            // Written as -1 so that readRectFs returns null rather than an empty array.
            data.writeInt(-1);
            return;
        }
        data.writeInt(rects.length);
        for (RectF rect : rects) {
            data.writeFloat(rect.left);
            data.writeFloat(rect.top);
            data.writeFloat(rect.right);
            data.writeFloat(rect.bottom);
        }
    }
}
