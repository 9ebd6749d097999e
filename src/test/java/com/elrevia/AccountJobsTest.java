/*
 * Drives the account flows end to end under Robolectric. Tests launch MainActivity, click through
 * the app's own fragments, and then check the screen in the main container, the latest toast, the
 * stored preferences and the session held in CommonObjects. Replies come from the server that
 * AppTestBase points Constants.BASE_URL at before each test, except where a test points it at a
 * closed port or at its own HttpServer. Form checks go through walk(), which relies on each press
 * reporting the first unmet check in the form's order.
 */
package com.elrevia;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.elrevia.activities.MainActivity;
import com.elrevia.business.models.SignInResponse;
import com.elrevia.fragments.ChangeCurrentPasswordFragment;
import com.elrevia.fragments.ForgotPasswordFragment;
import com.elrevia.fragments.HomeFragment;
import com.elrevia.fragments.SelectLanguageFragment;
import com.elrevia.fragments.SignInFragment;
import com.elrevia.fragments.SignUpFragment;
import com.elrevia.fragments.WelcomeFragment;
import com.elrevia.utility.CommonObjects;
import com.elrevia.utility.Constants;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Start, language, welcome, sign in, sign up, forgot password, change password and log
 * out, each from MainActivity through the app's screens; then the checks those jobs rest on.
 */
public class AccountJobsTest extends AppTestBase {
    /**
     * Toast shown when a guest opens an account-only drawer entry; accountEntriesRefuseGuests
     * compares it literally, so it must match the app's English text exactly.
     */
    private static final String GUEST_MESSAGE = "This feature isn't for guest user. Kindly logIn";

    /**
     * A first start has no stored language, so the splash routes to language selection with the
     * top bar hidden. By then the catalogue must be fully preloaded: three category bitmaps, six
     * subcategory bitmaps and two subcategories under the first category.
     */
    @Test
    public void startPreloadsCatalogueThenRoutesByStoredLanguage() {
        start();
        assertTrue(screen() instanceof SelectLanguageFragment);
        assertEquals(View.GONE, view(screen(), R.id.llTop).getVisibility());
        assertEquals(3, Constants.categoryImages.size());
        assertEquals(6, Constants.subcategoryImages.size());
        assertEquals(2, Constants.subcategories.get("sub_category_" + Constants.categoriesList.get(0).getId()).size());
        // Choosing English stores the language, which lets the next start skip the language
        // screen.
        click(screen(), R.id.btnEnglish);
        // A later start in the same process, the catalogue still held, routes as well.
        start();
        // With a language stored but no session, the route is Welcome and no sign-in response is
        // loaded.
        assertTrue(screen() instanceof WelcomeFragment);
        assertNull(CommonObjects.getSignInResponse());
    }

    /**
     * With the server unreachable, the splash gives up on the catalogue, shows its toast and still
     * routes. Home then has to fetch the categories, and the subcategories on a category tap, on
     * its own once the server is back.
     */
    @Test
    public void startWithoutTheServerGoesOnAndHomeLoadsTheCatalogueItself() {
        // A loopback port with no listener, so every catalogue call from the splash fails.
        Constants.BASE_URL = "http://127.0.0.1:1/";
        start();
        assertEquals("Unable to get data from server", toast());
        assertTrue(screen() instanceof SelectLanguageFragment);
        // pointAtServer also clears categoriesList and subcategories, so Home cannot lean on
        // anything the splash left behind.
        pointAtServer();
        click(screen(), R.id.btnEnglish);
        click(screen(), R.id.btnUseAsGuestUser);
        // Three rows in the tab container's list show that Home loaded the categories itself.
        waitFor("the categories", () -> in(R.id.flFragmentTabContainer) != null && rows(in(R.id.flFragmentTabContainer)) == 3);
        // Every dialog shown during Home's own load must be dismissed by now.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        row(in(R.id.flFragmentTabContainer), 0).performClick();
        // Tapping the first category opens the popup with its 2 subcategories, fetched on demand
        // since the map was cleared.
        waitFor("the subcategories", () -> popup() != null && rows(popup()) == 2);
    }

    /**
     * The splash must not route before every category's subcategories and images have settled. The
     * 1500 ms delay on category 2 means an early route would leave sub_category_2 absent and the
     * asserted counts short.
     */
    @Test
    public void startWaitsForEveryCategoryThroughFailedImagesAndEmptyOrRepeatedSubcategories() throws Exception {
        // Category 2's image is missing, category 3 has no subcategories, subcategory 11 stands in
        // categories 1 and 2, and category 2's subcategories come after the others' images.
        HttpServer catalogue = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets category 2's sleeping reply run alongside the other requests instead
        // of holding up the server's dispatcher thread.
        catalogue.setExecutor(Executors.newCachedThreadPool());
        catalogue.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Chooses the data list by path: "/categories" gets items 1 to 3, a path ending "/1"
            // gets item 11, "/2" gets items 11 and 12, and anything else, such as category 3's
            // call, gets an empty list.
            String list = path.endsWith("/categories") ? item(1, "cat_1") + "," + item(2, "missing") + "," + item(3, "cat_3")
                    : path.endsWith("/1") ? item(11, "sub_1") : path.endsWith("/2") ? item(11, "sub_1") + "," + item(12, "sub_2") : "";
            // Category 2's subcategories arrive about 1.5 s late, after the other categories'
            // images.
            if (path.endsWith("/2")) {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            // Images are looked up in test resources under /shopserver plus the request path; a
            // path with no resource gives null.
            InputStream image = getClass().getResourceAsStream("/shopserver" + path);
            // Upload paths get the resource bytes, or none when it is absent. Every other path
            // gets the envelope the app parses, with status true and the chosen items in data.
            byte[] body = path.startsWith("/uploads/") ? (image == null ? new byte[0] : image.readAllBytes())
                    : ("{\"status\":true,\"message\":\"\",\"errors\":[],\"data\":[" + list + "]}").getBytes(StandardCharsets.UTF_8);
            // An empty body becomes a 404 sent with length -1, which HttpServer takes as no body,
            // so an absent image fails as a real download would.
            exchange.sendResponseHeaders(body.length == 0 ? 404 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        catalogue.start();
        try {
            // The server bound to port 0, so the system chose a free port, read back here.
            Constants.BASE_URL = "http://127.0.0.1:" + catalogue.getAddress().getPort() + "/";
            start();
            assertTrue(screen() instanceof SelectLanguageFragment);
            // Still three category bitmaps although category 2's image failed, so a failed image
            // still counts toward the wait.
            assertEquals(3, Constants.categoryImages.size());
            // Category 2 keeps both subcategories although they arrived last and repeat id 11.
            assertEquals(2, Constants.subcategories.get("sub_category_2").size());
            // An empty subcategory list is stored under its key rather than left absent.
            assertEquals(0, Constants.subcategories.get("sub_category_3").size());
            // Subcategory bitmaps are keyed by id, so 11, listed under categories 1 and 2, gives
            // one entry: 11 and 12 make 2.
            assertEquals(2, Constants.subcategoryImages.size());
        } finally {
            // stop(0) closes the server at once, even when an assertion above failed.
            catalogue.stop(0);
        }
    }

    /**
     * Picking Arabic stores "ar" under the language screen's class name and switches the strings
     * at once, so Welcome's sign-in button already reads in Arabic.
     */
    @Test
    public void choosingArabicAtFirstStartShowsArabicStrings() {
        start();
        click(screen(), R.id.btnArabic);
        assertEquals("ar", preference(SelectLanguageFragment.class.getSimpleName()));
        assertTrue(screen() instanceof WelcomeFragment);
        assertEquals("تسجيل الدخول", text(screen().getView(), R.id.btnSignIn));
    }

    /**
     * From Home's drawer, the language screen opens in the popup with its top bar visible, unlike
     * at first start. Choosing a language replaces Home with a new instance, closes the popup and
     * shows the title in Arabic.
     */
    @Test
    public void choosingLanguageFromDrawerReturnsToFreshHome() {
        startAsGuest();
        Fragment home = screen();
        drawer(R.id.btnChangeLanguage);
        Fragment language = popup();
        assertEquals(View.VISIBLE, view(language, R.id.llTop).getVisibility());
        click(language, R.id.btnArabic);
        assertEquals("ar", preference(SelectLanguageFragment.class.getSimpleName()));
        assertTrue(screen() instanceof HomeFragment);
        // A new Home instance, not the old one, so its views are built in the new language.
        assertNotSame(home, screen());
        assertNull(popup());
        assertEquals("الرئيسية", text(screen().getView(), R.id.tvTitle));
    }

    /**
     * Rotates while Home shows in Arabic. The restored activity must keep Home, its 3 category
     * rows and the Arabic title.
     */
    @Test
    public void turningTheDeviceAtHomeKeepsHomeItsCategoriesAndLanguage() {
        // Built through its own controller rather than start(), because configurationChange() is
        // called on that controller.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor("the splash to route", () -> screen() instanceof SelectLanguageFragment);
        click(screen(), R.id.btnArabic);
        click(screen(), R.id.btnUseAsGuestUser);
        waitFor("home", () -> screen() instanceof HomeFragment);
        // The "+land" qualifier makes the next configuration change a turn to landscape.
        RuntimeEnvironment.setQualifiers("+land");
        activity = controller.configurationChange().get();
        // Restored at once; no idling after it, as Robolectric's animation runner then loops.
        assertTrue(screen() instanceof HomeFragment);
        assertEquals(3, rows(in(R.id.flFragmentTabContainer)));
        assertEquals("الرئيسية", text(screen().getView(), R.id.tvTitle));
    }

    /**
     * Each of Welcome's three buttons opens its screen, and back returns to Welcome. A guest Home
     * hides the profile button, and the drawer header shows guest text instead of a name and
     * email.
     */
    @Test
    public void welcomeLeadsToSignInSignUpAndGuestHome() {
        start();
        click(screen(), R.id.btnEnglish);
        click(screen(), R.id.btnSignIn);
        assertTrue(screen() instanceof SignInFragment);
        click(screen(), R.id.ibBack);
        click(screen(), R.id.btnSignUp);
        assertTrue(screen() instanceof SignUpFragment);
        click(screen(), R.id.ibBack);
        click(screen(), R.id.btnUseAsGuestUser);
        assertTrue(screen() instanceof HomeFragment);
        assertEquals(View.GONE, view(screen(), R.id.ibProfile).getVisibility());
        click(screen(), R.id.ibMenu);
        assertEquals("Guest user", text(screen().getView(), R.id.tvName));
        assertEquals("Logged in as a guest", text(screen().getView(), R.id.tvEmail));
    }

    /**
     * After a sign-up and logout, a sign-in in a later launch stores the response JSON and the
     * sign-in input, the input holding the email but not the password. A further launch has the
     * session back before the splash routes and goes to Home.
     */
    @Test
    public void signInStoresSessionAndNextStartGoesHome() {
        String email = startSignedUp();
        logOut();
        restart();
        signIn(email, PASSWORD);
        String token = CommonObjects.getSignInResponse().getData().getToken();
        assertEquals(token, new Gson().fromJson(preference("SignInResponse"), SignInResponse.class).getData().getToken());
        assertTrue(preference("SignInInput").contains(email));
        assertFalse(preference("SignInInput").contains(PASSWORD));
        // Clears the session held statically, so the next launch can only get it back from
        // preferences.
        pointAtServer();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The session is back as the app opens, before the splash routes.
        assertEquals(token, CommonObjects.getSignInResponse().getData().getToken());
        waitFor("home", () -> screen() instanceof HomeFragment);
        assertEquals(token, CommonObjects.getSignInResponse().getData().getToken());
        assertEquals(View.VISIBLE, view(screen(), R.id.ibProfile).getVisibility());
    }

    /**
     * Sign-up signs the new user in directly: the session carries the typed email, and the same
     * two preferences as sign-in are written, without the password.
     */
    @Test
    public void signUpStoresSessionAndOpensHome() {
        String email = startSignedUp();
        assertEquals(email, CommonObjects.getSignInResponse().getData().getUserData().getEmail());
        assertTrue(preference("SignInResponse").contains(CommonObjects.getSignInResponse().getData().getToken()));
        assertTrue(preference("SignInInput").contains(email));
        assertFalse(preference("SignInInput").contains(PASSWORD));
    }

    /**
     * The toast is the server's message naming the email, not a fixed app string.
     */
    @Test
    public void forgotPasswordShowsServerMessage() {
        String email = startSignedUp();
        logOut();
        click(screen(), R.id.btnSignIn);
        click(screen(), R.id.btnForgotPassword);
        assertTrue(screen() instanceof ForgotPasswordFragment);
        type(screen(), R.id.etEmail, email);
        click(screen(), R.id.btnDone);
        waitFor("the reply", () -> ("Password reset instructions were sent to " + email).equals(toast()));
    }

    /**
     * Changing the password ends in a dialog whose positive button logs out: Welcome, no session
     * and the stored sign-in input emptied. The new password then signs in.
     */
    @Test
    public void changePasswordLogsOutAndNewPasswordSignsIn() {
        String email = startSignedUp();
        drawer(R.id.btnChangePassword);
        Fragment form = popup();
        assertTrue(form instanceof ChangeCurrentPasswordFragment);
        type(form, R.id.etCurrentPassword, PASSWORD);
        type(form, R.id.etNewPassword, "newpass1");
        type(form, R.id.etConfirmPassword, "newpass1");
        click(form, R.id.btnDone);
        waitFor("the logout dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen() instanceof WelcomeFragment);
        assertNull(CommonObjects.getSignInResponse());
        // Logout leaves the key holding an empty string rather than removing it, as preference()
        // would give null for a missing key.
        assertEquals("", preference("SignInInput"));
        restart();
        signIn(email, "newpass1");
    }

    /**
     * The logout dialog's negative button keeps Home and the session. The positive one clears the
     * session and both preferences, and a later launch then stops at Welcome.
     */
    @Test
    public void logOutCancelStaysThenClearsSessionForNextStart() {
        startSignedUp();
        drawer(R.id.btnLogOut);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(screen() instanceof HomeFragment);
        assertTrue(CommonObjects.getSignInResponse() != null);
        logOut();
        assertTrue(screen() instanceof WelcomeFragment);
        assertNull(CommonObjects.getSignInResponse());
        assertEquals("", preference("SignInResponse"));
        assertEquals("", preference("SignInInput"));
        restart();
        assertTrue(screen() instanceof WelcomeFragment);
    }

    /**
     * The sign-in form reports, in order: empty email, malformed email, empty password, and a
     * password under six characters ("12345" has 5). "wrong12" passes the form, so the server's
     * error becomes the toast and the sign-in screen stays.
     */
    @Test
    public void signInAndForgotPasswordChecksInOrder() {
        String email = startSignedUp();
        logOut();
        click(screen(), R.id.btnSignIn);
        walk(screen(), R.id.btnSignIn,
                0, "", R.string.email_field_can_not_be_empty,
                R.id.etEmail, "sara@", R.string.enter_a_valid_email_address,
                R.id.etEmail, email, R.string.password_field_cant_be_empty,
                R.id.etPassword, "12345", R.string.password_cant_be_less_then_six_characters);
        type(screen(), R.id.etPassword, "wrong12");
        click(screen(), R.id.btnSignIn);
        waitFor("the server's error", () -> "Wrong email or password".equals(toast()));
        assertTrue(screen() instanceof SignInFragment);

        // Forgot password checks for an empty email, then a malformed one, before it asks the
        // server.
        click(screen(), R.id.btnForgotPassword);
        walk(screen(), R.id.btnDone,
                0, "", R.string.email_field_can_not_be_empty,
                R.id.etEmail, "nobody", R.string.enter_a_valid_email_address);
        type(screen(), R.id.etEmail, "nobody@example.com");
        click(screen(), R.id.btnDone);
        waitFor("the server's error", () -> "No account was found for nobody@example.com".equals(toast()));
    }

    /**
     * The order runs first name, last name, phone, email, email format, new password and its
     * length, then confirm password and its length, then the match. "secret2" is long enough but
     * differs from PASSWORD. A valid form with a used email gets the server's error and stays on
     * sign-up.
     */
    @Test
    public void signUpChecksInOrderThenTakenEmail() {
        String email = startSignedUp();
        logOut();
        click(screen(), R.id.btnSignUp);
        walk(screen(), R.id.btnSignUp,
                0, "", R.string.first_name_field_cant_be_empty,
                R.id.etFirstName, "Sara", R.string.last_name_field_cant_be_empty,
                R.id.etLastName, "Ali", R.string.phone_number_field_can_not_be_empty,
                R.id.etPhoneNumber, "0501234567", R.string.email_field_can_not_be_empty,
                R.id.etEmail, "sara", R.string.enter_a_valid_email_address,
                R.id.etEmail, email, R.string.new_password_field_cant_be_empty,
                R.id.etNewPassword, "12345", R.string.new_password_cant_be_less_then_six_characters,
                R.id.etNewPassword, PASSWORD, R.string.confirm_password_field_cant_be_empty,
                R.id.etConfirmPassword, "12345", R.string.confirm_password_cant_be_less_then_six_characters,
                R.id.etConfirmPassword, "secret2", R.string.new_password_and_confirm_password_do_not_match);
        type(screen(), R.id.etConfirmPassword, PASSWORD);
        click(screen(), R.id.btnSignUp);
        waitFor("the server's error", () -> "The email has already been taken".equals(toast()));
        assertTrue(screen() instanceof SignUpFragment);
    }

    /**
     * The current password only has its length checked locally, so "wrong12" passes the form, the
     * server refuses it, and the session stays.
     */
    @Test
    public void changePasswordChecksInOrderThenWrongCurrent() {
        startSignedUp();
        drawer(R.id.btnChangePassword);
        Fragment form = popup();
        walk(form, R.id.btnDone,
                0, "", R.string.current_password_field_cant_be_empty,
                R.id.etCurrentPassword, "12345", R.string.current_password_cant_be_less_then_six_characters,
                R.id.etCurrentPassword, "wrong12", R.string.new_password_field_cant_be_empty,
                R.id.etNewPassword, "12345", R.string.new_password_cant_be_less_then_six_characters,
                R.id.etNewPassword, "newpass1", R.string.confirm_password_field_cant_be_empty,
                R.id.etConfirmPassword, "12345", R.string.confirm_password_cant_be_less_then_six_characters,
                R.id.etConfirmPassword, "newpass2", R.string.new_password_and_confirm_password_do_not_match);
        type(form, R.id.etConfirmPassword, "newpass1");
        click(form, R.id.btnDone);
        waitFor("the server's error", () -> "The current password is wrong".equals(toast()));
        assertTrue(CommonObjects.getSignInResponse() != null);
    }

    /**
     * For a guest, change password and log out both give GUEST_MESSAGE; no popup opens and no
     * logout dialog appears.
     */
    @Test
    public void accountEntriesRefuseGuests() {
        startAsGuest();
        drawer(R.id.btnChangePassword);
        assertEquals(GUEST_MESSAGE, toast());
        assertNull(popup());
        // Forgets dialogs from earlier screens, so getLatestDialog() can only return one the
        // logout entry opened.
        ShadowDialog.reset();
        drawer(R.id.btnLogOut);
        assertEquals(GUEST_MESSAGE, toast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * A later launch, with static state as in a new process and the preferences kept. Signing in
     * again after a logout goes through one: in the same launch, the new Home replaces the old
     * Home's ProductListFragment, whose container is detached, and Robolectric then runs its exit
     * animation without end.
     */
    private void restart() {
        pointAtServer();
        start();
    }

    /** A category or subcategory as the server lists it, its image under uploads/. */
    private static String item(int id, String image) {
        // One JSON item with id, name "Item <id>" and image.full_path "uploads/<image>.png";
        // item(1, "cat_1") points at uploads/cat_1.png, which the handler looks up under
        // /shopserver/uploads/.
        return "{\"id\":" + id + ",\"name\":\"Item " + id + "\",\"image\":{\"full_path\":\"uploads/" + image + ".png\"}}";
    }

    private String preference(String key) {
        // Reads the app's preferences file, named by the app_name string; null when the key was
        // never written.
        return activity.getSharedPreferences(activity.getString(R.string.app_name), Context.MODE_PRIVATE).getString(key, null);
    }

    /**
     * The latest dialog must be an AlertDialog; idling afterwards lets the button's screen change
     * finish before the caller checks it.
     */
    private void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /**
     * Confirms logout through the drawer's dialog; callers expect Welcome afterwards.
     */
    private void logOut() {
        drawer(R.id.btnLogOut);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** From Welcome: signs in through the sign-in screen and waits for Home. */
    private void signIn(String email, String password) {
        click(screen(), R.id.btnSignIn);
        type(screen(), R.id.etEmail, email);
        type(screen(), R.id.etPassword, password);
        click(screen(), R.id.btnSignIn);
        waitFor("home", () -> screen() instanceof HomeFragment);
    }

    /**
     * Steps of (field id or 0, text, message id): types the text, presses the button and expects
     * that step's message.
     */
    private void walk(Fragment form, int button, Object... steps) {
        // Steps come in triples, so i moves by 3. A field id of 0 presses without typing, for the
        // all-empty first step. Typed text stays in the form, so each step changes one field and
        // the earlier fields keep passing.
        for (int i = 0; i < steps.length; i += 3) {
            if ((int) steps[i] != 0) {
                type(form, (int) steps[i], (String) steps[i + 1]);
            }
            click(form, button);
            // Compares the latest toast with the message resource in the current language.
            assertEquals(activity.getString((int) steps[i + 2]), toast());
        }
    }
}
