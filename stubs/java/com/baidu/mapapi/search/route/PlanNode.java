// Stand-in for the Baidu LBS SDK's com.baidu.mapapi.search.route.PlanNode (the SDK is not served): a route search's
// start or end, given by its coordinates.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

public class PlanNode {
    final LatLng location;

    private PlanNode(LatLng location) {
        this.location = location;
    }

    public static PlanNode withLocation(LatLng location) {
        return new PlanNode(location);
    }
}
