/*
 * Describes one request row: commit and need dates, product, requested and approved quantities,
 * status, order id and unit. It is Parcelable, so it can be passed between Android components, and
 * a Comparator, so it can be sorted. writeToParcel and readFromParcel must handle the fields in
 * the same order, because a Parcel is read back by position. CREATOR rebuilds instances through
 * the Parcel constructor. compare orders rows by commit date, newest first.
 */
package com.obverix.rantplus.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltavo.utils.ADUtils;

import java.util.ArrayList;
import java.util.Comparator;

public class RequestTracking implements Parcelable,Comparator<RequestTracking>{

	private String CommitDate;
	private String NeedDate;
	private String ProductName;
	private String PlusQty;
	private String ApproveQty;
	private String PlusStatus;
	private String OId;
	private String ProductUnit;
	
	public String getCommitDate() {
		return CommitDate;
	}
	public void setCommitDate(String commitDate) {
		CommitDate = commitDate;
	}
	public String getNeedDate() {
		return NeedDate;
	}
	public void setNeedDate(String needDate) {
		NeedDate = needDate;
	}
	public String getProductName() {
		return ProductName;
	}
	public void setProductName(String productName) {
		ProductName = productName;
	}
	public String getPlusQty() {
		return PlusQty;
	}
	public void setPlusQty(String plusQty) {
		PlusQty = plusQty;
	}
	public String getApproveQty() {
		return ApproveQty;
	}
	public void setApproveQty(String approveQty) {
		ApproveQty = approveQty;
	}
	public String getPlusStatus() {
		return PlusStatus;
	}
	public void setPlusStatus(String plusStatus) {
		PlusStatus = plusStatus;
	}
	public String getOId() {
		return OId;
	}
	public void setOId(String oId) {
		OId = oId;
	}
	
	/**
	 * Nested list of rows of the same type; it is written last into the parcel and read back with
	 * this class's loader.
	 */
	private ArrayList<RequestTracking> showList;

	public ArrayList<RequestTracking> getShowList() {
		return showList;
	}
	public void setShowList(ArrayList<RequestTracking> showList) {
		this.showList = showList;
	}
	
	public String getProductUnit() {
		return ProductUnit;
	}
	public void setProductUnit(String productUnit) {
		ProductUnit = productUnit;
	}
	
	@Override
	public int compare(RequestTracking lhs, RequestTracking rhs) {
		long ltime = ADUtils.convertDateTimeToStamp(lhs.getCommitDate());
	    long rtime = ADUtils.convertDateTimeToStamp(rhs.getCommitDate());
	    // Reversing the arguments gives descending order: commit stamps of 500 for lhs and 900 for
	    // rhs give a positive result, so rhs comes first.
	    return Long.compare(rtime, ltime);
	}
	
	public RequestTracking(){}
	
	public RequestTracking(Parcel in)
	{
		readFromParcel(in);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads the strings in exactly the order writeToParcel writes them. Moving or adding a field
	 * on only one side shifts every later value into the wrong field. The nested list comes last,
	 * matching the final writeList.
	 */
	public void readFromParcel(Parcel in) {
		CommitDate = in.readString();
		NeedDate = in.readString();
		ProductName = in.readString();
		PlusQty = in.readString();
		ApproveQty = in.readString();
		PlusStatus = in.readString();
		OId = in.readString();
		ProductUnit=in.readString();
		showList = in.readArrayList(RequestTracking.class.getClassLoader());   
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(CommitDate);
		dest.writeString(NeedDate);
		dest.writeString(ProductName);
		dest.writeString(PlusQty);
		dest.writeString(ApproveQty);
		dest.writeString(PlusStatus);
		dest.writeString(OId);
		dest.writeString(ProductUnit);
		dest.writeList(showList);
	}
	
	/**
	 * Returns the same CREATOR object that Android finds through the public static field when it
	 * unparcels this type.
	 */
	public static Parcelable.Creator<RequestTracking> getCreator() {
        return CREATOR;
    }
 
    public static final Parcelable.Creator<RequestTracking> CREATOR = new Parcelable.Creator<RequestTracking>() {
 
        public RequestTracking createFromParcel(Parcel in) {
            return new RequestTracking(in);
        }
 
        public RequestTracking[] newArray(int size) {
            return new RequestTracking[size];
        }
 
    };
	
	
}
