package com.zensanex.view;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

public class BaiduMapViewManager extends SimpleViewManager<BaiduMapView> {


    private static final String REACT_CLASS = "RCTBaiduMapViewAndroid";
    /**
     * One shared view for React usages. createViewInstance returns the same object until
     * clearMap runs, unless it is still mounted: a second mount gets a new view.
     */
    private static BaiduMapView baiduMapView = null;

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected BaiduMapView createViewInstance(ThemedReactContext reactContext) {
        if (baiduMapView == null || baiduMapView.getParent() != null)
        {
            baiduMapView = new BaiduMapView(reactContext);
        }
        return baiduMapView;
    }

    public static BaiduMapView mapView()
    {
        return baiduMapView;
    }

    /**
     * Destroys the map and drops the shared instance so the next createViewInstance builds a new
     * one. With no instance, the exception is swallowed.
     */
    public static void clearMap() {
        try {
            baiduMapView.clearMapView();
            baiduMapView = null;
        }catch (Exception e)
        {

        }
    }
}
