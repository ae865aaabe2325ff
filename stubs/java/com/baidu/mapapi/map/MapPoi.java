// Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.MapPoi (the SDK is not served): a point of interest drawn
// on the base map. The stand-in map draws no base map, so none is ever clicked; the type is what listeners name.
package com.baidu.mapapi.map;

public final class MapPoi {
    MapPoi() {
    }
}
