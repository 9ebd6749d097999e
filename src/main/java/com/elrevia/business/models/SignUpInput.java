/*
 * Collects the registration form: name, email, phone, and the password with its confirmation. It
 * also carries the device fields that SignInInput and UpdateProfileInput send too. It has only
 * setters, and Gson reads every field under its snake_case key.
 */
package com.elrevia.business.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the registerUser form fields.
 */
public class SignUpInput
{
	@SerializedName("first_name")
	@Expose
	private String firstName;
	@SerializedName("last_name")
	@Expose
	private String lastName;
	@SerializedName("email")
	@Expose
	private String email;
	@SerializedName("cell_no")
	@Expose
	private String cellNo;
	@SerializedName("password")
	@Expose
	private String password;
	/**
	 * Sent beside password as typed; nothing here checks that the two match.
	 */
	@SerializedName("password_confirmation")
	@Expose
	private String passwordConfirmation;
	/**
	 * The keys device_type, register_type and fcm_token are the same in SignInInput and
	 * UpdateProfileInput, so a key renamed here must be renamed there as well.
	 */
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

	public void setEmail(String email)
	{
		this.email = email;
	}

	public void setCellNo(String cellNo)
	{
		this.cellNo = cellNo;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public void setPasswordConfirmation(String passwordConfirmation)
	{
		this.passwordConfirmation = passwordConfirmation;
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
