/*
 * Base for a group of map overlays. addToMap first undoes the previous drawing, then asks the
 * subclass for options, and the subclass fills the shared mPoints list as it does so. Each overlay
 * the map returns is recorded so that removeFromMap can take it off again and empty both lists.
 * zoomToSpan fits the camera to mPoints, so it only has an effect after addToMap has run with a
 * subclass that adds points.
 */
package com.zensanex.view;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a group of overlays on a map: adds them, removes them and fits the camera to them.
 */
public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {

    protected final BaiduMap mBaiduMap;
    /**
     * Overlays this manager put on the map, and the points its subclass reported; both are emptied
     * together.
     */
    private final List<Overlay> mOverlayList = new ArrayList<Overlay>();
    private final List<LatLng> mPoints = new ArrayList<LatLng>();

    public OverlayManager(BaiduMap baiduMap) {
        mBaiduMap = baiduMap;
    }

    /**
     * The overlays to draw and the points they cover.
     */
    public abstract List<OverlayOptions> getOverlayOptions(List<LatLng> points);

    public final void addToMap() {
        removeFromMap();
        // Calling addToMap twice never doubles the drawing, because removeFromMap runs first.
        for (OverlayOptions options : getOverlayOptions(mPoints)) {
            mOverlayList.add(mBaiduMap.addOverlay(options));
        }
    }

    public final void removeFromMap() {
        for (Overlay overlay : mOverlayList) {
            overlay.remove();
        }
        mOverlayList.clear();
        mPoints.clear();
    }

    public void zoomToSpan() {
        // No points, as before addToMap or after removeFromMap, leaves the camera where it is.
        if (mPoints.isEmpty()) return;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : mPoints) {
            builder.include(point);
        }
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }
}
