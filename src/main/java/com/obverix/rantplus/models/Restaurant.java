/*
 * Holds a restaurant profile as strings: location, category and dish category, contacts, driver
 * and service staff, route, legal details, login name and password, photos and daily traffic, plus
 * a list of selected RestCategory entries. It is Parcelable, so a whole profile can move between
 * Android components. writeToParcel flattens every field in a fixed order. readFromParcel, reached
 * through the Parcel constructor that CREATOR calls, reads them back in that same order. Apart
 * from that pairing, getters and setters store and return values unchanged.
 */
package com.obverix.rantplus.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Restaurant implements Parcelable{

	private String OId;
	private String Address;
	private String Province;
	private String City;
	private String County;
	private String CategoryName;
	private String CategoryOid;
	private String Contact;
	private String ContactPhone;
	private String DishCategoryName;
	private String DishCategoryOid;
	private String DriverOid;
	private String LegalName;
	private String LegalCode;
	private String UserName;
	private String PassWord;
	
	private String CompanyName;
	private String Number;
	
	/**
	 * Public as well as having accessors, so it can be set directly; it is still parcelled,
	 * between UserName and PassWord.
	 */
	public String CompanyName2CT;
	public String getCompanyName2CT() {
		return CompanyName2CT;
	}
	public void setCompanyName2CT(String companyName2CT) {
		CompanyName2CT = companyName2CT;
	}

	private String CXCompanyName;
	
	private String TimeStamp;
	private String RouteName;
	private String RouteOid;
	private String PhotoUrl;
	
	/**
	 * Daily traffic is kept as text; nothing in this class converts it to a number.
	 */
	private String DailyTraffic;
	
	/**
	 * List of RestCategory objects. Because RestCategory is itself Parcelable, writeList can store
	 * each entry and readArrayList rebuilds them with RestCategory's class loader.
	 */
	private ArrayList<RestCategory> SelectedDishCategories;
	
	private String ServiceName;
	private String ServicePhone;
	
	private String DriverName;
	private String DriverPhone;	
	private String DriverPhotoUrl;
	private String ServicePhotoUrl;

	public String getOId() {
		return OId;
	}
	public void setOId(String oId) {
		OId = oId;
	}
	public String getCategoryName() {
		return CategoryName;
	}
	public void setCategoryName(String categoryName) {
		CategoryName = categoryName;
	}
	public String getCategoryOid() {
		return CategoryOid;
	}
	public void setCategoryOid(String categoryOid) {
		CategoryOid = categoryOid;
	}
	public String getDishCategoryName() {
		return DishCategoryName;
	}
	public void setDishCategoryName(String dishCategoryName) {
		DishCategoryName = dishCategoryName;
	}
	public String getDishCategoryOid() {
		return DishCategoryOid;
	}
	public void setDishCategoryOid(String dishCategoryOid) {
		DishCategoryOid = dishCategoryOid;
	}
	public String getCompanyName() {
		return CompanyName;
	}
	public void setCompanyName(String companyName) {
		CompanyName = companyName;
	}
	public String getNumber() {
		return Number;
	}
	public void setNumber(String number) {
		Number = number;
	}
	public String getRouteName() {
		return RouteName;
	}
	public void setRouteName(String routeName) {
		RouteName = routeName;
	}
	public String getRouteOid() {
		return RouteOid;
	}
	public void setRouteOid(String routeOid) {
		RouteOid = routeOid;
	}
	public String getPhotoUrl() {
		return PhotoUrl;
	}
	public void setPhotoUrl(String photoUrl) {
		PhotoUrl = photoUrl;
	}
	public String getAddress() {
		return Address;
	}
	public void setAddress(String address) {
		Address = address;
	}
	public String getProvince() {
		return Province;
	}
	public void setProvince(String province) {
		Province = province;
	}
	public String getCounty() {
		return County;
	}
	public void setCounty(String county) {
		County = county;
	}
	public String getContact() {
		return Contact;
	}
	public void setContact(String contact) {
		Contact = contact;
	}
	public String getContactPhone() {
		return ContactPhone;
	}
	public void setContactPhone(String contactPhone) {
		ContactPhone = contactPhone;
	}
	public String getDriverOid() {
		return DriverOid;
	}
	public void setDriverOid(String driverOid) {
		DriverOid = driverOid;
	}
	public String getTimeStamp() {
		return TimeStamp;
	}
	public void setTimeStamp(String timeStamp) {
		TimeStamp = timeStamp;
	}
	public String getServiceName() {
		return ServiceName;
	}
	public void setServiceName(String serviceName) {
		ServiceName = serviceName;
	}
	public String getServicePhone() {
		return ServicePhone;
	}
	public void setServicePhone(String servicePhone) {
		ServicePhone = servicePhone;
	}
	public String getDriverName() {
		return DriverName;
	}
	public void setDriverName(String driverName) {
		DriverName = driverName;
	}
	public String getDriverPhone() {
		return DriverPhone;
	}
	public void setDriverPhone(String driverPhone) {
		DriverPhone = driverPhone;
	}
	public String getDriverPhotoUrl() {
		return DriverPhotoUrl;
	}
	public void setDriverPhotoUrl(String driverPhotoUrl) {
		DriverPhotoUrl = driverPhotoUrl;
	}
	public String getServicePhotoUrl() {
		return ServicePhotoUrl;
	}
	public void setServicePhotoUrl(String servicePhotoUrl) {
		ServicePhotoUrl = servicePhotoUrl;
	}
	public String getCity() {
		return City;
	}
	public void setCity(String city) {
		City = city;
	}
	public String getLegalName() {
		return LegalName;
	}
	public void setLegalName(String legalName) {
		LegalName = legalName;
	}
	public String getLegalCode() {
		return LegalCode;
	}
	public void setLegalCode(String legalCode) {
		LegalCode = legalCode;
	}
	public String getDailyTraffic() {
		return DailyTraffic;
	}
	public void setDailyTraffic(String dailyTraffic) {
		DailyTraffic = dailyTraffic;
	}

	public ArrayList<RestCategory> getSelectedDishCategories() {
		return SelectedDishCategories;
	}
	public void setSelectedDishCategories(
			ArrayList<RestCategory> selectedDishCategories) {
		SelectedDishCategories = selectedDishCategories;
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public String getPassWord() {
		return PassWord;
	}
	public void setPassWord(String passWord) {
		PassWord = passWord;
	}
	

	public String getTelePhone() {
		return TelePhone;
	}
	public void setTelePhone(String telePhone) {
		TelePhone = telePhone;
	}
	
	/**
	 * Declared after its accessors but parcelled like the others, second to last before
	 * CXCompanyName.
	 */
	private String TelePhone;
	
	
	/**
	 * Empty constructor for profiles built through setters; the Parcel constructor below is the
	 * one CREATOR uses.
	 */
	public Restaurant(){};
	
	public Restaurant(Parcel in){
		readFromParcel(in);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public String getCXCompanyName() {
		return CXCompanyName;
	}
	public void setCXCompanyName(String cXCompanyName) {
		CXCompanyName = cXCompanyName;
	}

	/**
	 * The write order is the layout of the parcel: location and category strings, ids, route and
	 * photo, then legal fields, then service and driver fields, then the category list, and
	 * finally UserName, CompanyName2CT, PassWord, TelePhone and CXCompanyName. A field added here
	 * must go in at the same position in readFromParcel, or every string after it lands in the
	 * wrong field.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(OId);
		dest.writeString(Address);
		dest.writeString(Province);
		dest.writeString(City);
		dest.writeString(County);
		dest.writeString(CategoryName);
		dest.writeString(CategoryOid);
		dest.writeString(Contact);
		dest.writeString(ContactPhone);
		dest.writeString(DishCategoryName);
		dest.writeString(DishCategoryOid);
		dest.writeString(DriverOid);
		dest.writeString(CompanyName);
		dest.writeString(Number);
		dest.writeString(TimeStamp);
		dest.writeString(RouteName);
		dest.writeString(RouteOid);
		dest.writeString(PhotoUrl);
		
		dest.writeString(LegalName);
		dest.writeString(LegalCode);
		dest.writeString(DailyTraffic);
		
		dest.writeString(ServiceName);
		dest.writeString(ServicePhone);
		
		dest.writeString(DriverName);
		dest.writeString(DriverPhone);
		dest.writeString(DriverPhotoUrl);
		dest.writeString(ServicePhotoUrl);
		// The list sits among the strings, so readFromParcel must call readArrayList at exactly
		// this point in its sequence.
		dest.writeList(SelectedDishCategories);
		dest.writeString(UserName);
		dest.writeString(CompanyName2CT);
		dest.writeString(PassWord);
		dest.writeString(TelePhone);
		dest.writeString(CXCompanyName);
	}
	
	/**
	 * Mirrors writeToParcel step for step. The Parcel keeps positions, not names, so reading
	 * LegalName before PhotoUrl, for example, would put the photo URL into LegalName and shift
	 * every field after it.
	 */
	public void readFromParcel(Parcel in){
		OId=in.readString();
		Address=in.readString();
		Province=in.readString();
		City=in.readString();
		County=in.readString();
		CategoryName=in.readString();
		CategoryOid=in.readString();
		Contact=in.readString();
		ContactPhone=in.readString();
		DishCategoryName=in.readString();
		DishCategoryOid=in.readString();
		DriverOid=in.readString();
		CompanyName=in.readString();
		Number=in.readString();
		TimeStamp=in.readString();
		RouteName=in.readString();
		RouteOid=in.readString();
		PhotoUrl=in.readString();
		
		LegalName=in.readString();
		LegalCode=in.readString();
		DailyTraffic=in.readString();
		
		ServiceName=in.readString();
		ServicePhone=in.readString();
		
		DriverName=in.readString();
		DriverPhone=in.readString();
		DriverPhotoUrl=in.readString();
		ServicePhotoUrl=in.readString();
		// The class loader lets the parcel find RestCategory's CREATOR for each list element.
		SelectedDishCategories = in.readArrayList(RestCategory.class.getClassLoader());
		UserName=in.readString();
		CompanyName2CT=in.readString();
		PassWord=in.readString();
		TelePhone=in.readString();
		CXCompanyName=in.readString();
	}
	
	/**
	 * Android looks up this static CREATOR when it unparcels a Restaurant; newArray sizes arrays
	 * and createFromParcel hands off to the Parcel constructor.
	 */
	public static Parcelable.Creator<Restaurant> CREATOR=new Parcelable.Creator<Restaurant>(){

		@Override
		public Restaurant[] newArray(int size) {
			return new Restaurant[size];
		}

		@Override
		public Restaurant createFromParcel(Parcel source) {
			return new Restaurant(source);
		}
		
	};
}
