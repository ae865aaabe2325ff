/*
 * Calls openMap twice for each map type: first with the map app absent, expecting its web URL,
 * then after installing that app's package on the shadow package manager, expecting the app's own
 * URL.
 */
package com.zensanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.zensanex.module.MaintainModule;
import com.zensanex.module.MaintainPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * MaintainModule.openMap: the point in Baidu (0), Tencent (1) or AMap (2), in the app when it is
 * installed, else on its web page. Tencent and AMap get the coordinates shifted by -0.006/-0.0065.
 */
@RunWith(RobolectricTestRunner.class)
public class MaintainTest {

    @Test
    public void opensThePointInTheMapAppOrElseItsWebPage() {
        Application app = RuntimeEnvironment.getApplication();
        // A JsRecorder that isn't installed is enough as the module's context.
        MaintainModule maps = (MaintainModule) new MaintainPackage().createNativeModules(new JsRecorder()).get(0);
        // Type 0 keeps the point, printed with six decimals, where 121.47f shows as 121.470001
        // from float rounding; types 1 and 2 give 31.23 − 0.006 = 31.223999 and 121.47 − 0.0065 =
        // 121.463501, and type 2 puts longitude first.
        String[] web = {
                "http://api.map.baidu.com/geocoder?location=31.230000,121.470001&coord_type=bd09ll&output=html&src=ExampleApp",
                "https://apis.map.qq.com/uri/v1/geocoder?coord=31.223999,121.463501&referer=ExampleApp",
                "https://uri.amap.com/marker?position=121.463501,31.223999"};
        // The name 店 appears UTF-8 percent-encoded as %E5%BA%97 in each app URL.
        String[] inApp = {
                "baidumap://map/marker?location=31.230000,121.470001&title=%E5%BA%97",
                "qqmap://map/marker?marker=coord:31.223999,121.463501;title:%E5%BA%97",
                "androidamap://viewMap?poiname=%E5%BA%97&lat=31.223999&lon=121.463501&dev=0"};
        String[] packages = {"com.baidu.BaiduMap", "com.tencent.map", "com.autonavi.minimap"};
        // Packages installed in earlier passes stay installed, yet each later type's first call
        // still expects its web page.
        for (int type = 0; type < 3; type++) {
            maps.openMap(type, 31.23f, 121.47f, "店");
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(web[type], intent.getDataString());
            assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

            PackageInfo mapApp = new PackageInfo();
            mapApp.packageName = packages[type];
            mapApp.applicationInfo = new ApplicationInfo();
            mapApp.applicationInfo.packageName = packages[type];
            // Installing a PackageInfo with only its package name set is enough for the next call
            // to open the app's URL.
            shadowOf(app.getPackageManager()).installPackage(mapApp);
            maps.openMap(type, 31.23f, 121.47f, "店");
            intent = shadowOf(app).getNextStartedActivity();
            assertEquals(inApp[type], intent.getDataString());
            assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
    }
}
