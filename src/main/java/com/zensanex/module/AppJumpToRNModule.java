/*
 * React Native bridge module that passes jump data between native code and JavaScript. Native code
 * pushes a string to JS as the NativeJumpToRN device event. JS reads the pending AppDef.jumpToRnVO
 * through a callback and clears it afterwards. JS also reports through setInitializationRNok
 * whether its side is ready, and that flag is kept in AppDef.
 */
package com.zensanex.module;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.zensanex.approot.AppDef;
import com.zensanex.common.utility.DebugLog;

public class AppJumpToRNModule extends ReactContextBaseJavaModule {
    private ReactContext reactContext;

    public AppJumpToRNModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "AppJumpToRNModule";
    }

    public void goNativeCallRn(String params) {
        DebugLog.e("JUMPRN", params);
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("NativeJumpToRN", params);
    }

    @ReactMethod
    public void setInitializationRNok(boolean isok) {
        AppDef.initializationRNok = isok;
    }

    @ReactMethod
    public void getJumpParams(Callback backMothod) {
        // Passes AppDef.jumpToRnVO to JS unchanged; it is null after cleanJumpParams.
        backMothod.invoke(AppDef.jumpToRnVO);
    }

    @ReactMethod
    public void cleanJumpParams() {
        AppDef.jumpToRnVO = null;
    }

}
