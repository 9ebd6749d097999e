package com.elrevia.business.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.elrevia.utility.Constants;

/**
 * Gson model for the signed-in user. profile_pic holds a path relative to Constants.BASE_URL,
 * which getProfilePic prepends; setProfilePic stores the raw value.
 */
public class UserData
{
	@SerializedName("id")
	@Expose
	private Integer id;
	@SerializedName("email")
	@Expose
	private String email;
	@SerializedName("profile_pic")
	@Expose
	private String profilePic;
	@SerializedName("basic_info")
	@Expose
	private BasicInfo basicInfo;

	public Integer getId()
	{
		return id;
	}

	public String getEmail()
	{
		return email;
	}

	public String getProfilePic()
	{
		return Constants.BASE_URL + profilePic;
	}

	public void setProfilePic(String profilePic)
	{
		this.profilePic = profilePic;
	}

	public BasicInfo getBasicInfo()
	{
		return basicInfo;
	}

}
