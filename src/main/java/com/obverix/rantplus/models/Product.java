/*
 * Carries one product line's id, name, sent and settled quantities, unit, amount and price as
 * strings, and can go through Java serialization because it implements Serializable.
 */
package com.obverix.rantplus.models;

import java.io.Serializable;

public class Product implements Serializable {
	
	private String ProductOid;
	private String ProductName;
	private String SendQty;
	private String SettlementQty;
	private String ProductUnit;
	private String Amount;
	private String Price;
	

	
	public String getProductOid() {
		return ProductOid;
	}
	public void setProductOid(String productOid) {
		ProductOid = productOid;
	}
	public String getProductName() {
		return ProductName;
	}
	public void setProductName(String productName) {
		ProductName = productName;
	}
	public String getSendQty() {
		return SendQty;
	}
	public void setSendQty(String sendQty) {
		SendQty = sendQty;
	}
	public String getSettlementQty() {
		return SettlementQty;
	}
	public void setSettlementQty(String settlementQty) {
		SettlementQty = settlementQty;
	}
	public String getAmount() {
		// Cuts the last two characters off the stored text: "35.00" has length 5, so substring(0,
		// 3) gives "35.". A null amount throws NullPointerException, and text shorter than two
		// characters throws StringIndexOutOfBoundsException.
		return Amount.substring(0, Amount.length()-2);
	}
	public void setAmount(String amount) {
		Amount = amount;
	}
	public String getProductUnit() {
		return ProductUnit;
	}
	public void setProductUnit(String productUnit) {
		ProductUnit = productUnit;
	}
	public String getPrice() {
		// Trims the price the same way as getAmount, so "12.50" comes back as "12.", and null or
		// one-character values throw.
		return Price.substring(0, Price.length()-2);
	}
	public void setPrice(String price) {
		Price = price;
	}
	
	
}
