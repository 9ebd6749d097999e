package com.elrevia.business.models;

/**
 * Gson model for one order looked up by its id.
 */
public class MyOrderResponse extends ServerResponse<MyOrderData>
{
}
