/*
 * Plain data holder for five values, each read and written by a getter and setter that store any
 * value, null included, without checks.
 */
package com.obverix.rantplus.models;

public class ADPicItem {
	private String OId;
	/**
	 * ADType is the only int field, so it reads 0 until set, while the four string fields read
	 * null.
	 */
	private int ADType;
	private String CommodityOid;
	private String ImgUrl;
	private String URL;
	
	public String getURL() {
		return URL;
	}

	public void setURL(String uRL) {
		URL = uRL;
	}
	
	public String getOId() {
		return OId;
	}

	public void setOId(String oId) {
		OId = oId;
	}

	public int getADType() {
		return ADType;
	}

	public void setADType(int aDType) {
		ADType = aDType;
	}

	public String getCommodityOid() {
		return CommodityOid;
	}

	public void setCommodityOid(String commodityOid) {
		CommodityOid = commodityOid;
	}

	public String getImgUrl() {
		return ImgUrl;
	}

	public void setImgUrl(String imgUrl) {
		ImgUrl = imgUrl;
	}
}
