/*
 * Plain holder for one user's fields, with a getter and setter for each and one derived check.
 * Unset strings stay null, an unset gender stays 0 and unset coordinates stay 0.0, so a reader
 * can't tell an unset number from a real zero.
 */
package com.solrinia.statics.entity;

import android.text.TextUtils;

/**
 * User fields for the user upload; RequestClient leaves out the empty ones.
 */
public class UserData {

	private String areaCode;

	private String mobile;

	private String city;

	private String appUserId;

	private String otherInfo;

	private String nickname;

	private int gender;

	/**
	 * Both coordinates stay 0.0 until set. checkSyncLocation decides whether they are worth
	 * filling.
	 */
	private double latitude;

	private double longitude;

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAppUserId() {
		return appUserId;
	}

	public void setAppUserId(String appUserId) {
		this.appUserId = appUserId;
	}

	public String getOtherInfo() {
		return otherInfo;
	}

	public void setOtherInfo(String otherInfo) {
		this.otherInfo = otherInfo;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * A location fix is wanted only without a city, since RequestClient sends coordinates only then.
	 */
	public boolean checkSyncLocation() {
		// TextUtils.isEmpty is true for null as well as "", so a new UserData, whose city is null,
		// asks for a location, while one with city "Oslo" does not.
		return TextUtils.isEmpty(city);
	}
}
