package com.obverix.rantplus.models;

/**
 * One selectable complaint reason.
 */
public class ComplainDetail {
	
	/**
	 * @return the isChecked
	 */
	public String getIsChecked() {
		return IsChecked;
	}

	/**
	 * @param isChecked
	 *            the isChecked to set
	 */
	public void setIsChecked(String isChecked) {
		IsChecked = isChecked;
	}

	/**
	 * @return the reason
	 */
	public String getReason() {
		return Reason;
	}

	/**
	 * @param reason
	 *            the reason to set
	 */
	public void setReason(String reason) {
		Reason = reason;
	}

	/**
	 * @return the reasonOid
	 */
	public String getReasonOid() {
		return ReasonOid;
	}

	/**
	 * @param reasonOid
	 *            the reasonOid to set
	 */
	public void setReasonOid(String reasonOid) {
		ReasonOid = reasonOid;
	}

	/**
	 * IsChecked is a String, not a boolean, so callers compare text rather than test a flag.
	 */
	private String IsChecked;
	private String Reason;
	private String ReasonOid;
}
