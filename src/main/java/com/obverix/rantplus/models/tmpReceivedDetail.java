/*
 * Holds one received-goods record as text fields with getters and setters, for a screen to fill in
 * and display. Every field, the counts and the state included, is a String, so values are shown
 * exactly as set and no number is parsed or checked.
 */
package com.obverix.rantplus.models;

/**
 * A received-goods record as ReceivedDetailActivity shows it (it fills one in by hand).
 */
public class tmpReceivedDetail {
    private String Name;
    private String SendDate;
    private String Type;
    private String Tosend;
    private String Loading;
    private String Sending;
    private String State;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getSendDate() {
        return SendDate;
    }

    public void setSendDate(String sendDate) {
        SendDate = sendDate;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getTosend() {
        return Tosend;
    }

    public void setTosend(String tosend) {
        Tosend = tosend;
    }

    public String getLoading() {
        return Loading;
    }

    public void setLoading(String loading) {
        Loading = loading;
    }

    public String getSending() {
        return Sending;
    }

    public void setSending(String sending) {
        Sending = sending;
    }

    public String getState() {
        return State;
    }

    public void setState(String state) {
        State = state;
    }
}
