package com.elrevia;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.elrevia.activities.MainActivity;
import com.elrevia.business.models.CartItem;
import com.elrevia.fragments.SplashFragment;
import com.elrevia.utility.CommonObjects;
import com.elrevia.utility.Constants;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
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

    /** The fragment shown in the given container. */
    protected Fragment in(int containerId) {
        return activity.getSupportFragmentManager().findFragmentById(containerId);
    }

    protected Fragment screen() {
        return in(R.id.flFragmentContainer);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(Fragment fragment, int id) {
        return (T) fragment.getView().findViewById(id);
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
        long end = System.currentTimeMillis() + 20000;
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
}
