/*
 * Sets up process-wide state for a React Native app. On creation it connects CodePush to the React
 * host, loads native libraries, and starts the WeChat API, MiPush, GrowingIO, TalkingData and
 * Bugly. It also watches activity starts and stops to show or hide a debug floating view.
 * MyReactNativeHost supplies the bundle source and the native package list, which includes the
 * same jumpToRNPackage instance that getJumpPackage hands out. The static fields (mContext,
 * iwxapi, reactContext, coordinates) are shared with the rest of the app, and mContext is non-null
 * only after onCreate has run.
 */
package com.zensanex;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.webkit.WebView;

import com.BV.LinearGradient.LinearGradientPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.growingio.android.rn.GrowingRnPackage;
import com.growingio.android.sdk.collection.Configuration;
import com.growingio.android.sdk.collection.GrowingIO;
import com.microsoft.codepush.react.CodePush;
import com.microsoft.codepush.react.ReactInstanceHolder;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tendcloud.tenddata.TCAgent;
import com.zensanex.approot.AppDebugSettings;
import com.zensanex.approot.AppDef;
import com.zensanex.common.utility.PhoneHelper;
import com.zensanex.common.utility.StringUtils;
import com.zensanex.module.AppJumpToRNPackage;
import com.zensanex.module.CarRentPackage;
import com.zensanex.module.JumpActPackage;
import com.zensanex.module.MaintainPackage;
import com.zensanex.module.NetworkPackage;
import com.zensanex.module.PayPackage;
import com.zensanex.module.SharePackage;
import com.zensanex.module.StoragePackage;
import com.zensanex.view.BaiduMapViewPackage;
import com.zensanex.view.FeePieViewPackage;
import com.zensanex.view.MyWebViewPackage;
import com.zensanex.view.PdfviewPackage;
import com.zensanex.view.TTImageViewPackage;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

public class MainApplication extends Application implements ReactApplication {

    /**
     * Assigned in onCreate; getAppContext returns null before that.
     */
    public static MainApplication mContext = null;
    /**
     * MiPush app credentials passed to registerPush in addXiaoMiPush.
     */
    private final static String APP_ID = "YOUR_MIPUSH_APP_ID";
    private final static String APP_KEY = "YOUR_MIPUSH_APP_KEY";
    /**
     * Not assigned in this class; sendDeviceEvent silently drops events while it is null.
     */
    public static ReactContext reactContext;
    /**
     * Created and registered by registerWeixin during onCreate.
     */
    public static IWXAPI iwxapi;
    public static String latitude = null;
    public static String longitude = null;

    private AppJumpToRNPackage jumpToRNPackage = new AppJumpToRNPackage();

    /**
     * Returns the same instance that getPackages registers with React, so callers talk to the
     * module React actually uses; the null check only matters if the field was cleared.
     */
    public AppJumpToRNPackage getJumpPackage() {
        if (jumpToRNPackage == null) jumpToRNPackage = new AppJumpToRNPackage();
        return jumpToRNPackage;
    }

    /**
     * Also handed to CodePush as its ReactInstanceHolder, which is why MyReactNativeHost
     * implements that interface.
     */
    private final ReactNativeHost mReactNativeHost = new MyReactNativeHost(this);
    /**
     * Set in onCreate; nulled if creating the floating view fails, which disables it for the rest
     * of the process.
     */
    private AppDebugSettings debugSettings = null;
    /**
     * Number of currently started activities whose title is not "splash"; see
     * setupLifecycleListener.
     */
    private int counter = 0;


    @Override
    public void onCreate() {
        // Done before super.onCreate so CodePush can reach the React host from the start; the cast
        // holds because MyReactNativeHost implements ReactInstanceHolder.
        CodePush.setReactInstanceHolder((ReactInstanceHolder) mReactNativeHost);
        super.onCreate();
        mContext = this;
        // Native library loading must be initialised before any React Native code runs.
        SoLoader.init(this, /* native exopackage */ false);
        // Created before setupLifecycleListener registers callbacks, because those callbacks skip
        // their work when this is null.
        debugSettings = new AppDebugSettings();

        registerWeixin();
        addXiaoMiPush();
        setupLifecycleListener();

        // Only builds on the "qatest" channel allow remote WebView debugging; the API needs KitKat
        // (API 19) or later.
        if (PhoneHelper.getChannelName().equalsIgnoreCase("qatest")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        addTalkingData();
        // growingio
        addGrowingIO();

        // add bugly
        addBugly();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext so secondary dex files are loaded before onCreate touches any
        // class in them.
        MultiDex.install(this);
    }

    private void addGrowingIO() {
        // The channel from PhoneHelper tags analytics data the same way as TalkingData and Bugly.
        GrowingIO.startWithConfiguration(this, new Configuration()
                .useID()
                .trackAllFragments()
                .setChannel(PhoneHelper.getChannelName())
                .setDebugMode(false));
    }

    private void addBugly() {

        // 初始化Bugly
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        //设置App版本号
        CrashReport.setAppVersion(getApplicationContext(), PhoneHelper.getAppVersionName());
        //设置App渠道号
        CrashReport.setAppChannel(getApplicationContext(), PhoneHelper.getChannelName());
        // Crash reports get a user id only when one is stored and non-empty.
        String userMobile = StringUtils.getUserId();
        if (!TextUtils.isEmpty(userMobile)) {
            CrashReport.setUserId(getApplicationContext(), userMobile);
        }
    }

    private void addTalkingData() {
        TCAgent.init(getApplicationContext(), "YOUR_TALKINGDATA_APP_ID", PhoneHelper.getChannelName());
        // Uncaught exceptions are also reported to TalkingData, alongside Bugly.
        TCAgent.setReportUncaughtExceptions(true);
    }

    private void addXiaoMiPush() {
        // 注册push服务，仅在主进程中注册
        if(shouldInit()) {
            MiPushClient.registerPush(this, APP_ID, APP_KEY);
        }

        /*
         * 清空标签
         */
        MiPushClient.unsubscribe(this, AppDef.MiPushProductGroupTag, null);
        // These unsubscribe and subscribe calls run in every process, not only the main one, and
        // always end subscribed to the product group tag.
        MiPushClient.unsubscribe(this, AppDef.MiPushDevelopGroupTag, null);


        /*
         * 设置标签
         */

        //线上环境
        String groupKey = AppDef.MiPushProductGroupTag;
        MiPushClient.subscribe(this, groupKey, null);
    }

    private void registerWeixin() {
        // The true argument turns on the SDK's app signature check; the same app id is then
        // registered.
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
    }

    public static Context getAppContext() {
        return mContext;
    }

    /**
     * Throws NullPointerException if called before onCreate sets mContext.
     */
    public static Resources getAppResources() {
        return mContext.getResources();
    }


    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    private class MyReactNativeHost extends ReactNativeHost implements ReactInstanceHolder {

        private MyReactNativeHost(Application application) {
            super(application);
        }

        @Override
        public boolean getUseDeveloperSupport() {
            // With developer support off, the bundle is never fetched from a dev server.
            return false;
        }

        @Override
        protected String getJSBundleFile() {
            // CodePush supplies the bundle path, so a downloaded update can replace the asset
            // bundle named below.
            return CodePush.getJSBundleFile();
        }

        @Override
        protected String getJSMainModuleName() {
            return "index";
        }

        // load bundle
        @Nullable
        @Override
        protected String getBundleAssetName() {
            return "index.android.bundle";
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // The CodePush package reads its deployment key from the CODEPUSH_KEY string resource
            // and uses MainApplication.mContext, so this list has to be built after onCreate has
            // set that field.
            return Arrays.<ReactPackage>asList(
                    new MainReactPackage(),
                    new LinearGradientPackage(),
                    new GrowingRnPackage(),
                    new BaiduMapViewPackage(),
                    new CarRentPackage(),
                    new StoragePackage(),
                    new MaintainPackage(),
                    new NetworkPackage(),
                    new PayPackage(),
                    new SharePackage(),
                    new JumpActPackage(),
                    new PdfviewPackage(),
                    new MyWebViewPackage(),
                    new TTImageViewPackage(),
                    new FeePieViewPackage(),
                    jumpToRNPackage,
                    new CodePush(getResources().getString(R.string.CODEPUSH_KEY),
                            MainApplication.mContext, false)

            );
        }

    }

    private void setupLifecycleListener() {
        // Start and stop callbacks keep counter in step so the floating view shows while any
        // counted activity is visible.
        this.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {

                String lable = (String)activity.getTitle();
                // Activities titled "splash" are skipped in both callbacks, so they never change
                // counter.
                if("splash".equalsIgnoreCase(lable) ) return;

                counter++;
                // Only the step from 0 to 1 shows the view; e.g. starting A gives 1 and shows it,
                // starting B on top gives 2 and returns here.
                if(counter > 1 ) return;
                if(debugSettings == null)  return;

                try {
                    // Any exception nulls debugSettings, so later starts and stops no longer try
                    // to show or hide the view.
                    debugSettings.createFloatingView();
                } catch (Exception ex) {
                    debugSettings = null;
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                String lable = (String)activity.getTitle();
                if("splash".equalsIgnoreCase(lable) ) return;

                counter--;
                // Hides only when the last counted activity stops, e.g. counter going from 1 to 0
                // when the app moves to the background.
                if(counter > 0) return;
                if(debugSettings == null)  return;

                debugSettings.hideFloatingView();
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static void sendDeviceEvent(String eventName, Object objs) {
        // Events go to JavaScript listeners through RCTDeviceEventEmitter under eventName; with no
        // context they are dropped without error.
        if (reactContext != null) {
            reactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, objs);
        }
    }
    /**
     * Returns true only if a running process has this pid and is named after the package, i.e. the
     * default main process; other processes of the app get false.
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

}
