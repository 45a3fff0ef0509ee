/*
 * Stores a cuisine's id, name and number strings and can be parcelled. writeToParcel and
 * readFromParcel handle the three strings in the same order, and CREATOR builds each instance
 * through the Parcel constructor.
 */
package com.obverix.rantplus.models;

import android.os.Parcel;
import android.os.Parcelable;

public class RestCuisine implements Parcelable{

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
	
	public RestCuisine(){};
	
	public RestCuisine(Parcel in)
	{
			readFromParcel(in);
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
	 * Reads in the same order writeToParcel writes, since the Parcel only keeps positions; a swap
	 * on one side would put Name into OId.
	 */
	public void readFromParcel(Parcel in)
	{
		OId=in.readString();
		Name=in.readString();
		Number=in.readString();
	}
	
	public static final Parcelable.Creator<RestCuisine> CREATOR=new Parcelable.Creator<RestCuisine>(){

		@Override
		public RestCuisine[] newArray(int size) {
			return new RestCuisine[size];
		}

		@Override
		public RestCuisine createFromParcel(Parcel source) {
			return new RestCuisine(source);
		}
		
	};
	
}
