// Stand-in for the Baidu LBS SDK's com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener (the SDK is not
// served).
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {
    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
