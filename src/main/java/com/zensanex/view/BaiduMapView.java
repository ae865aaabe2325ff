/*
 * Shows a Baidu map with the user's position and, once a contract id is set, asks the backend
 * where that contract's car is and draws a driving route from the user to the car. Location fixes
 * reach MyLocationListenner, which updates userLocation. After each reset, the first fix recenters
 * the camera and calls getCarLocation. That request fills carLocation, then addRouteData clears
 * the map, re-adds the user marker and starts a driving search whose result
 * onGetDrivingRouteResult draws. userLocation, carLocation, zoomLevel and isFirstLoc are shared by
 * all of these callbacks; startMapView and stopMapView are meant to be called as a pair, and
 * clearMapView is called last.
 */
package com.zensanex.view;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.google.gson.Gson;
import com.zensanex.MainActivity;
import com.zensanex.MainApplication;
import com.zensanex.R;
import com.zensanex.common.network.nethandler.NetHandler;
import com.zensanex.common.utility.PermissionManager;
import com.zensanex.eventbus.ForegroundEvent;
import com.zensanex.vo.CarLocationVO;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map taps only hide the info window, and of the route-plan callbacks only the driving one does
 * any work.
 */
public class BaiduMapView extends FrameLayout implements   BaiduMap.OnMapClickListener, OnGetRoutePlanResultListener {

    private TextureMapView mMapView = null;
    private BaiduMap mBaiduMap = null;
    LocationClient mLocClient;
    /**
     * The same instance is registered and unregistered on mLocClient in startMapView and
     * stopMapView, so it must not be replaced.
     */
    public MyLocationListenner myListener = new MyLocationListenner();
    /**
     * Set back to true by startMapView and stopMapView, so the first fix after either one
     * recenters the map and fetches the car position again.
     */
    boolean isFirstLoc = true; //是否首次定位
    RouteLine route = null;
    private View mContentView;
    private Context mContext;
    /**
     * Boxed zoom level, starting at 18. The zoom buttons change it within the map's range, a
     * failed fix sets it to 10, the first good fix sets it to 18, and a drawn route sets it to the
     * zoom that fits the route.
     */
    private Float zoomLevel;
    private Button btn_currentLocation;
    private TextView btn_Zoomout;
    private TextView btn_Zoomin;



    /**
     * Coordinates in bd09ll, the type requested from the location client. Null until startMapView
     * or a GPS or network fix sets it.
     */
    private LatLng userLocation;
    /**
     * While null, addRouteData draws only the user marker and starts no route search.
     */
    private LatLng carLocation;

    /**
     * Sent as contract_id; a null or empty value stops getCarLocation before any request.
     */
    private String constractId;

    DrivingRouteResult nowResultdrive = null;
    OverlayManager routeOverlay = null;
    RoutePlanSearch mSearch = null;

    public BaiduMapView(Context context) {
        super(context);
        mContext = context;
        // With attachToRoot true, inflate returns this view itself, so mContentView is this layout
        // and lookups on it search the inflated children.
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.baidumapview_layout, this,true);
        zoomLevel = 18f;
        mMapView = (TextureMapView) mContentView.findViewById(R.id.bmapView);

        mMapView.showScaleControl(true);
        //地图上比例尺
        mMapView.showZoomControls(false);
        //不显示地图上缩放控件（按钮控制栏）

        mBaiduMap = mMapView.getMap();

        mBaiduMap.setTrafficEnabled(true);
        //开启交通图
        mBaiduMap.setMyLocationEnabled(true);
        //开启定位图
        mBaiduMap.setMaxAndMinZoomLevel(21f,5f);


        // The clamps in the zoom buttons read the range of 5 to 21 set above through
        // getMinZoomLevel and getMaxZoomLevel.
        UiSettings mUiSettings = mBaiduMap.getUiSettings();
        mUiSettings.setAllGesturesEnabled(true);//设置是否允许所有手势
        mUiSettings.setOverlookingGesturesEnabled(true);//设置是否允许俯视手势
        mUiSettings.setRotateGesturesEnabled(false);//设置是否允许旋转手势
        mUiSettings.setZoomGesturesEnabled(true);//设置是否允许缩放手势


        mBaiduMap.setOnMapClickListener(this);

        // 初始化搜索模块
        mSearch = RoutePlanSearch.newInstance();
        // Route results come back through the onGet...RouteResult methods of this view.
        mSearch.setOnGetRoutePlanResultListener(this);

        btn_currentLocation = (Button) mContentView.findViewById(R.id.btn_currentLocation);
        btn_currentLocation.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try {
                    MapStatus.Builder builder = new MapStatus.Builder();
                    // Recenters on the last known user position at the stored zoomLevel without
                    // changing zoomLevel; any exception is only printed.
                    builder.target(userLocation).zoom(zoomLevel);
                    btn_Zoomin.setEnabled(false);
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        btn_Zoomin =(TextView) mContentView.findViewById(R.id.btn_Zoomin);
        btn_Zoomin.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (zoomLevel != null)
                {
                    // Example: at 20.5, min(21.5, 21) gives 21, and refreshZoomButtonStatus then
                    // disables this button.
                    zoomLevel = Math.min((zoomLevel + 1.0f), mBaiduMap.getMaxZoomLevel());
                    refreshZoomButtonStatus(zoomLevel);
                }
            }
        });


        btn_Zoomout =(TextView) mContentView.findViewById(R.id.btn_Zoomout);
        btn_Zoomout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (zoomLevel != null)
                {
                    // Example: at 5.5, max(4.5, 5) gives 5, and refreshZoomButtonStatus then
                    // disables the zoom-out button.
                    zoomLevel = Math.max((zoomLevel - 1.0f), mBaiduMap.getMinZoomLevel());
                    refreshZoomButtonStatus(zoomLevel);
                }
            }
        });

        // Subscribes to ForegroundEvent so the map pauses and resumes with the app;
        // registerListener skips the call if already registered.
        registerListener();
        // Location updates start only after the location permissions are granted. On denial no
        // fixes arrive, and userLocation changes only through startMapView.
        PermissionManager.sharedInstance().requestPermissions(MainActivity.instance, new String[] {
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        }, 106, new PermissionManager.Listener() {
            @Override
            public void onGranted(int requestCode) {
                setupLocationService();
            }

            @Override
            public void onDenied(int requestCode) {
                Toast.makeText(MainApplication.getAppContext(), "获取定位授权失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAlwaysDenied(int requestCode, List<String> permissions) {
                PermissionManager.sharedInstance().showAlwaysDeniedDialog(MainActivity.instance, permissions);
            }
        });

    }

    //定位初始化
    private void setupLocationService() {
        // mLocClient stays null until permission is granted, which is why start, stop and restart
        // check it for null.
        mLocClient = new LocationClient(MainApplication.getAppContext());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); //可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        option.setIsNeedAddress(true);//是否需要地址信息
        option.setOpenGps(true);//是否打开gps进行定位
        option.setIsNeedAddress(true);
        option.setAddrType("all");//返回的定位结果包含地址信息
        option.setCoorType("bd09ll");//返回的定位结果是百度经纬度,默认值gcj02
        // With a 60000 ms span a fix arrives about once a minute, and each fix ends in
        // addRouteData, so the map is redrawn and the route is searched again every minute.
        option.setScanSpan(60000);//可选，默认0，即仅定位一次，设置发起连续定位请求的间隔需要大于等于1000ms才是有效的
        mLocClient.setLocOption(option);
        mLocClient.registerLocationListener(myListener);    //注册监听函数
        mLocClient.start();
    }

    /**
     * Enables or disables the zoom buttons for the given level, then animates the camera to
     * userLocation at that level. A null or negative level, or a null map, is ignored. Both
     * buttons come back on while the level is above the minimum and below the maximum.
     */
    public void refreshZoomButtonStatus(Float zoomLevel) {
        if (zoomLevel == null || zoomLevel < 0 || mBaiduMap == null) {
            return;
        }
        try {
            // Example with the range 5 to 21: 12 enables both buttons, 5 disables only zoom-out
            // and 21 disables only zoom-in, leaving the other button as it was.
            if ((zoomLevel > mBaiduMap.getMinZoomLevel())
                    && (zoomLevel < mBaiduMap.getMaxZoomLevel())) {
                if (!btn_Zoomout.isEnabled()) {
                    btn_Zoomout.setEnabled(true);
                    btn_Zoomout.setClickable(true);
                }
                if (!btn_Zoomin.isEnabled()) {
                    btn_Zoomin.setEnabled(true);
                }
            } else if (zoomLevel <= mBaiduMap.getMinZoomLevel()) {
                btn_Zoomout.setEnabled(false);
                btn_Zoomout.setClickable(false);
            }
            else if (zoomLevel >= mBaiduMap.getMaxZoomLevel())
            {
                btn_Zoomin.setEnabled(false);
            }

            if (zoomLevel != null){
                MapStatus.Builder builder = new MapStatus.Builder();
                // The camera moves to userLocation and not to the current map center, so each zoom
                // step also recenters on the user.
                builder.target(this.userLocation).zoom(zoomLevel);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取车辆的位置
    private void getCarLocation() {
        // Redraws the overlays first. The request below sends the user's current position.
        showUserLocationOnly();
        // Without a position and a contract id, only the redraw above happens.
        if (userLocation == null || TextUtils.isEmpty(this.constractId)) return; {
            JSONObject param = new JSONObject();
            try {
                // Coordinates are sent as strings, built by concatenation with an empty string.
                param.put("user_longitude",""+ this.userLocation.longitude);
                param.put("user_latitude", "" + this.userLocation.latitude);
                param.put("contract_id", this.constractId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Both the success and the error callbacks end in addRouteData, so the map is redrawn
            // whatever the outcome.
            NetHandler.sharedInstance().sendPostRequest("/query-car-location", param, new NetHandler.Listener() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.i("TAG","用户的车辆位置为:"+response.toString());
                    if (response != null)
                    {
                        Gson gson =new Gson();
                        // The whole response body maps onto CarLocationVO, whose car coordinates
                        // are strings.
                        CarLocationVO carVO = gson.fromJson(response.toString(),CarLocationVO.class);
                        String longitude = carVO.car_longitude, latitude = carVO.car_latitude;
                        if (carVO != null && longitude != null && latitude != null)
                        {
                            // Parsing goes through Float, so the car coordinates keep only float
                            // precision, about seven significant digits, before being widened to
                            // double.
                            carLocation = new LatLng(Float.valueOf(latitude),Float.valueOf(longitude));
                        }
                    }
                    // If the response had no coordinates, carLocation keeps its earlier value,
                    // which is null right after startMapView.
                    addRouteData();
                }

                @Override
                public void onErrorResponse(NetworkResponse error) {
                    // On an error carLocation is left unchanged, so a route to an earlier car
                    // position is still searched.
                    Toast.makeText(MainApplication.getAppContext(), "GPS信号弱，无法找到车辆的位置", Toast.LENGTH_SHORT).show();
                    addRouteData();
                    Log.i("TAG","找不到车辆位置");
                }
            });
        }
    }


    /**
     * Resets state for a fresh display and resumes what stopMapView stopped. The next fix
     * recenters, any old car position is dropped, and the user position falls back to a fixed
     * default point until a fix arrives.
     */
    public void startMapView() {
        try {
            isFirstLoc = true ;
            carLocation = null;
            userLocation = new LatLng(39.855595, 116.392744);
            mMapView.onResume();
            // Registers again because stopMapView unregisters from EventBus.
            registerListener();
            // Before permission is granted there is no client to resume; setupLocationService
            // starts it later.
            if (mLocClient != null) {
                mLocClient.registerLocationListener(myListener);
                mLocClient.start();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Starts the lookup at once. If userLocation is still null, only the redraw happens, and the
     * lookup is tried again on the first fix. The car position is fetched only here and on the
     * first fix after a reset, not on every fix.
     */
    public void setConstractId(String id) {
        this.constractId = id;
        getCarLocation();
    }

    /**
     * Redraws at the user's current position. A route search starts again only if carLocation is
     * still set.
     */
    public void showUserLocationOnly() {
        addRouteData();
    }

    public void stopMapView() {
        try {
            // Without this, a foreground event could resume a map that was deliberately paused.
            unregisterListener();
            isFirstLoc = true;
            mMapView.onPause();
            if (mLocClient != null) {
                mLocClient.unRegisterLocationListener(myListener);
                mLocClient.stop();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Releases the route search and the map's native resources. The map cannot be shown again
     * afterwards.
     */
    public void clearMapView() {
        try {
            // After destroy, mSearch cannot run searches, so addRouteData must not run with a car
            // position after this call.
            mSearch.destroy();
            mMapView.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Subscribe
    public void onForegroundEvent(ForegroundEvent event) {
        // Any exception from resume or pause is ignored.
        try {
            if (event.isForeground()) {
                mMapView.onResume();
            } else {
                mMapView.onPause();
            }
        } catch (Exception e) {}

    }

    private void registerListener() {
        try {
            // The constructor and startMapView both call this, so the check keeps the view from
            // being registered twice.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterListener() {
        try {
            // Called from stopMapView; startMapView registers the view again.
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加用户位置
     */
    private void addUserPosOverlay() {
        Log.e("tuotian","addUserPosOverlay");
        if (mBaiduMap == null
                || userLocation == null) return;

        BitmapDescriptor desUser = BitmapDescriptorFactory.fromResource(R.mipmap.user_location);
        //设置bitmap
        OverlayOptions options = new MarkerOptions() //设置markerOption
                .position(userLocation)
                .icon(desUser);
        // addRouteData clears the map before calling this, so only one user marker is on the map
        // at a time.
        mBaiduMap.addOverlay(options);
    }

    //添加路线
    void addRouteData() {
        // clear removes every overlay, including the last route, so the route reappears only when
        // the new search result arrives.
        route = null;
        if (mBaiduMap!= null)
        {
            mBaiduMap.clear();
        }

        addUserPosOverlay();
        if (carLocation != null) {
            // The search always runs from the user to the car, and its answer arrives in
            // onGetDrivingRouteResult.
            PlanNode userNode = PlanNode.withLocation(userLocation);
            PlanNode carNode = PlanNode.withLocation(carLocation);
            mSearch.drivingSearch((new DrivingRoutePlanOption())
                    .from(userNode)
                    .to(carNode));
        }
    }


    //设备驾车路线
    private  DrivingRouteOverlay overlay = null;
    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {

        // Any error code, or no result, leaves the map with only the user marker drawn by
        // addRouteData.
        if (drivingRouteResult == null || drivingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
            Log.i("TAG","抱歉，未找到车辆位置路线");
            return;
        }
        if (drivingRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            return;
        }
        if (drivingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
            try {
                Log.i("TAG","线路条数" + drivingRouteResult.getRouteLines().size());
                // Needs at least one route line and a live map; anything thrown while drawing is
                // ignored.
                if (drivingRouteResult.getRouteLines().size() >= 1 && mBaiduMap != null)
                {
                    nowResultdrive = null;
                    route = null;
                    routeOverlay = null;
                    nowResultdrive = drivingRouteResult;
                    int nowSearchType = 0;
                    // Only the first route line is shown, because nowSearchType is 0.
                    route = nowResultdrive.getRouteLines().get(0);


                    if (overlay != null) {
                        overlay.removeFromMap();
                    }
                    overlay = null;
                    try {
                        overlay = new MyDrivingRouteOverlay(mBaiduMap);
                    } catch (OutOfMemoryError e) {
                        overlay = new MyDrivingRouteOverlay(mBaiduMap);
                    }
                    // Marker taps on the map are handled by the route overlay from here on.
                    mBaiduMap.setOnMarkerClickListener(overlay);
                    routeOverlay = overlay;
                    overlay.setData(nowResultdrive.getRouteLines().get(nowSearchType));
                    overlay.addToMap();
                    // zoomToSpan fits the whole route on screen, and zoomLevel is then read back
                    // from the map so the zoom buttons step from the fitted level.
                    overlay.zoomToSpan();
                    if (mBaiduMap.getMapStatus() != null)
                        zoomLevel = mBaiduMap.getMapStatus().zoom;
                }
            } catch (Exception e)
            {
            }

        }
    }

    /**
     * The transit, walking, indoor and biking callbacks are required by the listener interface and
     * do nothing.
     */
    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

    }

    @Override
    public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

    }

    @Override
    public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

    }

    @Override
    public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

    }

    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {

            Log.d("tuotian","onReceiveLocation");

            // Only GPS and network fixes update userLocation; any other type keeps the previous or
            // default position.
            if (location.getLocType()==BDLocation.TypeGpsLocation||location.getLocType()==BDLocation.TypeNetWorkLocation) {
                userLocation = new LatLng(location.getLatitude(),location.getLongitude());
            }
            else {
                // On a failed first fix, isFirstLoc is cleared here, so the recenter block below
                // is skipped. The car is then looked up from the old or default position, and
                // zoomLevel 10 is used the next time the camera moves.
                if (isFirstLoc)
                {
                    isFirstLoc = false;
                    //拿到用户的车辆位置
                    getCarLocation();

                }
                //未能获得到用户的定位，zoomLevel 调整为10查看
                zoomLevel = 10f;
                Toast.makeText(MainApplication.getAppContext(), "当前找不到您的位置哦~~", Toast.LENGTH_SHORT).show();

            }
            // Example: after startMapView, a first GPS fix moves the camera to the user at zoom 18
            // and fetches the car. Later fixes skip this block.
            if (isFirstLoc) {
                isFirstLoc = false;
                MapStatus.Builder builder = new MapStatus.Builder();
                zoomLevel = 18f;
                builder.target(userLocation).zoom(zoomLevel);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

                //拿到用户的车辆位置
                getCarLocation();
            }

            // Runs on every callback, so each fix clears the map and, when a car position is set,
            // requests a fresh driving route.
            addRouteData();

        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    /**
     * Route overlay whose start marker uses user_location_transparent and whose end marker uses
     * carlocation_icon; the user's own marker comes from addUserPosOverlay.
     */
    private class MyDrivingRouteOverlay extends DrivingRouteOverlay {
        public MyDrivingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            return BitmapDescriptorFactory.fromResource(R.mipmap.user_location_transparent);
            //返回自定义驾车路线起点图标
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            return BitmapDescriptorFactory.fromResource(R.mipmap.carlocation_icon);
            //返回自定义驾车路线终点图标
        }
    }
    //默认地图页面点击事件
    @Override
    public void onMapClick(LatLng point) {
        // Tapping the map closes any open info window.
        mBaiduMap.hideInfoWindow();
    }


    @Override
    public boolean onMapPoiClick(MapPoi poi) {
        // Returning false leaves POI taps unhandled by this view.
        return false;
    }
}
