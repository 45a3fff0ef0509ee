// Stand-in for the Baidu map SDK (com.baidu.mapapi.search.geocode.ReverseGeoCodeResult), written from the app's calls.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

/**
 * Answer to a reverse geocode: the nearest known place, its point.
 */
public class ReverseGeoCodeResult extends GeoCodeResult {
    ReverseGeoCodeResult(LatLng location) {
        super(location);
    }
}
