package com.elrevia.business.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the forgotPassword form field.
 */
public class EmailInput
{
	@SerializedName("email")
	@Expose
	private String email;

	public void setEmail(String email)
	{
		this.email = email;
	}

}
