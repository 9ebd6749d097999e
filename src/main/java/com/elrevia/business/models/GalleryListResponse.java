package com.elrevia.business.models;

import java.util.List;

/**
 * Gson model for the gallery entries.
 */
public class GalleryListResponse extends ServerResponse<List<GalleryData>>
{
}
