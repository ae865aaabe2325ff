// Stand-in for VolleyPlus's com.android.volley.request.DownloadRequest (not served): a GET whose body is written to
// downloadPath with progress posted on the main looper; delivers that path.
package com.android.volley.request;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class DownloadRequest extends Request<String> {

    private final String downloadPath;
    private final Response.Listener<String> listener;
    private Response.ProgressListener progressListener;

    public DownloadRequest(String url, String downloadPath, Response.Listener<String> listener,
                           Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.downloadPath = downloadPath;
        this.listener = listener;
    }

    public void setOnProgressListener(Response.ProgressListener listener) {
        progressListener = listener;
    }

    @Override
    protected byte[] readBody(HttpURLConnection conn) throws IOException {
        final long total = conn.getContentLengthLong();
        long done = 0;
        try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(downloadPath)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                done += n;
                final Response.ProgressListener l = progressListener;
                if (l != null) {
                    final long sofar = done;
                    new Handler(Looper.getMainLooper()).post(() -> l.onProgress(sofar, total));
                }
            }
        }
        return new byte[0];
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        return Response.success(downloadPath, null);
    }

    @Override
    protected void deliverResponse(String response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
