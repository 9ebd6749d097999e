/*
 * Holds one outgoing support chat message with the device and user it comes from, filled through
 * setters and read by Gson under the annotated keys.
 */
package com.elrevia.business.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the messages/send form fields.
 */
public class MessageInput
{
	@SerializedName("device_id")
	@Expose
	private String deviceId;
	@SerializedName("user_id")
	@Expose
	private String userId;
	@SerializedName("message")
	@Expose
	private String message;
	/**
	 * An int here, while MessageData reads is_admin back as a boolean.
	 */
	@SerializedName("is_admin")
	@Expose
	private int isAdmin;

	public void setDeviceId(String deviceId)
	{
		this.deviceId = deviceId;
	}

	public void setUserId(String userId)
	{
		this.userId = userId;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public void setIsAdmin(int isAdmin)
	{
		this.isAdmin = isAdmin;
	}

}
