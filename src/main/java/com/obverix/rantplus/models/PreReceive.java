/*
 * Holds one pre-receipt line as plain strings (order id, product name, delivery quantity, delivery
 * type and receipt date) with no parsing or checks, so quantities and dates stay in whatever text
 * form the caller sets.
 */
package com.obverix.rantplus.models;

public class PreReceive {

	private String OId;
	private String ProductName;
	private String DeliveryQty;
	private String DeliveryType;
	private String ReceiptDate;
	
	public String getReceiptDate() {
		return ReceiptDate;
	}
	public void setReceiptDate(String receiptDate) {
		ReceiptDate = receiptDate;
	}
	public String getDeliveryType() {
		return DeliveryType;
	}
	public void setDeliveryType(String deliveryType) {
		DeliveryType = deliveryType;
	}
	public String getProductName() {
		return ProductName;
	}
	public void setProductName(String productName) {
		ProductName = productName;
	}
	public String getDeliveryQty() {
		return DeliveryQty;
	}
	public void setDeliveryQty(String deliveryQty) {
		DeliveryQty = deliveryQty;
	}
	public String getOId() {
		return OId;
	}
	public void setOId(String oId) {
		OId = oId;
	}

	

}
