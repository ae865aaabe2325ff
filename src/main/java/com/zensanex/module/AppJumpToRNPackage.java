/*
 * Registers AppJumpToRNModule with React Native and keeps its single instance in a public field
 * that native code can reach, for example to call goNativeCallRn. Both factory methods create the
 * module lazily, so whichever one React calls first builds it and the other reuses it.
 */
package com.zensanex.module;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AppJumpToRNPackage implements ReactPackage {
    public AppJumpToRNModule appJumpToRNModule;

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        if (null == appJumpToRNModule) {
            appJumpToRNModule = new AppJumpToRNModule(reactContext);
        }
        // No view managers are provided; this call only makes sure the module exists.
        return Collections.emptyList();
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        if (null == appJumpToRNModule) {
            appJumpToRNModule = new AppJumpToRNModule(reactContext);
        }
        return Arrays.<NativeModule>asList(appJumpToRNModule);
    }
}
