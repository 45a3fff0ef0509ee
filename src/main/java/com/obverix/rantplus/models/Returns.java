/*
 * Describes a return: order id, exchange date as a Date, reason, and a list of ReturnsDetail
 * lines.
 */
package com.obverix.rantplus.models;

import java.util.ArrayList;
import java.util.Date;

public class Returns {

	private String OId;
	private Date ExchangeDate;
	private ArrayList<ReturnsDetail> ProductDetail;
	private String Reason;
	
	/**
	 * Starts with an empty detail list so callers can add lines without a null check;
	 * setProductDetail can still replace it, even with null.
	 */
	public Returns(){
		ProductDetail=new ArrayList<ReturnsDetail>();
	}
	
	public String getOId() {
		return OId;
	}
	public void setOId(String oId) {
		OId = oId;
	}
	public Date getExchangeDate() {
		return ExchangeDate;
	}
	public void setExchangeDate(Date exchangeDate) {
		ExchangeDate = exchangeDate;
	}
	public ArrayList<ReturnsDetail> getProductDetail() {
		return ProductDetail;
	}
	public void setProductDetail(ArrayList<ReturnsDetail> productDetail) {
		ProductDetail = productDetail;
	}
	public String getReason() {
		return Reason;
	}
	public void setReason(String reason) {
		Reason = reason;
	}
	
	
	
}
