package com.lorvatix.mobile.pdfreader.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * Decodes the rest of the stream.
     *
     * @throws IOException when it holds no image.
     */
    public static Bitmap readBitmap(InputStream in) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        if (bitmap == null) {
            throw new IOException("No bitmap in the stream");
        }
        return bitmap;
    }

    /**
     * The bytes the bitmap's pixels take.
     */
    public static int sizeOf(Bitmap bitmap) {
        return bitmap.getByteCount();
    }

    /**
     * Decodes the image and scales it to width x height.
     */
    public static Bitmap decodeBitmap(byte[] data, int width, int height) {
        Bitmap decoded = BitmapFactory.decodeByteArray(data, 0, data.length);
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, width, height, true);
        if (scaled != decoded) {
            decoded.recycle();
        }
        return scaled;
    }

    /**
     * PNG, so the seal keeps its transparency.
     */
    public static byte[] compressToBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
