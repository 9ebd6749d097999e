package com.elrevia.business.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for the reply of messages/send: the message as stored.
 */
public class SendMessageResponse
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
	private MessageData data;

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

	public MessageData getData()
	{
		return data;
	}

}
