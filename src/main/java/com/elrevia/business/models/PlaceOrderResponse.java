package com.elrevia.business.models;

/**
 * Gson model for the reply of orders/place_order: the order as stored.
 */
public class PlaceOrderResponse extends ServerResponse<MyOrderData>
{
}
