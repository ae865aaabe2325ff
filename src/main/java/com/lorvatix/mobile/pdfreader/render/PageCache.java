/*
 * Contract for storing rendered pages by cache key: lookup, put, removal, and a clear that the
 * dispatch thread calls once at startup.
 */
package com.lorvatix.mobile.pdfreader.render;

import com.lorvatix.mobile.pdfreader.core.CFCAPDFPage;

public interface PageCache {
    CFCAPDFPage get(String key);

    void clear();

    void put(String key, CFCAPDFPage page);

    void remove(String key);
}
