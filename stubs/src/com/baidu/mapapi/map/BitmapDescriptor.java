// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.BitmapDescriptor), written from the app's calls.
package com.baidu.mapapi.map;

/**
 * An image for the map; this map draws nothing, so it holds no pixels.
 */
public class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
