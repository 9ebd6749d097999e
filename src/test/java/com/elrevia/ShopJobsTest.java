/*
 * Walks the shopping path of MainActivity as a user would: Home's categories, subcategories,
 * product detail, the variants screen, the cart, and the order summary through to a placed order.
 * Each test starts signed up or as a guest and taps list rows after laying out their RecyclerViews
 * by hand. They then read the resulting screens, toasts and dialogs, waiting on server replies and
 * image preloading with waitFor. The later tests cover the rules those screens enforce: what
 * guests may open, the toolbar button switches, empty lists, field validation, fractional prices,
 * count overflow, missing images and rebuilding screens from their arguments. Shared private
 * helpers chain these steps, and StreetGeocoder replaces the device geocoder for the location
 * test.
 */
package com.elrevia;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrevia.business.models.ProductCategoryData;
import com.elrevia.business.models.ProductData;
import com.elrevia.fragments.CartItemListFragment;
import com.elrevia.fragments.GalleryListFragment;
import com.elrevia.fragments.HomeFragment;
import com.elrevia.fragments.MyOrdersListFragment;
import com.elrevia.fragments.OrderSummaryFragment;
import com.elrevia.fragments.ProductCategoryListFragment;
import com.elrevia.fragments.ProductDetailFragment;
import com.elrevia.fragments.SelectLanguageFragment;
import com.elrevia.fragments.SubProductListFragment;
import com.elrevia.fragments.SupportFragment;
import com.elrevia.utility.CommonMethods;
import com.elrevia.utility.CommonObjects;
import com.elrevia.utility.Constants;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home, subcategories, product detail, variants, cart and order, each from MainActivity
 * through the app's screens against the shop stand-in; then the rules they rest on.
 */
public class ShopJobsTest extends AppTestBase {
    /**
     * The toast every account-only feature shows to a guest.
     */
    private static final String GUEST_REFUSED = "This feature isn't for guest user. Kindly logIn";

    @Test
    public void homeShowsCategoriesAndTheDrawer() {
        startAsGuest();
        // The list is laid out tall enough to create view holders for all three categories before
        // their images are read.
        RecyclerView rv = layout(view(in(R.id.flFragmentTabContainer), R.id.rvListItems), 1920);
        assertEquals(3, rv.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            ImageView image = rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.ivProduct);
            // Each row shows the very Bitmap cached for its category under "cat_" plus the id, so
            // the image comes from that cache rather than being decoded again.
            assertSame(Constants.categoryImages.get("cat_" + Constants.categoriesList.get(i).getId()),
                    ((BitmapDrawable) image.getDrawable()).getBitmap());
        }
        Fragment home = screen();
        // The drawer reached from the menu button shows guest placeholders for the name and email.
        click(home, R.id.ibMenu);
        assertEquals("Guest user", text(home, R.id.tvName));
        assertEquals("Logged in as a guest", text(home, R.id.tvEmail));
        click(home, R.id.btnGallery);
        assertTrue(popup() instanceof GalleryListFragment);
    }

    @Test
    public void subcategoriesResizeTheItemInFocus() {
        startAsGuest();
        // The second category opens a subcategory list in the popup, titled with that category's
        // name.
        clickItem(layout(view(in(R.id.flFragmentTabContainer), R.id.rvListItems), 1920), 1);
        assertTrue(popup() instanceof SubProductListFragment);
        ProductData category = Constants.categoriesList.get(1);
        assertEquals(category.getName(), text(popup(), R.id.tvTitle));
        // The title sizes are read from dimensions so the checks hold at any screen density.
        float big = activity.getResources().getDimension(R.dimen._20sdp);
        float small = activity.getResources().getDimension(R.dimen._12sdp);
        int row = (int) activity.getResources().getDimension(R.dimen._70sdp);
        // A list one and a half rows high, so that it scrolls.
        RecyclerView rv = view(popup(), R.id.rvListItems);
        // At one and a half rows high the list can scroll by one full row.
        rv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, row * 3 / 2));
        rv.requestLayout();
        // A short idle lets the new layout parameters take effect before the rows are read.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(2, rv.getAdapter().getItemCount());
        for (int i = 0; i < 2; i++) {
            // Subcategories come from the cache keyed "sub_category_" plus the category id, in
            // list order.
            assertEquals(Constants.subcategories.get("sub_category_" + category.getId()).get(i).getName(), title(rv, i).getText());
        }
        // Scrolling by one row height brings the second row to the top of the list.
        rv.smoothScrollBy(0, row);
        // Two seconds of idle time let the smooth scroll finish and the list settle.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(RecyclerView.SCROLL_STATE_IDLE, rv.getScrollState());
        // Once settled, the row in focus gets the large title and the other row the small one.
        assertEquals(big, title(rv, 1).getTextSize(), 0.01);
        assertEquals(small, title(rv, 0).getTextSize(), 0.01);
        // Back up by 20 px: no row is fully shown, so the first grows by 20 / 4 px.
        rv.scrollBy(0, -20);
        // 20 px of offset adds 5 px to the title, a quarter of the scroll distance.
        assertEquals(small + 5, title(rv, 0).getTextSize(), 0.01);
    }

    @Test
    public void productDetailCountsAndPreloadsVariants() {
        startAsGuest();
        clickItem(layout(view(in(R.id.flFragmentTabContainer), R.id.rvListItems), 1920), 0);
        // The first subcategory of the first category opens its product detail.
        clickItem(layout(view(popup(), R.id.rvListItems), 1920), 0);
        Fragment detail = popup();
        assertTrue(detail instanceof ProductDetailFragment);
        assertNotNull(((ImageView) view(detail, R.id.ivSubProduct)).getDrawable());
        // The detail screen shows the variant count once the server answers; this product has
        // three.
        waitFor("the variants", () -> text(detail, R.id.tvLensCount).equals("(3) View colors"));
        // The variant images are preloaded behind a progress dialog, so the test waits until none
        // is showing.
        waitFor("the variant images", () -> !progressShown());
        click(detail, R.id.tvLensCount);
        Fragment variants = popup();
        assertTrue(variants instanceof ProductCategoryListFragment);
        assertEquals(3, layout(view(variants, R.id.rvListItems), 400).getAdapter().getItemCount());
        // The variants screen shows a decoded bitmap as soon as it opens, from the preloaded
        // images.
        assertTrue(((ImageView) view(variants, R.id.ivProductCategory)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void variantIsPickedLikedAndShared() {
        startSignedUp();
        // The user is signed up, so liking is allowed here, unlike for a guest.
        Fragment variants = openVariants(0, 0);
        // Selecting the second variant fills the header fields with its data.
        clickItem(layout(view(variants, R.id.rvListItems), 400), 1);
        assertEquals("Forest Green", text(variants, R.id.tvName));
        assertEquals("SAR 89.0", text(variants, R.id.tvPrice));
        assertEquals("14.2 mm", text(variants, R.id.tvDiameter));
        assertEquals("8.6", text(variants, R.id.tvBaseCarve));
        assertEquals("ND-102", text(variants, R.id.tvReferenceCode));
        // The starting like count is read rather than assumed, so the test works whichever count
        // the server has.
        int likes = Integer.parseInt(text(variants, R.id.tvLikesCount));
        assertEquals(R.mipmap.ic_like, likeIcon(variants));
        click(variants, R.id.btnLike);
        // A like raises the count by one and swaps in the selected icon; a second tap undoes both.
        waitFor("the like", () -> text(variants, R.id.tvLikesCount).equals("" + (likes + 1)));
        assertEquals(R.mipmap.ic_like_selected, likeIcon(variants));
        click(variants, R.id.btnLike);
        waitFor("the unlike", () -> text(variants, R.id.tvLikesCount).equals("" + likes));
        assertEquals(R.mipmap.ic_like, likeIcon(variants));

        click(variants, R.id.btnShare);
        // Share starts a chooser, whose wrapped intent holds the text and the image.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Forest Green"));
        // The shared image is served through the app's file provider from a fixed file name.
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.elrevia.fileprovider/sharing/shared_img.png", image.toString());
    }

    @Test
    public void addToCartTakesAQuantityOncePerVariant() {
        startAsGuest();
        Fragment variants = openVariants(0, 0);
        click(variants, R.id.btnAddToCart);
        Dialog quantity = ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("AddToCartDialogFragment")).getDialog();
        // An empty count is refused with a toast, and the dialog stays open.
        quantity.findViewById(R.id.btnAddToCart).performClick();
        assertEquals("Number of items field can't be empty", toast());
        assertTrue(quantity.isShowing());
        ((TextView) quantity.findViewById(R.id.etNumberOfItems)).setText("2");
        quantity.findViewById(R.id.btnAddToCart).performClick();
        idle();
        // The cart badge counts distinct variants, so two of one variant shows 1.
        assertEquals("1", text(variants, R.id.tvCartCount));
        assertEquals(2, CommonObjects.getCartItems().get(0).getCount());
        AlertDialog added = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Product has been added to your cart", message(added));
        // Confirming the "added" dialog returns to the product detail.
        added.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Fragment detail = popup();
        assertTrue(detail instanceof ProductDetailFragment);
        click(detail, R.id.tvLensCount);
        // The same variant is picked again through the detail's variant list.
        click(popup(), R.id.btnAddToCart);
        // A variant already in the cart is refused, and the cart keeps a single entry.
        assertEquals("This product is already added to cart", toast());
        assertEquals(1, CommonObjects.getCartItems().size());
    }

    @Test
    public void cartListsRemovesAndChecksOut() {
        startAsGuest();
        // Two Ocean Blue at 89 (178) and one Hazel Brown at 95 make the 273 total checked below.
        addToCart(openVariants(0, 0), 0, 2);
        click(popup(), R.id.tvLensCount);
        addToCart(popup(), 2, 1);
        click(popup(), R.id.flCart);
        Fragment cart = popup();
        assertTrue(cart instanceof CartItemListFragment);
        // Laid out tall enough for both cart lines to have view holders.
        RecyclerView rv = layout(view(cart, R.id.rvListItems), 1920);
        View line = rv.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Hazel Brown", ((TextView) line.findViewById(R.id.tvTitle)).getText());
        assertEquals("Natural Daily", ((TextView) line.findViewById(R.id.tvProductName)).getText());
        assertEquals("1", ((TextView) line.findViewById(R.id.tvOrderCount)).getText());
        assertEquals("SAR 95", ((TextView) line.findViewById(R.id.tvPrice)).getText());
        assertEquals("14.0 mm", ((TextView) line.findViewById(R.id.tvDiameter)).getText());
        assertEquals("8.5", ((TextView) line.findViewById(R.id.tvBaseCarve)).getText());
        assertEquals("ND-103", ((TextView) line.findViewById(R.id.tvReferenceCode)).getText());
        assertEquals("SAR 273", text(cart, R.id.tvOrderTotal));
        // Removing the first line leaves only Hazel Brown, so the total drops to 95.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ibCross).performClick();
        // A second layout pass rebinds the list after the removal.
        layout(rv, 1920);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("Hazel Brown", title(rv, 0).getText());
        assertEquals("SAR 95", text(cart, R.id.tvOrderTotal));
        click(cart, R.id.btnCheckOut);
        assertTrue(popup() instanceof OrderSummaryFragment);
    }

    @Test
    public void userOrdersWithASearchedAddress() {
        String email = startSignedUp();
        // Two of the second variant at 89 make the 178 total and subtotal.
        addToCart(openVariants(0, 0), 1, 2);
        click(popup(), R.id.flCart);
        click(popup(), R.id.btnCheckOut);
        Fragment order = popup();
        assertEquals("SAR 178", text(order, R.id.tvTotal));
        assertEquals("SAR 178", text(order, R.id.tvSubTotal));
        // A signed-up user's name, phone and email are filled in from the account.
        assertEquals("Sara Ali", text(order, R.id.etName));
        assertEquals("0501234567", text(order, R.id.etPhoneNumber));
        assertEquals(email, text(order, R.id.etEmail));
        // Credit card shows the payment fields; cash on delivery hides them again.
        click(order, R.id.rbCreditCard);
        assertEquals(View.VISIBLE, view(order, R.id.llPaymentInformation).getVisibility());
        click(order, R.id.rbCashOnDelivery);
        assertEquals(View.GONE, view(order, R.id.llPaymentInformation).getVisibility());

        // The address field opens an action sheet; its search button starts the place autocomplete
        // screen for a result.
        sheetButton(order, "Search address").performClick();
        idle();
        ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Autocomplete.ACTION, search.intent.getAction());
        // The result is handed back as the autocomplete screen would send it, with the address
        // text and coordinates.
        shadowOf(activity).receiveResult(search.intent, Activity.RESULT_OK, new Intent()
                .putExtra(Autocomplete.EXTRA_ADDRESS, "King Fahd Road, Riyadh")
                .putExtra(Autocomplete.EXTRA_LAT, 24.71).putExtra(Autocomplete.EXTRA_LNG, 46.67));
        assertEquals("King Fahd Road, Riyadh", text(order, R.id.tvAddress));
        placeOrderAndConfirm(order);

        // Back on Home after the order, the drawer shows the account's name and email.
        click(screen(), R.id.ibMenu);
        assertEquals("Sara Ali", text(screen(), R.id.tvName));
        assertEquals(email, text(screen(), R.id.tvEmail));
        click(screen(), R.id.btnMyOrders);
        assertTrue(popup() instanceof MyOrdersListFragment);
        Fragment orders = popup();
        // The orders list fills from the server, so the test polls until its adapter is set.
        waitFor("my orders", () -> ((RecyclerView) view(orders, R.id.rvListItems)).getAdapter() != null);
        RecyclerView rv = layout(view(orders, R.id.rvListItems), 1920);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("Forest Green", title(rv, 0).getText());
        assertEquals("SAR 178", ((TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvPrice)).getText());
    }

    @Test
    @Config(shadows = StreetGeocoder.class)
    public void guestOrdersFromTheCurrentLocation() {
        startAsGuest();
        addToCart(openVariants(1, 0), 0, 1);
        click(popup(), R.id.flCart);
        click(popup(), R.id.btnCheckOut);
        Fragment order = popup();
        // A guest starts with empty contact fields and must fill them by hand.
        assertEquals("", text(order, R.id.etName));
        type(order, R.id.etName, "Guest Buyer");
        type(order, R.id.etPhoneNumber, "0559876543");
        type(order, R.id.etEmail, "guest@example.com");

        // With fine location granted and a GPS fix set, the current-location button can read a
        // last known position.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(21.54);
        here.setLongitude(39.17);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        sheetButton(order, "Current location").performClick();
        idle();
        // The address is the shadow geocoder's line for those coordinates, rounded to two
        // decimals.
        assertEquals("Street at 21.54, 39.17", text(order, R.id.tvAddress));
        placeOrderAndConfirm(order);
    }

    @Test
    public void guestsAreRefusedAccountFeatures() {
        startAsGuest();
        Fragment home = screen();
        for (int id : new int[]{R.id.btnMyOrders, R.id.btnTrackOrder, R.id.btnChangePassword, R.id.btnFaqs,
                R.id.btnLogOut, R.id.ibProfile}) {
            // Toasts recorded so far are cleared, so each check sees only the toast from its own
            // click.
            ShadowToast.reset();
            click(home, id);
            assertEquals(GUEST_REFUSED, toast());
            // A refused feature opens no popup.
            assertEquals(null, popup());
        }
        // These three drawer entries stay open to guests and each pushes its own screen.
        int[] open = {R.id.btnGallery, R.id.btnSupport, R.id.btnChangeLanguage};
        Class<?>[] screens = {GalleryListFragment.class, SupportFragment.class, SelectLanguageFragment.class};
        for (int i = 0; i < open.length; i++) {
            click(home, open[i]);
            assertTrue(screens[i].isInstance(popup()));
        }
        Fragment variants = openVariants(0, 0);
        String likes = text(variants, R.id.tvLikesCount);
        ShadowToast.reset();
        click(variants, R.id.btnLike);
        // A guest's like is refused and the like count stays as it was.
        assertEquals(GUEST_REFUSED, toast());
        assertEquals(likes, text(variants, R.id.tvLikesCount));
    }

    @Test
    public void toolbarSwitchesAndEmptyListsAreRefused() {
        startAsGuest();
        View menu = view(screen(), R.id.ibMenu);
        View back = view(screen(), R.id.ibBack);
        // hideMenu swaps the menu button for back, showMenu swaps them back, and hideBack hides
        // both.
        HomeFragment.hideMenu();
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(View.VISIBLE, back.getVisibility());
        HomeFragment.showMenu();
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(View.GONE, back.getVisibility());
        HomeFragment.hideBack();
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(View.GONE, back.getVisibility());

        // Subcategory 32 has no variants.
        clickItem(layout(view(in(R.id.flFragmentTabContainer), R.id.rvListItems), 1920), 2);
        // The third category's second subcategory is the one with no variants.
        clickItem(layout(view(popup(), R.id.rvListItems), 1920), 1);
        Fragment detail = popup();
        // The empty answer also ends the preload, so the test waits for the progress dialog to
        // close.
        waitFor("the empty answer", () -> !progressShown());
        assertEquals("(0) View colors", text(detail, R.id.tvLensCount));
        click(detail, R.id.tvLensCount);
        assertEquals("No products available for this category", toast());
        // Opening an empty variant list is refused, and the detail stays on screen.
        assertSame(detail, popup());
        click(detail, R.id.flCart);
        click(popup(), R.id.btnCheckOut);
        // With the cart empty, checkout is refused and the cart screen stays.
        assertEquals("No items in cart", toast());
        assertTrue(popup() instanceof CartItemListFragment);
    }

    @Test
    public void orderSummaryChecksItsFieldsInOrder() {
        startAsGuest();
        addToCart(openVariants(0, 1), 0, 1);
        click(popup(), R.id.flCart);
        click(popup(), R.id.btnCheckOut);
        Fragment order = popup();
        // Each step fills one more field, so each toast names the first field still empty or
        // invalid, checked in the order name, phone, email, address.
        String[][] steps = {
                {"", "", "", "Name field can not be empty"},
                {"Guest Buyer", "", "", "Phone number field can not be empty"},
                {"Guest Buyer", "0559876543", "", "Email field can not be empty"},
                {"Guest Buyer", "0559876543", "guest@", "Enter a valid email address"},
                {"Guest Buyer", "0559876543", "guest@example.com", "Address field can not be empty"}};
        // The address is never set, so even the last step, with valid contact fields, is stopped
        // at the address check.
        for (String[] step : steps) {
            type(order, R.id.etName, step[0]);
            type(order, R.id.etPhoneNumber, step[1]);
            type(order, R.id.etEmail, step[2]);
            click(order, R.id.btnPlaceOrder);
            assertEquals(step[3], toast());
        }
        assertTrue(popup() instanceof OrderSummaryFragment);
        // No step places an order, so the cart keeps its item.
        assertEquals(1, CommonObjects.getCartItems().size());
    }

    /** Sky Blue sells at 99.75: the cart and the order summary keep the fraction. */
    @Test
    public void fractionalPricesKeepTheirCentsInCartAndOrder() {
        startAsGuest();
        // Three Sky Blue at 99.75 make 299.25; one of the first variant adds 99.00 for a total of
        // 398.25.
        addToCart(openVariants(0, 1), 1, 3);
        click(popup(), R.id.tvLensCount);
        addToCart(popup(), 0, 1);
        click(popup(), R.id.flCart);
        Fragment cart = popup();
        // The Sky Blue line, added first, sits at position 0.
        View line = layout(view(cart, R.id.rvListItems), 1920).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("SAR 299.25", ((TextView) line.findViewById(R.id.tvPrice)).getText());
        assertEquals("SAR 398.25", text(cart, R.id.tvOrderTotal));
        click(cart, R.id.btnCheckOut);
        Fragment order = popup();
        assertEquals("SAR 299.25", text(row(order, 0), R.id.tvTotalPrice));
        assertEquals("SAR 398.25", text(order, R.id.tvTotal));
        assertEquals("SAR 398.25", text(order, R.id.tvSubTotal));
    }

    @Test
    public void addToCartRefusesACountTooLargeForAnInt() {
        startAsGuest();
        click(openVariants(0, 0), R.id.btnAddToCart);
        Dialog quantity = ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("AddToCartDialogFragment")).getDialog();
        ((TextView) quantity.findViewById(R.id.etNumberOfItems)).setText("99999999999");
        quantity.findViewById(R.id.btnAddToCart).performClick();
        assertEquals("Enter a valid number of items", toast());
        assertTrue(quantity.isShowing());
        // The refused count leaves the cart empty and the dialog open.
        assertEquals(0, CommonObjects.getCartItems().size());
    }

    /** Classic Yearly: Deep Brown has no image and Pearl Grey's image is missing on the server. */
    @Test
    public void productDetailEndsItsPreloadWhenImagesAreMissing() {
        startAsGuest();
        // openVariants waits until no progress dialog is showing, so the preload has to end even
        // with images absent.
        assertEquals("Deep Brown", text(openVariants(2, 0), R.id.tvName));
    }

    @Test
    public void variantsScreenOpensWithoutPreloadedImages() {
        startAsGuest();
        // The screen is built directly with a product from the cache and a one-variant list parsed
        // from JSON, with no preload before it.
        ProductData product = Constants.subcategories.get("sub_category_" + Constants.categoriesList.get(0).getId()).get(0);
        ArrayList<ProductCategoryData> variants = new Gson().fromJson("[{\"id\":101,\"name\":\"Ocean Blue\",\"sale_price\":89,"
                + "\"likes\":0,\"liked_by_me\":0,\"images\":[{\"full_path\":\"uploads/lens_blue.png\"}],\"product_variations\":[]}]",
                new TypeToken<ArrayList<ProductCategoryData>>() {}.getType());
        CommonMethods.callFragment(ProductCategoryListFragment.newInstance(product, variants), R.id.flFragmentPopup, 0, 0, activity, true);
        idle();
        assertEquals("Ocean Blue", text(popup(), R.id.tvName));
    }

    /** Subcategories, product detail and variants, each rebuilt as the system recreates them. */
    @Test
    public void catalogueScreensKeepTheirDataWhenRecreated() {
        startAsGuest();
        clickItem(layout(view(in(R.id.flFragmentTabContainer), R.id.rvListItems), 1920), 0);
        // Each screen is swapped for a rebuilt copy and must still show its data from the
        // arguments alone.
        assertEquals("Daily Lenses", text(recreated(), R.id.tvTitle));
        assertEquals(2, rows(popup()));
        clickItem(layout(view(popup(), R.id.rvListItems), 1920), 0);
        Fragment detail = recreated();
        assertEquals("Natural Daily", text(detail, R.id.tvTitle));
        // The detail is the rebuilt copy, so this also checks that it loads its variants again and
        // finishes the preload.
        waitFor("the variant images", () -> text(detail, R.id.tvLensCount).startsWith("(3)") && !progressShown());
        click(detail, R.id.tvLensCount);
        assertEquals("Ocean Blue", text(recreated(), R.id.tvName));
    }

    /** The device's geocoder: a street named after the position. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.ENGLISH);
            address.setAddressLine(0, String.format(Locale.ENGLISH, "Street at %.2f, %.2f", latitude, longitude));
            return Collections.singletonList(address);
        }
    }

    /** From Home: a category, one of its subcategories, and the variants screen once preloaded. */
    private Fragment openVariants(int category, int subcategory) {
        // Each list is laid out before its row is tapped, so the holder at that position exists.
        clickItem(layout(view(in(R.id.flFragmentTabContainer), R.id.rvListItems), 1920), category);
        clickItem(layout(view(popup(), R.id.rvListItems), 1920), subcategory);
        Fragment detail = popup();
        // A count still at (0) means the server hasn't answered yet, so the tap waits for a
        // non-zero count.
        waitFor("the variants", () -> !text(detail, R.id.tvLensCount).startsWith("(0)"));
        // Tapping before the preload ends would open the variants without their images.
        waitFor("the variant images", () -> !progressShown());
        click(detail, R.id.tvLensCount);
        // The variants screen has replaced the detail as the popup.
        return popup();
    }

    /**
     * Swaps the popup screen for one built as the system recreates it after a rotation or process
     * death: through the empty constructor, with only its arguments.
     */
    private Fragment recreated() {
        // The shown screen's class and arguments are all the rebuilt copy receives.
        Fragment shown = popup();
        CommonMethods.callFragment(Fragment.instantiate(activity, shown.getClass().getName(), shown.getArguments()),
                R.id.flFragmentPopup, 0, 0, activity, false);
        idle();
        return popup();
    }

    /** Picks the variant, adds the count through the dialog and confirms, back on the detail. */
    private void addToCart(Fragment variants, int variant, int count) {
        // The variants list is laid out 400 px high before the chosen variant is tapped.
        clickItem(layout(view(variants, R.id.rvListItems), 400), variant);
        click(variants, R.id.btnAddToCart);
        Dialog quantity = ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("AddToCartDialogFragment")).getDialog();
        ((TextView) quantity.findViewById(R.id.etNumberOfItems)).setText("" + count);
        quantity.findViewById(R.id.btnAddToCart).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Places the order, confirms the success dialog and checks Home with an empty cart. */
    private void placeOrderAndConfirm(Fragment order) {
        click(order, R.id.btnPlaceOrder);
        // Placing an order waits on the server, so the test polls until a showing AlertDialog
        // appears.
        waitFor("the order", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog placed = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Order placed successfully", message(placed));
        placed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming returns to Home and empties the cart.
        assertTrue(screen() instanceof HomeFragment);
        assertEquals(0, CommonObjects.getCartItems().size());
    }

    /** Taps the address and answers the action sheet's button with that title. */
    private View sheetButton(Fragment order, String title) {
        click(order, R.id.tvAddress);
        // The sheet's buttons are the children of the first view under the dialog's content.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (((Button) buttons.getChildAt(i)).getText().equals(title)) {
                return buttons.getChildAt(i);
            }
        }
        // A missing title fails the test, naming the button it looked for.
        throw new AssertionError("no sheet button " + title);
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private boolean progressShown() {
        // Any showing ProgressDialog among all dialogs shown so far counts, not only the latest
        // one.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    private int likeIcon(Fragment variants) {
        // The like icon is the right-hand compound drawable of the like button.
        Drawable icon = ((TextView) view(variants, R.id.btnLike)).getCompoundDrawables()[2];
        // The icon is identified by the resource it was created from, since drawables themselves
        // aren't compared.
        return shadowOf(icon).getCreatedFromResId();
    }

    private String text(Fragment fragment, int id) {
        // Reads a view's text from a fragment; the view must be a TextView.
        return ((TextView) view(fragment, id)).getText().toString();
    }

    private static TextView title(RecyclerView rv, int position) {
        // Returns null-based failures unless the list was laid out so that position has a holder.
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tvTitle);
    }

    private static RecyclerView layout(RecyclerView rv, int height) {
        // Measures the list exactly 1080 px wide and the given height, then lays it out there, so
        // holders exist for the positions that fit.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, height);
        return rv;
    }

    private void clickItem(RecyclerView rv, int position) {
        // The position must have a holder, which the caller's layout pass provides; idle() lets
        // the screen it opens appear.
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }
}
