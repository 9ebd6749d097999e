package com.elrevia.business.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the session: the token sent with authenticated calls and the user.
 */
public class SignInData
{
	@SerializedName("token")
	@Expose
	private String token;
	@SerializedName("user_data")
	@Expose
	private UserData userData;

	public String getToken()
	{
		return token;
	}

	public void setToken(String token)
	{
		this.token = token;
	}

	public UserData getUserData()
	{
		return userData;
	}

}
