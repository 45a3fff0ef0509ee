package com.obverix.rantplus.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Carries three lists of BaseOid: delivery, free and return ids. Each list reads null until set,
 * and each setter keeps the caller's list itself, so later changes to that list show here.
 */
public class PaymentExchange implements Serializable {

	/**
	 * @return the deliveryOidDetail
	 */
	public ArrayList<BaseOid> getDeliveryOidDetail() {
		return DeliveryOidDetail;
	}

	/**
	 * @param deliveryOidDetail
	 *            the deliveryOidDetail to set
	 */
	public void setDeliveryOidDetail(ArrayList<BaseOid> deliveryOidDetail) {
		DeliveryOidDetail = deliveryOidDetail;
	}

	/**
	 * @return the freeOidDetail
	 */
	public ArrayList<BaseOid> getFreeOidDetail() {
		return FreeOidDetail;
	}

	/**
	 * @param freeOidDetail
	 *            the freeOidDetail to set
	 */
	public void setFreeOidDetail(ArrayList<BaseOid> freeOidDetail) {
		FreeOidDetail = freeOidDetail;
	}

	/**
	 * @return the returnOidDetail
	 */
	public ArrayList<BaseOid> getReturnOidDetail() {
		return ReturnOidDetail;
	}

	/**
	 * @param returnOidDetail
	 *            the returnOidDetail to set
	 */
	public void setReturnOidDetail(ArrayList<BaseOid> returnOidDetail) {
		ReturnOidDetail = returnOidDetail;
	}

	private ArrayList<BaseOid> DeliveryOidDetail;
	private ArrayList<BaseOid> FreeOidDetail;
	private ArrayList<BaseOid> ReturnOidDetail;
}
