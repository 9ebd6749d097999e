package com.elrevia.business.models;

import java.util.List;

/**
 * Gson model for the list of categories or of one category's subcategories.
 */
public class ProductListResponse extends ServerResponse<List<ProductData>>
{
}
