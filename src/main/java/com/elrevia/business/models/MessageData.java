package com.elrevia.business.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one support chat message. is_admin is true for a message from the shop.
 */
public class MessageData
{
	@SerializedName("message")
	@Expose
	private String message;
	@SerializedName("is_admin")
	@Expose
	private boolean isAdmin;
	@SerializedName("created_at")
	@Expose
	private String createdAt;

	public String getMessage()
	{
		return message;
	}

	public boolean getIsAdmin()
	{
		return isAdmin;
	}

	public String getCreatedAt()
	{
		return createdAt;
	}

}
