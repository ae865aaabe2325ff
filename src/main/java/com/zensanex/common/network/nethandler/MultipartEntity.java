package com.zensanex.common.network.nethandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * MultipartEntity：multipart/form-data 请求体
 *
 * Parts are written in the order they are added; names and text are UTF-8.
 */
public class MultipartEntity {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String NEW_LINE = "\r\n";

    private final String boundary = "----TTFormBoundary" + UUID.randomUUID().toString().replace("-", "");
    private final ByteArrayOutputStream parts = new ByteArrayOutputStream();

    /**
     * A text field.
     */
    public void addStringPart(String key, String value) {
        writeText("--" + boundary + NEW_LINE
                + "Content-Disposition: form-data; name=\"" + key + "\"" + NEW_LINE
                + NEW_LINE
                + value + NEW_LINE);
    }

    /**
     * A JPEG image sent as a file named fileName.
     */
    public void addImageBytesPart(String partName, String fileName, byte[] jpeg) {
        writeText("--" + boundary + NEW_LINE
                + "Content-Disposition: form-data; name=\"" + partName + "\"; filename=\"" + fileName + "\"" + NEW_LINE
                + "Content-Type: image/jpeg" + NEW_LINE
                + NEW_LINE);
        parts.write(jpeg, 0, jpeg.length);
        writeText(NEW_LINE);
    }

    String getContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    /**
     * The whole body: every part, then the closing boundary.
     */
    byte[] toByteArray() {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            parts.writeTo(body);
        } catch (IOException e) {
            // a ByteArrayOutputStream does not throw
            throw new IllegalStateException(e);
        }
        byte[] end = ("--" + boundary + "--" + NEW_LINE).getBytes(UTF_8);
        body.write(end, 0, end.length);
        return body.toByteArray();
    }

    private void writeText(String text) {
        byte[] bytes = text.getBytes(UTF_8);
        parts.write(bytes, 0, bytes.length);
    }
}
