// Stand-in for VolleyPlus's com.android.volley.Cache (not served): only the Entry that HttpHeaderParser fills.
package com.android.volley;

import java.util.Map;

public interface Cache {

    class Entry {
        public byte[] data;
        public String etag;
        public Map<String, String> responseHeaders;
    }
}
