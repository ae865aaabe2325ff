/*
 * Lets JavaScript drive the PdfView that PdfManager holds. loadPdf hands a URL to the current
 * view, and destoryPdf tears it down. Both steps run on the UI queue thread, where views must be
 * touched.
 */
package com.zensanex.module;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.zensanex.view.PdfManager;
import com.zensanex.view.PdfView;

public class PdfviewModule extends ReactContextBaseJavaModule{
    private static final String REACT_CLASS = "PdfviewModule";

    /**
     * The runnable reads this field when it runs, not when it was posted. Two quick loadPdf calls
     * may therefore both load the second URL.
     */
    private String pdfUrl;

    private ReactContext reactContext;

    public PdfviewModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @ReactMethod
    public void loadPdf(final String url){
        this.pdfUrl = url;
        reactContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                PdfView pdfView = PdfManager.getPdfView();
                // With no view registered, the URL is dropped, and nothing here retries once a
                // view appears.
                if(pdfView != null){
                    pdfView.loadPDF(pdfUrl);
                }
            }
        });
    }

    @ReactMethod
    public void destoryPdf(){
        reactContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                PdfManager.destroy();
            }
        });
    }
}
