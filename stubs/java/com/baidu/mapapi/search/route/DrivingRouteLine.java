// Stand-in for the Baidu LBS SDK's com.baidu.mapapi.search.route.DrivingRouteLine (the SDK is not served): a
// driving route, made of DrivingSteps.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

public class DrivingRouteLine extends RouteLine<DrivingRouteLine.DrivingStep> {
    public DrivingRouteLine() {
    }

    public static class DrivingStep extends RouteStep {
        public DrivingStep() {
        }
    }
}
