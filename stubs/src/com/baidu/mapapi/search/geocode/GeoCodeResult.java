// Stand-in for the Baidu map SDK (com.baidu.mapapi.search.geocode.GeoCodeResult), written from the app's calls.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

/**
 * Answer to a geocode: the place's point and address, or a null point when nothing was found.
 */
public class GeoCodeResult {
    private final LatLng mLocation;
    private final String mAddress;

    GeoCodeResult(LatLng location, String address) {
        mLocation = location;
        mAddress = address;
    }

    public LatLng getLocation() {
        return mLocation;
    }

    public String getAddress() {
        return mAddress;
    }
}
