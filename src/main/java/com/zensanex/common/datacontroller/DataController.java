/*
 * Reads and writes small values in SharedPreferences through static methods, each of which fetches
 * the application context from MainApplication. Version, first-launch and update-prompt records
 * live in the "TuoTianFileCache" file, while the server address and user city live in the file
 * named by StorageModule.preferenceKey. Update-prompt records are keyed per versionCode, so each
 * new version starts with no stored check time and no shown flag. Writes use apply(), which
 * updates the in-memory values at once and saves them to disk in the background.
 */
package com.zensanex.common.datacontroller;

import android.content.Context;
import android.content.SharedPreferences;

import com.zensanex.MainApplication;
import com.zensanex.module.StorageModule;

import java.util.Date;

/**
 * handle data save/load
 *
 */
public class DataController {

    private static DataController mInstance = null;
    private static String preferenceKey = "TuoTianFileCache";
    private static final String TAG = "--"+DataController.class.getSimpleName()+"--";

    /**
     * Lazily creates the single instance on the first call; every data method is static and does
     * not use it.
     */
    public static DataController sharedInstance() {
        if (mInstance == null) {
            mInstance = new DataController();
        }
        return mInstance;
    }

    protected DataController() {
    }

    public static int getFirstVersionCode() {

        Context context = MainApplication.getAppContext();
        SharedPreferences sharedpreferences = context.getSharedPreferences(preferenceKey, Context.MODE_PRIVATE);
        // Returns -1 when no first version code has been saved.
        return sharedpreferences.getInt("CarrentFirstVersionCode", -1);
    }

    public static void saveFirstVersionCode(int versionCode) {
        Context context = MainApplication.getAppContext();
        SharedPreferences sharedpreferences = context.getSharedPreferences(preferenceKey, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt("CarrentFirstVersionCode", versionCode);
        editor.apply();
    }

    public static long getFirstOpenApp() {
        Context context = MainApplication.getAppContext();
        SharedPreferences sharedpreferences = context.getSharedPreferences(preferenceKey, Context.MODE_PRIVATE);
        // Returns -1 when saveFirstOpenApp has never stored a value.
        return sharedpreferences.getLong("CarrentFirstOpenApp", -1);
    }

    public static void saveFirstOpenApp(long time) {
        Context context = MainApplication.getAppContext();
        SharedPreferences sharedpreferences = context.getSharedPreferences(preferenceKey, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putLong("CarrentFirstOpenApp", time);
        editor.apply();
    }

    public static String getServerAddress() {
        Context context = MainApplication.getAppContext();
        SharedPreferences sharedpreferences = context.getSharedPreferences(StorageModule.preferenceKey, Context.MODE_PRIVATE);
        // Falls back to the built-in default server URL when none has been set.
        return sharedpreferences.getString("kServerUrlKey", "https://api.carrent.example/");
    }

    public static void setServerAddress(String serverUrl) {
        Context context = MainApplication.getAppContext();
        SharedPreferences sharedpreferences = context.getSharedPreferences(StorageModule.preferenceKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();

        try {
            editor.putString("kServerUrlKey", serverUrl);
        } catch (Exception ignored) {

        }

        editor.apply();
    }

    public static void setUserCity(String city) {
        Context context = MainApplication.getAppContext();
        SharedPreferences sharedpreferences = context.getSharedPreferences(StorageModule.preferenceKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        try {
            editor.putString("userCity", city);
        } catch (Exception ignored) {

        }

        editor.apply();
    }

    public static String getUserCity() {
        Context context = MainApplication.getAppContext();
        SharedPreferences sharedpreferences = context.getSharedPreferences(StorageModule.preferenceKey, Context.MODE_PRIVATE);
        // Returns an empty string when no city has been stored.
        return sharedpreferences.getString("userCity", "");
    }


    /**
     * Stores the current time in whole seconds under a key such as "checkUpdateDate_37" for
     * versionCode 37.
     */
    public static void saveCheckUpdateDate(int versionCode) {
        Date currentTime = new Date();

        Context context = MainApplication.getAppContext();
        SharedPreferences sharedpreferences = context.getSharedPreferences(preferenceKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putLong("checkUpdateDate_"+versionCode, currentTime.getTime()/1000);
        editor.apply();
    }

    public static long getCheckUpdateDate(int versionCode) {
        Context context = MainApplication.getAppContext();
        SharedPreferences sharedpreferences = context.getSharedPreferences(preferenceKey, Context.MODE_PRIVATE);
        // Returns 0 when no check time exists for that versionCode, which shouldShowUpdateDialog
        // treats as a first check.
        return sharedpreferences.getLong("checkUpdateDate_"+versionCode,0);
    }

    // 每隔两天更新一次
    public static boolean shouldShowUpdateDialog(int versionCode) {
        // On the first call for a versionCode, it records the current time and returns false.
        // Later calls return true once at least 172,800 seconds (two days) have passed: with 1,000
        // stored, a current time of 173,800 gives true and 173,799 gives false. This method does
        // not refresh the stored time itself, so after two days it keeps returning true until
        // saveCheckUpdateDate is called again.
        boolean shouldshow = false;
        long checkTime = getCheckUpdateDate(versionCode);
        if(checkTime > 0) {
            Date currentTime = new Date();
            long currentStamp = currentTime.getTime()/1000;
            int ONE_DAY = 60*60*24;
            if((currentStamp-checkTime) >= 2*ONE_DAY) {
                shouldshow = true;
            }else{
                shouldshow = false;
            }
        }else{
            saveCheckUpdateDate(versionCode);
            shouldshow = false;
        }
        return shouldshow;
    }

    public static void saveHasShowFreeUpdateDialog(int versionCode) {
        Context context = MainApplication.getAppContext();
        SharedPreferences sharedpreferences = context.getSharedPreferences(preferenceKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean("hasShowfreeUpdate_"+versionCode, true);
        editor.apply();
    }

    public static boolean getHasShowFreeUpdateDialog(int versionCode) {
        Context context = MainApplication.getAppContext();
        SharedPreferences sharedpreferences = context.getSharedPreferences(preferenceKey, Context.MODE_PRIVATE);
        return sharedpreferences.getBoolean("hasShowfreeUpdate_"+versionCode,false);
    }

    /**
     * Returns true only on the first call for a given versionCode and marks that version as shown
     * at the same time, so every later call for it returns false.
     */
    public static boolean shouldShowFreeUpdateDialog(int versionCode) {
        boolean flag = getHasShowFreeUpdateDialog(versionCode);
        boolean shouldShowfreeUpdate = false;
        if(!flag){
            DataController.saveHasShowFreeUpdateDialog(versionCode);
            shouldShowfreeUpdate = true;
        }
        return shouldShowfreeUpdate;
    }
}
