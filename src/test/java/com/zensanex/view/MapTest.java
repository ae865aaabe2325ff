/*
 * Tests the map views and BaiduMapModule that BaiduMapViewPackage gives React Native, with a
 * JsRecorder as the React context so emitted events and callback arguments can be asserted. setUp
 * grants location, enables GPS with a last-known fix at PEOPLES_SQUARE, clears MainApplication's
 * stored position, starts MainActivity, and builds the package's view managers and module; views
 * come from create(), which picks a manager by its React name. The MockWebServer answers each path
 * from answers or with "{}". Time moves by driving the main looper, background answers are waited
 * for with await and settle, and tearDown clears the module's map state before the activity and
 * server go.
 */
package com.zensanex.view;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.os.Looper.getMainLooper;
import static com.zensanex.JsRecorder.await;
import static com.zensanex.JsRecorder.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.zensanex.JsRecorder;
import com.zensanex.MainActivity;
import com.zensanex.MainApplication;
import com.zensanex.R;
import com.zensanex.common.datacontroller.DataController;
import com.zensanex.module.BaiduMapModule;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The map jobs, through BaiduMapViewPackage as JavaScript reaches them: the car map, the address
 * picker, the location state, the city name of a point and the city POI search. Fixes come from
 * Android's LocationManager; the backend is a MockWebServer.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
    /**
     * Order matters where the requested permissions are passed back in answerPermissions.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * The two fixed points; positions are compared with near(), to within 1e-4 degrees.
     */
    private static final LatLng PEOPLES_SQUARE = new LatLng(31.236284, 121.482052), BUND = new LatLng(31.245105, 121.497697);

    private final MockWebServer server = new MockWebServer();
    /**
     * Filled on the test thread and read on the dispatcher thread, hence concurrent.
     */
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = app.getSystemService(LocationManager.class);
    private ActivityController<MainActivity> controller;
    private JsRecorder js;
    private List<ViewManager> managers;
    private BaiduMapModule module;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Any path without an entry gets an empty JSON object, so no request fails
                // outright.
                return new MockResponse().setBody(answers.getOrDefault(request.getPath(), "{}"));
            }
        });
        server.start();
        DataController.setServerAddress(server.url("/").toString());
        shadowOf(app).grantPermissions(LOCATION);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(PEOPLES_SQUARE.latitude);
        fix.setLongitude(PEOPLES_SQUARE.longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // Reset so a position kept from an earlier test cannot answer getUserLocation; it answers
        // nulls until a new fix arrives.
        MainApplication.latitude = MainApplication.longitude = null;
        // Built before the module and views, because views are created in a ThemedReactContext
        // over this activity and permission requests go through it.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        js = JsRecorder.install();
        js.attachBridge(null);
        BaiduMapViewPackage maps = new BaiduMapViewPackage();
        managers = maps.createViewManagers(js);
        // The module is the first of the package's native modules.
        module = (BaiduMapModule) maps.createNativeModules(js).get(0);
    }

    @After
    public void tearDown() throws Exception {
        // Clears the state of both map views and idles the looper so their posted clean-up runs
        // before the activity is destroyed.
        module.clear();
        module.stopSelectAddress();
        module.clearSelectAddress();
        shadowOf(getMainLooper()).idle();
        controller.pause().stop().destroy();
        server.shutdown();
    }

    @Test
    public void carMapCentresOnTheFixAndDrawsTheRouteToTheAnsweredCar() throws Exception {
        // The car is answered at BUND, so the route runs from the user's fix at PEOPLES_SQUARE to
        // BUND.
        answers.put("/query-car-location", "{\"car_latitude\":\"31.245105\",\"car_longitude\":\"121.497697\"}");
        BaiduMapView view = (BaiduMapView) create("RCTBaiduMapViewAndroid");
        BaiduMap map = map(view);
        module.start();
        // start() drops the position back to the default point; the next fix (a minute on) sets it again
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertNear(PEOPLES_SQUARE, map.getMapStatus().target);
        // The fix centres the map at zoom 18.
        assertEquals(18f, map.getMapStatus().zoom, 0);

        // Setting the contract id starts the car query; idling runs what it posted.
        module.setConstractId("C-1");
        shadowOf(getMainLooper()).idle();
        JSONObject body;
        do { // the map's query, not the one MainActivity sends with its own fixes
            // take() discards requests to other paths; this loop also discards car queries without
            // a contract_id.
            body = new JSONObject(take("/query-car-location").getBody().readUtf8());
        } while (!body.has("contract_id"));
        assertEquals("C-1", body.getString("contract_id"));
        // The query also carries the user's fix.
        assertNear(PEOPLES_SQUARE, new LatLng(body.getDouble("user_latitude"), body.getDouble("user_longitude")));
        // The route is set from the server's answer off the main thread, so the test waits for it.
        await("route drawn", () -> view.route != null);
        assertNear(PEOPLES_SQUARE, view.route.getStarting().getLocation());
        assertNear(BUND, view.route.getTerminal().getLocation());
        // A route leaves a polyline and a marker at each end.
        assertTrue(overlays(map).stream().anyMatch(o -> o instanceof Polyline));
        assertTrue(overlays(map).stream().anyMatch(o -> o instanceof Marker && near(BUND, ((Marker) o).getPosition())));
        assertTrue(overlays(map).stream().anyMatch(o -> o instanceof Marker && near(PEOPLES_SQUARE, ((Marker) o).getPosition())));

        // The current-location button recentres the map on the user's fix.
        view.findViewById(R.id.btn_currentLocation).performClick();
        assertNear(PEOPLES_SQUARE, map.getMapStatus().target);
        module.start();
        // Showing only the user drops the route and its overlays, leaving a single one.
        module.showUserLocationOnly();
        shadowOf(getMainLooper()).idle();
        assertNull(view.route);
        assertEquals(1, overlays(map).size());
        // clear() releases the view the manager keeps, so mapView() reads null afterwards.
        module.clear();
        shadowOf(getMainLooper()).idle();
        assertNull(BaiduMapViewManager.mapView());
    }

    @Test
    public void carMapStoppedThenStartedTakesFixesAgain() throws Exception {
        BaiduMapView view = (BaiduMapView) create("RCTBaiduMapViewAndroid");
        shadowOf(getMainLooper()).idle();
        // Stopping and starting again must leave the location client taking fixes; a minute of
        // looper time lets the next fix arrive.
        module.stop();
        module.start();
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1));
        view.findViewById(R.id.btn_currentLocation).performClick();
        assertNear(PEOPLES_SQUARE, map(view).getMapStatus().target);
    }

    @Test
    public void aMapMountedWhileAnotherIsGetsItsOwnView() {
        // For each map type, a second view made while the first is attached must be a new
        // instance, not the one the manager already holds.
        for (String name : new String[]{"RCTBaiduMapViewAndroid", "RCTAddressSelectViewAndroid"}) {
            View first = create(name);
            controller.get().addContentView(first, new ViewGroup.LayoutParams(-1, -1));
            View second = create(name);
            controller.get().addContentView(second, new ViewGroup.LayoutParams(-1, -1));
            assertNotSame(first, second);
        }
    }

    @Test
    public void carMapWithNoCarPositionAnsweredShowsOnlyTheUser() throws Exception {
        BaiduMapView view = (BaiduMapView) create("RCTBaiduMapViewAndroid");
        module.start();
        // No answer is set for the car query, so the server returns "{}" and there is no car
        // position.
        module.setConstractId("C-2");
        shadowOf(getMainLooper()).idle();
        take("/query-car-location");
        // The log line under tag TAG marks that the answer was handled; only then can the absence
        // of a route be checked.
        await("car position logged",
                () -> ShadowLog.getLogsForTag("TAG").stream().anyMatch(l -> l.msg.startsWith("用户的车辆位置为")));
        shadowOf(getMainLooper()).idle();
        assertNull(view.route);
        List<Overlay> overlays = overlays(map(view));
        // Only the user's marker remains.
        assertEquals(1, overlays.size());
        assertTrue(overlays.get(0) instanceof Marker);
    }

    @Test
    public void carMapWithLocationDeniedGetsNoFixes() throws Exception {
        // Denied with rationale shown, so creating the view leads to a permission request that is
        // then refused.
        shadowOf(app).denyPermissions(LOCATION);
        for (String permission : LOCATION) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        BaiduMapView view = (BaiduMapView) create("RCTBaiduMapViewAndroid");
        answerPermissions(PERMISSION_DENIED);
        assertEquals("获取定位授权失败", ShadowToast.getTextOfLatestToast());
        // After the refusal a toast appears and no location client is ever created.
        assertNull(view.mLocClient);
    }

    @Test
    public void zoomButtonsStepByOneAndDisableAtTheLimits() throws Exception {
        BaiduMapView view = (BaiduMapView) create("RCTBaiduMapViewAndroid");
        shadowOf(getMainLooper()).idle();
        BaiduMap map = map(view);
        TextView in = view.findViewById(R.id.btn_Zoomin), out = view.findViewById(R.id.btn_Zoomout);
        in.performClick();
        // Each zoom-in click adds one to the starting 18.
        assertEquals(19f, map.getMapStatus().zoom, 0);
        // Three more clicks from 19 would reach 22, but zoom stops at 21 and zoom-in disables.
        for (int i = 0; i < 3; i++) in.performClick();
        assertEquals(21f, map.getMapStatus().zoom, 0);
        assertFalse(in.isEnabled());
        assertTrue(out.isEnabled());
        out.performClick();
        assertEquals(20f, map.getMapStatus().zoom, 0);
        assertTrue(in.isEnabled());
        // Sixteen clicks from 20 would reach 4, but zoom stops at 5 and zoom-out disables.
        for (int i = 0; i < 16; i++) out.performClick();
        assertEquals(5f, map.getMapStatus().zoom, 0);
        assertFalse(out.isEnabled());
        assertTrue(in.isEnabled());
    }

    @Test
    public void addressPickerReportsTheAddressAtTheMapCentre() throws Exception {
        AddressSelectView view = (AddressSelectView) create("RCTAddressSelectViewAndroid");
        BaiduMap map = map(view);
        // The options are a JSON string; here only a title.
        module.startSelectAddress("{\"title\":\"还车地点\"}");
        shadowOf(getMainLooper()).idle();
        map.setMapStatus(MapStatusUpdateFactory.newLatLng(BUND)); // the user pans the map
        // Panning triggers a lookup of the new centre; nextAddress waits for the addressResult
        // event it emits.
        JSONObject address = nextAddress();
        assertEquals("外滩", address.getString("poiName"));
        assertEquals("上海市黄浦区中山东一路1号", address.getString("address"));
        assertEquals("中山东一路", address.getString("streetName"));
        assertEquals("1号", address.getString("streetNumber"));
        assertEquals("上海市", address.getString("city"));
        assertEquals("黄浦区", address.getString("district"));
        assertNear(BUND, new LatLng(address.getDouble("latitude"), address.getDouble("longitude")));
        // The centre pin shows while picking.
        assertEquals(View.VISIBLE, view.findViewById(R.id.center_location_flag).getVisibility());

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60)); // the next fix
        // Recentring on the fix yields a new addressResult for PEOPLES_SQUARE.
        module.showUserLocation();
        address = nextAddress();
        assertEquals("人民广场", address.getString("poiName"));
        assertNear(PEOPLES_SQUARE, new LatLng(address.getDouble("latitude"), address.getDouble("longitude")));

        // stopped and started again, it still reports the address at the centre
        module.stopSelectAddress();
        module.startSelectAddress("{\"title\":\"还车地点\"}");
        shadowOf(getMainLooper()).idle();
        map.setMapStatus(MapStatusUpdateFactory.newLatLng(BUND));
        assertEquals("外滩", nextAddress().getString("poiName"));

        // Checked non-empty first, so the empty list after clearSelectAddress proves the removal.
        assertFalse(overlays(map).isEmpty());
        module.clearSelectAddress();
        shadowOf(getMainLooper()).idle();
        assertNull(AddressSelectViewManager.mapView());
        assertTrue(overlays(map).isEmpty());
    }

    @Test
    public void addressPickerStartedBeforeTheGrantTakesFixesAfterIt() throws Exception {
        // Started while denied, the picker requests permission; once the grant arrives through
        // answerPermissions, showUserLocation finds the fix.
        shadowOf(app).denyPermissions(LOCATION);
        create("RCTAddressSelectViewAndroid");
        module.startSelectAddress("{\"title\":\"还车地点\"}");
        shadowOf(getMainLooper()).idle();
        shadowOf(app).grantPermissions(LOCATION);
        answerPermissions(PERMISSION_GRANTED);
        module.showUserLocation();
        assertEquals("人民广场", nextAddress().getString("poiName"));
    }

    @Test
    public void addressPickerForDisplayShowsTheCarAndHidesThePin() throws Exception {
        AddressSelectView view = (AddressSelectView) create("RCTAddressSelectViewAndroid");
        BaiduMap map = map(view);
        // For display with a car position: the map centres on the car at zoom 18, marks it, hides
        // the pin and still reports the car's address.
        module.startSelectAddress("{\"forDisplayPos\":true,\"carLatitude\":31.245105,\"carLongitude\":121.497697}");
        assertEquals("外滩", nextAddress().getString("poiName"));
        assertNear(BUND, map.getMapStatus().target);
        assertEquals(18f, map.getMapStatus().zoom, 0);
        assertTrue(overlays(map).stream().anyMatch(o -> o instanceof Marker && near(BUND, ((Marker) o).getPosition())));
        assertEquals(View.GONE, view.findViewById(R.id.center_location_flag).getVisibility());
    }

    @Test
    public void locationStateFollowsProvidersPermissionAndFixes() throws Exception {
        JsRecorder.Calls permission = new JsRecorder.Calls(), where = new JsRecorder.Calls();
        // Before any fix, permission answers 0 and location two nulls, since setUp cleared the
        // stored position.
        module.getPermission(permission);
        module.getUserLocation(where);
        assertEquals(0, permission.last()[0]);
        assertEquals(2, where.last().length);
        assertNull(where.last()[0]);
        assertNull(where.last()[1]);

        // With both providers off, relocate shows a toast and emits positionClosed once.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        module.relocate();
        assertEquals("定位服务未开启", ShadowToast.getTextOfLatestToast());
        assertEquals(1, js.payloads("positionClosed").size());

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Provider back on but permission denied: relocate requests it, and the refusal emits
        // positionDenied.
        shadowOf(app).denyPermissions(LOCATION);
        module.relocate();
        answerPermissions(PERMISSION_DENIED);
        assertFalse(js.payloads("positionDenied").isEmpty());

        shadowOf(app).grantPermissions(LOCATION);
        // Once granted, the fix emits positionLocated and userCity; permission then answers 1 and
        // location the fix as two strings.
        module.relocate();
        await("positionLocated", () -> !js.payloads("positionLocated").isEmpty());
        assertEquals("{\"userCity\":\"上海\"}", js.payloads("userCity").get(0));
        module.getPermission(permission);
        module.getUserLocation(where);
        assertEquals(1, permission.last()[0]);
        assertEquals("31.236284", where.last()[0]);
        assertEquals("121.482052", where.last()[1]);
    }

    @Test
    public void cityNameAndCitySearchAnswerFromThePlaces() throws Exception {
        JsRecorder.Calls name = new JsRecorder.Calls(), found = new JsRecorder.Calls(), none = new JsRecorder.Calls();
        JsRecorder.Calls nowhere = new JsRecorder.Calls();
        // each lookup is started before the one before it has answered
        module.getCityName("31.245105", "121.497697", name);
        // A point at 0, 0 has no city and answers an empty string.
        module.getCityName("0", "0", nowhere);
        module.searchCity("上海", "站", found);
        module.searchCity("上海", "故宫", none);
        // Waits for all four answers, then settles so a late second answer would be caught: each
        // callback must fire exactly once.
        await("every answer", () -> !name.calls.isEmpty() && !nowhere.calls.isEmpty()
                && !found.calls.isEmpty() && !none.calls.isEmpty());
        settle(300);
        for (JsRecorder.Calls answered : Arrays.asList(name, nowhere, found, none)) {
            assertEquals(1, answered.calls.size());
        }
        assertEquals("", nowhere.last()[0]);

        JSONObject city = new JSONObject((String) name.last()[0]);
        assertEquals("上海市", city.getString("province"));
        assertEquals("上海市", city.getString("city"));
        assertEquals("黄浦区", city.getString("district"));
        assertEquals("中山东一路", city.getString("streetName"));
        assertEquals("外滩", city.getString("poiName"));

        // Results come as arrPoiInfos, two here, each with name, city, address, coordinates and
        // epoitype.
        JSONArray pois = new JSONObject((String) found.last()[0]).getJSONArray("arrPoiInfos");
        assertEquals(2, pois.length());
        JSONObject first = pois.getJSONObject(0);
        assertEquals("陆家嘴地铁站", first.getString("poiName"));
        assertEquals("上海市", first.getString("city"));
        assertEquals("上海市浦东新区陆家嘴环路1000号", first.getString("address"));
        assertEquals(31.243426, first.getDouble("latitude"), 1e-9);
        assertEquals(121.508935, first.getDouble("longitude"), 1e-9);
        assertEquals(3, first.getInt("epoitype"));
        assertEquals("上海虹桥站", pois.getJSONObject(1).getString("poiName"));
        // A search with no match also answers an empty string.
        assertEquals("", none.last()[0]);
    }

    /**
     * Builds the view over the activity as React Native would when mounting; a name no manager has
     * fails the test.
     */
    private View create(String name) {
        for (ViewManager manager : managers) {
            if (manager.getName().equals(name)) {
                return manager.createView(new ThemedReactContext(js, controller.get()), null);
            }
        }
        throw new AssertionError(name);
    }

    /**
     * Both map views keep their TextureMapView under R.id.bmapView.
     */
    private static BaiduMap map(View view) {
        return ((TextureMapView) view.findViewById(R.id.bmapView)).getMap();
    }

    /** What the map holds (the stand-in renders nothing, so its list is read). */
    @SuppressWarnings("unchecked")
    private static List<Overlay> overlays(BaiduMap map) throws Exception {
        // overlays is a private field, so reflection reads the map's own list, not a copy.
        Field field = BaiduMap.class.getDeclaredField("overlays");
        field.setAccessible(true);
        return (List<Overlay>) field.get(map);
    }

    /** The system's answer to the location request the screen made. */
    private void answerPermissions(int result) {
        // 106 is the request code the location request carries; every requested permission gets
        // the same result, and idling lets the screen react before this returns.
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        assertEquals(106, request.requestCode);
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, result);
        controller.get().onRequestPermissionsResult(106, request.requestedPermissions, results);
        shadowOf(getMainLooper()).idle();
    }

    private JSONObject nextAddress() throws Exception {
        // Counts events first so only an addressResult arriving after the call counts; the newest
        // is parsed.
        int seen = js.payloads("addressResult").size();
        await("next addressResult", () -> js.payloads("addressResult").size() > seen);
        List<Object> all = js.payloads("addressResult");
        return new JSONObject((String) all.get(all.size() - 1));
    }

    private RecordedRequest take(String path) throws InterruptedException {
        // Waits up to 5 s for each request and drops other paths; 5 s with no request fails the
        // test.
        for (RecordedRequest r; (r = server.takeRequest(5, TimeUnit.SECONDS)) != null; ) {
            if (path.equals(r.getPath())) return r;
        }
        throw new AssertionError("no request to " + path);
    }

    /**
     * 1e-4 degrees is about 11 m of latitude; PEOPLES_SQUARE and BUND differ by 0.008821, far
     * outside it.
     */
    private static boolean near(LatLng expected, LatLng actual) {
        return Math.abs(expected.latitude - actual.latitude) < 1e-4 && Math.abs(expected.longitude - actual.longitude) < 1e-4;
    }

    private static void assertNear(LatLng expected, LatLng actual) {
        // The failure message gives the actual coordinates.
        assertTrue(actual.latitude + "," + actual.longitude, near(expected, actual));
    }
}
