/*
 * Holds one requested product line (product id, name, added quantity and unit) as strings with no
 * conversion, so callers must parse AddQty themselves when they need a number.
 */
package com.obverix.rantplus.models;

public class RequestDetail{
	
	private String ProductOid;
	private String ProductName;
	private String AddQty;
	private String ProductUnit;
	
	public String getAddQty() {
		return AddQty;
	}
	public void setAddQty(String addQty) {
		AddQty = addQty;
	}
	public String getProductName() {
		return ProductName;
	}
	public void setProductName(String productName) {
		ProductName = productName;
	}
	public String getProductOid() {
		return ProductOid;
	}
	public void setProductOid(String productOid) {
		ProductOid = productOid;
	}
	public String getProductUnit() {
		return ProductUnit;
	}
	public void setProductUnit(String productUnit) {
		ProductUnit = productUnit;
	}
	
	
}
