/*
 * Registers PdfviewModule as a native module and PdfManager as a view manager with React Native,
 * one of each per call.
 */
package com.zensanex.view;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.zensanex.module.PdfviewModule;

import java.util.Arrays;
import java.util.List;

public class PdfviewPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Arrays.<NativeModule>asList(
            new PdfviewModule(reactContext)
    );
  }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // A new manager is built on each call, but its cached view and context are static, so they
        // are shared across all managers.
        return Arrays.<ViewManager>asList(
                //导出可用的view：Pdf
                new PdfManager()
        );
    }
}
