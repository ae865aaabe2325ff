/*
 * Provides PdfView instances to React Native under the name "PdfManager". It also keeps one shared
 * PdfView and the last context in static fields, so other code can reach the current view through
 * getPdfView. createViewInstance reuses the cached view only while it has no parent, and destroy
 * clears both fields.
 */
package com.zensanex.view;

import android.support.annotation.Nullable;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class PdfManager extends SimpleViewManager<PdfView> {

    /**
     * Static, so the value is shared by every manager instance, even though createViewInstance
     * writes it through this.
     */
    private static ReactContext reactContext;
    private static PdfView pdfView = null;

    @Override
    public String getName() {
        return "PdfManager";
    }

    @Override
    protected PdfView createViewInstance(ThemedReactContext reactContext) {
        this.reactContext = reactContext;

        // A view still mounted elsewhere is not handed out again.
        if (this.pdfView == null || this.pdfView.getParent() != null) {
            this.pdfView = new PdfView(this.reactContext);
        }

        return this.pdfView;
    }

    @ReactProp(name = "pdfUrl", customType = "String")
    public void setPdfLoadURL(PdfView view, @Nullable String str) {
        view.loadPDF(str);
    }

    /**
     * Builds a view lazily when none is cached but a context has been seen. Returns null before
     * the first createViewInstance and after destroy.
     */
    public static PdfView getPdfView() {

        if (pdfView == null && reactContext != null) {
            pdfView = new PdfView(reactContext);
        }

        return pdfView;
    }

    public static void destroy() {
        reactContext = null;
        pdfView = null;
    }
}
