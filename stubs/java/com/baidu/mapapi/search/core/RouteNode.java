// Stand-in for the Baidu LBS SDK's com.baidu.mapapi.search.core.RouteNode (the SDK is not served): a route's start
// or end point.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class RouteNode {
    private LatLng location;

    public RouteNode() {
    }

    public LatLng getLocation() {
        return location;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }
}
