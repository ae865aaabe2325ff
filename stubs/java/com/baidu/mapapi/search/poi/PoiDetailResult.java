// Stand-in for the Baidu LBS SDK's com.baidu.mapapi.search.poi.PoiDetailResult (the SDK is not served): the answer
// to a detail search, which the app never makes; the type is what listeners name.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
