/*
 * Holds the buyer's name, phone number, email, address and map position for one order. It is both
 * part of the outgoing PlaceOrderInput and the order_info read back in MyOrderData. Every field
 * has a setter, but lat and lng have no getter, so code reading a returned order can't reach the
 * position through this class.
 */
package com.elrevia.business.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for an order's contact info, sent with the order and read back with it.
 */
public class PlaceOrderInfoInput
{
	@SerializedName("name")
	@Expose
	private String name;
	@SerializedName("phone_number")
	@Expose
	private String phoneNumber;
	@SerializedName("email")
	@Expose
	private String email;
	@SerializedName("address")
	@Expose
	private String address;
	@SerializedName("lat")
	@Expose
	private String lat;
	@SerializedName("lng")
	@Expose
	private String lng;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getPhoneNumber()
	{
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber)
	{
		this.phoneNumber = phoneNumber;
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public String getAddress()
	{
		return address;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}

	public void setLat(String lat)
	{
		this.lat = lat;
	}

	public void setLng(String lng)
	{
		this.lng = lng;
	}

}
