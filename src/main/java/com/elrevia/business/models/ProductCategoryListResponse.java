package com.elrevia.business.models;

import java.util.List;

/**
 * Gson model for the colour variants of one subcategory.
 */
public class ProductCategoryListResponse extends ServerResponse<List<ProductCategoryData>>
{
}
