// Stand-in for the Baidu LBS SDK's com.baidu.mapapi.search.route.RoutePlanSearch (the SDK is not served; its
// routing servers can't be reached). drivingSearch answers one DrivingRouteLine that runs straight from the start
// node to the end node, in one step, with the great-circle (haversine) distance in metres; RESULT_NOT_FOUND when a
// node has no coordinates. The result reaches the listener on the main looper.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceData;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RoutePlanSearch {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    /** A destroyed RoutePlanSearch delivers no more results. */
    public void destroy() {
        listener = null;
    }

    /** Returns false, and answers nothing, when there is no option. */
    public boolean drivingSearch(DrivingRoutePlanOption option) {
        if (option == null) {
            return false;
        }
        final DrivingRouteResult result = new DrivingRouteResult();
        LatLng from = option.from != null ? option.from.location : null;
        LatLng to = option.to != null ? option.to.location : null;
        if (from == null || to == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            int distance = (int) Math.round(PlaceData.distance(from, to));
            DrivingRouteLine.DrivingStep step = new DrivingRouteLine.DrivingStep();
            step.setWayPoints(new ArrayList<LatLng>(Arrays.asList(from, to)));
            DrivingRouteLine line = new DrivingRouteLine();
            line.setStarting(node(from));
            line.setTerminal(node(to));
            line.setSteps(new ArrayList<DrivingRouteLine.DrivingStep>(Collections.singletonList(step)));
            line.setDistance(distance);
            result.error = SearchResult.ERRORNO.NO_ERROR;
            result.setRouteLines(new ArrayList<DrivingRouteLine>(Collections.singletonList(line)));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetDrivingRouteResult(result);
                }
            }
        });
        return true;
    }

    private static RouteNode node(LatLng location) {
        RouteNode node = new RouteNode();
        node.setLocation(location);
        return node;
    }
}
