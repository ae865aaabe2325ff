// Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.MapStatusUpdate (the SDK is not served): a camera move,
// worked out against the map's current status and view size when it is applied.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
    private final MapStatus status;
    private final LatLngBounds bounds;

    MapStatusUpdate(MapStatus status, LatLngBounds bounds) {
        this.status = status;
        this.bounds = bounds;
    }

    /** The status after the move from current on a view of width x height pixels (not yet clamped to the zoom limits). */
    MapStatus applyTo(MapStatus current, int width, int height) {
        if (bounds != null) {
            LatLng ne = bounds.northeast, sw = bounds.southwest;
            LatLng centre = new LatLng((ne.latitude + sw.latitude) / 2, (ne.longitude + sw.longitude) / 2);
            float zoom = current.zoom;
            if (width > 0 && height > 0) {
                // the largest zoom at which the box spans no more than the view
                double spanX = Projection.worldX(ne.longitude, 0) - Projection.worldX(sw.longitude, 0);
                double spanY = Projection.worldY(sw.latitude, 0) - Projection.worldY(ne.latitude, 0);
                double fitX = spanX > 0 ? Math.log(width / spanX) / Math.log(2) : Double.MAX_VALUE;
                double fitY = spanY > 0 ? Math.log(height / spanY) / Math.log(2) : Double.MAX_VALUE;
                double fit = Math.min(fitX, fitY);
                if (fit != Double.MAX_VALUE) {
                    zoom = (float) fit;
                }
            }
            return new MapStatus(centre, zoom);
        }
        if (status == null) {
            return current;
        }
        return new MapStatus(status.target != null ? status.target : current.target,
                Float.isNaN(status.zoom) ? current.zoom : status.zoom);
    }
}
