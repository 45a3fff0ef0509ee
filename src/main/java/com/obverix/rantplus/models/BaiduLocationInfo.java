package com.obverix.rantplus.models;

import com.baidu.location.BDLocation;
import com.google.gson.JsonObject;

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

    /** The JSON of a location fix, as the location screens read it; "" for a fix without an address. */
    public static String toJson(BDLocation location) {
        if (location == null || location.getAddress().city == null) return "";
        JsonObject fix = new JsonObject();
        fix.addProperty("Province", "");
        fix.addProperty("City", location.getAddress().city);
        fix.addProperty("District", location.getAddress().district);
        fix.addProperty("Street", location.getAddress().street);
        fix.addProperty("Latitude", String.valueOf(location.getLatitude()));
        fix.addProperty("Lontitude", String.valueOf(location.getLongitude()));
        return fix.toString();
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
