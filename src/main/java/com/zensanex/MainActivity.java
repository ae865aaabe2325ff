/*
 * Hosts the React Native screen and gives it native features: deep-link routing, keyboard and
 * visible-height events, user and car location, contacts, camera and album pictures, and an update
 * check. onCreate registers with EventBus, schedules the first location request one second later,
 * and adds a layout listener that reports keyboard and visible height to JavaScript through
 * MainApplication.sendDeviceEvent. Location fixes arrive in MyLocationListenner, which stores the
 * coordinates in fields that getCarLocation then posts to the server. Picture requests record
 * containerId first; permission callbacks then launch the camera or picker, and onActivityResult
 * decodes the result and queues it on UploadPicManager under that id. Contact replies go through
 * the Callback saved by getContacts, so getContacts must run before doGetContacts or
 * deniedGetContacts.
 */
package com.zensanex;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.Callback;
import com.google.gson.Gson;
import com.zensanex.approot.AppDef;
import com.zensanex.common.datacontroller.DataController;
import com.zensanex.common.network.nethandler.NetHandler;
import com.zensanex.common.utility.DebugLog;
import com.zensanex.common.utility.ImageUtils;
import com.zensanex.common.utility.MyLogger;
import com.zensanex.common.utility.PermissionManager;
import com.zensanex.common.utility.PhoneHelper;
import com.zensanex.common.utility.SystemBarCompat;
import com.zensanex.common.utility.SystemBarUtils;
import com.zensanex.eventbus.ForegroundEvent;
import com.zensanex.eventbus.LocatedEvent;
import com.zensanex.eventbus.PermissionEvent;
import com.zensanex.module.vo.AddressBookVO;
import com.zensanex.module.vo.KeyboardVO;
import com.zensanex.module.vo.ScreenHeightVO;
import com.zensanex.module.vo.UploadPicManager;
import com.zensanex.service.LocationService;
import com.zensanex.vo.NativeJumpToRnVO;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ReactActivity{

    /**
     * Static handle to the live activity, set in onCreate and cleared in onDestroy, so it is null
     * whenever no instance exists.
     */
    public static MainActivity instance = null;

    /**
     * SINGLE_TOP together with CLEAR_TOP makes a running instance receive the intent in
     * onNewIntent instead of a second copy being created, and NEW_TASK lets this be called with a
     * non-activity Context.
     */
    public static void startActivity(Context ctx) {
        Intent i = new Intent(ctx, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        ctx.startActivity(i);
    }

    private MyLogger mLogger = MyLogger.getLogger(this.getClass().getName());
    private MyLogger myLogger = MyLogger.getLogger(this.getClass().getName());

    // ------------KEYBOARD SHOW AND HIDE-----------
    private int mVisibleHeight = 0;

    // ----------CHECK UPDATE----------
    private  boolean isCheckUp = false;
    /**
     * Its onActivityCreate and onActivityDestroy calls follow this activity's lifecycle.
     * checkUpdate runs once at creation and again from onForegroundEvent on each focus gain while
     * isCheckUp is false.
     */
    private CheckUpdateApkHandler checkUpdateHandler = new CheckUpdateApkHandler(MainActivity.this);

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult: 201
     * for the album picker and 200 for the camera.
     */
    private static final int            RESULT_PICK = 201;               //从相册读
    private static final int             NEED_CAMERA = 200;               //从相机读

    /*
     * 声明LocationClient类实例
     */
    public LocationClient mLocationClient = null;
    /*
     * 声明BDLocationListener接口的实现类
     */
    public MyLocationListenner myListener = new MyLocationListenner();

    /*
     * 定位纬度
     **/
    private double mCurrentLat = 0.0;
    /*
     * 定位经度
     **/
    private double mCurrentLon = 0.0;

    /**
     * Cleared by the first GPS or network fix, so later fixes skip the SharedPreferences write for
     * the user location.
     */
    boolean isFirstLoc = true; // 是否首次定位

    /**
     * Id sent by the JavaScript side with a picture request and used by uploadBitmap to file the
     * picture. A second request made before the first result arrives replaces it, so both pictures
     * go under the newer id.
     */
    private String containerId = null;
    /**
     * FileProvider URI of the camera output file on Android 7 and above. It is kept from
     * startCamera until dealCameraImage because the result intent is not used to locate the
     * picture.
     */
    private Uri contentUri;
    /**
     * Saved by getContacts and invoked by doGetContacts on a grant or by deniedGetContacts on
     * either kind of denial.
     */
    private Callback contactCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //在使用SDK各组件之前初始化context信息，传入ApplicationContext
        SDKInitializer.initialize(getApplicationContext());

        instance = this;

        // This activity posts ForegroundEvent itself from onWindowFocusChanged and receives it in
        // onForegroundEvent, so registration must come before the window can gain focus. onDestroy
        // unregisters.
        EventBus.getDefault().register(this);

        // ----------延迟加载-------------
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs one second after creation through a Runnable posted to the decor view, so
                // the location permission prompt is not shown while onCreate is still building the
                // screen.
                startGetUserLoaction();
            }
        }, 1000);


        // ----------------STATUS BAR--------------------
        SystemBarCompat.setTranslucentOnKitkat(this);
        // Makes the status bar translucent and sets its text color with true; setDarkStatusBar and
        // setLightStatusBar change the color later.
        SystemBarCompat.setTranslucentAfterKitkat(this);
        SystemBarUtils.setStatusTextColor(true, this);
        // -------------------------------------------------
        // -----------keyboard show and hide --------------
        final View decorView  = getWindow().getDecorView();
        // Runs on every global layout pass of the window, not only when the keyboard opens or
        // closes, so the keyboard shown or hidden event is sent again on each pass.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);

                int rootViewHeight = decorView.getRootView().getHeight();
                // r.bottom is the lowest visible pixel of the window, and everything below it is
                // covered by the keyboard or a navigation bar. Example: root height 1920 and
                // bottom 1100 give a difference of 820.
                int heightDiffer = rootViewHeight - r.bottom;// 计算键盘的高度

                Log.e("globalLayout", "decorViewHeight: " + rootViewHeight);

                KeyboardVO VO = new KeyboardVO();
                // Divided by PhoneHelper.scale() and truncated to an int: 820 px at a scale of 2.0
                // becomes 410, and the same scale applies to the height event below.
                VO.keyboardHeight = (int)(heightDiffer / PhoneHelper.scale());

                Gson gson = new Gson();
                String content = gson.toJson(VO);

                // An on-screen navigation bar also lies below the visible frame, so only a
                // difference of more than 15% of the root height is taken as the keyboard.
                if (heightDiffer > rootViewHeight * 0.15)
                {
                    // Worked example: with a root height of 1920 the threshold is 288, so 820
                    // sends keyboardIsShownAndroid, while a 126 px navigation bar sends
                    // keyboardIsHiddenAndroid. Both events carry the keyboard height JSON.
                    MainApplication.sendDeviceEvent("keyboardIsShownAndroid", content);
                }
                else
                {
                    MainApplication.sendDeviceEvent("keyboardIsHiddenAndroid", content);
                }


                int visibleHeight = r.bottom;
                Log.e("globalLayout", "visibleHeight: " + visibleHeight);
                // 没有布局完毕继续观察
                if (mVisibleHeight <= 0 || mVisibleHeight == visibleHeight) {
                    // The first measurement and any unchanged bottom only update the stored value.
                    // An onGlobalLayout event goes out only when a height already known changes,
                    // for example from 1100 back to 1920 when the keyboard closes.
                    mVisibleHeight = visibleHeight;
                } else {
                    // Stored before the event is built, so the next pass compares against the new
                    // bottom even if sending throws.
                    mVisibleHeight = visibleHeight;
                    try {
                        ScreenHeightVO heightVO = new ScreenHeightVO();
                        // Same conversion as the keyboard height: a bottom of 1100 at a scale of
                        // 2.0 is reported as 550.
                        heightVO.height = (int) (visibleHeight / PhoneHelper.scale());

                        content = gson.toJson(heightVO);

                        MainApplication.sendDeviceEvent("onGlobalLayout", content);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        // ---------检查升级------------
        checkUpdateHandler.onActivityCreate();
        // First update check at creation; onForegroundEvent may call checkUpdate again on later
        // focus gains.
        checkUpdateHandler.checkUpdate();

        // Data URI of the launching intent, which may be null. Links that arrive while the
        // activity is already running reach jumpRN through onNewIntent instead.
        Uri uri = getIntent().getData();
        mLogger.e("----onCreate----");
        jumpRN(uri);

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mLogger.e("----onNewIntent----");
        Uri uri = intent.getData();
        jumpRN(uri);
    }

    /**
     * Reads nameVC and id from the link's query. For a query of nameVC=X&id=5 it builds a
     * NativeJumpToRnVO with nameVC X and id 5. Links with a missing or empty nameVC do nothing,
     * and id may be null.
     */
    private void jumpRN(Uri uri)
    {
        if(uri != null){
            mLogger.e("scheme: " + uri.getScheme());
            mLogger.e("host: " + uri.getHost());
            mLogger.e("port: " + uri.getPort());
            mLogger.e("path: " + uri.getPath());
            mLogger.e("queryString: " + uri.getQuery());
            mLogger.e("queryParameter: " + uri.getQueryParameter("key"));

            String nameVC = uri.getQueryParameter("nameVC");
            String id = uri.getQueryParameter("id");

            if(!TextUtils.isEmpty(nameVC))
            {
                NativeJumpToRnVO jumpToRnVO = new NativeJumpToRnVO();
                jumpToRnVO.id = id;
                jumpToRnVO.nameVC = nameVC;

                Gson gson = new Gson();
                // Once React Native reports it has initialized, the JSON goes straight to the
                // JavaScript module. Before that it is kept in AppDef.jumpToRnVO, where a later
                // link overwrites an earlier one.
                if(AppDef.initializationRNok)
                {
                    DebugLog.e("rn initok", gson.toJson(jumpToRnVO));
                    // When the jump package is not available, the link is neither delivered nor
                    // stored.
                    if(MainApplication.mContext.getJumpPackage() != null)
                    {
                        MainApplication.mContext.getJumpPackage().appJumpToRNModule.goNativeCallRn(gson.toJson(jumpToRnVO));
                    }
                }
                else
                {
                    AppDef.jumpToRnVO = gson.toJson(jumpToRnVO);
                    DebugLog.e("rn param", AppDef.jumpToRnVO);
                }

            }
        }
    }

    /**
     * Builds and starts a new LocationClient on each call and registers myListener on it. The
     * listener then stops whichever client mLocationClient holds after its callback.
     */
    void initUserLocation()
    {
        mLocationClient = new LocationClient(MainApplication.getAppContext()); // 声明LocationClient类
        mLocationClient.registerLocationListener(myListener); // 注册监听函数

        LocationClientOption option = new LocationClientOption();

        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
        option.setIsNeedAddress(true);// 返回的定位结果包含地址信息

        // 返回的定位结果是百度加密后的坐标
        option.setOpenGps(true); // 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Asks for a fix every 5000 ms, but onReceiveLocation stops the client after its first
        // callback, so each start yields one fix.
        option.setScanSpan(5000); // 设置发起定位请求的间隔时间为5000ms

        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    /**
     * A grant starts the location client, starts LocationService and posts PermissionEvent(1).
     * Either kind of denial posts PermissionEvent(0) and sends positionDenied to JavaScript, and a
     * permanent denial also shows PermissionManager's always-denied dialog.
     */
    public void startGetUserLoaction()
    {
        // -------------获取用户位置--------------
        PermissionManager.sharedInstance().requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                106, new PermissionManager.Listener() {
            @Override
            public void onGranted(int requestCode) {

                initUserLocation();



                //---------定位服务---------
                Intent intent = new Intent(MainActivity.this, LocationService.class);
                startService(intent);


                //------------打开地址簿服务--------
                EventBus.getDefault().post(new PermissionEvent(1));
            }

            @Override
            public void onDenied(int requestCode) {
                Toast.makeText(MainApplication.getAppContext(), "获取定位授权失败", Toast.LENGTH_SHORT).show();


                //------------菜单按钮点位情况--------
                EventBus.getDefault().post(new PermissionEvent(0));

                //--------主屏幕提示位置情况---------
                MainApplication.sendDeviceEvent("positionDenied", null);
            }

            @Override
            public void onAlwaysDenied(int requestCode, List<String> deniedList) {



                //------------菜单按钮点位情况--------
                EventBus.getDefault().post(new PermissionEvent(0));
                //--------主屏幕提示位置情况---------
                MainApplication.sendDeviceEvent("positionDenied", null);


                PermissionManager.sharedInstance().showAlwaysDeniedDialog(MainActivity.this, deniedList);
            }
        });
    }

    /**
     * Checks the system GPS and network providers first: with both off it shows a toast, sends
     * positionClosed and asks for no permission. Unlike startGetUserLoaction, a grant here only
     * restarts the location client; it does not start LocationService or post PermissionEvent(1).
     */
    public void reloadUserLocation()
    {
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);

        //如果 GPS 或 网络定位 开启，则以上两个变量都将返回 true


        if (!gps && !network) { // 提示开启GPS
            Toast.makeText(this, "定位服务未开启", Toast.LENGTH_SHORT).show();

            MainApplication.sendDeviceEvent("positionClosed", null);
        }
        else {
            //---------获取定位功能权限-----------
            PermissionManager.sharedInstance().requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                    106, new PermissionManager.Listener() {
                        @Override
                        public void onGranted(int requestCode) {

                            initUserLocation();



                        }

                        @Override
                        public void onDenied(int requestCode) {
                            Toast.makeText(MainApplication.getAppContext(), "获取定位授权失败", Toast.LENGTH_SHORT).show();


                            //------------菜单按钮点位情况--------
                            EventBus.getDefault().post(new PermissionEvent(0));

                            //--------主屏幕提示位置情况---------
                            MainApplication.sendDeviceEvent("positionDenied", null);

                        }

                        @Override
                        public void onAlwaysDenied(int requestCode, List<String> deniedList) {

                            //------------菜单按钮点位情况--------
                            EventBus.getDefault().post(new PermissionEvent(0));

                            //--------主屏幕提示位置情况---------
                            MainApplication.sendDeviceEvent("positionDenied", null);

                            PermissionManager.sharedInstance().showAlwaysDeniedDialog(MainActivity.this, deniedList);
                        }
                    });
        }
    }


    /**
     * 实现实位回调监听
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // With no location, the car query uses whatever coordinates are still stored: the
            // previous fix, or 0 before any fix.
            if (null == location) {
                // --------------获取车辆位置------------
                getCarLocation();

                return;
            }

            // Stored in fields so that getCarLocation, which takes no arguments, posts this fix.
            mCurrentLat = location.getLatitude();
            mCurrentLon = location.getLongitude();

            String userCity = location.getCity();
            if(!TextUtils.isEmpty(userCity))
            {
                // String.replace removes every occurrence of the character, not only a trailing
                // one; a null or empty city becomes the empty string.
                userCity = userCity.replace("市","");
            }
            else
            {
                userCity = "";
            }

            // The city is stored for native code through DataController and then sent to
            // JavaScript as a JSON map with the single key userCity.
            DataController.setUserCity(userCity);

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("userCity", userCity);
            Gson gson = new Gson();
            String content = gson.toJson(params);


            // Serialized with the coordinates of this fix as the payload of the positionLocated
            // event.
            LocatedEvent locatedEvent = new LocatedEvent(mCurrentLat, mCurrentLon);


            //发送城市编码
            MainApplication.sendDeviceEvent("userCity", content);
            //------------------发送位置更新通知给rn----------------------
            MainApplication.sendDeviceEvent("positionLocated", gson.toJson(locatedEvent));

            // Kept as strings in static fields of MainApplication; for example, 31.2 becomes
            // "31.2".
            MainApplication.latitude = ""+mCurrentLat;

            MainApplication.longitude = ""+mCurrentLon;

            StringBuffer sb = new StringBuffer(256);
            sb.append("首页 -- 我的位置是:");
            sb.append(mCurrentLat);
            sb.append("    Lon");
            sb.append(mCurrentLon);
            sb.append("城市:"+userCity);

            Log.i("Tag", sb.toString());

            // Only the first GPS or network fix is saved to SharedPreferences. Every fix queries
            // the car with the position just received.
            if(isFirstLoc && (location.getLocType() == BDLocation.TypeGpsLocation
                    || location.getLocType() == BDLocation.TypeNetWorkLocation))
            {
                isFirstLoc = false;

                Map<String, String> userLocation = new HashMap<String, String>();
                userLocation.put("longitude", "" + mCurrentLon);
                userLocation.put("latitude", "" + mCurrentLat);

                // ----------将用户位置存入SharedPrefers----------
                SharedPreferences sharedPreferences = MainApplication.getAppContext().getSharedPreferences("UserLocationKey",
                        Context.MODE_PRIVATE); // 设置读取的方式和文件名称

                // 获得编辑对象
                SharedPreferences.Editor edit = sharedPreferences.edit();
                // 写入数据
                edit.putString("UserLocationKey", userLocation.toString());
                // 提交数据
                edit.apply();

                // -------------获取车辆位置--------------
                getCarLocation();
            }
            else
            {
                // --------------获取车辆位置------------
                getCarLocation();
            }

            // Stopping after every callback, including fixes that are not GPS or network fixes,
            // turns the 5000 ms scan span into one fix per start. Another fix needs
            // initUserLocation to run again.
            mLocationClient.stop();
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }


    /**
     * Posts the stored coordinates as strings under user_longitude and user_latitude. The whole
     * JSON response replaces the previous one under CarLocationKey in the kCarLocationKey
     * preferences file. Error responses are ignored, so the saved car location stays as it was.
     */
    private void getCarLocation()
    {
        JSONObject postAliyunParams = new JSONObject();

        try{
            postAliyunParams.put("user_longitude", "" + mCurrentLon);
            postAliyunParams.put("user_latitude", "" + mCurrentLat);
        } catch (JSONException e){
            e.printStackTrace();
        }

        NetHandler.sharedInstance().sendPostRequest("/query-car-location", postAliyunParams, new NetHandler.Listener() {
            @Override
            public void onResponse(JSONObject response) {

                //----------------将车辆位置存入磁盘------------------------------
                SharedPreferences sharedPreferences = MainApplication.getAppContext().getSharedPreferences("kCarLocationKey",
                        Context.MODE_PRIVATE); // 设置读取的方式和文件名称

                // 获得编辑对象
                SharedPreferences.Editor edit = sharedPreferences.edit();
                // 写入数据
                edit.putString("CarLocationKey", response.toString());
                // 提交数据
                edit.apply();
            }

            @Override
            public void onErrorResponse(NetworkResponse error) {
            }
        });
    }
    /**
     * The camera branch runs whatever the resultCode is; dealCameraImage uploads only if the
     * output file decodes to a bitmap. The picker branch passes the result intent on unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            case NEED_CAMERA:
                Log.d("tuotian", "camera resultCode: " + resultCode);

                dealCameraImage();
                break;

            case RESULT_PICK:
                dealLibraryImage(data);
                break;

            // This case runs for every resultCode of request 10002.
            case CheckUpdateApkHandler.GET_UNKNOWN_APP_SOURCES:
                checkUpdateHandler.checkIsAndroidOAndInstallApk();
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        Log.d("tuotian", "hasFocus:" + hasFocus);

        // Sent for both gaining and losing focus. Since this activity subscribes with the default
        // posting mode, onForegroundEvent runs synchronously inside this call.
        EventBus.getDefault().post(new ForegroundEvent(hasFocus));
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        instance = null;

        // Matches the register call in onCreate. LocationService, started after a location grant,
        // is stopped here along with the update handler.
        EventBus.getDefault().unregister(this);

        Intent intent = new Intent(this, LocationService.class);
        stopService(intent);

        checkUpdateHandler.onActivityDestroy();
    }

    @Subscribe
    public void onForegroundEvent(ForegroundEvent foregroundEvent){
        // Only a focus gain triggers a check, and only while isCheckUp is false; losing focus does
        // nothing here.
        if (foregroundEvent.isForeground() && !isCheckUp) {
            Log.d("tuotian", "app is foreground");

            checkUpdateHandler.checkUpdate();
        }
    }

    /**
     * setDarkStatusBar passes true and setLightStatusBar passes false to
     * SystemBarUtils.setStatusTextColor, the same call onCreate makes with true. Both do nothing
     * below KitKat.
     */
    public void setDarkStatusBar()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            Log.d("tuotian", "MainActivity setDarkStatusBar");
            SystemBarUtils.setStatusTextColor(true, this);
        }
    }

    public void setLightStatusBar()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            Log.d("tuotian", "MainActivity setLightStatusBar");

            SystemBarUtils.setStatusTextColor(false, this);
        }
    }

    /**
     * Hands every result to PermissionManager, whose Listener callbacks drive the location,
     * contacts, camera and album flows in this class. It does not call super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionManager.sharedInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The reply is AddressBookVO JSON: status 0 with the contact list after a grant, or status 1
     * after either kind of denial. Unlike the location and picture flows, a permanent denial shows
     * no dialog here.
     */
    public void getContacts(Callback callback)
    {
        this.contactCallback = callback;

        PermissionManager.sharedInstance().requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_CONTACTS},
                101, new PermissionManager.Listener() {
                    @Override
                    public void onGranted(int requestCode) {
                        doGetContacts();
                    }

                    @Override
                    public void onDenied(int requestCode) {
                        deniedGetContacts();
                    }

                    @Override
                    public void onAlwaysDenied(int requestCode, List<String> deniedList) {
                        deniedGetContacts();
                    }
                });
    }

    private void addTingYun()
    {
    }

    private void doGetContacts()
    {

        AddressBookVO addressBookVO = new AddressBookVO();
        addressBookVO.contacts = new ArrayList<>();
        addressBookVO.status = 0;

        String[] PHONES_PROJECTION = new String[]{
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, "sort_key",
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER};
        try {
            Cursor c = null;
            //获取手机联系人，sortOrder = "sort_key"是为了获取按中文拼音排序
            c = getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION,
                    null, null, "sort_key");

            // Iterates phone rows, not contacts, so a contact with two numbers appears twice with
            // the same name.
            while (c.moveToNext()) {
                //联系人名字
                String person = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                //联系人手机号
                String phone = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                //联系人的id
                int contactsId = c.getInt(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));

                AddressBookVO.ContactVO vo = new AddressBookVO.ContactVO();
                // Added before its fields are filled; the list keeps the same object, so the later
                // assignments still appear in the JSON.
                addressBookVO.contacts.add(vo);
                vo.name = person;
                vo.phone = phone;
            }

            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached even when the query or a row throws: the reply still has status 0 and holds
        // whatever contacts were read before the failure.
        Gson gson = new Gson();
        String content = gson.toJson(addressBookVO);

        myLogger.d("contacts---:" + content);

        contactCallback.invoke(content);
    }

    /**
     * Only status is set before serializing, and no contacts list is built.
     */
    private void deniedGetContacts()
    {

        myLogger.d("deniedGetContacts---:");

        AddressBookVO addressBookVO = new AddressBookVO();
        addressBookVO.status = 1;

        Gson gson = new Gson();
        String content = gson.toJson(addressBookVO);

        contactCallback.invoke(content);
    }

    @Override
    protected String getMainComponentName() {
        // Name of the JavaScript component that ReactActivity mounts in this activity; it must
        // match the name the JavaScript bundle registers.
        return "tuotianhz";
    }

    /**
     * containerId is stored before permission is asked, so even a denied request replaces the id
     * of an earlier pending one.
     */
    public void selectImageFromCamera(String containerId)
    {
        Log.d("tuotian", "selectImageFromCamera");

        this.containerId = containerId;

        PermissionManager.sharedInstance().requestPermissions(MainActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                104, new PermissionManager.Listener() {
                    @Override
                    public void onGranted(int requestCode) {
                        startCamera();
                    }

                    @Override
                    public void onDenied(int requestCode) {
                        Toast.makeText(MainActivity.this, "需要相机和读写文件权限", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onAlwaysDenied(int requestCode, List<String> deniedList) {
                        PermissionManager.sharedInstance().showAlwaysDeniedDialog(MainActivity.this, deniedList);
                    }
                });
    }

    public void selectImageFromAlbum(String containerId)
    {
        Log.d("tuotian", "selectImageFromAlbum");

        this.containerId = containerId;

        PermissionManager.sharedInstance().requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                111, new PermissionManager.Listener() {
                    @Override
                    public void onGranted(int requestCode) {
                        startPickPhoto();
                    }

                    @Override
                    public void onDenied(int requestCode) {
                        Toast.makeText(MainActivity.this, "需要相册读取权限", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onAlwaysDenied(int requestCode, List<String> deniedList) {
                        PermissionManager.sharedInstance().showAlwaysDeniedDialog(MainActivity.this, deniedList);
                    }
                });
    }

    private void startCamera()
    {
        Log.d("tuotian", "startCamera");

        // The camera always writes to this same fixed file in external storage. Deleting it first
        // means a cancelled capture leaves nothing to decode, so the previous picture is not
        // uploaded again.
        File fileDir = new File(Environment.getExternalStorageDirectory(), "carrent_download");

        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        File cameraFile = new File(fileDir, "tc_image.jpg");
        cameraFile.delete();

        // From Android 7 a file URI in an intent is rejected, so the file is shared through the
        // FileProvider with write access granted to the camera app. contentUri keeps the URI for
        // dealCameraImage.
        if (PhoneHelper.isAndroid7()) {

            contentUri = FileProvider.getUriForFile(this, this.getResources().getString(R.string.provider_auth), cameraFile);

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);

            startActivityForResult(cameraIntent, NEED_CAMERA);
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri uri = Uri.fromFile(cameraFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

            startActivityForResult(intent, NEED_CAMERA);
        }
    }

    private void startPickPhoto()
    {

        // Wrapped in a chooser titled with the given text, so the user picks which gallery app
        // answers the ACTION_PICK request.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(intent, "请选择图片"), RESULT_PICK);
    }

    private void dealLibraryImage(Intent data)
    {
        try
        {
            Uri uri = data.getData();
            // Resolves the returned content URI to a file path with PhoneHelper and decodes the
            // whole file at full size; any exception is only printed.
            String picturePath = PhoneHelper.getRealFilePath(getApplicationContext(), uri);

            Log.d("tuotian", "photo path: " + picturePath);

            Bitmap newBitmap = BitmapFactory.decodeFile(picturePath);

            if(newBitmap != null)
            {
                Log.d("tuotian", "get photo library bitmap");
            }

            uploadBitmap(newBitmap);


        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    private void dealCameraImage()
    {
        // Reads the same file that startCamera named, through contentUri on Android 7 and above
        // and by its direct path below. Only a successfully decoded bitmap is uploaded.
        if (PhoneHelper.isAndroid7()) {

            ContentResolver contentResolver = this.getContentResolver();

            try {
                ParcelFileDescriptor parcelFileDescriptor = contentResolver.openFileDescriptor(contentUri, "r");
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                Bitmap newBitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                parcelFileDescriptor.close();

                if(newBitmap != null)
                {
                    Log.d("tuotian", "get camera bitmap");

                    uploadBitmap(newBitmap);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            File fileDir = new File(Environment.getExternalStorageDirectory(), "carrent_download");

            File cameraFile = new File(fileDir, "tc_image.jpg");

            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(cameraFile);
                Bitmap newBitmap = BitmapFactory.decodeStream(fileInputStream);

                if(newBitmap != null)
                {
                    Log.d("tuotian", "get camera bitmap");

                    uploadBitmap(newBitmap);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    fileInputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Passes the bitmap through ImageUtils.rotateBitmapByDegree with 0 degrees, then queues it on
     * UploadPicManager under the containerId stored when the request was made.
     */
    private void uploadBitmap(Bitmap bitmap)
    {
        Bitmap savedBitmap = ImageUtils.rotateBitmapByDegree(bitmap, 0);

        UploadPicManager.sharedInstance().addTask(containerId, savedBitmap);
    }

}
