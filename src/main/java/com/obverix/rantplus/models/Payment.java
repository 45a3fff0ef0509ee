package com.obverix.rantplus.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A payment summary holding delivery lines, per-product totals and overall totals.
 */
public class Payment implements Serializable {
	
	/**
	 * @return the deliveryDetail
	 */
	public ArrayList<PaymentDetail> getDeliveryDetail() {
		return DeliveryDetail;
	}
	/**
	 * @param deliveryDetail
	 *            the deliveryDetail to set
	 */
	public void setDeliveryDetail(ArrayList<PaymentDetail> deliveryDetail) {
		DeliveryDetail = deliveryDetail;
	}
	/**
	 * @return the proTotals
	 */
	public ArrayList<PaymentCount> getProTotals() {
		return ProTotals;
	}
	/**
	 * @param proTotals
	 *            the proTotals to set
	 */
	public void setProTotals(ArrayList<PaymentCount> proTotals) {
		ProTotals = proTotals;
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
		// Returns TotalAmount without its last two characters, so "1500" reads as "15".
		// TotalAmount must be set and at least two characters long, otherwise this throws. Passing
		// the result back into setTotalAmount drops two more characters on the next read.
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
	 * @return the openPayment
	 */
	public String getOpenPayment() {
		return OpenPayment;
	}
	/**
	 * @param openPayment
	 *            the openPayment to set
	 */
	public void setOpenPayment(String openPayment) {
		OpenPayment = openPayment;
	}
	/**
	 * @return the companyName
	 */
	public String getCompanyName() {
		return CompanyName;
	}
	/**
	 * @param companyName
	 *            the companyName to set
	 */
	public void setCompanyName(String companyName) {
		CompanyName = companyName;
	}
	private String OpenPayment;
	private ArrayList<PaymentDetail> DeliveryDetail;
	private ArrayList<PaymentCount> ProTotals;
	private String TotalQty;
	private String TotalAmount;
	private String CompanyName;
}
