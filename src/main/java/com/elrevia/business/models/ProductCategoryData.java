/*
 * One colour variant of a subcategory, read mostly through getters. Only likes and likedByMe have
 * setters, so the count and the user's flag can be changed on the object already held after a like
 * or unlike.
 */
package com.elrevia.business.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for one colour variant of a product: price, likes, images and variations.
 * liked_by_me is 1 when the signed-in user likes it, else 0.
 */
public class ProductCategoryData
{
	@SerializedName("id")
	@Expose
	private Integer id;
	@SerializedName("name")
	@Expose
	private String name;
	@SerializedName("sale_price")
	@Expose
	private Double salePrice;
	/**
	 * A primitive, so a missing likes key reads as 0. likedByMe is an Integer and stays null when
	 * its key is absent.
	 */
	@SerializedName("likes")
	@Expose
	private int likes;
	@SerializedName("liked_by_me")
	@Expose
	private Integer likedByMe;
	@SerializedName("images")
	@Expose
	private List<Image> images;
	@SerializedName("product_variations")
	@Expose
	private List<ProductVariation> productVariations;

	public Integer getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Null when sale_price is absent, and unboxing a null throws.
	 */
	public Double getSalePrice()
	{
		return salePrice;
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

	public List<Image> getImages()
	{
		return images;
	}

	public List<ProductVariation> getProductVariations()
	{
		return productVariations;
	}

}
