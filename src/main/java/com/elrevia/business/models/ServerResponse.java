package com.elrevia.business.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for the fields that every server reply carries: status, message, errors and data.
 */
public class ServerResponse<T>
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
	private T data;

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

	public T getData()
	{
		return data;
	}

}
