// Stand-in for VolleyPlus's com.android.volley.error.VolleyError (not served): a failed request; networkResponse is
// the server's answer, or null when no answer came (no connection, timeout).
package com.android.volley.error;

import com.android.volley.NetworkResponse;

public class VolleyError extends Exception {

    public final NetworkResponse networkResponse;

    public VolleyError() {
        networkResponse = null;
    }

    public VolleyError(NetworkResponse response) {
        networkResponse = response;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }
}
