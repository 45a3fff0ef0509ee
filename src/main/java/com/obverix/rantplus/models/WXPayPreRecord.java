/*
 * Holds the values a WeChat payment request needs, as the back end returns them. Sign is computed
 * by the server over these values, so they must reach WeChat unchanged or the signature check
 * fails.
 */
package com.obverix.rantplus.models;

/**
 * A WeChat prepay record from the back end: the fields of a WeChat PayReq, signed by the server.
 */
public class WXPayPreRecord {
    private String AppId;
    private String Mch_Id;
    private String Prepayid;
    private String NonceStr;
    private String TimeStamp;
    private String Package;
    private String Sign;

    public String getAppId() {
        return AppId;
    }

    public String getMch_Id() {
        return Mch_Id;
    }

    public String getPrepayid() {
        return Prepayid;
    }

    public String getNonceStr() {
        return NonceStr;
    }

    public String getTimeStamp() {
        return TimeStamp;
    }

    public String getPackage() {
        return Package;
    }

    public String getSign() {
        return Sign;
    }
}
