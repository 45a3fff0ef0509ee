package com.obverix.rantplus.models;

import com.zaltavo.utils.ADUtils;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * A stock-check record that implements Comparator<Inventory>, so an instance can sort lists of
 * them. compare uses only its arguments.
 */
public class Inventory implements Comparator<Inventory> {
	
	/**
	 * @return the oId
	 */
	public String getOId() {
		return OId;
	}
	/**
	 * @param oId the oId to set
	 */
	public void setOId(String oId) {
		OId = oId;
	}
	/**
	 * @return the lastDate
	 */
	public String getLastDate() {
		return LastDate;
	}
	/**
	 * @param lastDate the lastDate to set
	 */
	public void setLastDate(String lastDate) {
		LastDate = lastDate;
	}
	/**
	 * @return the productDetail
	 */
	public ArrayList<InventoryDetail> getProductDetail() {
		return ProductDetail;
	}
	/**
	 * @param productDetail the productDetail to set
	 */
	public void setProductDetail(ArrayList<InventoryDetail> productDetail) {
		ProductDetail = productDetail;
	}
	/**
	 * @return the checkNumber
	 */
	public String getCheckNumber() {
		return CheckNumber;
	}
	/**
	 * @param checkNumber
	 *            the checkNumber to set
	 */
	public void setCheckNumber(String checkNumber) {
		CheckNumber = checkNumber;
	}
	/**
	 * @return the isConfirm
	 */
	public boolean isIsConfirm() {
		return IsConfirm;
	}
	/**
	 * @param isConfirm
	 *            the isConfirm to set
	 */
	public void setIsConfirm(boolean isConfirm) {
		IsConfirm = isConfirm;
	}
	/**
	 * @return the checkUser
	 */
	public String getCheckUser() {
		return CheckUser;
	}
	/**
	 * @param checkUser
	 *            the checkUser to set
	 */
	public void setCheckUser(String checkUser) {
		CheckUser = checkUser;
	}
	/**
	 * @return the confirmDate
	 */
	public String getConfirmDate() {
		return ConfirmDate;
	}
	/**
	 * @param confirmDate
	 *            the confirmDate to set
	 */
	public void setConfirmDate(String confirmDate) {
		ConfirmDate = confirmDate;
	}
	/**
	 * Orders by LastDate, newest first. For example, ltime 2000 and rtime 1000 return -1, putting
	 * lhs ahead. Comparing with < and > rather than subtracting keeps the sign right for any two
	 * long stamps.
	 */
	@Override
	public int compare(Inventory lhs, Inventory rhs) {
		long ltime = ADUtils.convertDateTimeToStamp(lhs.getLastDate());
		long rtime = ADUtils.convertDateTimeToStamp(rhs.getLastDate());
		return ltime>rtime ? -1 : (ltime<rtime ? 1 : 0);
	}
	
	private String OId;
	private String LastDate;
	private String CheckNumber;
	/**
	 * A primitive boolean, so it reads false until set. The pair isIsConfirm/setIsConfirm names
	 * the bean property "isConfirm".
	 */
	private boolean IsConfirm;
	private String CheckUser;
	private String ConfirmDate;
	private ArrayList<InventoryDetail> ProductDetail;
}
