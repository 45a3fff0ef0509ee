package com.obverix.rantplus.models;

import java.io.Serializable;

/**
 * One delivery line of a Confirm. It is Serializable so a serialized Confirm can carry its list.
 * Confirm.mergeData groups these by ProductName.
 */
public class CfmDelivery implements Serializable {
	
	/**
	 * @return the deliveryQty
	 */
	public String getDeliveryQty() {
		return DeliveryQty;
	}
	/**
	 * @param deliveryQty
	 *            the deliveryQty to set
	 */
	public void setDeliveryQty(String deliveryQty) {
		DeliveryQty = deliveryQty;
	}
	/**
	 * @return the deliveryType
	 */
	public String getDeliveryType() {
		return DeliveryType;
	}
	/**
	 * @param deliveryType
	 *            the deliveryType to set
	 */
	public void setDeliveryType(String deliveryType) {
		DeliveryType = deliveryType;
	}
	/**
	 * @return the driverName
	 */
	public String getDriverName() {
		return DriverName;
	}
	/**
	 * @param driverName
	 *            the driverName to set
	 */
	public void setDriverName(String driverName) {
		DriverName = driverName;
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
	/**
	 * DeliveryQty is text, not a number, so callers must parse it. DeliveryType here is a String,
	 * while Confirm's DeliveryType is an int.
	 */
	private String DeliveryQty;
	private String DeliveryType;
	private String DriverName;
	private String ProductName;
	private String ProductOid;
	private String WorkUnit;
}
