// Stand-in for VolleyPlus's com.android.volley.RequestQueue (not served): runs each request with HttpURLConnection on a
// worker thread and delivers its result on the main looper. Non-2xx answers fail with a VolleyError carrying the
// NetworkResponse; a failed connection or timeout (the retry policy's) fails with one without, after the policy's retries.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.error.VolleyError;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {

    public interface RequestFilter {
        boolean apply(Request<?> request);
    }

    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE"};

    private final Set<Request<?>> current = new HashSet<>();
    private final ExecutorService workers = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "volley-worker");
        t.setDaemon(true);
        return t;
    });

    /**
     * Starts the request on a worker at once. Volley's queue runs nothing before start() and first
     * checks its cache, which this stub does not have.
     */
    public <T> Request<T> add(final Request<T> request) {
        synchronized (current) {
            current.add(request);
        }
        workers.execute(() -> run(request));
        return request;
    }

    public void cancelAll(final Object tag) {
        if (tag == null) {
            throw new IllegalArgumentException("Cannot cancelAll with a null tag");
        }
        cancelAll(request -> request.getTag() == tag);
    }

    public void cancelAll(RequestFilter filter) {
        synchronized (current) {
            for (Request<?> request : current) {
                if (filter.apply(request)) {
                    request.cancel();
                }
            }
        }
    }

    private <T> void run(final Request<T> request) {
        Response<T> response;
        try {
            response = request.parseNetworkResponse(performWithRetries(request));
        } catch (VolleyError e) {
            response = Response.error(e);
        } catch (RuntimeException e) {
            response = Response.error(new VolleyError(e));
        }
        final Response<T> result = response;
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (current) {
                current.remove(request);
            }
            if (request.isCanceled()) {
                return;
            }
            if (result.error == null) {
                request.deliverResponse(result.result);
            } else {
                request.deliverError(result.error);
            }
        });
    }

    private NetworkResponse performWithRetries(Request<?> request) throws VolleyError {
        while (true) {
            try {
                return perform(request);
            } catch (IOException e) {
                VolleyError error = new VolleyError(e);
                if (request.retryPolicy == null || request.isCanceled()) {
                    throw error;
                }
                request.retryPolicy.retry(error);
            }
        }
    }

    private NetworkResponse perform(Request<?> request) throws IOException, VolleyError {
        if (request.isCanceled()) {
            throw new VolleyError();
        }
        int timeout = request.retryPolicy != null ? request.retryPolicy.getCurrentTimeout() : 2500;
        HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setUseCaches(false);
            conn.setRequestMethod(METHODS[request.method]);
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            request.writeBody(conn);
            int status = conn.getResponseCode();
            Map<String, String> answerHeaders = new HashMap<>();
            for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
                if (h.getKey() != null && !h.getValue().isEmpty()) {
                    answerHeaders.put(h.getKey(), h.getValue().get(0));
                }
            }
            // A non-2xx answer fails at once. Volley's BasicNetwork instead retries 401 and 403
            // answers through the retry policy before failing.
            if (status >= 200 && status < 300) {
                return new NetworkResponse(status, request.readBody(conn), answerHeaders, false);
            }
            byte[] data;
            try (InputStream err = conn.getErrorStream()) {
                data = Request.readAll(err);
            }
            throw new VolleyError(new NetworkResponse(status, data, answerHeaders, false));
        } finally {
            conn.disconnect();
        }
    }
}
