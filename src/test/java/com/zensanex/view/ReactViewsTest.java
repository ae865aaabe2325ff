/*
 * Builds each custom native view as React would and checks what it does. A view manager is found
 * among the packages from MainApplication's ReactNativeHost, through reflection, because
 * getPackages is protected. The view is created with a ThemedReactContext around a Robolectric
 * activity, and props are set through updateProperties. setUp installs a JsRecorder, attaches a
 * UIManagerModule whose event dispatcher only collects events into dispatched, and builds the
 * activity; tearDown destroys it. Tests drive the views through Robolectric shadows and the paused
 * main looper's clock. Payloads sent to JavaScript are read back from the recorder, and native
 * view events from dispatched.
 */
package com.zensanex.view;

import static com.zensanex.JsRecorder.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.zensanex.JsRecorder;
import com.zensanex.MainApplication;
import com.zensanex.R;
import com.zensanex.common.smartrefreshlayout.SmartRefreshLayout;
import com.zensanex.module.StorageModule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/**
 * The web page, cached image, loan pie and pull-to-refresh components, created by the view
 * managers that MainApplication's registered packages give, with props set as React sets them.
 */
@RunWith(RobolectricTestRunner.class)
public class ReactViewsTest {

    /**
     * A fresh recorder from each setUp serves as the React context for the UI manager, the view
     * managers and the themed context; payloads(name) returns what was emitted to JavaScript under
     * that event name.
     */
    private JsRecorder js;
    private ThemedReactContext themed;
    /**
     * Built through create, start and resume in setUp and destroyed in tearDown, so each test
     * attaches its views to its own activity.
     */
    private ActivityController<Activity> screen;
    /** Events that reached the UI manager's event dispatcher. */
    private final List<Event> dispatched = new ArrayList<>();

    @Before
    public void setUp() {
        js = JsRecorder.install();
        // The UI manager gets no view managers of its own, since the tests take managers from the
        // app's packages. Overriding getEventDispatcher stores native events such as topRefresh in
        // dispatched instead of passing them on.
        UIManagerModule uiManager = new UIManagerModule(js, new ArrayList<ViewManager>(), 0) {
            private final EventDispatcher dispatcher = new EventDispatcher(js) {
                @Override
                public void dispatchEvent(Event event) {
                    dispatched.add(event);
                }
            };

            @Override
            public EventDispatcher getEventDispatcher() {
                return dispatcher;
            }
        };
        js.attachBridge(uiManager);
        screen = Robolectric.buildActivity(Activity.class).setup();
        // Views are created with this context, which wraps the activity together with the
        // recorder.
        themed = new ThemedReactContext(js, screen.get());
    }

    @After
    public void tearDown() {
        screen.destroy();
    }

    @SuppressWarnings("unchecked")
    private <V extends View> ViewManager<V, ?> manager(String name) throws Exception {
        Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
        getPackages.setAccessible(true);
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        for (ReactPackage p : (List<ReactPackage>) getPackages.invoke(app.getReactNativeHost())) {
            for (ViewManager m : p.createViewManagers(js)) {
                if (m.getName().equals(name)) return m;
            }
        }
        throw new AssertionError(name + " is not registered");
    }

    /**
     * Turns alternating keys and values into a ReactStylesDiffMap, the form React hands to
     * updateProperties, so the manager's prop setters run as they would in the app.
     */
    private static <V extends View> void props(ViewManager<V, ?> manager, V view, Object... keysAndValues) {
        manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of(keysAndValues)));
    }

    /**
     * Moves the paused main looper's clock forward by ms and runs every task due by then, delayed
     * posts included; later tasks stay queued.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // ---- RCTMyWebViewAndroid ----

    @Test
    public void webViewLoadsUrlWithHeadersAndReportsPageStates() throws Exception {
        // Stores a login record under loginUser; its token tk1 must come back as the token header
        // of the page load.
        RuntimeEnvironment.getApplication().getSharedPreferences(StorageModule.preferenceKey, Context.MODE_PRIVATE)
                .edit().putString("loginUser", "{\"token\":\"tk1\"}").commit();
        ViewManager<MyWebView, ?> manager = manager("RCTMyWebViewAndroid");
        MyWebView view = manager.createView(themed, null);
        props(manager, view, "url", "https://pages.test/contract");

        // The page engine is the child with id webview inside MyWebView; its shadow records the
        // last URL and the extra headers given to loadUrl.
        WebView web = view.findViewById(R.id.webview);
        assertEquals("https://pages.test/contract", shadowOf(web).getLastLoadedUrl());
        assertEquals("tk1", shadowOf(web).getLastAdditionalHttpHeaders().get("token"));
        assertEquals("android", shadowOf(web).getLastAdditionalHttpHeaders().get("platform"));
        assertEquals("mobileApp", shadowOf(web).getLastAdditionalHttpHeaders().get("source"));

        // The page engine's callbacks, through the clients the view set (the chrome one via VdsAgent).
        WebViewClient client = shadowOf(web).getWebViewClient();
        // These three callbacks must give three webviewEvent payloads, each a JSON string: a
        // loading state with a fixed title, a finished state carrying the URL passed to
        // onPageFinished, and then the received title.
        client.onPageStarted(web, "https://pages.test/contract", null);
        client.onPageFinished(web, "https://pages.test/contract#top");
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Contract");
        List<Object> states = js.payloads("webviewEvent");
        assertEquals(3, states.size());
        JSONObject start = new JSONObject((String) states.get(0));
        assertEquals("正在载入", start.getString("title"));
        assertFalse(start.getBoolean("loadingFinished"));
        JSONObject finish = new JSONObject((String) states.get(1));
        assertTrue(finish.getBoolean("loadingFinished"));
        assertEquals("https://pages.test/contract#top", finish.getString("url"));
        assertEquals("Contract", new JSONObject((String) states.get(2)).getString("title"));

        // App links are not loaded but reported, under the identifier prop's name; others load.
        props(manager, view, "identifier", "payPage");
        // Both app schemes are intercepted (true) and reported under the identifier's name, while
        // the https link loads and is not reported, so payPage ends with 2 payloads.
        assertTrue(client.shouldOverrideUrlLoading(web, "huizu://pay/result?ok=1"));
        JSONObject intercepted = new JSONObject((String) js.payloads("payPage").get(0));
        assertTrue(intercepted.getBoolean("interceptLoading"));
        assertEquals("huizu://pay/result?ok=1", intercepted.getString("url"));
        assertTrue(client.shouldOverrideUrlLoading(web, "tuotian://back/home"));
        assertFalse(client.shouldOverrideUrlLoading(web, "https://pages.test/next"));
        assertEquals(2, js.payloads("payPage").size());
    }

    @Test
    public void webViewLoadsHtmlStringWithoutStateEvents() throws Exception {
        ViewManager<MyWebView, ?> manager = manager("RCTMyWebViewAndroid");
        MyWebView view = manager.createView(themed, null);
        props(manager, view, "htmlString", "<p>terms</p>");

        WebView web = view.findViewById(R.id.webview);
        // An htmlString goes through loadDataWithBaseURL with base about:blank, never through
        // loadUrl, and finishing that page emits nothing to JavaScript.
        assertNull(shadowOf(web).getLastLoadedUrl());
        assertEquals("<p>terms</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertEquals("about:blank", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        assertTrue(js.events.isEmpty());
    }

    // ---- RCTTTImageViewAndroid ----

    private static byte[] png(int width, int height) throws Exception {
        // Encodes an all-black RGB image of the given size as PNG bytes with the JVM's ImageIO,
        // giving a real image to serve or to cache.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /**
     * params is the view's only prop: a JSON string with imageUrl, defaultImage, contentMode,
     * quality and delay as each test needs.
     */
    private TTImageView imageView(ViewManager<TTImageView, ?> manager, String params) {
        TTImageView view = manager.createView(themed, null);
        props(manager, view, "params", params);
        return view;
    }

    private static ImageView image(TTImageView view) {
        return view.findViewById(R.id.tt_image_view);
    }

    @Test
    public void imageIsDownloadedOnceScaledCopiesWrittenAndEveryViewRefreshed() throws Exception {
        // Only one answer is queued, a 1024×768 PNG.
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(new Buffer().write(png(1024, 768))));
        server.start();
        try {
            String url = server.url("/img/car.png").toString();
            String params = "{\"defaultImage\":\"/input_clean.png\",\"imageUrl\":\"" + url + "\"}";
            ViewManager<TTImageView, ?> manager = manager("RCTTTImageViewAndroid");
            // Two views share the same URL. Before any download each one shows the input_clean
            // resource named by defaultImage, unscaled (CENTER).
            TTImageView first = imageView(manager, params);
            TTImageView second = imageView(manager, params);
            assertEquals(ImageView.ScaleType.CENTER, image(first).getScaleType());
            assertEquals(R.drawable.input_clean, shadowOf(image(first).getDrawable()).getCreatedFromResId());

            screen.get().setContentView(first);
            screen.get().addContentView(second, new ViewGroup.LayoutParams(10, 10));
            // Loading waits on the main looper's clock: at 150 ms the server has seen no request,
            // and 100 ms more lets the download begin.
            idle(150);
            assertEquals(0, server.getRequestCount());
            idle(100);
            // The download runs in real time off the main thread, so await polls until the second
            // view shows a bitmap. Each miss advances the looper 20 ms so delayed posts back to
            // the views can run.
            await("downloaded image shown", () -> {
                if (image(second).getDrawable() instanceof BitmapDrawable) return true;
                idle(20); // the views post with delays: their clock moves on too
                return false;
            });

            // One request served both views.
            assertEquals(1, server.getRequestCount());
            assertEquals("/img/car.png", server.takeRequest().getPath());
            assertTrue(image(first).getDrawable() instanceof BitmapDrawable);
            assertTrue(image(second).getDrawable() instanceof BitmapDrawable);
            // When params give no contentMode, the downloaded image shows with CENTER_CROP.
            assertEquals(ImageView.ScaleType.CENTER_CROP, image(second).getScaleType());
            // Files live in the external cache dir, named by the URL string's decimal hashCode.
            // From the 1024×768 original, the low copy is 256×192 and the medium copy 512×384: a
            // quarter and a half of the longest side.
            File cache = RuntimeEnvironment.getApplication().getExternalCacheDir();
            String key = "" + url.hashCode();
            assertTrue(new File(cache, key).exists());
            assertEquals(256, longestSide(new File(cache, key + "low")));
            assertEquals(512, longestSide(new File(cache, key + "medium")));
        } finally {
            server.shutdown();
        }
    }

    private static int longestSide(File file) {
        // inJustDecodeBounds reads only the header, filling outWidth and outHeight without
        // decoding pixels; the larger one is returned, e.g. 256 for 256×192.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        return Math.max(bounds.outWidth, bounds.outHeight);
    }

    @Test
    public void cachedImageIsShownWithoutDownloadInEachContentMode() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        try {
            String url = server.url("/img/cached.png").toString();
            // A 40×30 PNG is written where the view looks for the cached file. The server has no
            // queued answer, so every image below must come from disk.
            File cached = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "" + url.hashCode());
            try (FileOutputStream out = new FileOutputStream(cached)) {
                out.write(png(40, 30));
            }
            ViewManager<TTImageView, ?> manager = manager("RCTTTImageViewAndroid");
            TTImageView view = imageView(manager, "{\"imageUrl\":\"" + url + "\",\"contentMode\":\"scaleToFill\"}");
            screen.get().setContentView(view);
            idle(200);
            // scaleToFill maps to FIT_XY, and a width of 40 shows the cached file is displayed at
            // its own size.
            assertEquals(ImageView.ScaleType.FIT_XY, image(view).getScaleType());
            assertEquals(40, ((BitmapDrawable) image(view).getDrawable()).getBitmap().getWidth());

            // no scaled copy was made (memory was short at download time): the original shows
            props(manager, view, "params", "{\"imageUrl\":\"" + url + "\",\"quality\":\"low\",\"contentMode\":\"scaleToFill\"}");
            // Clearing the drawable means the next width check sees only what the quality=low
            // params loaded.
            image(view).setImageDrawable(null);
            idle(200);
            assertEquals(40, ((BitmapDrawable) image(view).getDrawable()).getBitmap().getWidth());

            // Each mode is set with delay 0.5, read as seconds. At 450 ms the scale type is still
            // the earlier one, and by 500 ms it has changed: aspectFit gives FIT_CENTER, while
            // aspectFill and an empty mode give CENTER_CROP.
            String[][] modes = {{"aspectFit", "FIT_CENTER"}, {"aspectFill", "CENTER_CROP"}, {"", "CENTER_CROP"}};
            for (String[] mode : modes) {
                ImageView.ScaleType before = image(view).getScaleType();
                props(manager, view, "params", "{\"imageUrl\":\"" + url + "\",\"contentMode\":\"" + mode[0]
                        + "\",\"delay\":0.5}");
                idle(450);
                assertEquals(before, image(view).getScaleType());
                idle(50);
                assertEquals(mode[0], mode[1], image(view).getScaleType().name());
            }
            assertEquals(0, server.getRequestCount());
        } finally {
            server.shutdown();
        }
    }

    // ---- RCTFeePieViewAndroid ----

    @Test
    public void pieDrawsCreditShareFromTwelveAndRedrawsOnPropChange() throws Exception {
        // Amounts are strings, as React sends them.
        ViewManager<FeePieView, ?> manager = manager("RCTFeePieViewAndroid");
        FeePieView pie = manager.createView(themed, null);
        props(manager, pie, "carLoan", "75", "creditLoan", "25", "totalAmount", "100");
        // Laid out at 100×100 and drawn onto a bitmap canvas whose shadow records each drawArc
        // call.
        pie.layout(0, 0, 100, 100);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        pie.draw(canvas);

        ShadowCanvas drawn = shadowOf(canvas);
        // A full 360° base circle is drawn in #FF9C1B, then a #FFD834 wedge starting at 270° (the
        // top, because canvas angles run clockwise from three o'clock). The wedge sweeps
        // creditLoan/totalAmount × 360, here 25/100 × 360 = 90°; carLoan gets no wedge of its own.
        assertEquals(2, drawn.getArcPaintHistoryCount());
        assertEquals(360f, drawn.getDrawnArc(0).sweepAngle, 0f);
        assertEquals(Color.parseColor("#FF9C1B"), drawn.getDrawnArc(0).paint.getColor());
        assertEquals(270f, drawn.getDrawnArc(1).startAngle, 0f);
        assertEquals(90f, drawn.getDrawnArc(1).sweepAngle, 0.01f);
        assertEquals(Color.parseColor("#FFD834"), drawn.getDrawnArc(1).paint.getColor());
        // Drawing clears the dirty flag and a prop change sets it again. Redrawing with creditLoan
        // 50 gives 50/100 × 360 = 180°.
        assertFalse(pie.isDirty());

        props(manager, pie, "creditLoan", "50");
        assertTrue(pie.isDirty());
        Canvas again = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        pie.draw(again);
        assertEquals(180f, shadowOf(again).getDrawnArc(1).sweepAngle, 0.01f);

        // No total: no wedge.
        props(manager, pie, "totalAmount", "undefined");
        // A totalAmount that is not a number still invalidates the view, and the wedge sweep drops
        // to 0 instead of failing.
        assertTrue(pie.isDirty());
        Canvas none = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        pie.draw(none);
        assertEquals(0f, shadowOf(none).getDrawnArc(1).sweepAngle, 0f);

        // A credit amount that is not a number: no wedge either.
        props(manager, pie, "totalAmount", "100", "creditLoan", "");
        Canvas empty = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        pie.draw(empty);
        assertEquals(0f, shadowOf(empty).getDrawnArc(1).sweepAngle, 0f);
    }

    // ---- RCTPullToRefreshAndroid ----

    private static void pull(View layout, float distance) {
        // One drag at x 50: down at y 10, a move to y 30, a move to 30 + distance, then up there.
        // All four events share one downTime and are 10 ms apart.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 30, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, 30 + distance, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, 30 + distance, 0));
    }

    @Test
    public void pullPastTriggerSendsTopRefreshAndFinishRefreshCommandEndsIt() throws Exception {
        ViewManager<SmartRefreshLayout, ?> manager = manager("RCTPullToRefreshAndroid");
        SmartRefreshLayout layout = manager.createView(themed, null);
        // The topRefresh event must carry 7 as its view tag.
        layout.setId(7);
        // The manager exports topRefresh to JavaScript as onRefreshReleased and maps FinishRefresh
        // to command 100, the id passed to receiveCommand below.
        assertEquals("onRefreshReleased", ((Map<?, ?>) manager.getExportedCustomDirectEventTypeConstants()
                .get("topRefresh")).get("registrationName"));
        assertEquals(Integer.valueOf(100), manager.getCommandsMap().get("FinishRefresh"));

        // A plain child added through the manager; its translationY shows how far the layout moves
        // its content.
        View child = new View(screen.get());
        ((ViewGroupManager<SmartRefreshLayout>) manager).addView(layout, child, 0);
        screen.get().setContentView(layout);
        idle(10);
        // Header height in pixels is 100 dp times density, e.g. 100 at density 1; the pulls below
        // are fractions of it.
        int header = (int) (100 * layout.getResources().getDisplayMetrics().density);

        // Props reach the layout: with refresh off a long pull does nothing.
        props(manager, layout, "EnableRefresh", false, "DragRate", 1.0, "HeaderTriggerRate", 0.5);
        // With refresh disabled, a pull of two header heights moves nothing and dispatches
        // nothing.
        pull(layout, header * 2);
        idle(500);
        assertTrue(dispatched.isEmpty());
        assertEquals(0f, child.getTranslationY(), 0f);

        // Refresh on, a pull of 0.6 header heights passes the 0.5 trigger at drag rate 1.
        props(manager, layout, "EnableRefresh", true);
        // At drag rate 1, a pull of 0.6 header heights passes the 0.5 trigger. It gives one
        // topRefresh for tag 7, and the content rests one header height down while refreshing.
        pull(layout, header * 0.6f);
        idle(500);
        assertEquals(1, dispatched.size());
        assertEquals("topRefresh", dispatched.get(0).getEventName());
        assertEquals(7, dispatched.get(0).getViewTag());
        assertEquals(header, child.getTranslationY(), 1f);

        // Command 100 ends the refresh, and within 500 ms the content is back at 0.
        manager.receiveCommand(layout, 100, null);
        idle(500);
        assertEquals(0f, child.getTranslationY(), 0f);
        // A short pull below the trigger does not refresh.
        pull(layout, header * 0.3f);
        // A pull of 0.3 header heights stays under the 0.5 trigger, so the count stays at 1.
        idle(500);
        assertEquals(1, dispatched.size());
    }
}
