// Stand-in for VolleyPlus's com.android.volley.Request (not served): one HTTP request that RequestQueue runs.
package com.android.volley;

import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.Map;

public abstract class Request<T> {

    /**
     * Only four methods are defined here; Volley's Request.Method also has DEPRECATED_GET_OR_POST,
     * HEAD, OPTIONS, TRACE and PATCH.
     */
    public interface Method {
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
    }

    final int method;
    final String url;
    private final Response.ErrorListener errorListener;
    /**
     * Null unless set. Volley's constructor installs a DefaultRetryPolicy, but a request here
     * without setRetryPolicy gets no retry and a fixed 2500 ms timeout.
     */
    RetryPolicy retryPolicy;
    private Object tag;
    private volatile boolean canceled;

    public Request(int method, String url, Response.ErrorListener listener) {
        this.method = method;
        this.url = url;
        this.errorListener = listener;
    }

    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public Request<?> setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Object getTag() {
        return tag;
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public Map<String, String> getHeaders() throws AuthFailureError {
        return Collections.emptyMap();
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    public byte[] getBody() throws AuthFailureError {
        return null;
    }

    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    protected abstract void deliverResponse(T response);

    public void deliverError(VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }

    /**
     * Sends getBody(), if any, on the open connection, buffered whole: the JVM's client keeps a
     * 401 answer's body only then (MultiPartRequest streams its parts instead).
     */
    protected void writeBody(HttpURLConnection conn) throws IOException, AuthFailureError {
        byte[] body = getBody();
        if (body == null) {
            return;
        }
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", getBodyContentType());
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body);
        }
    }

    /** Reads a 2xx answer's body (DownloadRequest writes it to its file instead). */
    protected byte[] readBody(HttpURLConnection conn) throws IOException {
        try (InputStream in = conn.getInputStream()) {
            return readAll(in);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
        }
        return out.toByteArray();
    }
}
