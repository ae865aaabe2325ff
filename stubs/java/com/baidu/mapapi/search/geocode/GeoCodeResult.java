// Stand-in for the Baidu LBS SDK's com.baidu.mapapi.search.geocode.GeoCodeResult (the SDK is not served): the
// answer to an address lookup, which the app never makes; the type is what listeners name.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
