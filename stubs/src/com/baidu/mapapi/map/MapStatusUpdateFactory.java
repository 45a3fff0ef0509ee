// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MapStatusUpdateFactory), written from the app's calls.
package com.baidu.mapapi.map;

/**
 * Makes {@link MapStatusUpdate}s.
 */
public class MapStatusUpdateFactory {
    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return new MapStatusUpdate(status);
    }
}
