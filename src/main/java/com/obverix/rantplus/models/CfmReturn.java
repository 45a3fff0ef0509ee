package com.obverix.rantplus.models;

import java.io.Serializable;

/**
 * One return line in Confirm's ReturnDetail list, Serializable like the other Confirm line types.
 */
public class CfmReturn implements Serializable {
	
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
	 * @return the pakeageType
	 */
	public String getPakeageType() {
		return PakeageType;
	}

	/**
	 * @param pakeageType
	 *            the pakeageType to set
	 */
	public void setPakeageType(String pakeageType) {
		PakeageType = pakeageType;
	}

	/**
	 * @return the wellQty
	 */
	public String getWellQty() {
		return WellQty;
	}

	/**
	 * @param wellQty
	 *            the wellQty to set
	 */
	public void setWellQty(String wellQty) {
		WellQty = wellQty;
	}

	/**
	 * @return the badQty
	 */
	public String getBadQty() {
		return BadQty;
	}

	/**
	 * @param badQty
	 *            the badQty to set
	 */
	public void setBadQty(String badQty) {
		BadQty = badQty;
	}

	/**
	 * @return the qty
	 */
	public String getQty() {
		return Qty;
	}

	/**
	 * @param qty
	 *            the qty to set
	 */
	public void setQty(String qty) {
		Qty = qty;
	}

	private String ProductOid;
	private String ProductName;
	private String ProductUnit;
	/**
	 * The field and both accessors are spelled PakeageType, so renaming one means renaming all
	 * three together.
	 */
	private String PakeageType;
	/**
	 * WellQty, BadQty and Qty are three separate strings. This class never checks how they relate,
	 * so callers keep them consistent.
	 */
	private String WellQty;
	private String BadQty;
	private String Qty;
}
