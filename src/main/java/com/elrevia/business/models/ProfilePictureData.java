package com.elrevia.business.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for an uploaded picture. profile_image is the path relative to Constants.BASE_URL,
 * kept raw so that it can be stored in UserData.
 */
public class ProfilePictureData
{
	@SerializedName("profile_image")
	@Expose
	private String profileImage;

	public String getProfileImage()
	{
		return profileImage;
	}

}
