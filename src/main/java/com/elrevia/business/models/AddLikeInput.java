package com.elrevia.business.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for a like or unlike: like is "1" or "0", with product_id for a product variant
 * or media_id for a gallery entry.
 */
public class AddLikeInput
{
	@SerializedName("like")
	@Expose
	private String like;
	@SerializedName("product_id")
	@Expose
	private String productId;
	@SerializedName("media_id")
	@Expose
	private String mediaId;
	@SerializedName("user_id")
	@Expose
	private String userId;

	public String getLike()
	{
		return like;
	}

	public void setLike(String like)
	{
		this.like = like;
	}

	public void setProductId(String productId)
	{
		this.productId = productId;
	}

	public void setMediaId(String mediaId)
	{
		this.mediaId = mediaId;
	}

	public void setUserId(String userId)
	{
		this.userId = userId;
	}

}
