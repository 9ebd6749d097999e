package com.elrevia.utility;

import android.graphics.Bitmap;

import com.elrevia.business.models.ProductData;
import com.elrevia.fragments.SupportFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Shared settings and the catalogue that the splash preloads.
 */
public class Constants {
    /**
     * The shop's address. API calls go to BASE_URL + "api/"; image paths are relative to it.
     */
    public static String BASE_URL = System.getProperty("elrevia.base_url", "https://shop.example/");
    /**
     * Device and register type sent with sign-in, sign-up and profile updates.
     */
    public static String DEVICE = "android";
    /**
     * Tag of the screen created last.
     */
    public static String CURRENT_PAGE;
    public static ArrayList<ProductData> categoriesList = new ArrayList<>();
    /**
     * Subcategories keyed "sub_category_" + category id.
     */
    public static Map<String, ArrayList<ProductData>> subcategories = new HashMap<>();
    /**
     * Category bitmaps keyed "cat_" + id, set by the splash once all have arrived.
     */
    public static Map<String, Bitmap> categoryImages;
    /**
     * Subcategory bitmaps keyed "sub_cat_" + id, set by the splash once all have arrived.
     */
    public static Map<String, Bitmap> subcategoryImages;
    /**
     * The support chat screen created last.
     */
    public static SupportFragment fragment;
}
