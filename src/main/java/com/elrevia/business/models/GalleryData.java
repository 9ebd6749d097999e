package com.elrevia.business.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for a gallery entry with its one image. liked_by_me is 1 when the signed-in user
 * likes it, else 0.
 */
public class GalleryData
{
	@SerializedName("media_id")
	@Expose
	private Integer mediaId;
	@SerializedName("title")
	@Expose
	private String title;
	@SerializedName("likes")
	@Expose
	private int likes;
	@SerializedName("liked_by_me")
	@Expose
	private Integer likedByMe;
	@SerializedName("images")
	@Expose
	private Image images;

	public Integer getMediaId()
	{
		return mediaId;
	}

	public String getTitle()
	{
		return title;
	}

	public int getLikes()
	{
		return likes;
	}

	public void setLikes(int likes)
	{
		this.likes = likes;
	}

	public Integer getLikedByMe()
	{
		return likedByMe;
	}

	public void setLikedByMe(Integer likedByMe)
	{
		this.likedByMe = likedByMe;
	}

	public Image getImages()
	{
		return images;
	}

}
