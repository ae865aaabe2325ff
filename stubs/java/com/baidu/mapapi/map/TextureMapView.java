// Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.TextureMapView (the SDK is not served; its map renderer
// can't run here): a plain FrameLayout holding a BaiduMap, which keeps the map's state. It draws no map tiles.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TextureMapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private boolean scaleControlShown = true;
    private boolean zoomControlsShown = true;
    boolean resumed = true;
    boolean destroyed;

    public TextureMapView(Context context) {
        super(context);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showScaleControl(boolean show) {
        scaleControlShown = show;
    }

    public void showZoomControls(boolean show) {
        zoomControlsShown = show;
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    /** Releases the map: its overlays are dropped. */
    public void onDestroy() {
        resumed = false;
        destroyed = true;
        map.clear();
    }
}
