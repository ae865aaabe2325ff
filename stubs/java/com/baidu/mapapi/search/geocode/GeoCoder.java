// Stand-in for the Baidu LBS SDK's com.baidu.mapapi.search.geocode.GeoCoder (the SDK is not served; its geocoding
// servers can't be reached). reverseGeoCode answers from the stand-in's table of places (PlaceData): the address of
// the nearest place and the places within NEARBY_METERS of the point, nearest first; RESULT_NOT_FOUND when no place
// is near. The result reaches the listener on the main looper. A destroyed GeoCoder takes no more requests.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceData;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GeoCoder {
    private static final double NEARBY_METERS = 3000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** Returns false, and answers nothing, when the option has no point or the coder is destroyed. */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (destroyed || option == null || option.location == null) {
            return false;
        }
        final ReverseGeoCodeResult result = lookUp(option.location);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }

    private static ReverseGeoCodeResult lookUp(final LatLng point) {
        ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        PlaceData.Place nearest = PlaceData.nearest(point);
        if (nearest == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            return result;
        }
        result.error = SearchResult.ERRORNO.NO_ERROR;
        ReverseGeoCodeResult.AddressComponent detail = new ReverseGeoCodeResult.AddressComponent();
        detail.province = nearest.province;
        detail.city = nearest.city;
        detail.district = nearest.district;
        detail.street = nearest.street;
        detail.streetNumber = nearest.streetNumber;
        result.setAddressDetail(detail);
        result.setAddress(nearest.address());

        List<PlaceData.Place> near = new ArrayList<PlaceData.Place>();
        for (PlaceData.Place place : PlaceData.all()) {
            if (PlaceData.distance(point, place.location) <= NEARBY_METERS) {
                near.add(place);
            }
        }
        Collections.sort(near, new Comparator<PlaceData.Place>() {
            @Override
            public int compare(PlaceData.Place a, PlaceData.Place b) {
                return Double.compare(PlaceData.distance(point, a.location), PlaceData.distance(point, b.location));
            }
        });
        List<PoiInfo> pois = new ArrayList<PoiInfo>();
        for (PlaceData.Place place : near) {
            pois.add(place.toPoiInfo());
        }
        result.setPoiList(pois);
        return result;
    }
}
