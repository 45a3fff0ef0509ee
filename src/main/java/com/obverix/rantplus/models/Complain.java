package com.obverix.rantplus.models;

import java.util.ArrayList;

/**
 * A complaint with a free-text OtherReason and a list of ComplainDetail rows.
 */
public class Complain {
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
	 * @return the otherReason
	 */
	public String getOtherReason() {
		return OtherReason;
	}
	/**
	 * @param otherReason
	 *            the otherReason to set
	 */
	public void setOtherReason(String otherReason) {
		OtherReason = otherReason;
	}
	/**
	 * @return the reasonDetail
	 */
	public ArrayList<ComplainDetail> getReasonDetail() {
		return ReasonDetail;
	}
	/**
	 * @param reasonDetail
	 *            the reasonDetail to set
	 */
	public void setReasonDetail(ArrayList<ComplainDetail> reasonDetail) {
		ReasonDetail = reasonDetail;
	}
	private String OId;
	private String OtherReason;
	/**
	 * ReasonDetail reads null until set, and the setter keeps the caller's list itself, so later
	 * changes to that list show here.
	 */
	private ArrayList<ComplainDetail> ReasonDetail;
}
