// Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.UiSettings (the SDK is not served): which touch gestures
// the map takes. The stand-in map view draws nothing and takes no gestures, so these are only kept.
package com.baidu.mapapi.map;

public final class UiSettings {
    private boolean allGestures = true;
    private boolean overlookingGestures = true;
    private boolean rotateGestures = true;
    private boolean zoomGestures = true;

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        allGestures = enabled;
        overlookingGestures = enabled;
        rotateGestures = enabled;
        zoomGestures = enabled;
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
        overlookingGestures = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }
}
