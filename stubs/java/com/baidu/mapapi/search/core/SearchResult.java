// Stand-in for the Baidu LBS SDK's com.baidu.mapapi.search.core.SearchResult (the SDK is not served): the base of
// every search result, with its error code.
package com.baidu.mapapi.search.core;

public class SearchResult {
    public ERRORNO error;

    public SearchResult() {
    }

    /** NO_ERROR, or why there is no result (spellings as in the SDK). */
    public enum ERRORNO {
        NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_ROURE_ADDR
    }
}
