// Stand-in for the Baidu map SDK (com.baidu.mapapi.search.geocode.GeoCodeResult), written from the app's calls.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

/**
 * Answer to a geocode: the place's point, or a null point when nothing was found.
 */
public class GeoCodeResult {
    private final LatLng mLocation;

    /**
     * Carries no error code, unlike the real result, which reports a failed search through its
     * error field.
     */
    GeoCodeResult(LatLng location) {
        mLocation = location;
    }

    public LatLng getLocation() {
        return mLocation;
    }
}
