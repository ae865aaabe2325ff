// Stand-in for the Baidu LBS SDK's com.baidu.location.LocationClient (the SDK is not served; locating is a device's
// job). It hands on to Android's LocationManager: start() delivers the newest last known fix of the GPS provider
// (when the option opens GPS) or the network provider to the registered listeners on the main looper, as
// TypeGpsLocation or TypeNetWorkLocation, with (when the option asks for the address) the city of the nearest place
// in the stand-in's place table; with no fix it delivers a location whose type is neither. With a scan span of
// 1000 ms or more it delivers again every span until stop(), which ends delivery.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceData;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = locate();
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                if (!started) {
                    return;
                }
                listener.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) {
                mainHandler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        mainHandler.post(deliver);
    }

    public void stop() {
        started = false;
        mainHandler.removeCallbacks(deliver);
    }

    private BDLocation locate() {
        BDLocation result = new BDLocation();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return result;
        }
        Location gps = option.openGps ? lastKnown(manager, LocationManager.GPS_PROVIDER) : null;
        Location network = lastKnown(manager, LocationManager.NETWORK_PROVIDER);
        Location fix;
        if (gps != null && (network == null || gps.getTime() >= network.getTime())) {
            fix = gps;
            result.setLocType(BDLocation.TypeGpsLocation);
        } else if (network != null) {
            fix = network;
            result.setLocType(BDLocation.TypeNetWorkLocation);
        } else {
            return result;
        }
        result.setLatitude(fix.getLatitude());
        result.setLongitude(fix.getLongitude());
        PlaceData.Place nearest = option.isNeedAddress
                ? PlaceData.nearest(new LatLng(fix.getLatitude(), fix.getLongitude())) : null;
        if (nearest != null) {
            result.setCity(nearest.city);
        }
        return result;
    }

    private static Location lastKnown(LocationManager manager, String provider) {
        try {
            return manager.getLastKnownLocation(provider);
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
