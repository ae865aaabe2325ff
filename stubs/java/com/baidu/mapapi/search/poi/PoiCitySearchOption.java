// Stand-in for the Baidu LBS SDK's com.baidu.mapapi.search.poi.PoiCitySearchOption (the SDK is not served): the
// city and the keyword of a POI search, set as the app sets them, through the public fields.
package com.baidu.mapapi.search.poi;

public class PoiCitySearchOption {
    public String mCity;
    public String mKeyword;

    public PoiCitySearchOption() {
    }
}
