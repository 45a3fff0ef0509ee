/*
 * Groups an order id, address and delivery date with a list of RequestDetail lines; all values are
 * stored by reference, and the detail list stays null until a caller sets it.
 */
package com.obverix.rantplus.models;

import java.util.ArrayList;

public class Request {

	private String oId;
	private String Address;
	private String DeliveryDate;
	private ArrayList<RequestDetail> ProductDetail;
	
	public String getoId() {
		return oId;
	}
	public void setoId(String oId) {
		this.oId = oId;
	}
	public String getAddress() {
		return Address;
	}
	public void setAddress(String address) {
		Address = address;
	}
	public ArrayList<RequestDetail> getProductDetail() {
		return ProductDetail;
	}
	public void setProductDetail(ArrayList<RequestDetail> productDetail) {
		ProductDetail = productDetail;
	}
	public String getDeliveryDate() {
		return DeliveryDate;
	}
	public void setDeliveryDate(String deliveryDate) {
		DeliveryDate = deliveryDate;
	}
	
	
}
