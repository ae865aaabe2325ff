package com.zensanex.common.utility;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.zensanex.MainApplication;

import java.io.File;

/**
 * Facts about the installed app and the device: channel, version, screen, download folder.
 * Methods without a Context read MainApplication.getAppContext().
 */
public class PhoneHelper {

    /**
     * Name of the application meta-data in AndroidManifest.xml that holds the channel.
     */
    private static final String CHANNEL_META_KEY = "CHANNEL";

    /**
     * The folder under external storage that the app downloads into (the FileProvider paths
     * cover it).
     */
    private static final String DOWNLOAD_FOLDER = "carrent_download";

    /**
     * The channel this build was made for, from the manifest meta-data CHANNEL; "" when it is
     * missing, never null.
     */
    public static String getChannelName() {
        String channel = null;
        try {
            Context context = MainApplication.getAppContext();
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            if (metaData != null && metaData.get(CHANNEL_META_KEY) != null) {
                // A value such as 360 is stored as a number.
                channel = String.valueOf(metaData.get(CHANNEL_META_KEY));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channel != null ? channel : "";
    }

    private static PackageInfo getPackageInfo() {
        Context context = MainApplication.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
            throw new IllegalStateException(e);
        }
    }

    public static String getAppVersionName() {
        return getPackageInfo().versionName;
    }

    public static int getAppVersionCode() {
        return getPackageInfo().versionCode;
    }

    /**
     * Screen density: pixels per dp, e.g. 3.0 on a 480 dpi screen.
     */
    public static float scale() {
        return MainApplication.getAppResources().getDisplayMetrics().density;
    }

    /**
     * Android 7.0 (API 24) and later, where file Uris may not leave the app and a FileProvider
     * Uri is used instead.
     */
    public static boolean isAndroid7() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Height of the whole screen in pixels, including the system bars.
     */
    public static int getFullScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            windowManager.getDefaultDisplay().getRealMetrics(metrics);
        } else {
            windowManager.getDefaultDisplay().getMetrics(metrics);
        }
        return metrics.heightPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int dip2px(float dpValue) {
        return dip2px(MainApplication.getAppContext(), dpValue);
    }

    /**
     * The device's ANDROID_ID.
     */
    public static String getUdid() {
        return Settings.Secure.getString(MainApplication.getAppContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * The file path behind a file or content Uri (e.g. a picked image), or null when it has none.
     */
    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }

        String path = null;
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        path = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return path;
    }

    /**
     * The download folder, e.g. /storage/emulated/0/carrent_download. Callers create it.
     */
    public static String downloadDirectory() {
        return new File(Environment.getExternalStorageDirectory(), DOWNLOAD_FOLDER).getAbsolutePath();
    }

    public static String apkDownloadFileName(int versionCode) {
        return "carrent_" + versionCode + ".apk";
    }

    /**
     * Where the APK of that version is saved: downloadDirectory() plus apkDownloadFileName().
     */
    public static String apkDownloadFilePath(int versionCode) {
        return new File(downloadDirectory(), apkDownloadFileName(versionCode)).getAbsolutePath();
    }

    /**
     * True when the APK of that version has already been downloaded.
     */
    public static boolean IsApkExits(int versionCode) {
        return new File(apkDownloadFilePath(versionCode)).isFile();
    }
}
