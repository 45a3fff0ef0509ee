/*
 * Holds the receiving contact and address, with getters and setters. When Gson maps this class,
 * the capitalized field names are the JSON keys, so they must keep matching the back end's names.
 */
package com.obverix.rantplus.models;

/**
 * The restaurant's receiving information (receiver, phone, address), read from and posted to
 * the back end.
 */
public class DeliveryInformationMode {
    private String Receiver;
    private String ReceiverPhone;
    private String Address;

    public String getReceiver() {
        return Receiver;
    }

    public void setReceiver(String receiver) {
        Receiver = receiver;
    }

    public String getReceiverPhone() {
        return ReceiverPhone;
    }

    public void setReceiverPhone(String receiverPhone) {
        ReceiverPhone = receiverPhone;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }
}
