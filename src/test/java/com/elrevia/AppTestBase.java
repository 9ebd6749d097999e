package com.elrevia;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elrevia.activities.MainActivity;
import com.elrevia.business.handlers.AppHandler;
import com.elrevia.business.models.CartItem;
import com.elrevia.business.models.MyOrderData;
import com.elrevia.business.models.OrderInput;
import com.elrevia.business.models.PlaceOrderInfoInput;
import com.elrevia.business.models.PlaceOrderInput;
import com.elrevia.business.models.PlaceOrderResponse;
import com.elrevia.fragments.HomeFragment;
import com.elrevia.fragments.SplashFragment;
import com.elrevia.utility.CommonMethods;
import com.elrevia.utility.CommonObjects;
import com.elrevia.utility.Constants;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its launcher does, against the shop server stand-in on loopback, and idles
 * the main looper while the server answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static ShopServer server;
    protected MainActivity activity;

    @Before
    public void pointAtServer() {
        if (server == null) {
            server = ShopServer.start(0);
        }
        Constants.BASE_URL = server.getBaseUrl();
        // Static state outlives one test in Robolectric's sandbox; a fresh install starts empty.
        Constants.categoriesList.clear();
        Constants.subcategories.clear();
        CommonObjects.setSignInResponse(null);
        CommonObjects.setCartItems(new ArrayList<CartItem>());
    }

    /** Launches MainActivity and waits until the splash has routed to the next screen. */
    protected MainActivity start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the splash to route", () -> screen() != null && !(screen() instanceof SplashFragment));
        return activity;
    }

    /** A fresh install: English, then "use as guest" to Home. */
    protected void startAsGuest() {
        start();
        click(screen(), R.id.btnEnglish);
        click(screen(), R.id.btnUseAsGuestUser);
        waitFor("home", () -> screen() instanceof HomeFragment);
    }

    /** A fresh install: English, then a new user signs up through the app; answers the email. */
    protected String startSignedUp() {
        start();
        click(screen(), R.id.btnEnglish);
        click(screen(), R.id.btnSignUp);
        String email = "user" + System.nanoTime() + "@example.com";
        type(screen(), R.id.etFirstName, "Sara");
        type(screen(), R.id.etLastName, "Ali");
        type(screen(), R.id.etEmail, email);
        type(screen(), R.id.etPhoneNumber, "0501234567");
        type(screen(), R.id.etNewPassword, PASSWORD);
        type(screen(), R.id.etConfirmPassword, PASSWORD);
        click(screen(), R.id.btnSignUp);
        waitFor("home", () -> screen() instanceof HomeFragment);
        return email;
    }

    protected static final String PASSWORD = "secret1";

    protected void type(Fragment fragment, int id, String text) {
        ((EditText) view(fragment, id)).setText(text);
    }

    /** The fragment shown in the given container. */
    protected Fragment in(int containerId) {
        return activity.getSupportFragmentManager().findFragmentById(containerId);
    }

    protected Fragment screen() {
        return in(R.id.flFragmentContainer);
    }

    protected <T extends View> T view(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    protected void click(Fragment fragment, int id) {
        view(fragment, id).performClick();
        idle();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Idles the main looper, letting virtual time pass, until the condition holds. */
    protected void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The screen shown in Home's popup container. */
    protected Fragment popup() {
        return in(R.id.flFragmentPopup);
    }

    /** Clicks Home's menu button, then the drawer entry. */
    protected void drawer(int entryId) {
        click(screen(), R.id.ibMenu);
        click(screen(), entryId);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Item count of the fragment's rvListItems (0 without an adapter). */
    protected int rows(Fragment fragment) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) view(fragment, R.id.rvListItems)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** The item view at the position of the fragment's rvListItems, laid out. */
    protected View row(Fragment fragment, int position) {
        RecyclerView list = view(fragment, R.id.rvListItems);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Places 2 x Ocean Blue (89) and 1 x Hazel Brown (95) for the signed-in user, as
     * OrderSummaryFragment sends an order.
     */
    protected MyOrderData placeOrder(String email) {
        PlaceOrderInfoInput info = new PlaceOrderInfoInput();
        info.setName("Sara Ali");
        info.setPhoneNumber("+966501234567");
        info.setEmail(email);
        info.setAddress("King Fahd Road");
        info.setLat("24.7");
        info.setLng("46.6");
        PlaceOrderInput input = new PlaceOrderInput();
        input.setOrderInfo(info);
        input.setOrder(Arrays.asList(line(101, 2), line(103, 1)));
        input.setPaymentMethod("COD");
        input.setUserId(CommonObjects.getSignInResponse().getData().getUserData().getId());
        input.setPromoCode("");
        final MyOrderData[] placed = new MyOrderData[1];
        AppHandler.orderPlace(input, new AppHandler.PlaceOrderListener() {
            @Override
            public void onPlaceOrder(PlaceOrderResponse response) {
                placed[0] = response.getData();
            }

            @Override
            public void onError(String message) {
                throw new AssertionError(message);
            }
        });
        waitFor("the order", () -> placed[0] != null);
        return placed[0];
    }

    private static OrderInput line(int productId, int quantity) {
        OrderInput line = new OrderInput();
        line.setProductId(productId);
        line.setQuantity(quantity);
        return line;
    }

    /**
     * Robolectric keeps static state between tests: the progress dialog and the FileProvider roots
     * held would be the last test's activity's and data directory's.
     */
    @Before
    public void forgetLastTestsActivity() {
        ReflectionHelpers.setStaticField(CommonMethods.class, "progressDialog", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }
}
