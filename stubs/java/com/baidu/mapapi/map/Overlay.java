// Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.Overlay (the SDK is not served): something added to a
// BaiduMap, which it can be removed from again.
package com.baidu.mapapi.map;

public abstract class Overlay {
    final BaiduMap map;

    Overlay(BaiduMap map) {
        this.map = map;
    }

    public void remove() {
        map.removeOverlay(this);
    }
}
