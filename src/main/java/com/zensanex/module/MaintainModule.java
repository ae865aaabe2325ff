/*
 * Opens a map location for JavaScript. openMap picks one of three map providers by mapType and
 * launches that provider's installed app through a custom-scheme intent; if the app is not
 * installed, it opens the provider's web link instead. isAppInstalled decides between the two
 * routes. Every launch formats a URI with Locale.US and starts an intent from the module's
 * context.
 */
package com.zensanex.module;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.Locale;

public class MaintainModule extends ReactContextBaseJavaModule {

    private static final String REACT_CLASS = "MaintainModule";

    private static final String BAIDU = "com.baidu.BaiduMap";

    private static final String AMAP = "com.autonavi.minimap";

    private static final String TENCENT = "com.tencent.map";

    /**
     * The React application context, not an Activity; starting an activity from it needs
     * FLAG_ACTIVITY_NEW_TASK, which is why every intent here adds that flag.
     */
    private Context context;

    public MaintainModule(ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;
    }

    @Override
    public String getName(){
        return REACT_CLASS;
    }

    @ReactMethod
    public void openMap(int mapType, float latitude, float longitude, String maintenanceName){
        String uri = null;

        if (mapType == 0) {
            if (isAppInstalled(BAIDU)) {
                openBaiduMap(latitude,longitude,maintenanceName);
                return;
            } else {
                // Locale.US keeps the decimal separator a dot; in a locale such as German, %f
                // would print a comma and break the query. %f prints six decimals.
                uri = String.format(Locale.US, "http://api.map.baidu.com/geocoder?location=%f,%f&coord_type=bd09ll&output=html&src=ExampleApp", latitude, longitude);
            }
        } else if (mapType == 1) {
            // Shift the coordinates before handing them to Tencent / AMap
            float deviationLatitude = (float)(latitude - 0.006);
            // Worked example: latitude 31.2304 and longitude 121.4737 become about 31.2244 and
            // 121.4672, cast back to float. The app route and the web route both receive these
            // shifted values.
            float deviationlongitude = (float)(longitude - 0.0065);

            if(isAppInstalled(TENCENT)) {
                openTencentMap(deviationLatitude,deviationlongitude,maintenanceName);
                return;
            } else {
                uri = String.format(Locale.US, "https://apis.map.qq.com/uri/v1/geocoder?coord=%f,%f&referer=ExampleApp", deviationLatitude,deviationlongitude);
            }
        } else if (mapType == 2) {
            float deviationLatitude = (float)(latitude - 0.006);
            float deviationlongitude = (float)(longitude - 0.0065);

            if(isAppInstalled(AMAP)) {
                openAmap(deviationLatitude,deviationlongitude,maintenanceName);
                return;
            } else {
                // This web marker takes longitude first, so the arguments are in the reverse order
                // of the other URLs.
                uri = String.format(Locale.US, "https://uri.amap.com/marker?position=%f,%f", deviationlongitude,deviationLatitude);
            }
        }

        Uri webUri = Uri.parse(uri);

        Intent intent = new Intent(Intent.ACTION_VIEW, webUri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void openBaiduMap(float latitude, float longitude, String maintenanceName) {
        String uri = "baidumap://map/marker?location=%f,%f&title=%s";

        // The name is percent-encoded so that spaces or an ampersand in it cannot split the query.
        // The intent carries data but no action, so the system resolves it by its URI scheme.
        uri = String.format(Locale.US, uri, latitude, longitude, Uri.encode(maintenanceName));

        Intent intent = new Intent();
        intent.setData(Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void openAmap(float latitude, float longitude, String maintenanceName) {
        String uri = "androidamap://viewMap?poiname=%s&lat=%f&lon=%f&dev=0";

        uri = String.format(Locale.US, uri, Uri.encode(maintenanceName), latitude, longitude);

        Intent intent = new Intent();
        intent.setData(Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    private void openTencentMap(float latitude, float longitude, String maintenanceName) {
        String uri = "qqmap://map/marker?marker=coord:%f,%f;title:%s";

        uri = String.format(Locale.US, uri, latitude, longitude, Uri.encode(maintenanceName));

        Intent intent = new Intent();
        intent.setData(Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private boolean isAppInstalled(String packageName) {
        boolean installed = false;
        PackageManager pm = context.getPackageManager();

        try {
            // getPackageInfo throws when the package is absent; any exception, not only that one,
            // is read as not installed.
            pm.getPackageInfo(packageName, 0);
            installed = true;
        } catch (Exception e) {

        }
        return installed;
    }
}
