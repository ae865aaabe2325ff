/*
 * Shares a web page to the app with package com.tencent.mm. On the UI queue thread, shareScence
 * checks that the app is installed. If it is, the WechatShareManager singleton builds page content
 * from the title, description, link and image and sends it with the given type. Otherwise a long
 * toast is shown.
 */
package com.zensanex.module;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.growingio.android.sdk.agent.VdsAgent;
import com.zensanex.wxshare.WechatShareManager;

public class ShareModule extends ReactContextBaseJavaModule {
    private static final String Share_CLASS = "ShareModule";

    private ReactContext reactContext;

    @Override
    public boolean canOverrideExistingModule(){
        return true;
    }

    public ShareModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName(){
        return Share_CLASS;
    }

    @ReactMethod
    public void shareScence(final int type,final String title,final String content,final String imgUrl,final String shareUrl, final Callback callback)
    {
        reactContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                if(isWebchatAvaliable()) {
                    WechatShareManager.ShareContent idShareContent = WechatShareManager.getInstance(reactContext)
                            .getShareContentWebpage(title, content, shareUrl, imgUrl);
                    // type is forwarded unchanged; its meaning is defined by WechatShareManager.
                    WechatShareManager.getInstance(reactContext).shareByWebchat(idShareContent, type);
                }
                else {
                    Toast toast = Toast.makeText(reactContext, "请先安装微信", Toast.LENGTH_LONG);
                    VdsAgent.showToast(toast);
                }
            }
        });
    }

    private boolean isWebchatAvaliable() {
        // getApplicationInfo throws when the package is missing, so the catch, not the null check,
        // handles an uninstalled app.
        try {
            ApplicationInfo packageInfo = reactContext.getPackageManager().getApplicationInfo("com.tencent.mm",
                    PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_SHARED_LIBRARY_FILES | PackageManager.GET_META_DATA);
            if (packageInfo == null) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }
}
