// Stand-in for the Baidu map SDK (com.baidu.mapapi.search.geocode.ReverseGeoCodeResult), written from the app's calls.
package com.baidu.mapapi.search.geocode;

import com.baidu.location.Address;
import com.baidu.mapapi.model.LatLng;

/**
 * Answer to a reverse geocode: the nearest known place, its point and its address.
 */
public class ReverseGeoCodeResult extends GeoCodeResult {
    private final Address mAddress;

    ReverseGeoCodeResult(LatLng location, Address address) {
        super(location);
        mAddress = address;
    }

    /**
     * Gives a location-SDK Address, while the real method gives
     * ReverseGeoCodeResult.AddressComponent.
     */
    public Address getAddressDetail() {
        return mAddress;
    }
}
