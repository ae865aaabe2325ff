/*
 * Hosts a WebView inside a frame layout for React Native and reports its navigation state to
 * JavaScript as JSON device events. Setting a url or an HTML string calls loadRequest, which stops
 * the current load and then loads the url with token, platform and source headers, or the HTML
 * string when the url is empty. The nested client and chrome classes write the title, url and two
 * loading flags back into the view and then call stateChanged. stateChanged packs those values,
 * plus back and forward availability, into MyWebViewState and sends it under the current
 * identifier. The constructor clears the app's cookies before anything is loaded.
 */
package com.zensanex.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.facebook.react.bridge.ReactContext;
import com.google.gson.Gson;
import com.growingio.android.sdk.agent.VdsAgent;
import com.zensanex.MainApplication;
import com.zensanex.R;
import com.zensanex.module.StorageModule;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

public class MyWebView extends FrameLayout {

    private WebView webview;
    private String url;
    private String htmlString;
    /**
     * Set true only when shouldOverrideUrlLoading catches one of the custom schemes; each page
     * start or finish resets it to false.
     */
    public boolean interceptLoading;
    public boolean loadingFinished;
    public String title;
    /**
     * Event name given to sendDeviceEvent, so listeners can tell several web views apart; the
     * identifier prop replaces this default.
     */
    private String identifier = "webviewEvent";

    private ReactContext reactContext;

    public MyWebView(ReactContext reactContext) {
        super(reactContext);

        this.reactContext = reactContext;

        LayoutInflater inflater = LayoutInflater.from(reactContext);
        View view = inflater.inflate(R.layout.my_webview_layout, this, true);

        this.webview = (WebView) view.findViewById(R.id.webview);
        // Both callback classes hold this view only through a weak reference, so the callbacks do
        // not keep the view alive.
        this.webview.setWebViewClient(new MyWebViewClient(this));
        MyWebViewChrome chrome = new MyWebViewChrome(this);
        // The chrome client is registered through the imported agent helper rather than by calling
        // setWebChromeClient directly.
        if (this.webview instanceof WebView) {
            VdsAgent.setWebChromeClient(this.webview, chrome);
        } else {
            this.webview.setWebChromeClient(chrome);
        }

        try {
            this.webview.getSettings().setAllowFileAccess(true); // 设置允许访问文件数据
            this.webview.getSettings().setDefaultTextEncodingName("utf-8");
            // Every load goes to the network instead of the cache, so a reloaded page always
            // reflects the server's current content.
            this.webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            // A 25 percent initial scale, together with a wide viewport and overview mode, lays
            // the page out at its declared width and shows it zoomed out to fit.
            this.webview.setInitialScale(25);
            this.webview.getSettings().setUseWideViewPort(true);//解析页面
            this.webview.getSettings().setLoadWithOverviewMode(true);
            this.webview.getSettings().setJavaScriptEnabled(true);
            this.webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        } catch (NullPointerException npe) {

        }

        // Cookies from earlier sessions are removed whenever a view is created. Before Lollipop
        // the removal is pushed out by CookieSyncManager, which needs createInstance first; from
        // Lollipop on, flush does the same job.
        CookieSyncManager.createInstance(MainApplication.getAppContext());
        CookieManager.getInstance().removeAllCookie();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        } else {
            CookieManager.getInstance().flush();
        }
    }

    /**
     * Each change to the prop triggers a fresh load, even when the value is unchanged.
     */
    public void setUrl(String url) {
        this.url = url;
        this.loadRequest();
    }

    public void setHtmlString(String htmlString) {
        this.htmlString = htmlString;

        this.loadRequest();
    }

    /**
     * The url takes precedence: when both url and htmlString are set, only the url is loaded. When
     * both are empty, the current load is stopped and nothing new starts. Any failure is printed
     * and otherwise ignored.
     */
    private void loadRequest() {
        try {
            this.webview.stopLoading();

            if (!TextUtils.isEmpty(this.url)) {

                HashMap<String, String> headers = new HashMap<>();

                Context context = MainApplication.getAppContext();
                // The logged-in user is stored as a JSON string under "loginUser" in the
                // preferences file named by StorageModule.preferenceKey.
                SharedPreferences pref = context.getSharedPreferences(StorageModule.preferenceKey, Context.MODE_PRIVATE);
                String loginUserString = pref.getString("loginUser", null);
                if (!TextUtils.isEmpty(loginUserString)) {
                    try {
                        JSONObject loginUser = new JSONObject(loginUserString);
                        String token = loginUser.getString("token");
                        // The token header is sent only when the token is non-empty and is not the
                        // text "null" in any letter case. A parse error or a missing token key
                        // leaves the header out without stopping the load.
                        if (!TextUtils.isEmpty(token) && !token.equalsIgnoreCase("null")) {
                            headers.put("token", token);
                        }
                    } catch (Exception ex) {

                    }
                }

                headers.put("platform", "android");
                headers.put("source", "mobileApp");

                this.webview.loadUrl(this.url, headers);

            } else if (!TextUtils.isEmpty(this.htmlString)) {
                // With about:blank as the base URL, relative links inside the HTML resolve against
                // it.
                this.webview.loadDataWithBaseURL("about:blank", this.htmlString, "text/html", "utf-8", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /**
     * Events are suppressed whenever htmlString is non-null. That holds even when it was set to an
     * empty string and the url is what actually loaded.
     */
    public void stateChanged() {
        if (this.htmlString == null) {
            MyWebViewState myWebViewState = new MyWebViewState();
            myWebViewState.url = this.url;
            myWebViewState.title = this.title;
            myWebViewState.interceptLoading = this.interceptLoading;
            myWebViewState.loadingFinished = this.loadingFinished;
            // Back and forward availability is read from the WebView at send time, not tracked in
            // fields.
            myWebViewState.canGoBack = this.webview.canGoBack();
            myWebViewState.canGoForward = this.webview.canGoForward();

            Gson gson = new Gson();
            String json = gson.toJson(myWebViewState);
            MainApplication.sendDeviceEvent(this.identifier, json);
        }
    }

    /**
     * Stores the URL the WebView reports, so later events carry the page actually reached rather
     * than the prop value.
     */
    public void onPageFinished(String url) {
        this.url = url;

        this.stateChanged();
    }

    public void onPageStart(String url) {
        this.url = url;

        this.stateChanged();
    }

    /**
     * Keeps the host view's title in step with the page title, which produces one extra state
     * event per title received.
     */
    static private class MyWebViewChrome extends WebChromeClient {

        private WeakReference<MyWebView> myWebView;

        public MyWebViewChrome(MyWebView myWebView) {
            super();
            this.myWebView = new WeakReference<MyWebView>(myWebView);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            // The title is written before stateChanged so that the event carries it.
            this.myWebView.get().title = title;
            this.myWebView.get().stateChanged();
        }
    }

    static public class MyWebViewClient extends WebViewClient {

        private WeakReference<MyWebView> myWebView;

        public MyWebViewClient(MyWebView myWebView) {
            super();
            this.myWebView = new WeakReference<MyWebView>(myWebView);
        }

        /**
         * URLs with no path are left to default handling. A URL in one of the two custom schemes
         * with a path, such as one ending in /done, is recorded as the current url with both flags
         * set, an event is sent, and true is returned so the WebView does not navigate to it.
         * Every other URL gets default handling.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean ret;

            Uri parsedUri = Uri.parse(url);
            String scheme = parsedUri.getScheme();
            String path = parsedUri.getPath();
            if (path == null) {
                ret = super.shouldOverrideUrlLoading(view, url);
            } else if (scheme.equals("tuotian") || scheme.equals("huizu")) {
                this.myWebView.get().url = url;
                this.myWebView.get().interceptLoading = true;
                this.myWebView.get().loadingFinished = true;

                this.myWebView.get().stateChanged();

                ret = true;
            } else {
                ret = super.shouldOverrideUrlLoading(view, url);
            }

            return ret;
        }

        /**
         * Marks the load finished with no interception before delegating, so the event sent by
         * onPageFinished shows that state.
         */
        @Override
        public void onPageFinished(WebView view, String url) {

            if (myWebView.get() != null) {
                myWebView.get().interceptLoading = false;
                myWebView.get().loadingFinished = true;

                myWebView.get().onPageFinished(url);
            }

            super.onPageFinished(view, url);
        }

        /**
         * Resets the title to a loading placeholder and clears both flags before the start event,
         * so listeners see a fresh loading state for each navigation.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            if (myWebView.get() != null) {
                myWebView.get().title = "正在载入";
                myWebView.get().interceptLoading = false;
                myWebView.get().loadingFinished = false;

                myWebView.get().onPageStart(url);
            }

            super.onPageStarted(view, url, favicon);
        }
    }

    /**
     * Gson serialises these public fields by name, so the JSON keys are exactly these six field
     * names.
     */
    static public class MyWebViewState {
        public String title;
        public String url;
        public boolean interceptLoading;
        public boolean loadingFinished;
        public boolean canGoBack;
        public boolean canGoForward;
    }
}
