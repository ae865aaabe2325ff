/*
 * Exposes MyWebView to React Native as the native component RCTMyWebViewAndroid and creates one
 * view for each component instance. It forwards the identifier, url and htmlString props to the
 * view's setters, and each url or htmlString update reloads the view.
 */
package com.zensanex.view;

import android.support.annotation.Nullable;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class MyWebViewManager extends SimpleViewManager<MyWebView> {

    private static final String REACT_CLASS = "RCTMyWebViewAndroid";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected MyWebView createViewInstance(ThemedReactContext reactContext) {
        return new MyWebView(reactContext);
    }

    @ReactProp(name = "identifier", customType = "String")
    public void setIdentifier(MyWebView view, @Nullable String identifier) {
        view.setIdentifier(identifier);
    }

    /**
     * A null url lets loadRequest fall back to the HTML string, if one is set.
     */
    @ReactProp(name = "url", customType = "String")
    public void setUrl(MyWebView view, @Nullable String url) {
        view.setUrl(url);
    }

    @ReactProp(name = "htmlString", customType = "String")
    public void setHtmlString(MyWebView view, @Nullable String htmlString) {
        view.setHtmlString(htmlString);
    }
}
