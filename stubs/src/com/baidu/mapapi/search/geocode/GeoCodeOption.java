// Stand-in for the Baidu map SDK (com.baidu.mapapi.search.geocode.GeoCodeOption), written from the app's calls.
package com.baidu.mapapi.search.geocode;

/**
 * An address to find: city and address text.
 */
public class GeoCodeOption {
    String mCity;
    String mAddress;

    public GeoCodeOption city(String city) {
        mCity = city;
        return this;
    }

    public GeoCodeOption address(String address) {
        mAddress = address;
        return this;
    }
}
