/*
 * Gathers what is needed to place an order: the buyer's id, payment method, promo code, contact
 * info and the ordered lines. It is write-only; setters fill it, and Gson writes the nested
 * PlaceOrderInfoInput and each OrderInput as nested JSON under their annotated keys.
 */
package com.elrevia.business.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for an order. Unlike the other inputs it is sent whole as one JSON body.
 */
public class PlaceOrderInput
{
	@SerializedName("user_id")
	@Expose
	private Integer userId;
	@SerializedName("payment_method")
	@Expose
	private String paymentMethod;
	@SerializedName("promo_code")
	@Expose
	private String promoCode;
	@SerializedName("order_info")
	@Expose
	private PlaceOrderInfoInput orderInfo;
	@SerializedName("order")
	@Expose
	private List<OrderInput> order;

	public void setUserId(Integer userId)
	{
		this.userId = userId;
	}

	public void setPaymentMethod(String paymentMethod)
	{
		this.paymentMethod = paymentMethod;
	}

	public void setPromoCode(String promoCode)
	{
		this.promoCode = promoCode;
	}

	public void setOrderInfo(PlaceOrderInfoInput orderInfo)
	{
		this.orderInfo = orderInfo;
	}

	/**
	 * Stores the given list itself, so changes made to that list afterwards show up in this order.
	 */
	public void setOrder(List<OrderInput> order)
	{
		this.order = order;
	}

}
