/*
 * Boots the app the way a device launch would, under Robolectric: the Application named in the
 * manifest has already run its onCreate, so the checks read what it registered with the push,
 * crash-report and React Native libraries. A MockWebServer answers the main screen's network
 * calls, and its address goes into DataController before any activity exists, so requests stay on
 * this machine. The launcher activity is then resolved from the package, driven to resumed, and
 * its view tree printed before it is torn down with the server.
 */
package com.zensanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.microsoft.codepush.react.CodePush;
import com.tencent.bugly.crashreport.CrashReport;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.zensanex.approot.AppDef;
import com.zensanex.common.datacontroller.DataController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * The start job, and the README's start command: the Application from the manifest, then the
 * launcher activity to resumed; prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appStartsAndShowsItsMainScreen() throws Exception {
        // The cast holds because Robolectric creates the application before the test body runs;
        // under test it is TestMainApplication, which extends MainApplication.
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // the main screen checks for updates: the server is this machine
        MockWebServer server = new MockWebServer();
        // A single queued "{}" serves the first request the server receives.
        server.enqueue(new MockResponse().setBody("{}"));
        server.start();
        // Set before the launch activity is built below, so its requests reach this loopback
        // server.
        DataController.setServerAddress(server.url("/").toString());
        assertNotNull(MainApplication.iwxapi);
        assertTrue(MiPushClient.getAllTopic(app).contains(AppDef.MiPushProductGroupTag));
        assertEquals("2.4.4", CrashReport.getAppVer());
        assertEquals("official", CrashReport.getAppChannel());

        // getPackages is not public on ReactNativeHost, so reflection opens it; adding or removing
        // a package changes the expected count.
        Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
        getPackages.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<ReactPackage> packages = (List<ReactPackage>) getPackages.invoke(app.getReactNativeHost());
        assertEquals(17, packages.size());
        assertEquals("assets://index.android.bundle", CodePush.getJSBundleFile());

        // The launch intent is resolved from the package, as the system would, and the instanceof
        // check after setup proves the manifest points at MainActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start, post-create, resume and makes the window visible.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        Activity activity = controller.get();
        assertTrue(activity instanceof MainActivity);
        System.out.println("== " + activity.getClass().getName() + " shows:");
        // The decor view covers the whole window, not only the content view the activity set.
        print(activity.getWindow().getDecorView(), "  ");
        assertTrue(app.getReactNativeHost().hasInstance());
        controller.pause().stop().destroy();
        assertTrue(activity.isDestroyed());
        // False here shows the destroy was a finish, not a configuration-change recreate.
        assertFalse(activity.isChangingConfigurations());
        server.shutdown();
    }

    /**
     * Prints depth-first, one line per view, each child two spaces deeper than its parent;
     * TextViews, buttons included, add their text in quotes. With indent "  ", a FrameLayout
     * holding a TextView reading OK prints "  FrameLayout" then "    TextView "OK"".
     */
    private static void print(View view, String indent) {
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
