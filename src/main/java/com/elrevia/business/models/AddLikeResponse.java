package com.elrevia.business.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for the reply of a product or gallery like or unlike.
 */
public class AddLikeResponse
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

}
