package com.obverix.rantplus.models;

import com.zaltavo.utils.ADUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

/**
 * A delivery confirmation that also implements Comparator<Confirm>, so any instance can sort a
 * list of them. compare reads only its two arguments, never this.
 */
public class Confirm implements Comparator<Confirm>, Serializable {

	/**
	 * @return the oId
	 */
	public String getOId() {
		return OId;
	}

	/**
	 * @param oId
	 *            the oId to set
	 */
	public void setOId(String oId) {
		OId = oId;
	}

	/**
	 * @return the mDlyMap
	 */
	public HashMap<String, ArrayList<CfmDelivery>> getmDlyMap() {
		return mDlyMap;
	}

	/**
	 * @param mDlyMap
	 *            the mDlyMap to set
	 */
	public void setmDlyMap(HashMap<String, ArrayList<CfmDelivery>> mDlyMap) {
		this.mDlyMap = mDlyMap;
	}

	/**
	 * @return the deliveryDate
	 */
	public String getDeliveryDate() {
		return DeliveryDate;
	}

	/**
	 * @param deliveryDate
	 *            the deliveryDate to set
	 */
	public void setDeliveryDate(String deliveryDate) {
		DeliveryDate = deliveryDate;
	}

	/**
	 * @return the deliveryNumber
	 */
	public String getDeliveryNumber() {
		return DeliveryNumber;
	}

	/**
	 * @param deliveryNumber
	 *            the deliveryNumber to set
	 */
	public void setDeliveryNumber(String deliveryNumber) {
		DeliveryNumber = deliveryNumber;
	}

	/**
	 * @return the deliveyDetail
	 */
	public ArrayList<CfmDelivery> getDeliveyDetail() {
		return DeliveyDetail;
	}

	/**
	 * @param deliveyDetail
	 *            the deliveyDetail to set
	 */
	public void setDeliveyDetail(ArrayList<CfmDelivery> deliveyDetail) {
		DeliveyDetail = deliveyDetail;
	}

	/**
	 * @return the recoveryDetail
	 */
	public ArrayList<CfmRecycle> getRecoveryDetail() {
		return RecoveryDetail;
	}

	/**
	 * @param recoveryDetail
	 *            the recoveryDetail to set
	 */
	public void setRecoveryDetail(ArrayList<CfmRecycle> recoveryDetail) {
		RecoveryDetail = recoveryDetail;
	}

	/**
	 * @return the returnDetail
	 */
	public ArrayList<CfmReturn> getReturnDetail() {
		return ReturnDetail;
	}

	/**
	 * @param returnDetail
	 *            the returnDetail to set
	 */
	public void setReturnDetail(ArrayList<CfmReturn> returnDetail) {
		ReturnDetail = returnDetail;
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
	 * @return the confirmType
	 */
	public String getConfirmType() {
		return ConfirmType;
	}

	/**
	 * @param confirmType
	 *            the confirmType to set
	 */
	public void setConfirmType(String confirmType) {
		ConfirmType = confirmType;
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
	 * Groups DeliveyDetail by ProductName into mDlyMap, keeping each product's lines in list
	 * order. DeliveyDetail must be set first, since a null list throws NullPointerException. The
	 * map is never cleared, so a second call appends every line again. A null ProductName groups
	 * under the HashMap's null key.
	 */
	public void mergeData() {
		for (CfmDelivery cfm : DeliveyDetail) {
			if (!mDlyMap.containsKey(cfm.getProductName())) {
				ArrayList<CfmDelivery> arr = new ArrayList<CfmDelivery>();
				arr.add(cfm);
				mDlyMap.put(cfm.getProductName(), arr);
			} else {
				mDlyMap.get(cfm.getProductName()).add(cfm);
			}
		}
	}

	/**
	 * Sorts later delivery dates first. For example, ltime 1000 and rtime 3000 give a positive
	 * result, so lhs goes after rhs.
	 */
	@Override
	public int compare(Confirm lhs, Confirm rhs) {
		long ltime = ADUtils.convertDateTimeToStamp(lhs.getDeliveryDate());
		long rtime = ADUtils.convertDateTimeToStamp(rhs.getDeliveryDate());
		return Long.compare(rtime, ltime);
	}

	/**
	 * @return the signatureInspecte
	 */
	public String getSignatureInspecte() {
		return SignatureInspecte;
	}

	/**
	 * @param signatureInspecte
	 *            the signatureInspecte to set
	 */
	public void setSignatureInspecte(String signatureInspecte) {
		SignatureInspecte = signatureInspecte;
	}

	/**
	 * @return the deliveryType
	 */
	public int getDeliveryType() {
		return DeliveryType;
	}

	/**
	 * @param deliveryType
	 *            the deliveryType to set
	 */
	public void setDeliveryType(int deliveryType) {
		DeliveryType = deliveryType;
	}

	/**
	 * @return the freeList
	 */
	public ArrayList<CfmFree> getFreeList() {
		return FreeList;
	}

	/**
	 * @param freeList
	 *            the freeList to set
	 */
	public void setFreeList(ArrayList<CfmFree> freeList) {
		this.FreeList = freeList;
	}

	/**
	 * DeliveryType is an int here, unlike the String DeliveryType on CfmDelivery.
	 */
	private int DeliveryType;
	private String OId;
	private String DeliveryDate;
	private String DeliveryNumber;
	private String DriverName;
	private String ConfirmType;
	private String ConfirmDate;
	private String SignatureInspecte;
	/**
	 * Created eagerly so mergeData can add to it without a null check. setmDlyMap replaces it
	 * outright, and a null map makes mergeData throw.
	 */
	private HashMap<String, ArrayList<CfmDelivery>> mDlyMap = new HashMap<String, ArrayList<CfmDelivery>>();
	private ArrayList<CfmDelivery> DeliveyDetail;
	private ArrayList<CfmRecycle> RecoveryDetail;
	private ArrayList<CfmReturn> ReturnDetail;
	private ArrayList<CfmFree> FreeList;
}
