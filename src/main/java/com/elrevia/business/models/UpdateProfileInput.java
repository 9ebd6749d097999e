/*
 * Holds a user's profile edits. These are the same fields BasicInfo reads back (names, phone,
 * address, gender and position), plus the three device fields shared with SignInInput and
 * SignUpInput. It is write-only: callers set only the values they change, and every field, even
 * lat and lng, is a string.
 */
package com.elrevia.business.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the users/update form fields. Fields left null are not sent.
 */
public class UpdateProfileInput
{
	@SerializedName("first_name")
	@Expose
	private String firstName;
	@SerializedName("last_name")
	@Expose
	private String lastName;
	@SerializedName("cell_no")
	@Expose
	private String cellNo;
	@SerializedName("address")
	@Expose
	private String address;
	@SerializedName("gender")
	@Expose
	private String gender;
	/**
	 * A string, like BasicInfo's lat and lng, so a caller turns a double into text before setting
	 * it, for example String.valueOf(51.5) gives "51.5".
	 */
	@SerializedName("lat")
	@Expose
	private String lat;
	@SerializedName("lng")
	@Expose
	private String lng;
	@SerializedName("device_type")
	@Expose
	private String deviceType;
	@SerializedName("register_type")
	@Expose
	private String registerType;
	@SerializedName("fcm_token")
	@Expose
	private String fcmToken;

	public void setFirstName(String firstName)
	{
		this.firstName = firstName;
	}

	public void setLastName(String lastName)
	{
		this.lastName = lastName;
	}

	public void setCellNo(String cellNo)
	{
		this.cellNo = cellNo;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}

	public void setGender(String gender)
	{
		this.gender = gender;
	}

	public void setLat(String lat)
	{
		this.lat = lat;
	}

	public void setLng(String lng)
	{
		this.lng = lng;
	}

	public void setDeviceType(String deviceType)
	{
		this.deviceType = deviceType;
	}

	public void setRegisterType(String registerType)
	{
		this.registerType = registerType;
	}

	public void setFcmToken(String fcmToken)
	{
		this.fcmToken = fcmToken;
	}

}
