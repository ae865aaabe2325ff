// Stand-in for the Baidu LBS SDK's com.baidu.mapapi.search.poi.PoiSearch (the SDK is not served; its search servers
// can't be reached). searchInCity answers from the stand-in's table of places (PlaceData): the places of that city
// whose name contains the keyword, in table order, with NO_ERROR, or RESULT_NOT_FOUND when none match. The city
// matches with or without its trailing 市 ("上海" and "上海市"). The result reaches the listener on the main looper.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceData;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /** A destroyed PoiSearch delivers no more results. */
    public void destroy() {
        listener = null;
    }

    /** Returns false, and answers nothing, when there is no option; a missing city or keyword finds nothing. */
    public boolean searchInCity(PoiCitySearchOption option) {
        if (option == null) {
            return false;
        }
        List<PoiInfo> found = new ArrayList<PoiInfo>();
        if (!isEmpty(option.mCity) && !isEmpty(option.mKeyword)) {
            String city = cityName(option.mCity);
            for (PlaceData.Place place : PlaceData.all()) {
                if (cityName(place.city).equals(city) && place.name.contains(option.mKeyword)) {
                    found.add(place.toPoiInfo());
                }
            }
        }
        final PoiResult result = new PoiResult();
        if (found.isEmpty()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.error = SearchResult.ERRORNO.NO_ERROR;
            result.setPoiInfo(found);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String cityName(String city) {
        city = city.trim();
        return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
    }
}
