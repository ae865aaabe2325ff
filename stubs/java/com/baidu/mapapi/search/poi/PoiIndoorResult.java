// Stand-in for the Baidu LBS SDK's com.baidu.mapapi.search.poi.PoiIndoorResult (the SDK is not served): the answer
// to an indoor search, which the app never makes; the type is what listeners name.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {
}
