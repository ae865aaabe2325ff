// Stand-in for VolleyPlus's com.android.volley.toolbox.HttpHeaderParser (not served): the cache entry of an answer.
package com.android.volley.toolbox;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;

public class HttpHeaderParser {

    public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.responseHeaders = response.headers;
        entry.etag = response.headers != null ? response.headers.get("ETag") : null;
        return entry;
    }
}
