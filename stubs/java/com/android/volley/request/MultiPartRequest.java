// Stand-in for VolleyPlus's com.android.volley.request.MultiPartRequest (not served): a multipart/form-data request
// of string parts and files, streamed with upload progress posted on the main looper; subclasses parse the answer.
package com.android.volley.request;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public abstract class MultiPartRequest<T> extends Request<T> {

    private final Response.Listener<T> listener;
    private final Map<String, String> stringParams = new LinkedHashMap<>();
    private final Map<String, String> files = new LinkedHashMap<>();
    private Response.ProgressListener progressListener;

    public MultiPartRequest(int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    public void addStringParam(String name, String value) {
        stringParams.put(name, value);
    }

    public void addFile(String name, String filePath) {
        files.put(name, filePath);
    }

    public void setOnProgressListener(Response.ProgressListener listener) {
        progressListener = listener;
    }

    public String getProtocolCharset() {
        return "utf-8";
    }

    @Override
    protected void deliverResponse(T response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    protected void writeBody(HttpURLConnection conn) throws IOException {
        String boundary = UUID.randomUUID().toString();
        ByteArrayOutputStream strings = new ByteArrayOutputStream();
        for (Map.Entry<String, String> p : stringParams.entrySet()) {
            strings.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.getKey()
                    + "\"\r\nContent-Type: text/plain; charset=" + getProtocolCharset() + "\r\n\r\n").getBytes(getProtocolCharset()));
            strings.write(String.valueOf(p.getValue()).getBytes(getProtocolCharset()));
            strings.write("\r\n".getBytes(getProtocolCharset()));
        }
        Map<byte[], File> fileParts = new LinkedHashMap<>();
        long total = strings.size();
        for (Map.Entry<String, String> f : files.entrySet()) {
            File file = new File(f.getValue());
            byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.getKey() + "\"; filename=\""
                    + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(getProtocolCharset());
            fileParts.put(head, file);
            total += head.length + file.length() + 2;
        }
        byte[] end = ("--" + boundary + "--\r\n").getBytes(getProtocolCharset());
        total += end.length;

        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        conn.setFixedLengthStreamingMode(total);
        long sent = 0;
        try (OutputStream out = conn.getOutputStream()) {
            out.write(strings.toByteArray());
            sent += strings.size();
            for (Map.Entry<byte[], File> part : fileParts.entrySet()) {
                out.write(part.getKey());
                sent += part.getKey().length;
                try (InputStream in = new FileInputStream(part.getValue())) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                        sent += n;
                        progress(sent, total);
                    }
                }
                out.write('\r');
                out.write('\n');
                sent += 2;
            }
            out.write(end);
            progress(total, total);
        }
    }

    private void progress(final long sent, final long total) {
        final Response.ProgressListener l = progressListener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(() -> l.onProgress(sent, total));
        }
    }
}
