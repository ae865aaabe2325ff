package com.zensanex;

import com.facebook.soloader.SoLoader;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * The one host adaptation: Robolectric picks Test&lt;Application&gt; up by itself. SoLoader can't find
 * native libraries on a JVM, and Bugly must not upload to its public server nor end the JVM.
 */
public class TestMainApplication extends MainApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        CrashReport.setServerUrl("http://127.0.0.1:9/");
        // Android always has a default uncaught-exception handler and a JVM has none: Bugly, finding
        // none, would end the test process when React Native's bridge thread dies on the JVM.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> error.printStackTrace());
        }
        super.onCreate();
    }
}
