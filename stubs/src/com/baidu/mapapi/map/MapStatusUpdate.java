// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MapStatusUpdate), written from the app's calls.
package com.baidu.mapapi.map;

/**
 * A change of map status, applied with {@link BaiduMap#setMapStatus}.
 */
public class MapStatusUpdate {
    final MapStatus mStatus;

    MapStatusUpdate(MapStatus status) {
        mStatus = status;
    }
}
