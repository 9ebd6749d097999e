/*
 * A read-only view of one order as the server returns it. Gson fills the fields, the getters hand
 * them out unchanged, and there are no setters. The contact info reuses PlaceOrderInfoInput, the
 * model also sent when placing an order, and each ordered line is a ProductsOrdered.
 */
package com.elrevia.business.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model for a placed order with its contact info and ordered products. payment_method is
 * "CC" or "COD".
 */
public class MyOrderData
{
	@SerializedName("id")
	@Expose
	private Integer id;
	@SerializedName("order_number")
	@Expose
	private String orderNumber;
	@SerializedName("status")
	@Expose
	private String status;
	@SerializedName("payment_method")
	@Expose
	private String paymentMethod;
	/**
	 * Amount and discount arrive as strings, so a caller parses them before any arithmetic.
	 */
	@SerializedName("amount")
	@Expose
	private String amount;
	@SerializedName("discount")
	@Expose
	private String discount;
	/**
	 * Uses the server date form that CommonMethods.getDate and getDateFormatted parse.
	 */
	@SerializedName("created_at")
	@Expose
	private String createdAt;
	@SerializedName("order_info")
	@Expose
	private PlaceOrderInfoInput orderInfo;
	@SerializedName("products_ordered")
	@Expose
	private ArrayList<ProductsOrdered> productsOrdered;

	public Integer getId()
	{
		return id;
	}

	public String getOrderNumber()
	{
		return orderNumber;
	}

	public String getStatus()
	{
		return status;
	}

	public String getPaymentMethod()
	{
		return paymentMethod;
	}

	public String getAmount()
	{
		return amount;
	}

	public String getDiscount()
	{
		return discount;
	}

	public String getCreatedAt()
	{
		return createdAt;
	}

	public PlaceOrderInfoInput getOrderInfo()
	{
		return orderInfo;
	}

	public ArrayList<ProductsOrdered> getProductsOrdered()
	{
		return productsOrdered;
	}

}
