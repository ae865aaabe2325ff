/*
 * Registers the pie view manager with React Native so the view can be used from JavaScript; the
 * package provides no native modules.
 */
package com.zensanex.view;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FeePieViewPackage implements ReactPackage {
    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // A new manager instance is created on each call to this method.
        return Arrays.<ViewManager>asList(new FeePieViewManager());
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Returns an empty list because the package exports only a view.
        return Collections.emptyList();
    }
}
