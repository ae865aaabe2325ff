/*
 * Exposes FeePieView to React Native under the name RCTFeePieViewAndroid. Each view is built with
 * the themed context, and each of the three string props is forwarded to the view setter of the
 * same name, which triggers a redraw.
 */
package com.zensanex.view;

import android.support.annotation.Nullable;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class FeePieViewManager extends SimpleViewManager<FeePieView> {
    private static final String REACT_CLASS = "RCTFeePieViewAndroid";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected FeePieView createViewInstance(ThemedReactContext reactContext) {
        return new FeePieView(reactContext);
    }

    @ReactProp(name = "carLoan", customType = "String")
    public void setCarLoan(FeePieView view, @Nullable String value) {
        view.setCarLoan(value);
    }

    @ReactProp(name = "creditLoan", customType = "String")
    public void setCreditLoan(FeePieView view, @Nullable String value) {
        view.setCreditLoan(value);
    }

    /**
     * A null total passes through unchanged; TextUtils.isEmpty(null) is true, so the view then
     * draws only the full disc.
     */
    @ReactProp(name = "totalAmount", customType = "String")
    public void setTotalAmount(FeePieView view, @Nullable String value) {
        view.setTotalAmount(value);
    }
}
