/*
 * Keeps app-wide state in static fields, so every screen reads and changes the same context,
 * session and cart without passing them along. The values live only in memory and are gone when
 * the process ends.
 */
package com.elrevia.utility;

import android.content.Context;

import com.elrevia.business.models.CartItem;
import com.elrevia.business.models.SignInResponse;

import java.util.ArrayList;

/**
 * State shared across screens: the activity, the signed-in user and the cart.
 */
public class CommonObjects {
    private static Context context;
    /**
     * Null for a guest.
     */
    private static SignInResponse signInResponse;
    /**
     * Starts empty. getCartItems returns this same list, so adding to the result changes the
     * shared cart, while setCartItems replaces it outright.
     */
    private static ArrayList<CartItem> cartItems = new ArrayList<>();

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        CommonObjects.context = context;
    }

    public static SignInResponse getSignInResponse() {
        return signInResponse;
    }

    public static void setSignInResponse(SignInResponse signInResponse) {
        CommonObjects.signInResponse = signInResponse;
    }

    public static ArrayList<CartItem> getCartItems() {
        return cartItems;
    }

    public static void setCartItems(ArrayList<CartItem> cartItems) {
        CommonObjects.cartItems = cartItems;
    }
}
