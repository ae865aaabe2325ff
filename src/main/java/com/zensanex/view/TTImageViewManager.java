/*
 * Exposes TTImageView to React Native under the name RCTTTImageViewAndroid. It forwards the string
 * "params" prop to TTImageView.setParams, which parses it as JSON.
 */
package com.zensanex.view;

import android.support.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class TTImageViewManager extends SimpleViewManager<TTImageView> {
    private static final String REACT_CLASS = "RCTTTImageViewAndroid";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected TTImageView createViewInstance(ThemedReactContext reactContext) {
        return new TTImageView(reactContext);
    }

    @ReactProp(name = "params", customType = "String")
    public void setParams(TTImageView view, @Nullable String params) {
        // Each prop change replaces the view's parameters and cancels its previous request.
        view.setParams(params);
    }

    @Override
    public void receiveCommand(TTImageView root, int commandId, @javax.annotation.Nullable ReadableArray args) {
        // Commands get only the base-class handling.
        super.receiveCommand(root, commandId, args);
    }
}
