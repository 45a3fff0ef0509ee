package com.obverix.rantplus.models;

import java.io.Serializable;

/**
 * A per-product total inside Payment's ProTotals list.
 */
public class PaymentCount implements Serializable{
	
	public String getProductOid() {
		return ProductOid;
	}

	public void setProductOid(String productOid) {
		ProductOid = productOid;
	}

	/**
	 * @return the productName
	 */
	public String getProductName() {
		return ProductName;
	}

	/**
	 * @param productName
	 *            the productName to set
	 */
	public void setProductName(String productName) {
		ProductName = productName;
	}

	/**
	 * @return the totalQty
	 */
	public String getTotalQty() {
		return TotalQty;
	}

	/**
	 * @param totalQty
	 *            the totalQty to set
	 */
	public void setTotalQty(String totalQty) {
		TotalQty = totalQty;
	}

	/**
	 * @return the totalAmount
	 */
	public String getTotalAmount() {
		// Drops the last two characters, as Payment.getTotalAmount does, so "980" reads as "9". A
		// null value or one shorter than two characters throws. Copying get into set loses two
		// more characters each round.
		return TotalAmount.substring(0, TotalAmount.length()-2);
	}

	/**
	 * @param totalAmount
	 *            the totalAmount to set
	 */
	public void setTotalAmount(String totalAmount) {
		TotalAmount = totalAmount;
	}

	/**
	 * @return the productUnit
	 */
	public String getProductUnit() {
		return ProductUnit;
	}

	/**
	 * @param productUnit
	 *            the productUnit to set
	 */
	public void setProductUnit(String productUnit) {
		ProductUnit = productUnit;
	}

	/**
	 * @return the paymentStatus
	 */
	public String getPaymentStatus() {
		return PaymentStatus;
	}

	/**
	 * @param paymentStatus
	 *            the paymentStatus to set
	 */
	public void setPaymentStatus(String paymentStatus) {
		PaymentStatus = paymentStatus;
	}

	private String ProductOid;
	private String ProductName;
	private String TotalQty;
	private String TotalAmount;
	private String ProductUnit;
	private String PaymentStatus;
}
