package com.obverix.rantplus.models;

/**
 * One product line of an Inventory check.
 */
public class InventoryDetail {
	
	/**
	 * @return the bookQty
	 */
	public String getBookQty() {
		return BookQty;
	}
	/**
	 * @param bookQty the bookQty to set
	 */
	public void setBookQty(String bookQty) {
		BookQty = bookQty;
	}
	/**
	 * @return the checkQty
	 */
	public String getCheckQty() {
		return CheckQty;
	}
	/**
	 * @param checkQty the checkQty to set
	 */
	public void setCheckQty(String checkQty) {
		CheckQty = checkQty;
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
	 * @return the productOid
	 */
	public String getProductOid() {
		return ProductOid;
	}
	/**
	 * @param productOid
	 *            the productOid to set
	 */
	public void setProductOid(String productOid) {
		ProductOid = productOid;
	}
	/**
	 * @return the diffQty
	 */
	public String getDiffQty() {
		return DiffQty;
	}
	/**
	 * @param diffQty
	 *            the diffQty to set
	 */
	public void setDiffQty(String diffQty) {
		DiffQty = diffQty;
	}
	
	/**
	 * @return the productUnit
	 */
	public String getProductUnit() {
		return ProductUnit;
	}
	/**
	 * @param productUnit the productUnit to set
	 */
	public void setProductUnit(String ProductUnit) {
		// The parameter shares the field's name, so this. is required; without it the line would
		// only reassign the parameter.
		this.ProductUnit = ProductUnit;
	}
	private String ProductOid;
	private String ProductName;
	private String ProductUnit;
	/**
	 * BookQty, CheckQty and DiffQty are separate strings. DiffQty is stored as given and is never
	 * derived from the other two here.
	 */
	private String BookQty;
	private String CheckQty;
	private String DiffQty;
}
