/*
 * Gson-mapped cart line that pairs product and category data with a quantity. CartItemListFragment
 * multiplies count by the category's sale price to build the order total.
 */
package com.elrevia.business.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CartItem
{
	@SerializedName("count")
	@Expose
	private int count;
	@SerializedName("product_data")
	@Expose
	private ProductData productData;
	@SerializedName("product_category_data")
	@Expose
	private ProductCategoryData productCategoryData;

	public int getCount()
	{
		return count;
	}

	public void setCount(int count)
	{
		this.count = count;
	}

	public ProductData getProductData()
	{
		return productData;
	}

	public void setProductData(ProductData productData)
	{
		this.productData = productData;
	}

	public ProductCategoryData getProductCategoryData()
	{
		return productCategoryData;
	}

	public void setProductCategoryData(ProductCategoryData productCategoryData)
	{
		this.productCategoryData = productCategoryData;
	}

}
