// Stand-in for the Baidu LBS SDK's com.baidu.mapapi.search.geocode.ReverseGeoCodeOption (the SDK is not served):
// the point to look up.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {
    LatLng location;

    public ReverseGeoCodeOption() {
    }

    public ReverseGeoCodeOption location(LatLng location) {
        this.location = location;
        return this;
    }
}
