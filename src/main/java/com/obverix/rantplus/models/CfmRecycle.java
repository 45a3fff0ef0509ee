package com.obverix.rantplus.models;

import java.io.Serializable;

/**
 * One recovery line in Confirm's RecoveryDetail list, Serializable like the other Confirm line
 * types.
 */
public class CfmRecycle implements Serializable {
	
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
	 * @return the recoveryQty
	 */
	public String getRecoveryQty() {
		return RecoveryQty;
	}
	/**
	 * @param recoveryQty
	 *            the recoveryQty to set
	 */
	public void setRecoveryQty(String recoveryQty) {
		RecoveryQty = recoveryQty;
	}
	/**
	 * @return the workUnit
	 */
	public String getWorkUnit() {
		return WorkUnit;
	}
	/**
	 * @param workUnit
	 *            the workUnit to set
	 */
	public void setWorkUnit(String workUnit) {
		WorkUnit = workUnit;
	}
	private String ProductName;
	private String ProductOid;
	/**
	 * RecoveryQty is text; nothing in this class checks that it holds a number.
	 */
	private String RecoveryQty;
	private String WorkUnit;
}
