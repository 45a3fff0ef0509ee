package com.obverix.rantplus.models;

/**
 * Every field, including the three time values, is kept as a raw String. Nothing here parses or
 * compares them, so format and ordering rules sit with the callers.
 */
public class CarModel {

	/**
	 * @return the storeOid
	 */
	public String getStoreOid() {
		return StoreOid;
	}

	/**
	 * @param storeOid the storeOid to set
	 */
	public void setStoreOid(String storeOid) {
		StoreOid = storeOid;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return Name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		Name = name;
	}

	/**
	 * @return the carType
	 */
	public String getCarType() {
		return CarType;
	}

	/**
	 * @param carType the carType to set
	 */
	public void setCarType(String carType) {
		CarType = carType;
	}

	/**
	 * @return the schedule
	 */
	public String getSchedule() {
		return Schedule;
	}

	/**
	 * @param schedule the schedule to set
	 */
	public void setSchedule(String schedule) {
		Schedule = schedule;
	}

	/**
	 * @return the departureTime
	 */
	public String getDepartureTime() {
		return DepartureTime;
	}

	/**
	 * @param departureTime the departureTime to set
	 */
	public void setDepartureTime(String departureTime) {
		DepartureTime = departureTime;
	}

	/**
	 * @return the startTime
	 */
	public String getStartTime() {
		return StartTime;
	}

	/**
	 * @param startTime the startTime to set
	 */
	public void setStartTime(String startTime) {
		StartTime = startTime;
	}

	/**
	 * @return the nowTime
	 */
	public String getNowTime() {
		return NowTime;
	}

	/**
	 * @param nowTime the nowTime to set
	 */
	public void setNowTime(String nowTime) {
		NowTime = nowTime;
	}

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
	 * Fields are declared after their accessors; all of them read null until set.
	 */
	private String StoreOid;
	private String Name;
	private String CarType;
	private String Schedule;
	private String DepartureTime;
	private String StartTime;
	private String NowTime;
	private String OId;
}
