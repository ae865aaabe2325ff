/*
 * Turns one driving route into map drawing options: a polyline through the route's start, every
 * step's way points and its end, plus start and end markers when a subclass returns icons.
 * OverlayManager.addToMap calls getOverlayOptions with its own points list. The points collected
 * here are therefore what zoomToSpan later fits the camera to.
 */
package com.zensanex.view;

import android.graphics.Color;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a driving route: its line, and a marker at each end whose icons subclasses choose.
 */
public class DrivingRouteOverlay extends OverlayManager {

    private DrivingRouteLine mRouteLine;

    public DrivingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    /**
     * Only stores the route; nothing is drawn until addToMap runs after this.
     */
    public void setData(DrivingRouteLine routeLine) {
        mRouteLine = routeLine;
    }

    public BitmapDescriptor getStartMarker() {
        return null;
    }

    public BitmapDescriptor getTerminalMarker() {
        return null;
    }

    @Override
    public List<OverlayOptions> getOverlayOptions(List<LatLng> points) {
        List<OverlayOptions> options = new ArrayList<OverlayOptions>();
        // With no route, nothing is drawn and points stays empty, so zoomToSpan leaves the camera
        // alone.
        if (mRouteLine == null) return options;
        points.add(mRouteLine.getStarting().getLocation());
        for (DrivingRouteLine.DrivingStep step : mRouteLine.getAllStep()) {
            points.addAll(step.getWayPoints());
        }
        points.add(mRouteLine.getTerminal().getLocation());
        // The polyline gets its own copy of points, so removeFromMap clearing the manager's list
        // does not alter it.
        options.add(new PolylineOptions().points(new ArrayList<LatLng>(points)).width(10).color(Color.rgb(58, 134, 255)));
        if (getStartMarker() != null) {
            // points.get(0) is the route start because addToMap clears the list before calling
            // here.
            options.add(new MarkerOptions().position(points.get(0)).icon(getStartMarker()));
        }
        if (getTerminalMarker() != null) {
            options.add(new MarkerOptions().position(points.get(points.size() - 1)).icon(getTerminalMarker()));
        }
        return options;
    }
}
