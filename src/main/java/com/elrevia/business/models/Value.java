package com.elrevia.business.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one value of a product variation.
 */
public class Value
{
	@SerializedName("value")
	@Expose
	private String value;

	public String getValue()
	{
		return value;
	}

}
