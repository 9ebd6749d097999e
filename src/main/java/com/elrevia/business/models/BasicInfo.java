package com.elrevia.business.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the user's profile fields. gender is "1" for male and "0" for female;
 * lat and lng are decimal strings.
 */
public class BasicInfo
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
	@SerializedName("lat")
	@Expose
	private String lat;
	@SerializedName("lng")
	@Expose
	private String lng;

	public String getFirstName()
	{
		return firstName;
	}

	public String getLastName()
	{
		return lastName;
	}

	public String getCellNo()
	{
		return cellNo;
	}

	public String getAddress()
	{
		return address;
	}

	public String getGender()
	{
		return gender;
	}

	public String getLat()
	{
		return lat;
	}

	public String getLng()
	{
		return lng;
	}

}
