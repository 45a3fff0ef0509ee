/*
 * Describes one received delivery as strings: date, product, type, planned, settled and delivered
 * quantities, confirm status, order id and unit. It also serves as its own Comparator. compare
 * turns each delivery date into a timestamp through ADUtils.convertDateTimeToStamp and puts newer
 * dates first. A showList field lets one instance carry a list of other tracking rows.
 */
package com.obverix.rantplus.models;

import com.zaltavo.utils.ADUtils;

import java.util.ArrayList;
import java.util.Comparator;

public class ReceivedTracking implements Comparator<ReceivedTracking>{

	private String DeliveryDate;
	private String ProductName;
	private String DeliveryType;
	private String PlanQty;
	private String SettlementQty;
	private String DeliveryQty;
	
	private String ConfirmStatus;
	
	private String  OId;
	
	private String ProductUnit;
	
	public String getDeliveryDate() {
		return DeliveryDate;
	}
	public void setDeliveryDate(String deliveryDate) {
		DeliveryDate = deliveryDate;
	}
	public String getProductName() {
		return ProductName;
	}
	public void setProductName(String productName) {
		ProductName = productName;
	}
	public String getDeliveryType() {
		return DeliveryType;
	}
	public void setDeliveryType(String deliveryType) {
		DeliveryType = deliveryType;
	}
	public String getPlanQty() {
		return PlanQty;
	}
	public void setPlanQty(String planQty) {
		PlanQty = planQty;
	}
	public String getSettlementQty() {
		return SettlementQty;
	}
	public void setSettlementQty(String settlementQty) {
		SettlementQty = settlementQty;
	}
	public String getDeliveryQty() {
		return DeliveryQty;
	}
	public void setDeliveryQty(String deliveryQty) {
		DeliveryQty = deliveryQty;
	}
	public String getConfirmStatus() {
		return ConfirmStatus;
	}
	public void setConfirmStatus(String confirmStatus) {
		ConfirmStatus = confirmStatus;
	}
	public String getOId() {
		return OId;
	}
	public void setOId(String oId) {
		OId = oId;
	}
	
	/**
	 * Nested list of rows of this same type, stored and returned by reference; nothing in this
	 * class fills or sorts it.
	 */
	private ArrayList<ReceivedTracking> showList;

	public ArrayList<ReceivedTracking> getShowList() {
		return showList;
	}
	public void setShowList(ArrayList<ReceivedTracking> showList) {
		this.showList = showList;
	}
	public String getProductUnit() {
		return ProductUnit;
	}
	public void setProductUnit(String productUnit) {
		ProductUnit = productUnit;
	}
	
	@Override
	public int compare(ReceivedTracking lhs, ReceivedTracking rhs) {
		long ltime = ADUtils.convertDateTimeToStamp(lhs.getDeliveryDate());
	    long rtime = ADUtils.convertDateTimeToStamp(rhs.getDeliveryDate());
	    // The arguments are swapped so later dates sort first: if lhs parses to 1000 and rhs to
	    // 2000, Long.compare(2000, 1000) is positive and rhs is placed before lhs.
	    return Long.compare(rtime, ltime);
	}
	
	
	
}
