package com.zensanex.common.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zensanex.MainApplication;
import com.zensanex.common.datacontroller.DataController;
import com.zensanex.module.StorageModule;

import org.json.JSONObject;

public class StringUtils {

    /**
     * The full address of an API path: DataController.getServerAddress() joined with the path by
     * one "/", so "/version" and "version" give the same URL. An http:// or https:// URL is
     * already full and comes back unchanged.
     */
    public static String fullUrl(String url) {
        if (url == null) {
            return null;
        }
        String lower = url.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            return url;
        }

        String server = DataController.getServerAddress();
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        String path = url;
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return server + "/" + path;
    }

    /**
     * Appends key=value as the first (?) or a further (&) query parameter. The value must already
     * be URL-encoded.
     */
    public static String addParamToUrl(String url, String key, String encodedValue) {
        String separator = url.contains("?") ? "&" : "?";
        return url + separator + key + "=" + encodedValue;
    }

    /**
     * The logged-in user's mobile number from the stored "loginUser" JSON (personalInfo.mobile, as
     * StorageModule reads it), or null when nobody is logged in.
     */
    public static String getUserId() {
        Context context = MainApplication.getAppContext();
        SharedPreferences sharedpreferences = context.getSharedPreferences(StorageModule.preferenceKey, Context.MODE_PRIVATE);
        String userInfo = sharedpreferences.getString("loginUser", null);
        if (TextUtils.isEmpty(userInfo)) {
            return null;
        }

        try {
            JSONObject jsonObj = new JSONObject(userInfo);
            return jsonObj.getJSONObject("personalInfo").getString("mobile");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The path without its file extension, e.g. "/img/a.png" gives "/img/a". A dot in a folder
     * name is not an extension.
     */
    public static String getFileNameNoEx(String filename) {
        if (filename == null) {
            return null;
        }
        int dot = filename.lastIndexOf('.');
        if (dot > filename.lastIndexOf('/')) {
            return filename.substring(0, dot);
        }
        return filename;
    }
}
