// Stand-in for the Baidu LBS SDK's com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener (the SDK is not served).
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {
    void onGetPoiResult(PoiResult result);

    void onGetPoiDetailResult(PoiDetailResult result);

    void onGetPoiIndoorResult(PoiIndoorResult result);
}
