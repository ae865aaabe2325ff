/*
 * Hands React Native a new TTImageViewManager and a new PullToRefreshViewManager each time it asks
 * for view managers, and no native modules. The view names JS uses come from those managers.
 */
package com.zensanex.view;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers the app's generic view components: "RCTTTImageViewAndroid" and
 * "RCTPullToRefreshAndroid".
 */
public class TTImageViewPackage implements ReactPackage {
    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // The list is fixed-size, so callers cannot add to it.
        return Arrays.<ViewManager>asList(new TTImageViewManager(), new PullToRefreshViewManager());
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
