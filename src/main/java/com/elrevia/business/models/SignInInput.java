package com.elrevia.business.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the login form fields. It is also stored as JSON in the preferences under its
 * simple name.
 */
public class SignInInput
{
	@SerializedName("email")
	@Expose
	private String email;
	@SerializedName("password")
	@Expose
	private String password;
	@SerializedName("device_type")
	@Expose
	private String deviceType;
	@SerializedName("register_type")
	@Expose
	private String registerType;
	@SerializedName("fcm_token")
	@Expose
	private String fcmToken;

	public void setEmail(String email)
	{
		this.email = email;
	}

	public void setPassword(String password)
	{
		this.password = password;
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
