package com.elrevia.business.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.elrevia.utility.Constants;

/**
 * Gson model for an image's paths. The fields hold relative paths as received.
 */
public class Image
{

	@SerializedName("id")
	@Expose
	private Integer id;
	@SerializedName("full_path")
	@Expose
	private String fullPath;
	@SerializedName("thumbnail_small")
	@Expose
	private String thumbnailSmall;
	@SerializedName("thumbnail_medium")
	@Expose
	private String thumbnailMedium;

	/**
	 * @return The id
	 */
	public Integer getId()
	{
		return id;
	}

	/**
	 * @param id The id
	 */
	public void setId(Integer id)
	{
		this.id = id;
	}

	/**
	 * @return The fullPath
	 */
	public String getFullPath()
	{
		// The getters prepend Constants.BASE_URL; the setters store the raw value. By Java string
		// concatenation, a null field gives BASE_URL followed by "null".
		return Constants.BASE_URL + fullPath;
	}

	/**
	 * @param fullPath The full_path
	 */
	public void setFullPath(String fullPath)
	{
		this.fullPath = fullPath;
	}


	/**
	 * @return The thumbnailSmall
	 */
	public String getThumbnailSmall()
	{
		return Constants.BASE_URL + thumbnailSmall;
	}

	/**
	 * @param thumbnailSmall The thumbnail_small
	 */
	public void setThumbnailSmall(String thumbnailSmall)
	{
		this.thumbnailSmall = thumbnailSmall;
	}

	/**
	 * @return The thumbnailMedium
	 */
	public String getThumbnailMedium()
	{
		return Constants.BASE_URL + thumbnailMedium;
	}

	/**
	 * @param thumbnailMedium The thumbnail_medium
	 */
	public void setThumbnailMedium(String thumbnailMedium)
	{
		this.thumbnailMedium = thumbnailMedium;
	}

}
