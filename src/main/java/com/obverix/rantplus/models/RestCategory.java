/*
 * Stores a category's id, name and number strings and can be parcelled. writeToParcel and
 * readForomParcel handle the three strings in the same order, and CREATOR rebuilds an instance
 * through the Parcel constructor.
 */
package com.obverix.rantplus.models;

import android.os.Parcel;
import android.os.Parcelable;

public class RestCategory implements Parcelable{

	private String OId;
	private String Name;
	private String Number;
	
	
	public String getOId() {
		return OId;
	}
	public void setOId(String oId) {
		OId = oId;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getNumber() {
		return Number;
	}
	public void setNumber(String number) {
		Number = number;
	}
	
	public RestCategory(){};
	
	public RestCategory(Parcel in)
	{
		readForomParcel(in);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(OId);
		dest.writeString(Name);
		dest.writeString(Number);
	}
	
	/**
	 * Must read OId, Name and Number in the order they were written, because a Parcel holds no
	 * field names; any change here must match writeToParcel.
	 */
	public void readForomParcel(Parcel in)
	{
		OId=in.readString();
		Name=in.readString();
		Number=in.readString();
	}
	
	public static final Parcelable.Creator<RestCategory> CREATOR=new Parcelable.Creator<RestCategory>(){

		@Override
		public RestCategory[] newArray(int size) {
			return new RestCategory[size];
		}

		@Override
		public RestCategory createFromParcel(Parcel source) {
			return new RestCategory(source);
		}
		
	};
}
