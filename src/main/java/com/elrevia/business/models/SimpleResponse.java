package com.elrevia.business.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for a reply whose data is a plain text (forgotPassword, users/resetPassword, redeem).
 */
public class SimpleResponse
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
	private String data;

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

	public String getData()
	{
		return data;
	}

}
