// Stand-in for the Baidu location SDK (com.baidu.location.Address), written from the app's calls.
package com.baidu.location;

/**
 * The address part of a location fix; fields are null when no address was asked for.
 */
public class Address {
    public final String province;
    public final String city;
    public final String district;
    public final String street;
    public final String streetNumber;

    public Address(String province, String city, String district, String street, String streetNumber) {
        this.province = province;
        this.city = city;
        this.district = district;
        this.street = street;
        this.streetNumber = streetNumber;
    }
}
