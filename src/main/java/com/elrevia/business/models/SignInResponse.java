package com.elrevia.business.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for the reply of login, registerUser and users/update: the token and the user.
 * It is also stored as JSON in the preferences under its simple name.
 */
public class SignInResponse
{
	@SerializedName("status")
	@Expose
	private boolean status;
	@SerializedName("message")
	@Expose
	private String message;
	@SerializedName("errors")
	@Expose
	private List<String> errors;
	@SerializedName("data")
	@Expose
	private SignInData data;

	public boolean getStatus()
	{
		return status;
	}

	public String getMessage()
	{
		return message;
	}

	public List<String> getErrors()
	{
		return errors;
	}

	public SignInData getData()
	{
		return data;
	}

}
