package com.elrevia.business.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for one variation of a variant (by position: diameter, base curve, reference code).
 */
public class ProductVariation
{
	@SerializedName("values")
	@Expose
	private List<Value> values;

	public List<Value> getValues()
	{
		return values;
	}

}
