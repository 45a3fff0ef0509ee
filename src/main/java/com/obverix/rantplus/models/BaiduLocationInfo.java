package com.obverix.rantplus.models;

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
