/*
 * Starts MainActivity under Robolectric with a MockWebServer as the app's server address and
 * JsRecorder as the React context, then checks the device events sent to JS, what lands in shared
 * preferences, and what the screen starts. The dispatcher answers /query-car-location with a fixed
 * status and keeps each such request so its body can be read; any other path gets an empty JSON
 * object. Delayed work is moved on with idleFor on the main looper's clock, while answers from the
 * server's thread are waited for with await, which idles the looper in real time. tearDown takes
 * the screen through its lifecycle and resets the AppDef statics the deep-link test changes.
 */
package com.zensanex;

import static com.zensanex.JsRecorder.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.zensanex.approot.AppDef;
import com.zensanex.common.datacontroller.DataController;
import com.zensanex.eventbus.ForegroundEvent;
import com.zensanex.module.AppJumpToRNModule;
import com.zensanex.service.LocationService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Main screen jobs: location, keyboard, deep links, status bar and focus. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * Car queries in arrival order: index 0 is the query after the first fix, index 1 the one
     * after reloadUserLocation.
     */
    private final List<RecordedRequest> carQueries = new ArrayList<>();
    private Application app;
    private JsRecorder js;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        // A dispatcher answers by path, so no test has to queue responses in the order the app
        // sends requests.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().equals("/query-car-location")) {
                    carQueries.add(request);
                    // The status of "1" here is what is later read back from the stored
                    // CarLocationKey entry.
                    return new MockResponse().setBody("{\"status\":\"1\",\"car_latitude\":\"30.2\"}");
                }
                return new MockResponse().setBody("{}");
            }
        });
        server.start();
        app = RuntimeEnvironment.getApplication();
        // Set before any screen starts so the app's requests go to the mock server; url("/") gives
        // its base address ending in a slash.
        DataController.setServerAddress(server.url("/").toString());
        js = JsRecorder.install();
    }

    @After
    public void tearDown() throws Exception {
        // controller stays null when a test failed before start; otherwise the screen is paused,
        // stopped and destroyed.
        if (controller != null) controller.pause().stop().destroy();
        server.shutdown();
        // the process-wide state a fresh start has: React not ready, no link kept
        AppDef.initializationRNok = false;
        AppDef.jumpToRnVO = null;
    }

    private MainActivity start(Intent intent) {
        // The controller is kept so tearDown and newIntent drive this same screen.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return controller.get();
    }

    private static void idleFor(long millis) {
        // Moves the looper's clock forward and runs the posted and delayed tasks due in that span,
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void grantedLocationReportsCityAndPositionAndQueriesTheCar() throws Exception {
        // Granted before start, unlike the denied test, where the answer is given by hand.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(30.2741);
        fix.setLongitude(120.1551);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);

        MainActivity activity = start(new Intent(app, MainActivity.class));
        // Nothing reaches JS right after start; the events below appear only after the looper is
        // moved on by 1000 and then 100 ms.
        assertTrue(js.payloads("positionLocated").isEmpty());
        idleFor(1000);
        idleFor(100);

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), service.getComponent().getClassName());
        // The city and the position event both come from the last known network fix set above.
        assertEquals("{\"userCity\":\"杭州\"}", js.payloads("userCity").get(0));
        JSONObject located = new JSONObject((String) js.payloads("positionLocated").get(0));
        assertEquals(30.2741, located.getDouble("latitude"), 1e-9);
        assertEquals(120.1551, located.getDouble("longitude"), 1e-9);
        // The latitude is kept as a string in the same digits as the fix.
        assertEquals("30.2741", MainApplication.latitude);
        assertEquals("杭州", DataController.getUserCity());
        assertTrue(app.getSharedPreferences("UserLocationKey", Context.MODE_PRIVATE)
                .getString("UserLocationKey", "").contains("latitude=30.2741"));

        // The car query is answered on the server's thread, so await idles the looper until a
        // request was seen and its answer stored under CarLocationKey.
        await("car location stored", () -> !carQueries.isEmpty()
                && app.getSharedPreferences("kCarLocationKey", Context.MODE_PRIVATE).contains("CarLocationKey"));
        // The query body is JSON carrying the user position as strings, matching the fix digit for
        // digit.
        JSONObject body = new JSONObject(carQueries.get(0).getBody().readUtf8());
        assertEquals("30.2741", body.getString("user_latitude"));
        assertEquals("120.1551", body.getString("user_longitude"));
        assertEquals("1", new JSONObject(app.getSharedPreferences("kCarLocationKey", Context.MODE_PRIVATE)
                .getString("CarLocationKey", "")).getString("status"));

        // a later fix queries the car with that position too
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // With the network provider enabled, reloading the location sends a second car query with
        // the same position.
        activity.reloadUserLocation();
        await("second car query", () -> carQueries.size() == 2);
        body = new JSONObject(carQueries.get(1).getBody().readUtf8());
        assertEquals("30.2741", body.getString("user_latitude"));
        assertEquals("120.1551", body.getString("user_longitude"));
    }

    @Test
    public void deniedLocationToastsAndTellsJs() {
        MainActivity activity = start(new Intent(app, MainActivity.class));
        // Both rationales are set before the looper advances, since the permission request is made
        // only during the idleFor that follows.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, true);
        idleFor(1000);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Answers with code 106, both entries denied, in the order the screen asked for them.
        activity.onRequestPermissionsResult(106, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        assertEquals("获取定位授权失败", ShadowToast.getTextOfLatestToast());
        assertEquals(1, js.payloads("positionDenied").size());
        // No location service is started after the denial.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void deepLinkIsKeptUntilJsIsReadyThenSent() {
        // JS isn't ready yet, so the link's query is only kept in AppDef.jumpToRnVO as JSON and no
        // event is sent.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("carrent://open?nameVC=Home&id=5")));
        assertEquals("{\"id\":\"5\",\"nameVC\":\"Home\"}", AppDef.jumpToRnVO);
        assertTrue(js.payloads("NativeJumpToRN").isEmpty());

        AppJumpToRNModule module = (AppJumpToRNModule) ((MainApplication) app).getJumpPackage()
                .createNativeModules(js).get(0);
        // Marks JS ready through the module, as the JS side does.
        module.setInitializationRNok(true);
        // A link without nameVC sends nothing even once JS is ready; the one with nameVC is sent
        // at once as JSON.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("carrent://open?id=7")));
        assertTrue(js.payloads("NativeJumpToRN").isEmpty());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("carrent://open?nameVC=Order&id=7")));
        assertEquals("{\"id\":\"7\",\"nameVC\":\"Order\"}", js.payloads("NativeJumpToRN").get(0));
    }

    @Test
    public void keyboardAndVisibleHeightChangesAreReported() throws Exception {
        View decor = start(new Intent(app, MainActivity.class)).getWindow().getDecorView();
        // Heights go to JS in dp: pixels divided by density, cut to an int.
        float scale = app.getResources().getDisplayMetrics().density;
        int height = decor.getRootView().getHeight();
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        // The first layout pass with the full display reports the keyboard hidden with height 0.
        assertEquals("{\"state\":\"键盘高度\",\"keyboardHeight\":0}", js.payloads("keyboardIsHiddenAndroid").get(0));
        js.events.clear();

        // the keyboard takes the bottom 300 px: the window's visible frame ends above it
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        // With density 2 and a 1000 px root, losing 300 px gives keyboardHeight 150 and a visible
        // height of 350.
        display.setHeight(height - 300);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals((int) (300 / scale),
                new JSONObject((String) js.payloads("keyboardIsShownAndroid").get(0)).getInt("keyboardHeight"));
        assertEquals("{\"height\":" + (int) ((height - 300) / scale) + "}", js.payloads("onGlobalLayout").get(0));

        display.setHeight(height);
        // Back at full height the hidden event is sent again and the full height is reported.
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(1, js.payloads("keyboardIsHiddenAndroid").size());
        assertEquals("{\"height\":" + (int) (height / scale) + "}", js.payloads("onGlobalLayout").get(1));

        // an on-screen navigation bar, 48 dp below the visible frame, with the keyboard hidden
        display.setHeight(height - (int) (48 * scale));
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        // Losing only 48 dp counts as hidden, not shown: hidden events reach two while shown stays
        // at one.
        assertEquals(2, js.payloads("keyboardIsHiddenAndroid").size());
        assertEquals(1, js.payloads("keyboardIsShownAndroid").size());
    }

    /**
     * Collects ForegroundEvents from the default EventBus while this test instance is registered.
     */
    private final List<ForegroundEvent> foreground = new ArrayList<>();

    @Subscribe
    public void onForeground(ForegroundEvent event) {
        foreground.add(event);
    }

    @Test
    public void statusBarIsTranslucentWithDarkTextAndFocusIsPosted() {
        MainActivity activity = start(new Intent(app, MainActivity.class));
        // The window draws the system bar backgrounds, and the layout goes under the status bar
        // with dark status bar text.
        assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) != 0);
        int ui = activity.getWindow().getDecorView().getSystemUiVisibility();
        assertTrue((ui & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0);
        assertTrue((ui & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);

        // Registered only around the focus calls and unregistered in finally, so a failure doesn't
        // leave this test on the shared bus.
        EventBus.getDefault().register(this);
        try {
            activity.onWindowFocusChanged(false);
            activity.onWindowFocusChanged(true);
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // Each focus change posts one event: losing focus gives false, gaining it true.
        assertEquals(2, foreground.size());
        assertFalse(foreground.get(0).isForeground());
        assertTrue(foreground.get(1).isForeground());
    }
}
