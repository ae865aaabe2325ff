/*
 * Turns a latitude/longitude pair into a structured address and hands it to JavaScript as JSON.
 * The constructor makes this object the listener of its own Baidu GeoCoder. getCityName then
 * stores the callback and starts an asynchronous reverse lookup. The answer arrives in
 * onGetReverseGeoCodeResult, which fills an AddressSelectView.AddressVO, invokes the stored
 * callback and destroys the GeoCoder.
 */
package com.zensanex.module.vo;

import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.facebook.react.bridge.Callback;
import com.google.gson.Gson;
import com.zensanex.view.AddressSelectView;

import java.util.List;

/**
 * 地址信息获取
 */
public class GeoCoderVO implements OnGetGeoCoderResultListener {


    // 给js 回调的callback
    private Callback callback;

    /**
     * 百度地图服务
     */
    private GeoCoder geoCoder = GeoCoder.newInstance();

    /**
     * Must run before any lookup so that the reverse-geocode answer is delivered to this instance.
     */
    public GeoCoderVO() {
        // 初始化geocoder
        this.geoCoder.setOnGetGeoCodeResultListener(this);
    }

    /**
     * lat and lng arrive as decimal strings, e.g. "31.23" and "121.47", and are parsed with
     * Double.valueOf; the callback is answered later, from onGetReverseGeoCodeResult, not here.
     */
    public void getCityName(String lat, String lng, Callback callback) {

        try {

            // Stored before the request starts, because the result listener reads this field.
            this.callback = callback;

            LatLng coordinateCenter = new LatLng(Double.valueOf(lat), Double.valueOf(lng));

            ReverseGeoCodeOption option = new ReverseGeoCodeOption();
            option.location(coordinateCenter);

            // geoCoder是初始化过的GeoCoder

            geoCoder.reverseGeoCode(option);//地理坐标转地址，经纬度转中文

        } catch (Exception e) {

        }

    }

    /**
     * Forward geocoding is not used; only reverse results are handled.
     */
    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        //  result.getPoiList() 可以拿到坐标周围的家店名字
        Log.d("tuotian", "onGetReverseGeoCodeResult");

        try {

            String city = reverseGeoCodeResult.getAddressDetail().city;
            String district = reverseGeoCodeResult.getAddressDetail().district;
            String streeName = reverseGeoCodeResult.getAddressDetail().street;
            String streetNumber = reverseGeoCodeResult.getAddressDetail().streetNumber;

            AddressSelectView.AddressVO vo = new AddressSelectView.AddressVO();
            vo.province = reverseGeoCodeResult.getAddressDetail().province;
            vo.city = city;
            vo.district = district;
            vo.streetName = streeName;
            vo.streetNumber = streetNumber;

            List<PoiInfo> poiInfos = reverseGeoCodeResult.getPoiList();
            // Only the first nearby POI's name is kept; an empty or null list leaves poiName null,
            // and Gson then leaves it out of the JSON.
            try {
                PoiInfo poiInfo = poiInfos.get(0);
                vo.poiName = poiInfo.name;
            } catch (Exception e) {

            }

            Gson gson = new Gson();
            String jsonStr = gson.toJson(vo);
            callback.invoke(jsonStr);

        } catch (Exception e) {
            e.printStackTrace();
            // An error result (offline, no address found) has no address detail: JS gets "", as
            // for a city search that finds nothing.
            callback.invoke("");
        }
        // One lookup per instance: its GeoCoder is released once the answer is out.
        geoCoder.destroy();


    }
}
