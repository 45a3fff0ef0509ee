/*
 * Groups PreReceive lines under one receipt date string; the getter returns the same list object
 * the setter stored, so changes made through either reference are shared.
 */
package com.obverix.rantplus.models;

import java.util.ArrayList;

public class PreReceiveSummary {

	private String ReceiptDate;
	private ArrayList<PreReceive> mDetailSource;
	
	public String getReceiptDate() {
		return ReceiptDate;
	}
	public void setReceiptDate(String receiptDate) {
		ReceiptDate = receiptDate;
	}
	public ArrayList<PreReceive> getmDetailSource() {
		return mDetailSource;
	}
	public void setmDetailSource(ArrayList<PreReceive> mDetailSource) {
		this.mDetailSource = mDetailSource;
	}
	
	
}
