package com.elrevia.business.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for a category or a subcategory, with its image.
 */
public class ProductData
{
	@SerializedName("id")
	@Expose
	private Integer id;
	@SerializedName("name")
	@Expose
	private String name;
	@SerializedName("image")
	@Expose
	private Image image;

	public Integer getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public Image getImage()
	{
		return image;
	}

}
