// Stand-in for the Baidu LBS SDK's com.baidu.mapapi.search.route.WalkingRouteResult (the SDK is not served): the answer
// to a walking route search, which the app never makes; the type is what listeners name.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class WalkingRouteResult extends SearchResult {
}
