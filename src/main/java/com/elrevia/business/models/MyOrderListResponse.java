package com.elrevia.business.models;

import java.util.List;

/**
 * Gson model for the orders of the signed-in user.
 */
public class MyOrderListResponse extends ServerResponse<List<MyOrderData>>
{
}
