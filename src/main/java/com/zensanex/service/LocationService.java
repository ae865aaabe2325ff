package com.zensanex.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by MainActivity once location permission is granted and stopped in its onDestroy.
 * Nothing binds to it or reads from it: the fixes come from MainActivity's LocationClient.
 */
public class LocationService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
