// Stand-in for GrowingIO's com.growingio.android.sdk.collection.GrowingIO (analytics, not served): records the
// application and configuration it was started with; collects and sends nothing.
package com.growingio.android.sdk.collection;

import android.app.Application;

public class GrowingIO {

    static Application application;
    static Configuration configuration;

    public static void startWithConfiguration(Application app, Configuration config) {
        application = app;
        configuration = config;
    }
}
