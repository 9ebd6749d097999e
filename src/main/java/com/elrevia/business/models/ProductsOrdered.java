/*
 * One line of a returned order: the name, quantity and sale price, filled by Gson and read through
 * getters only.
 */
package com.elrevia.business.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one line of a placed order.
 */
public class ProductsOrdered
{
	@SerializedName("name")
	@Expose
	private String name;
	/**
	 * Boxed like salePrice, so it is null when its key is absent.
	 */
	@SerializedName("quantity")
	@Expose
	private Integer quantity;
	@SerializedName("sale_price")
	@Expose
	private Double salePrice;

	public String getName()
	{
		return name;
	}

	public Integer getQuantity()
	{
		return quantity;
	}

	public Double getSalePrice()
	{
		return salePrice;
	}

}
