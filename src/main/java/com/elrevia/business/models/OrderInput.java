package com.elrevia.business.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one ordered line: the variant id and its quantity.
 */
public class OrderInput
{
	@SerializedName("product_id")
	@Expose
	private Integer productId;
	@SerializedName("quantity")
	@Expose
	private int quantity;

	public void setProductId(Integer productId)
	{
		this.productId = productId;
	}

	public void setQuantity(int quantity)
	{
		this.quantity = quantity;
	}

}
