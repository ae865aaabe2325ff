package com.zensanex;

import com.facebook.soloader.SoLoader;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * The one host adaptation: Robolectric picks Test&lt;Application&gt; up by itself. SoLoader can't find
 * native libraries on a JVM, and Bugly must not upload to its public server.
 */
public class TestMainApplication extends MainApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        CrashReport.setServerUrl("http://127.0.0.1:9/");
        super.onCreate();
    }
}
