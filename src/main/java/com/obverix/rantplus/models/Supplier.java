/*
 * Holds a supplier's logo address, company name and address, and three people with their phones:
 * the main contact, customer service and delivery. It has only getters, so its values come from
 * parsing, never from app code that sets them.
 */
package com.obverix.rantplus.models;

/**
 * The restaurant's supplier company with its contact, service and delivery people.
 */
public class Supplier {
    private String PhotoUrl;
    private String CxCompanyName;
    private String Address;
    private String Contacts;
    private String Phone;
    private String Service;
    private String ServicePhone;
    private String Delivery;
    private String DeliveryPhone;

    public String getPhotoUrl() {
        return PhotoUrl;
    }

    public String getCxCompanyName() {
        return CxCompanyName;
    }

    public String getAddress() {
        return Address;
    }

    public String getContacts() {
        return Contacts;
    }

    public String getPhone() {
        return Phone;
    }

    public String getService() {
        return Service;
    }

    public String getServicePhone() {
        return ServicePhone;
    }

    public String getDelivery() {
        return Delivery;
    }

    public String getDeliveryPhone() {
        return DeliveryPhone;
    }
}
