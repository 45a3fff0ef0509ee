/*
 * Carries an address and its point between the location screens, either as a Serializable value or
 * as JSON. The constructor copies the address parts from the Baidu SDK's Address and turns the
 * coordinates into text. toJson does this for a location fix and serializes the result with Gson,
 * whose JSON keys are the field names, so renaming a field changes the JSON that readers receive.
 */
package com.obverix.rantplus.models;

import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.google.gson.Gson;

import java.io.Serializable;

/**
 * A located address (province down to street) with its coordinates, as the location screens
 * pass it around. "Lontitude" is spelled as its callers spell it.
 */
public class BaiduLocationInfo implements Serializable {
    private String Province;
    private String City;
    private String District;
    private String Street;
    private String Latitude;
    private String Lontitude;

    public BaiduLocationInfo() {
    }

    /** An address with its point, as a location fix or the map's reverse geocode gives it. */
    public BaiduLocationInfo(Address address, double latitude, double longitude) {
        Province = address.province;
        City = address.city;
        District = address.district;
        Street = address.street;
        // Stored as text: String.valueOf gives the shortest decimal form of the double, so 31.5
        // becomes "31.5".
        Latitude = String.valueOf(latitude);
        Lontitude = String.valueOf(longitude);
    }

    /** The JSON of a location fix, as the location screens read it; "" for a fix without an address. */
    public static String toJson(BDLocation location) {
        // A fix with no city is treated as having no address, so the result is the empty string
        // rather than JSON.
        if (location == null || location.getAddress().city == null) return "";
        return new Gson().toJson(new BaiduLocationInfo(location.getAddress(), location.getLatitude(), location.getLongitude()));
    }

    public String getProvince() {
        return Province;
    }

    public String getCity() {
        return City;
    }

    public String getDistrict() {
        return District;
    }

    public String getStreet() {
        return Street;
    }

    public String getLatitude() {
        return Latitude;
    }

    public void setLatitude(String latitude) {
        Latitude = latitude;
    }

    public String getLontitude() {
        return Lontitude;
    }

    public void setLontitude(String lontitude) {
        Lontitude = lontitude;
    }
}
