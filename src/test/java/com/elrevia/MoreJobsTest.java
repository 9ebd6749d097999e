/*
 * Drives the account-side screens of MainActivity through the helpers inherited from AppTestBase:
 * the orders list and its tracking screen, the track-order dialog, the support chat with its
 * phone-state permission, FAQs, staff login and the back key. Most tests first start the app
 * signed up or as a guest, then open a screen from the drawer or build one directly. They wait on
 * server answers with waitFor, and check text through the popup fragment's views. The private
 * helpers at the end send a back key press, read the window's layout-listener count by reflection,
 * answer a permission request as the platform would, and find a tracking screen's contact lines.
 */
package com.elrevia;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.elrevia.business.models.MessageData;
import com.elrevia.business.models.MyOrderData;
import com.elrevia.fragments.FaqsFragment;
import com.elrevia.fragments.HomeFragment;
import com.elrevia.fragments.MyOrdersListFragment;
import com.elrevia.fragments.SupportFragment;
import com.elrevia.fragments.TrackOrderFragment;
import com.elrevia.utility.CommonMethods;
import com.elrevia.utility.CommonObjects;
import com.elrevia.utility.Constants;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My orders, track order, support chat, FAQs, staff login and the back key, from MainActivity.
 */
public class MoreJobsTest extends AppTestBase {

    // ---- my orders and tracking ----

    @Test
    public void myOrdersListsTheOrderAndOpensItsTracking() {
        // The order is placed before the drawer opens, so the orders list has exactly one row to
        // show once the server answers.
        startSignedUp();
        MyOrderData order = placeOrder("sara@example.com");
        drawer(R.id.btnMyOrders);
        Fragment list = popup();
        assertTrue(list instanceof MyOrdersListFragment);
        assertEquals("My orders", text(list.getView(), R.id.tvTitle));
        // The list fills asynchronously, so the row count is polled before it is pinned to exactly
        // one.
        waitFor("the orders", () -> rows(list) > 0);
        assertEquals(1, rows(list));
        View row = row(list, 0);
        assertEquals("Order " + order.getId(), text(row, R.id.tvOrder));
        assertEquals(order.getCreatedAt(), text(row, R.id.tvDate));
        // The order holds two lines, and its total is their sum: 2 x 89 = 178 for the first,
        // leaving 273 - 178 = 95 for the second.
        assertEquals("SAR 273", text(row, R.id.tvPrice));
        // The row title joins the names of the ordered variants.
        assertEquals("Ocean Blue          Hazel Brown", text(row, R.id.tvTitle));
        assertEquals("Pending", text(row, R.id.tvStatus));

        // Tapping a row opens that order's tracking screen in the popup container, replacing the
        // list, which comes back at the first back press below.
        row.performClick();
        idle();
        Fragment track = popup();
        assertTrue(track instanceof TrackOrderFragment);
        assertEquals("Order # " + order.getId(), text(track.getView(), R.id.tvOrder));
        assertEquals(2, rows(track));
        // The first line shows count x unit price and its product, 2 x 89.0 = 178.
        assertEquals("2 x 89.0", text(row(track, 0), R.id.tvCountPrice));
        assertEquals("SAR 178", text(row(track, 0), R.id.tvTotalPrice));
        assertEquals("SAR 273", text(track.getView(), R.id.tvTotal));
        assertEquals("SAR 273", text(track.getView(), R.id.tvSubTotal));
        assertEquals("Cash on delivery", text(track.getView(), R.id.tvPaymentMethod));
        assertEquals("Pending", text(track.getView(), R.id.tvStatus));
        // contact() is used instead of text() because the tracking rows also carry a tvName view.
        assertEquals("Sara Ali", contact(track, R.id.tvName));
        assertEquals("sara@example.com", text(track.getView(), R.id.tvEmail));
        assertEquals("King Fahd Road", text(track.getView(), R.id.tvAddress));

        // Each back press removes one popup: first the tracking screen, then the list, leaving no
        // popup above Home.
        click(track, R.id.ibBack);
        assertTrue(popup() instanceof MyOrdersListFragment);
        click(popup(), R.id.ibBack);
        assertNull(popup());
    }

    @Test
    public void trackOrderRefusesEmptyAndUnknownIdsThenOpensAKnownOne() {
        startSignedUp();
        // An empty email is passed so that the tracking screen opened at the end must hide its
        // email line.
        MyOrderData order = placeOrder("");
        drawer(R.id.btnTrackOrder);
        // The track-order screen is a dialog fragment found by its tag, not a popup, so its views
        // are reached through its Dialog.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TrackOrderDialogFragment");
        // The dialog's root view is kept so that later lookups of the field and button don't
        // depend on which child was found first.
        View content = dialog.getDialog().findViewById(R.id.etProductId).getRootView();

        // The empty-field check happens before any server call, so idle() alone is enough for its
        // toast to appear.
        content.findViewById(R.id.btnTrack).performClick();
        idle();
        assertEquals("Order ID field can't be empty", toast());

        ((TextView) content.findViewById(R.id.etProductId)).setText("99999");
        content.findViewById(R.id.btnTrack).performClick();
        // An unknown id does reach the server, so the test polls until the server's error text is
        // shown as a toast.
        waitFor("the server's error", () -> "No order was found with id 99999".equals(toast()));
        // After a refused id the dialog stays open for another try and no tracking screen is
        // pushed.
        assertTrue(dialog.getDialog().isShowing());
        assertNull(popup());

        ((TextView) content.findViewById(R.id.etProductId)).setText(String.valueOf(order.getId()));
        content.findViewById(R.id.btnTrack).performClick();
        waitFor("the tracking screen", () -> popup() instanceof TrackOrderFragment);
        // A known id dismisses the dialog, so its tag no longer finds a fragment once tracking is
        // shown.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("TrackOrderDialogFragment"));
        assertEquals("Order # " + order.getId(), text(popup().getView(), R.id.tvOrder));
        // An order placed with no email hides the email line.
        assertEquals(View.GONE, view(popup(), R.id.tvEmail).getVisibility());
        click(popup(), R.id.ibBack);
        assertNull(popup());
    }

    /** Card payment, a status other than pending, and an order without contact details. */
    @Test
    public void trackingShowsCardPaymentCompletedStatusAndNoContact() {
        startAsGuest();
        // The order is parsed straight from JSON, so no server call is involved; it pays by card
        // and carries no contact fields.
        MyOrderData order = new Gson().fromJson("{\"id\":7,\"order_number\":\"ORD-7\",\"status\":\"COMPLETED\","
                + "\"payment_method\":\"CC\",\"amount\":\"150\",\"discount\":\"10\",\"created_at\":\"2019-03-21 14:05:00\","
                + "\"products_ordered\":[{\"name\":\"A\",\"quantity\":2,\"sale_price\":50.0},"
                + "{\"name\":\"B\",\"quantity\":1,\"sale_price\":75.0}]}", MyOrderData.class);
        // The tracking screen is pushed directly into the popup container, skipping the orders
        // list.
        CommonMethods.callFragment(TrackOrderFragment.newInstance(order), R.id.flFragmentPopup, 0, 0, activity, true);
        idle();
        View v = popup().getView();
        assertEquals("Completed", text(v, R.id.tvStatus));
        assertEquals("Credit card", text(v, R.id.tvPaymentMethod));
        // The total is the sum of the lines, 2 x 50 + 1 x 75 = 175, while the subtotal shows the
        // order's amount field, 150, and the discount field is shown as it is.
        assertEquals("SAR 175", text(v, R.id.tvTotal));
        assertEquals("SAR 150", text(v, R.id.tvSubTotal));
        assertEquals("SAR 10", text(v, R.id.tvDiscountedPrice));
        // The creation time is dropped and the month is shown by its short English name.
        assertEquals("21 Mar 2019", text(v, R.id.tvCreatedDate));
        // All four contact lines fall back to N/A when the order has none of them.
        for (int id : new int[]{R.id.tvName, R.id.tvPhoneNumber, R.id.tvEmail, R.id.tvAddress}) {
            assertEquals("N/A", contact(popup(), id));
        }
    }

    /** Sale prices with cents keep them, and a recreation keeps the order. */
    @Test
    public void trackingKeepsFractionalPricesAndItsOrderWhenRecreated() {
        startAsGuest();
        // Fractional prices: 2 x 49.99 = 99.98 for line A, plus 75.5 for B, gives 175.48, matching
        // the amount field.
        MyOrderData order = new Gson().fromJson("{\"id\":8,\"order_number\":\"ORD-8\",\"status\":\"pending\","
                + "\"payment_method\":\"COD\",\"amount\":\"175.48\",\"discount\":\"0\",\"created_at\":\"2019-03-21 14:05:00\","
                + "\"products_ordered\":[{\"name\":\"A\",\"quantity\":2,\"sale_price\":49.99},"
                + "{\"name\":\"B\",\"quantity\":1,\"sale_price\":75.5}]}", MyOrderData.class);
        CommonMethods.callFragment(TrackOrderFragment.newInstance(order), R.id.flFragmentPopup, 0, 0, activity, true);
        idle();
        assertEquals("SAR 99.98", text(row(popup(), 0), R.id.tvTotalPrice));
        assertEquals("SAR 175.48", text(popup().getView(), R.id.tvTotal));
        // Rebuilt as the system recreates it after a rotation: empty constructor and arguments.
        Fragment shown = popup();
        // The rebuilt fragment receives only the shown fragment's arguments, so the checks below
        // pass only if the order travels in those arguments.
        CommonMethods.callFragment(Fragment.instantiate(activity, TrackOrderFragment.class.getName(), shown.getArguments()),
                R.id.flFragmentPopup, 0, 0, activity, false);
        idle();
        assertEquals("Order # 8", text(popup().getView(), R.id.tvOrder));
        assertEquals("SAR 175.48", text(popup().getView(), R.id.tvTotal));
    }

    // ---- support chat ----

    @Test
    public void supportAsksPermissionListsMessagesAndSends() {
        startSignedUp();
        // A new device id is stored for each run, and the chat below is expected to start with no
        // messages for it.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device" + System.nanoTime());
        drawer(R.id.btnSupport);
        SupportFragment support = (SupportFragment) popup();
        assertEquals("Support", text(support.getView(), R.id.tvTitle));
        // The permission is granted before the request is answered, so the result the fragment
        // sees matches what the package manager reports.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        answerPermission(PackageManager.PERMISSION_GRANTED);
        // The message adapter is set only after the permission is answered and the server replies,
        // so the test polls for it.
        waitFor("the messages", () -> ((RecyclerView) view(support, R.id.rvListItems)).getAdapter() != null);
        assertEquals(0, rows(support));

        click(support, R.id.ibSendMessage);
        // An empty message is refused before any server call, with the field left as it is.
        assertEquals("Message field can't be empty", toast());
        type(support, R.id.etMessage, "Where is my order?");
        click(support, R.id.ibSendMessage);
        waitFor("the sent message", () -> rows(support) == 1);
        // A successful send clears the input field.
        assertEquals("", text(support.getView(), R.id.etMessage));
        assertEquals("Where is my order?", text(row(support, 0), R.id.tvMessage));
        assertEquals("just now", text(row(support, 0), R.id.tvMessageTime));
        RecyclerView.Adapter<?> chat = ((RecyclerView) view(support, R.id.rvListItems)).getAdapter();
        // Item view type 1 marks the user's own messages; the pushed shop message below gets type
        // 0.
        assertEquals(1, chat.getItemViewType(0));
        type(support, R.id.etMessage, "It is order 12");
        click(support, R.id.ibSendMessage);
        waitFor("the second message", () -> rows(support) == 2);

        // A message pushed to the open chat (from the shop, three hours old) shows on the left.
        String threeHoursAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
                .format(new Date(System.currentTimeMillis() - 3 * 3600 * 1000L - 60000));
        // The timestamp is three hours and one extra minute old, so the relative label lands on 3
        // h rather than on a boundary.
        Constants.fragment.newMessageReceived(new Gson().fromJson("{\"message\":\"It ships today\",\"is_admin\":true,\"created_at\":\""
                + threeHoursAgo + "\"}", MessageData.class));
        idle();
        assertEquals(3, rows(support));
        assertEquals(0, chat.getItemViewType(2));
        assertEquals("It ships today", text(row(support, 2), R.id.tvMessage));
        assertEquals("3 h ago", text(row(support, 2), R.id.tvMessageTime));

        // Reopened, the chat lists the stored messages oldest first.
        click(support, R.id.ibBack);
        // Reopening builds a new fragment that reloads the stored history, which holds only the
        // two sent messages and not the pushed one.
        drawer(R.id.btnSupport);
        SupportFragment again = (SupportFragment) popup();
        waitFor("the messages", () -> rows(again) == 2);
        assertEquals("Where is my order?", text(row(again, 0), R.id.tvMessage));
        assertEquals("It is order 12", text(row(again, 1), R.id.tvMessage));
    }

    @Test
    public void supportAsksAgainWhenThePermissionIsDenied() {
        startAsGuest();
        drawer(R.id.btnSupport);
        // Opening support as a guest issues the phone-state request at once; it is kept to tell a
        // new request apart from this one.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE), Arrays.asList(request.requestedPermissions));
        ShadowApplicationPackageManager packages = Shadow.extract(activity.getPackageManager());
        // With rationale allowed, a denial is followed by a fresh request for the same permission.
        packages.setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        answerPermission(PackageManager.PERMISSION_DENIED);
        // The last request is compared by identity, since a repeated request carries the same
        // permission.
        assertTrue(shadowOf(activity).getLastRequestedPermission() != request);
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // A denied permission never reaches the message loading, so the list has no adapter.
        assertNull(((RecyclerView) view(popup(), R.id.rvListItems)).getAdapter());

        // Denied with "don't ask again": the system has no dialog left to show, so it isn't asked.
        packages.setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, false);
        ShadowActivity.PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
        answerPermission(PackageManager.PERMISSION_DENIED);
        // With no rationale to show, a denial makes no new request, so the last request object is
        // unchanged.
        assertSame(again, shadowOf(activity).getLastRequestedPermission());

        // A request made while one is open (as after a rotation with the dialog shown) is cancelled
        // at once with empty results, which is no answer to ask again on.
        packages.setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        type(popup(), R.id.etMessage, "Hello");
        click(popup(), R.id.ibSendMessage);
        // Two sends in a row: the check below is that neither leaves the chat with an adapter
        // while the permission is still denied.
        click(popup(), R.id.ibSendMessage);
        assertNull(((RecyclerView) view(popup(), R.id.rvListItems)).getAdapter());
    }

    @Test
    public void leavingSupportTakesItsLayoutListenerOffTheWindow() {
        startAsGuest();
        // The permission is granted up front, so opening support needs no answer and goes straight
        // to its set-up.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device" + System.nanoTime());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The listener count is read on the activity's content view tree, where support adds its
        // global layout listener.
        ViewTreeObserver window = activity.findViewById(android.R.id.content).getViewTreeObserver();
        int before = layoutListeners(window);
        drawer(R.id.btnSupport);
        // Opening support adds exactly one layout listener.
        assertEquals(before + 1, layoutListeners(window));
        click(popup(), R.id.ibBack);
        drawer(R.id.btnSupport);
        click(popup(), R.id.ibBack);
        // After two open-and-back cycles the count is back to where it began, so each close
        // removed the listener its open added.
        assertEquals(before, layoutListeners(window));
    }

    // ---- FAQs, staff login, back ----

    @Test
    public void faqsOpensWithItsTitleAndBackButton() {
        startSignedUp();
        drawer(R.id.btnFaqs);
        assertTrue(popup() instanceof FaqsFragment);
        assertEquals("FAQs", text(popup().getView(), R.id.tvTitle));
        // FAQs shows a back button in place of the menu button.
        assertEquals(View.VISIBLE, view(popup(), R.id.ibBack).getVisibility());
        assertEquals(View.GONE, view(popup(), R.id.ibMenu).getVisibility());
        click(popup(), R.id.ibBack);
        assertNull(popup());
    }

    @Test
    public void staffLoginOpensTheAdminPageInABrowser() {
        startAsGuest();
        drawer(R.id.btnStaffLogin);
        // Staff login starts no in-app screen; it fires a view intent for the admin page, which is
        // read off the shadow activity.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://shop.example/admin", intent.getDataString());
    }

    @Test
    public void backKeyPopsOneScreenAndOnHomeIsLeftToTheActivity() {
        startSignedUp();
        placeOrder("sara@example.com");
        drawer(R.id.btnMyOrders);
        // The row must exist before it is clicked, so the test polls until the server's list
        // arrives.
        waitFor("the orders", () -> rows(popup()) > 0);
        row(popup(), 0).performClick();
        idle();
        // The back key sent to the tracking screen's view is handled, and pops one screen at a
        // time.
        assertTrue(backKey(popup()));
        assertTrue(popup() instanceof MyOrdersListFragment);
        assertTrue(backKey(popup()));
        assertNull(popup());

        // Started again (a new process) with the stored sign-in, the splash shows Home with nothing
        // to pop.
        pointAtServer();
        // The previous start left the sign-in stored, so a fresh start goes through the splash to
        // Home signed in.
        start();
        assertTrue(screen() instanceof HomeFragment);
        assertNotNull(CommonObjects.getSignInResponse());
        // On Home with no popup the key is not handled, and Home stays the screen.
        assertFalse(backKey(screen()));
        assertTrue(screen() instanceof HomeFragment);
    }

    // ---- helpers ----

    private boolean backKey(Fragment fragment) {
        // The down event is sent to the fragment's root view; the return value tells whether any
        // view or listener consumed it.
        boolean handled = fragment.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Idling lets any fragment pop that the key started finish before the caller inspects the
        // popup.
        idle();
        return handled;
    }

    private static int layoutListeners(ViewTreeObserver observer) {
        // The platform keeps global layout listeners in a private field that stays null until the
        // first listener is added.
        Object listeners = ReflectionHelpers.getField(observer, "mOnGlobalLayoutListeners");
        // A null field counts as zero listeners; otherwise its size is read by reflection.
        return listeners == null ? 0 : ReflectionHelpers.<Integer>callInstanceMethod(listeners, "size");
    }

    /** Answers the last permission request as the system's dialog does. */
    private void answerPermission(int result) {
        // Answers whatever request the activity made last, with its own request code and
        // permission names.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The platform delivers permission results as these two intent extras, which the
        // activity's dispatch method reads.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        // Calling the activity's own dispatch method routes the answer to the requesting fragment
        // as a real result would be.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, request.requestCode), ClassParameter.from(Intent.class, answer));
        idle();
    }

    /** A contact line of the tracking screen (its rows reuse tvName). */
    private String contact(Fragment track, int id) {
        // The contact lines are the siblings of tvOrder, so searching only that parent's direct
        // children skips the tvName views inside the rows.
        ViewGroup lines = (ViewGroup) view(track, R.id.tvOrder).getParent();
        for (int i = 0; i < lines.getChildCount(); i++) {
            if (lines.getChildAt(i).getId() == id) {
                return ((TextView) lines.getChildAt(i)).getText().toString();
            }
        }
        // A missing line fails the test with the id it looked for.
        throw new AssertionError("no line " + id);
    }

}
