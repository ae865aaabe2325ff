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
            addressSelectView = null;

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected AddressSelectView  createViewInstance(ThemedReactContext reactContext) {
        if (addressSelectView == null || addressSelectView.getParent() != null) {
            addressSelectView = new AddressSelectView(reactContext);
        }

        return addressSelectView;
    }

    public static AddressSelectView mapView() {
        return addressSelectView;
    }

    public static void clearMap() {
        try {
            // With no view yet, the exception is swallowed and the field stays null.
            addressSelectView.clearMapView();

            addressSelectView = null;
        } catch (Exception e) {
        }
    }

}
