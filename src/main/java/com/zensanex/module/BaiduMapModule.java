/*
 * Bridges React Native to the Baidu map SDK for map view control, address selection, stored user
 * location, city-name lookup and in-city POI search. The view methods post their work to the UI
 * queue thread and act on the current view from BaiduMapViewManager or AddressSelectViewManager,
 * doing nothing when no view exists. searchCity gives each query its own PoiSearch. That search's
 * listener stores the query's callback in the shared callback field and forwards the result to
 * onGetPoiResult, which answers JS with a JSON string, or with an empty string on failure.
 */
package com.zensanex.module;

import android.widget.Toast;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.gson.Gson;
import com.zensanex.MainActivity;
import com.zensanex.MainApplication;
import com.zensanex.common.utility.PermissionManager;
import com.zensanex.module.vo.GeoCoderVO;
import com.zensanex.view.AddressSelectView;
import com.zensanex.view.AddressSelectViewManager;
import com.zensanex.view.BaiduMapView;
import com.zensanex.view.BaiduMapViewManager;

import java.util.ArrayList;
import java.util.List;

public class BaiduMapModule extends ReactContextBaseJavaModule implements OnGetPoiSearchResultListener {
    /**
     * Flattened copy of one SDK PoiInfo that Gson can serialise; epoitype holds the SDK POI type
     * as its integer code.
     */
    public static class PoiInfo2 {
        public String poiName;
        public String city;
        public String address;
        public double latitude;
        public double longitude;
        public int epoitype;
    }

    /**
     * Top-level object serialised for searchCity, giving JSON of the form {"arrPoiInfos":[...]}.
     */
    public static class PoiInfoResult {
        public ArrayList<PoiInfo2> arrPoiInfos;
    }

    private static final String REACT_CLASS = "BaiduMapModule";
    private ReactContext reactContext;
    /**
     * The callback of the searchCity call whose result is being handled; each search sets it
     * just before its own result reaches onGetPoiResult.
     */
    private Callback callback;
    /**
     * Holds the last callback passed to getPermission and stays set after it is answered; it is
     * public, so code outside this class can read it.
     */
    public Callback permissionCallback;

    public BaiduMapModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @ReactMethod
    public void getPermission(Callback callback) {

        // Answers 1 when MainActivity has a location client and 0 when it has none. If
        // MainActivity.instance is null, the callback is never invoked.
        if (MainActivity.instance != null) {
            permissionCallback = callback;
            if (MainActivity.instance.mLocationClient == null) {
                permissionCallback.invoke(0);
            } else {
                if (null != permissionCallback) {
                    permissionCallback.invoke(1);
                }
            }


        }
    }

    @ReactMethod
    public void start() {
        // Map views are touched on the UI thread, so the work is posted there; it is skipped when
        // mapView() returns null.
        this.reactContext.runOnUiQueueThread(new Runnable() {
            public void run() {
                BaiduMapView mapView = BaiduMapViewManager.mapView();
                if (mapView != null) {
                    mapView.startMapView();
                }
            }
        });
    }

    @ReactMethod
    public void relocate() {
        if (MainActivity.instance != null) {
            MainActivity.instance.reloadUserLocation();
        }
    }

    @ReactMethod
    public void setConstractId(final String constractId) {
        this.reactContext.runOnUiQueueThread(new Runnable() {
            public void run() {
                BaiduMapView mapView = BaiduMapViewManager.mapView();
                if (mapView != null) {
                    mapView.setConstractId(constractId);
                }
            }
        });
    }

    @ReactMethod
    public void showUserLocationOnly() {
        this.reactContext.runOnUiQueueThread(new Runnable() {
            public void run() {
                BaiduMapView mapView = BaiduMapViewManager.mapView();
                if (mapView != null) {
                    mapView.showUserLocationOnly();
                }
            }
        });
    }

    @ReactMethod
    public void stop() {
        this.reactContext.runOnUiQueueThread(new Runnable() {
            public void run() {
                BaiduMapView mapView = BaiduMapViewManager.mapView();
                if (mapView != null) {
                    mapView.stopMapView();
                }
            }
        });
    }

    @ReactMethod
    public void clear() {
        this.reactContext.runOnUiQueueThread(new Runnable() {
            public void run() {
                BaiduMapView mapView = BaiduMapViewManager.mapView();
                if (mapView != null) {
                    // Stops the map before clearing it, then has the manager clear its own map
                    // state.
                    mapView.stopMapView();
                    mapView.clearMapView();
                    BaiduMapViewManager.clearMap();
                }
            }
        });
    }

    @ReactMethod
    public void startSelectAddress(final String params) {
        this.reactContext.runOnUiQueueThread(new Runnable() {
            public void run() {
                AddressSelectView mapView = AddressSelectViewManager.mapView();
                if (mapView != null) {
                    mapView.startMapView(params);
                }
            }
        });


    }


    @ReactMethod
    public void stopSelectAddress() {
        this.reactContext.runOnUiQueueThread(new Runnable() {
            public void run() {
                AddressSelectView mapView = AddressSelectViewManager.mapView();
                if (mapView != null) {
                    mapView.stopMapView();
                }
            }
        });
    }

    @ReactMethod
    public void clearSelectAddress() {
        this.reactContext.runOnUiQueueThread(new Runnable() {
            public void run() {
                AddressSelectView mapView = AddressSelectViewManager.mapView();
                if (mapView != null) {
                    // Only the manager's clearMap runs here. The view is fetched just to check
                    // that one exists, and it is not stopped.
                    AddressSelectViewManager.clearMap();
                }
            }
        });
    }

    @ReactMethod
    public void showUserLocation() {
        this.reactContext.runOnUiQueueThread(new Runnable() {
            public void run() {
                AddressSelectView mapView = AddressSelectViewManager.mapView();
                if (mapView != null) {
                    mapView.showUserLocation();
                }
            }
        });
    }

    @ReactMethod
    public void moveToLocation(final String latitude, final String longitude) {
        this.reactContext.runOnUiQueueThread(new Runnable() {
            public void run() {
                AddressSelectView mapView = AddressSelectViewManager.mapView();
                if (mapView != null) {
                    mapView.moveToLocation(latitude, longitude);
                }
            }
        });
    }

    @ReactMethod
    public void getUserLocation(Callback cb) {
        if (null != cb) {
            // JS gets both coordinates or neither: if either one is missing, JS receives (null,
            // null), even when the other is known.
            if (null == MainApplication.latitude || null == MainApplication.longitude) {
                cb.invoke(null, null);
            } else {
                cb.invoke(MainApplication.latitude, MainApplication.longitude);
            }
        }

    }

    @ReactMethod
    public void reverseGeoCode() {
        // Unlike the other view calls, this runs directly on the thread JS calls it on, without
        // posting to the UI queue.
        AddressSelectView mapView = AddressSelectViewManager.mapView();
        if (mapView != null) {
            mapView.reverseGeoCode();
        }
    }

    @ReactMethod
    public void getCityName(final String latitude, final String longitude, final Callback callback) {
        // Coarse and fine location permissions are requested first, and the lookup runs only once
        // they are granted. On denial the callback is never invoked. Request code 106 is passed
        // back to the listener, which ignores it.
        PermissionManager.sharedInstance().requestPermissions(MainActivity.instance, new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"}, 106, new PermissionManager.Listener() {
            @Override
            public void onGranted(int requestCode) {
                new GeoCoderVO().getCityName(latitude, longitude, callback);
            }

            @Override
            public void onDenied(int requestCode) {
                Toast.makeText(MainApplication.getAppContext(), "获取定位授权失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAlwaysDenied(int requestCode, List<String> deniedPermissionList) {
                // Permanently denied permissions get the manager's dialog instead of a toast.
                PermissionManager.sharedInstance().showAlwaysDeniedDialog(MainActivity.instance, deniedPermissionList);
            }
        });

    }


    @ReactMethod
    public void searchCity(String city, String keyword, final Callback cb) {
        // 创建 PoiSearch 实例
        final PoiSearch poiSearch = PoiSearch.newInstance();
        // 设置检索监听器: each search answers its own callback, then releases its PoiSearch
        poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                // onGetPoiResult reads the callback from the shared field, so the field must be
                // set before delegating.
                callback = cb;
                BaiduMapModule.this.onGetPoiResult(poiResult);
                poiSearch.destroy();
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
            }
        });
        // 请求实例
        PoiCitySearchOption poiOption = new PoiCitySearchOption();
        poiOption.mCity = city;
        poiOption.mKeyword = keyword;
        // The search is asynchronous, and its result arrives in onGetPoiResult. Every call creates
        // a new PoiSearch, destroyed once its result is handled.
        poiSearch.searchInCity(poiOption);
    }


    @Override
    public String getName() {
        return REACT_CLASS;
    }

    /**
     * Called from searchCity's per-search listener. It converts a successful result into
     * PoiInfoResult and passes it to the stored callback as JSON.
     */
    @Override
    public void onGetPoiResult(PoiResult poiResult) {

        // A null result or any error code produces an empty string, so JS can tell a failure by
        // the empty answer.
        if (null != poiResult && poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
            List<PoiInfo> poiList = poiResult.getAllPoi();

            PoiInfoResult itemVo = new PoiInfoResult();
            itemVo.arrPoiInfos = new ArrayList<>();

            // Example: two hits produce arrPoiInfos with two entries in the SDK's order, each
            // carrying name, city, address, latitude, longitude and the type code.
            for (PoiInfo item : poiList) {
                PoiInfo2 vo1 = new PoiInfo2();
                itemVo.arrPoiInfos.add(vo1);
                vo1.poiName = item.name;
                vo1.city = item.city;
                vo1.address = item.address;
                vo1.latitude = item.location.latitude;
                vo1.longitude = item.location.longitude;
                vo1.epoitype = item.type.getInt();
            }

            // If no callback is stored, the converted result is dropped.
            if (null != callback) {
                Gson gson = new Gson();
                String jsonString = gson.toJson(itemVo);
                callback.invoke(jsonString);
            }
        } else {
            if (null != callback) {
                callback.invoke("");
            }
        }
    }

    /**
     * The module's own detail and indoor handlers do nothing; searchCity's per-search listener
     * forwards only POI results here.
     */
    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }

}
