// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.BitmapDescriptorFactory), written from the app's calls.
package com.baidu.mapapi.map;

/**
 * Makes {@link BitmapDescriptor}s.
 */
public class BitmapDescriptorFactory {
    /**
     * Ignores resId, whereas the real factory decodes that resource into the descriptor's bitmap.
     */
    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor();
    }
}
