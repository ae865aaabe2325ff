/*
 * Registers the Baidu map and address-selection view managers and the BaiduMapModule native module
 * with React Native. Each call creates new manager and module instances.
 */
package com.zensanex.view;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.zensanex.module.BaiduMapModule;

import java.util.Arrays;
import java.util.List;

public class BaiduMapViewPackage implements ReactPackage {

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Arrays.<ViewManager> asList(
                new BaiduMapViewManager(),
                new AddressSelectViewManager());
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(new BaiduMapModule(reactContext));
    }
}
