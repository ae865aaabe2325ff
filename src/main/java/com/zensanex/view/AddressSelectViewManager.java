package com.zensanex.view;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

public class AddressSelectViewManager extends SimpleViewManager<AddressSelectView>{

    private static final String REACT_CLASS = "RCTAddressSelectViewAndroid";


    /**
     * One view is shared by createViewInstance calls until clearMap drops it and the next call
     * builds a new one; while it is still mounted, a second mount gets a new view.
     */
    private static AddressSelectView
            baiduMapView = null;

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected AddressSelectView  createViewInstance(ThemedReactContext reactContext) {
        if (baiduMapView == null || baiduMapView.getParent() != null) {
            baiduMapView = new AddressSelectView(reactContext);
        }

        return baiduMapView;
    }

    public static AddressSelectView mapView() {
        return baiduMapView;
    }

    public static void clearMap() {
        try {
            // With no view yet, the exception is swallowed and the field stays null.
            baiduMapView.clearMapView();

            baiduMapView = null;
        } catch (Exception e) {
        }
    }

}
