// Stand-in for VolleyPlus's com.android.volley.RetryPolicy (not served): per-attempt timeout and retry decision.
package com.android.volley;

import com.android.volley.error.VolleyError;

public interface RetryPolicy {

    int getCurrentTimeout();

    int getCurrentRetryCount();

    void retry(VolleyError error) throws VolleyError;
}
