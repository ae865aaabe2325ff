/*
 * Gives JavaScript a string key-value store in the private SharedPreferences file named by
 * preferenceKey, plus the server address from DataController. setValue and getValue open the same
 * file through the application context, so values written by one are read by the other and persist
 * across launches.
 */
package com.zensanex.module;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.tencent.bugly.crashreport.CrashReport;
import com.zensanex.MainApplication;
import com.zensanex.common.datacontroller.DataController;
import com.zensanex.control.CommitLoadingDialog;

import org.json.JSONObject;

public class StorageModule extends ReactContextBaseJavaModule {
    private static final String REACT_CLASS = "StorageModule";

    public static String preferenceKey = "CarRentFileCache";

    private static CommitLoadingDialog loadingDialog = null;

    public StorageModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void setValue(String key, String value, final Callback callback) {
        Context context = MainApplication.getAppContext();
        SharedPreferences sharedpreferences = context.getSharedPreferences(preferenceKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();

        try{
            editor.putString(key,value);
        }catch (Exception ex){
        }
        // apply updates the in-memory map at once and writes to disk in the background, so a
        // getValue right after sees the new value.
        editor.apply();

        // The callback fires before the crash-report tagging below, so a malformed loginUser value
        // never blocks the JavaScript side.
        callback.invoke();
        // Tag crash reports with the logged-in user's mobile number
        if(key.equalsIgnoreCase("loginUser")){
            try {
                JSONObject jsonObj = new JSONObject(value);
                if(jsonObj != null) {
                    // getJSONObject and getString throw rather than return null, so a missing
                    // personalInfo or mobile key lands in the catch and is only printed.
                    JSONObject jsObject = jsonObj.getJSONObject("personalInfo");
                    if(jsObject != null) {
                        String userMobile = jsObject.getString("mobile");
                        CrashReport.setUserId(MainApplication.getAppContext(), userMobile);
                    }
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    @ReactMethod
    public void getValue(String key,Callback callback) {
        Context context = MainApplication.getAppContext();
        SharedPreferences sharedpreferences = context.getSharedPreferences(preferenceKey, Context.MODE_PRIVATE);
        // An absent key yields null, which is what the callback passes to JavaScript.
        String value = sharedpreferences.getString(key, null);

        callback.invoke(value);
    }

    @ReactMethod
    public void getServerUrl(final Callback callback) {
        String url = DataController.getServerAddress();
        callback.invoke(url);
    }
    @Override
    public String getName(){
        return REACT_CLASS;
    }
}
