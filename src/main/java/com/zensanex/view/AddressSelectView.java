/*
 * Hosts a Baidu map for picking or showing an address. The constructor asks for location
 * permission and, once it is granted, starts a location client that reports a fix about every 60
 * seconds; each accepted fix redraws a user marker and an optional car marker. startMapView parses
 * JSON parameters, registers the location listener and the EventBus subscriber, and centres on the
 * car. Whenever the map stops moving, the screen centre is reverse-geocoded and the address is
 * sent as JSON in an "addressResult" device event. Calls run in this order: startMapView, then
 * stopMapView, then clearMapView, which destroys the geocoder and map for good.
 */
package com.zensanex.view;

import android.Manifest;
import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.gson.Gson;
import com.zensanex.MainActivity;
import com.zensanex.MainApplication;
import com.zensanex.R;
import com.zensanex.common.utility.PermissionManager;
import com.zensanex.eventbus.ForegroundEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AddressSelectView extends FrameLayout implements BaiduMap.OnMapStatusChangeListener, OnGetGeoCoderResultListener {
    private TextureMapView mMapView = null;
    private BaiduMap mBaiduMap = null;

    /**
     * Set by the constructor but never read; every toast and the location client use the
     * application context instead.
     */
    private Context mContext = null;
    private View mContentView = null;
    private LatLng userLocation;
    private LatLng carLocation;
    /**
     * One instance per view; clearMapView destroys it and no code here creates another.
     */
    private GeoCoder geoCoder = GeoCoder.newInstance();
    private AddressVO addressVO = null;

    private ImageView imgCenterLocationFlag;
    /**
     * onGetReverseGeoCodeResult takes latitude and longitude from here, not from the result;
     * reverseGeoCode() and showUserLocation() set it to the point they look up.
     */
    private LatLng coordinateCenter = null;//获取到屏幕中心的经纬度

    private ParamsVO paramsVO = null;

    public AddressSelectView(Context context) {
        super(context);
        mContext = context;
        setupLocationService(context);

        // Set before any lookup, so every reverse-geocode answer arrives in
        // onGetReverseGeoCodeResult.
        geoCoder.setOnGetGeoCodeResultListener(this);

        // With a root and attachToRoot set to true, inflate returns the root, so mContentView is
        // this view and the layout becomes its child.
        mContentView = LayoutInflater.from(context).inflate(R.layout.select_address_layout, this, true);

        imgCenterLocationFlag = (ImageView) mContentView.findViewById(R.id.center_location_flag);

        //取得百度地图控件
        mMapView = (TextureMapView) mContentView.findViewById(R.id.bmapView);
        mMapView.showScaleControl(true);
        mMapView.showZoomControls(false);

        //取得百度地图
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setTrafficEnabled(true);
        mBaiduMap.setMyLocationEnabled(true);
        // Limits zoom to levels 5 to 21; zoomLevel's value of 18 falls inside that range.
        mBaiduMap.setMaxAndMinZoomLevel(21, 5);

        UiSettings settings = mBaiduMap.getUiSettings();
        settings.setAllGesturesEnabled(true);
        settings.setOverlookingGesturesEnabled(true);
        // Rotation is switched off while tilt gestures stay on, so the map keeps north at the top.
        settings.setRotateGesturesEnabled(false);
        settings.setZoomGesturesEnabled(true);

        // Registers this view for pan and zoom events; onMapStatusChangeFinish runs the reverse
        // geocoding.
        mBaiduMap.setOnMapStatusChangeListener(this);
    }

    /***
     * 注册定位服务
     */
    LocationClient mLocClient;
    /**
     * A single listener instance, so registerListener and unregisterListener add and remove the
     * same object.
     */
    public MyLocationListenner myListener = new MyLocationListenner();

    /**
     * 配置服务
     */
    private void setupLocationService(final Context mContext) {
        Log.d("tuotian", "setupLocationService");


        // MainActivity.instance acts as the host activity for the dialog, so it must exist before
        // this view is built.
        PermissionManager.sharedInstance().requestPermissions(
                MainActivity.instance,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                106,
                new PermissionManager.Listener() {

                    @Override
                    public void onGranted(int requestCode) {
                        // The client is created only here, so mLocClient stays null until the user
                        // grants permission.
                        mLocClient = new LocationClient(MainApplication.getAppContext());

                        LocationClientOption option = new LocationClientOption();
                        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
                        option.setIsNeedAddress(true);
                        option.setOpenGps(true);//是否打开GPS
                        option.setIsNeedAddress(true);
                        option.setAddrType("all");//返回的定位结果包含地址信息
                        option.setCoorType("bd09ll");//设置坐标类型
                        // A span of 60000 ms asks the client for a fresh fix about once a minute
                        // while it runs.
                        option.setScanSpan(60000);
                        mLocClient.setLocOption(option);
                        mLocClient.start();
                        // startMapView may have run before the grant, when registration failed
                        if (paramsVO != null) {
                            registerListener();
                        }
                    }

                    @Override
                    public void onDenied(int requestCode) {
                        Toast.makeText(MainApplication.getAppContext(), "获取定位授权失败", Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onAlwaysDenied(int requestCode, List<String> deniedPermissionList) {
                        PermissionManager.sharedInstance().showAlwaysDeniedDialog(MainActivity.instance, deniedPermissionList);

                    }
                });
    }


    public void startMapView(final String params) {
        Log.d("tuotian", "startMapView:"+params);
        try {
            // Resumes map rendering on every start, because stopMapView paused it.
            mMapView.onResume();

            // Before location is granted mLocClient is null, so registration fails before EventBus
            // registers; the grant, or a later call, tries again.
            registerListener();

            Gson gson = new Gson();
            // If params is null, fromJson returns null and the next line throws into the catch. A
            // JSON text without the car fields leaves them at 0.0.
            paramsVO = gson.fromJson(params, ParamsVO.class);

            if (paramsVO.forDisplayPos) {
            }

            // Both coordinates must be positive; for example, a missing carLatitude stays 0.0, so
            // no marker is drawn and the map does not move.
            if (paramsVO.carLatitude > 0 && paramsVO.carLongitude > 0) {
                carLocation = new LatLng(paramsVO.carLatitude, paramsVO.carLongitude);

                addOverlays();

                MapStatus.Builder builder = new MapStatus.Builder();
                // Centres on the car at zoom 18 and animates there, and the move ends in
                // onMapStatusChangeFinish.
                builder.target(carLocation).zoom(zoomLevel);

                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void stopMapView() {
        try {
            unregisterListener();

            mMapView.onPause();
            // stop runs after pause; before permission is granted mLocClient is null, so this
            // throws into the catch once the map is already paused.
            mLocClient.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearMapView() {
        try {
            // Once destroyed, the geocoder serves no more lookups, so this view must not be
            // restarted after this call.
            geoCoder.destroy();
            mMapView.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private float zoomLevel = 18;

    /***
     * 添加覆盖物
     */
    private void addOverlays() {
        if (mBaiduMap != null) {
            // Clearing first removes all overlays, so each call redraws both markers from the
            // current state and none are duplicated.
            mBaiduMap.clear();

            //add user location overlay
            if (userLocation != null) {
                BitmapDescriptor bdes = BitmapDescriptorFactory.fromResource(R.mipmap.user_location);
                OverlayOptions overlayOptions = new MarkerOptions().position(userLocation).icon(bdes);
                mBaiduMap.addOverlay(overlayOptions);
            }

            //车辆位置
            if (paramsVO != null && paramsVO.forDisplayPos && carLocation != null) {
                BitmapDescriptor bdes = BitmapDescriptorFactory.fromResource(R.mipmap.position_flag);
                OverlayOptions overlayOptions = new MarkerOptions().position(carLocation).icon(bdes);
                mBaiduMap.addOverlay(overlayOptions);
            }
        }
    }

    //接收ForegroundEvent事件
    @Subscribe
    public void onForegroundEvent(ForegroundEvent event) {
        try {
            // Follows app foreground changes; events arrive only between registerListener and
            // unregisterListener.
            if (event.isForeground()) {
                mMapView.onResume();
            } else {
                mMapView.onPause();
            }
        } catch (Exception e) {

        }
    }

    /**
     * As an inner class it writes straight into userLocation and redraws this view's overlays.
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override

        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                Log.d("tuotian", "onReceiveLocation");

                int errorCode = location.getLocType();
                // Only GPS and network fixes are accepted; any other type shows a toast and keeps
                // the previous userLocation.
                if (errorCode != BDLocation.TypeGpsLocation && errorCode != BDLocation.TypeNetWorkLocation) {
                    Toast.makeText(MainApplication.getAppContext(), "当前找不到您的位置哦~~", Toast.LENGTH_SHORT).show();
                    return;
                }


                // Stores the fix and redraws markers without moving the map; showUserLocation does
                // the centring.
                userLocation = new LatLng(location.getLatitude(), location.getLongitude());

                addOverlays();

            }
        }

        public void onReceivePoi(BDLocation location) {

        }
    }

    public void showUserLocation() {
        Log.d("tuotian", "showUserLocation");

        // Prefers the user's fix and falls back to the car position; with neither known, the map
        // stays where it is and no lookup runs.
        if (userLocation != null) {
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(userLocation);

            // setMapStatus jumps without animation, unlike the animated move in startMapView.
            mBaiduMap.setMapStatus(u);

            //反Geo搜索
            coordinateCenter = userLocation;
            ReverseGeoCodeOption op = new ReverseGeoCodeOption();
            op.location(userLocation);

            geoCoder.reverseGeoCode(op);
        } else if (carLocation != null) {
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(carLocation);

            mBaiduMap.setMapStatus(u);

            //反Geo搜索
            coordinateCenter = carLocation;
            ReverseGeoCodeOption op = new ReverseGeoCodeOption();
            op.location(carLocation);

            geoCoder.reverseGeoCode(op);
        }
        Log.d("tuotian", "showUserLocation end");
    }

    public void moveToLocation(String latitude, String longitude) {
        if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude))
            return;

        // Text that is not a number makes Double.valueOf throw NumberFormatException to the caller
        // before the map moves.
        LatLng latLng = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);

        mBaiduMap.setMapStatus(u);

        reverseGeoCode();
    }

    /***
     * 注册监听器
     */
    private void registerListener() {
        try {
            // EventBus registration marks a completed setup, so repeated startMapView calls do not
            // add myListener or start the client twice.
            if (!EventBus.getDefault().isRegistered(this)) {
                mLocClient.registerLocationListener(myListener);
                // stopMapView stopped the client: a start after a stop takes fixes again
                mLocClient.start();
                EventBus.getDefault().register(this);
            }
        } catch (Exception e) {
            Log.d("registerListener", "Exception:");
            e.printStackTrace();
        }
    }

    /***
     * 取消监听器
     */
    private void unregisterListener() {
        try {
            if (mLocClient != null) {
                mLocClient.unRegisterLocationListener(myListener);
            }
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {
    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    public void reverseGeoCode() {
        Log.d("tuotian", "reverseGeoCode");
        try {
            //反Geo搜索
            Point point = new Point(mMapView.getWidth() / 2, mMapView.getHeight() / 2);
            coordinateCenter = mBaiduMap.getProjection().fromScreenLocation(point);
            ReverseGeoCodeOption op = new ReverseGeoCodeOption();
            op.location(coordinateCenter);
            // Any failure, for example a destroyed geocoder, is dropped silently and no
            // addressResult is sent.
            geoCoder.reverseGeoCode(op);
        } catch (Exception e) {
        }
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        Log.d("tuotian", "onMapStatusChangeFinish");
        reverseGeoCode();

        addOverlays();

        // In display mode the car marker shows the position, so the fixed centre pin is hidden;
        // otherwise the pin marks the spot being picked.
        if (paramsVO != null && paramsVO.forDisplayPos) {
            imgCenterLocationFlag.setVisibility(View.GONE);
        } else {
            imgCenterLocationFlag.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        try {
            String city = reverseGeoCodeResult.getAddressDetail().city;
            String district = reverseGeoCodeResult.getAddressDetail().district;
            String address = reverseGeoCodeResult.getAddress();
            String street = reverseGeoCodeResult.getAddressDetail().street;
            String streetNumber = reverseGeoCodeResult.getAddressDetail().streetNumber;

            addressVO = new AddressVO();
            addressVO.city = city;
            addressVO.district = district;
            addressVO.address = address;
            addressVO.streetName = street;
            addressVO.streetNumber = streetNumber;
            addressVO.latitude = coordinateCenter.latitude;
            addressVO.longitude = coordinateCenter.longitude;

            List<PoiInfo> listPoi = reverseGeoCodeResult.getPoiList();
            try {
                // A null or empty POI list throws here, so the name falls back to street plus
                // street number, for example "X Road" plus "12" gives "X Road12".
                addressVO.poiName = listPoi.get(0).name;

            } catch (Exception e) {
                addressVO.poiName = street + streetNumber;
            }

            // If that is still empty, for example both street and number are empty strings, city
            // plus district is used instead.
            if (TextUtils.isEmpty(addressVO.poiName)) {
                addressVO.poiName = city + district;
            }

            Gson gson = new Gson();
            // province is not set here, so with Gson's default settings it is left out of the
            // JSON.
            String content = gson.toJson(addressVO);

            MainApplication.sendDeviceEvent("addressResult", content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class ParamsVO {
        /**
         * Fields are filled by Gson from the JSON that startMapView receives, so their names must
         * match its keys.
         */
        public String title;
        public boolean forDisplayPos;
        public double carLatitude;
        public double carLongitude;
    }

    //返回给RN的地址参数
    public static class AddressVO {
        /**
         * Gson writes these field names as the JSON keys in the addressResult event.
         */
        public String poiName;
        public String address;
        public String streetName;
        public String streetNumber;
        public String city;
        public String province;
        public String district;
        public double latitude;
        public double longitude;
    }
}
