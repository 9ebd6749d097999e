/*
 * Exercises the gallery, picture upload and profile screens, opened from the drawer or Home's
 * profile button and shown in Home's popup container. List rows are read through row(), which lays
 * out the RecyclerView first, and counts and toasts that depend on the server are awaited with
 * waitFor. System pickers are answered by hand: pickImage replies to the image chooser with a PNG
 * it writes, and the profile test supplies the place search's result extras. recreated() rebuilds
 * a popup screen from its arguments and saved state, to check what survives a rotation or a
 * process restore.
 */
package com.elrevia;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elrevia.business.models.SignInResponse;
import com.elrevia.business.models.UserData;
import com.elrevia.fragments.GalleryDetailFragment;
import com.elrevia.fragments.GalleryListFragment;
import com.elrevia.fragments.UpdateProfileFragment;
import com.elrevia.fragments.UploadGalleryImageFragment;
import com.elrevia.utility.CommonMethods;
import com.elrevia.utility.CommonObjects;
import com.elrevia.utility.Constants;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The gallery (list, detail, like, share), uploading to it, and the profile, from MainActivity.
 */
public class GalleryProfileJobsTest extends AppTestBase {

    /**
     * Signed in, so likes are allowed. A like adds one to the count and switches the button's end
     * drawable to the selected icon; a second press undoes both. Share starts a chooser that wraps
     * a send intent carrying the image as a FileProvider content URI.
     */
    @Test
    public void galleryOpensAPictureLikesUnlikesAndShares() {
        startSignedUp();
        drawer(R.id.btnGallery);
        assertEquals("Gallery", text(popup().getView(), R.id.tvTitle));
        waitFor("the pictures", () -> rows(popup()) >= 3);
        assertEquals("Golden hour", text(row(popup(), 0), R.id.tvTitle));
        assertEquals("Sea breeze", text(row(popup(), 2), R.id.tvTitle));

        row(popup(), 0).performClick();
        idle();
        GalleryDetailFragment detail = (GalleryDetailFragment) popup();
        assertEquals("Golden hour", text(detail.getView(), R.id.tvTitle));
        // The count is read, not fixed, since the server is kept across tests and an earlier test
        // may have liked this picture.
        int likes = Integer.parseInt(text(detail.getView(), R.id.tvLikesCount));
        assertEquals(R.mipmap.ic_like, likeIcon(detail));

        click(detail, R.id.btnLike);
        waitFor("the like", () -> text(detail.getView(), R.id.tvLikesCount).equals(String.valueOf(likes + 1)));
        assertEquals(R.mipmap.ic_like_selected, likeIcon(detail));
        click(detail, R.id.btnLike);
        waitFor("the unlike", () -> text(detail.getView(), R.id.tvLikesCount).equals(String.valueOf(likes)));
        assertEquals(R.mipmap.ic_like, likeIcon(detail));

        click(detail, R.id.btnShare);
        // The started intent is the chooser; the send intent sits in its EXTRA_INTENT.
        waitFor("the chooser", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.elrevia.fileprovider/sharing/shared_img.png", image.toString());

        // Back from the detail returns to the list, and back from the list empties the popup.
        click(detail, R.id.ibBack);
        assertTrue(popup() instanceof GalleryListFragment);
        click(popup(), R.id.ibBack);
        assertNull(popup());
    }

    /**
     * A guest's like is refused with the guest toast, and the shown count stays as it was.
     */
    @Test
    public void aGuestCannotLikeAPicture() {
        startAsGuest();
        drawer(R.id.btnGallery);
        waitFor("the pictures", () -> rows(popup()) >= 3);
        row(popup(), 1).performClick();
        idle();
        String likes = text(popup().getView(), R.id.tvLikesCount);
        click(popup(), R.id.btnLike);
        assertEquals("This feature isn't for guest user. Kindly logIn", toast());
        assertEquals(likes, text(popup().getView(), R.id.tvLikesCount));
    }

    /**
     * btnUpdateProfile on the list starts an upload: its dialog's positive button opens the image
     * chooser, and the picked image opens the upload screen. An empty title is refused. A titled
     * upload ends in a dialog whose positive button returns to the list, where the new picture is
     * the last row.
     */
    @Test
    public void uploadAddsAPictureToTheGallery() throws IOException {
        startAsGuest();
        drawer(R.id.btnGallery);
        waitFor("the pictures", () -> rows(popup()) >= 3);
        click(popup(), R.id.btnUpdateProfile);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        pickImage();
        UploadGalleryImageFragment upload = (UploadGalleryImageFragment) popup();
        assertEquals("Upload picture", text(upload.getView(), R.id.tvTitle));

        click(upload, R.id.btnDone);
        assertEquals("Title field can't be empty", toast());
        // nanoTime makes the title unique, as pictures from earlier tests stay on the server.
        String title = "Blue eyes " + System.nanoTime();
        type(upload, R.id.etTitle, title);
        type(upload, R.id.etDescription, "At the beach");
        click(upload, R.id.btnDone);
        // The upload's dialog is told apart from the earlier confirm dialog by identity.
        waitFor("the upload", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog() != confirm);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(popup() instanceof GalleryListFragment);
        waitFor("the new picture", () -> rows(popup()) > 3
                && text(row(popup(), rows(popup()) - 1), R.id.tvTitle).equals(title));
    }

    /**
     * After a like, the detail screen rebuilt from its arguments and saved state must still show
     * the same picture, the raised count and the selected icon.
     */
    @Test
    public void aRecreatedPictureScreenShowsItsPictureAndLike() {
        startSignedUp();
        drawer(R.id.btnGallery);
        waitFor("the pictures", () -> rows(popup()) >= 3);
        row(popup(), 0).performClick();
        idle();
        int likes = Integer.parseInt(text(popup().getView(), R.id.tvLikesCount));
        click(popup(), R.id.btnLike);
        waitFor("the like", () -> text(popup().getView(), R.id.tvLikesCount).equals(String.valueOf(likes + 1)));

        GalleryDetailFragment detail = (GalleryDetailFragment) recreated(popup());
        assertEquals("Golden hour", text(detail.getView(), R.id.tvTitle));
        assertEquals(String.valueOf(likes + 1), text(detail.getView(), R.id.tvLikesCount));
        assertEquals(R.mipmap.ic_like_selected, likeIcon(detail));
    }

    /**
     * The rebuilt upload screen must still hold the picked 40 by 30 picture, shown at width 40,
     * and must still be able to upload it.
     */
    @Test
    public void aRecreatedUploadScreenShowsAndUploadsItsPicture() throws IOException {
        startAsGuest();
        drawer(R.id.btnGallery);
        waitFor("the pictures", () -> rows(popup()) >= 3);
        click(popup(), R.id.btnUpdateProfile);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        pickImage();

        UploadGalleryImageFragment upload = (UploadGalleryImageFragment) recreated(popup());
        Drawable preview = ((ImageView) view(upload, R.id.ivGalleryImage)).getDrawable();
        assertEquals(40, ((BitmapDrawable) preview).getBitmap().getWidth());
        type(upload, R.id.etTitle, "Blue eyes " + System.nanoTime());
        // Kept so the wait can tell the upload's dialog from one already shown.
        Dialog before = ShadowDialog.getLatestDialog();
        click(upload, R.id.btnDone);
        waitFor("the upload", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog() != before);
    }

    /**
     * The profile opens with the sign-up values and female selected, and shows points from the
     * placed order. Address, name and gender changes are saved into the stored session. A new
     * picture is uploaded as soon as it is picked, and redeeming works once.
     */
    @Test
    public void profileShowsPointsSubmitsChangesPictureAddressAndRedeems() throws IOException {
        String email = startSignedUp();
        String token = CommonObjects.getSignInResponse().getData().getToken();
        // placeOrder buys 2 x 89 + 1 x 95 = 273 SAR, the total the points are earned from.
        placeOrder(email);
        click(screen(), R.id.ibProfile);
        UpdateProfileFragment profile = (UpdateProfileFragment) popup();
        assertEquals("Sara", text(profile.getView(), R.id.etFirstName));
        assertEquals("Ali", text(profile.getView(), R.id.etLastName));
        assertEquals("0501234567", text(profile.getView(), R.id.etPhoneNumber));
        assertEquals(email, text(profile.getView(), R.id.tvEmail));
        assertTrue(((RadioButton) view(profile, R.id.rbFemale)).isChecked());
        // 273 SAR of orders earn 27 points.
        waitFor("the points", () -> text(profile.getView(), R.id.tvPoints).equals("Points: 27"));

        click(profile, R.id.tvAddress);
        // Tapping the address starts the place search for a result; it is answered with address
        // and coordinate extras, as the search screen would return.
        ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Autocomplete.ACTION, search.intent.getAction());
        shadowOf(activity).receiveResult(search.intent, Activity.RESULT_OK, new Intent()
                .putExtra(Autocomplete.EXTRA_ADDRESS, "Olaya Street, Riyadh")
                .putExtra(Autocomplete.EXTRA_LAT, 24.69).putExtra(Autocomplete.EXTRA_LNG, 46.68));
        assertEquals("Olaya Street, Riyadh", text(profile.getView(), R.id.tvAddress));
        type(profile, R.id.etFirstName, "Noura");
        click(profile, R.id.rbMale);
        click(profile, R.id.btnSubmit);
        waitFor("the update", () -> "Profile updated".equals(toast()));
        // The session saved in preferences carries the update: gender "1" for the male button, and
        // lat as the string "24.69".
        UserData stored = storedUser(token);
        assertEquals("Noura", stored.getBasicInfo().getFirstName());
        assertEquals("Olaya Street, Riyadh", stored.getBasicInfo().getAddress());
        assertEquals("1", stored.getBasicInfo().getGender());
        assertEquals("24.69", stored.getBasicInfo().getLat());

        // Edit image opens the same chooser; the stored picture URL then lies under BASE_URL +
        // "uploads/user_".
        click(profile, R.id.ibEditImage);
        pickImage();
        waitFor("the picture upload", () -> "Profile picture updated".equals(toast()));
        assertTrue(storedUser(token).getProfilePic().startsWith(Constants.BASE_URL + "uploads/user_"));

        // Redeeming takes all 27 points, so a second redeem finds none.
        click(profile, R.id.btnRedeem);
        waitFor("the redeem", () -> "27 points redeemed".equals(toast()));
        click(profile, R.id.btnRedeem);
        waitFor("the refusal", () -> "You have no points to redeem".equals(toast()));

        click(profile, R.id.ibBack);
        assertNull(popup());
    }

    @Test
    public void profileSubmitChecksItsFieldsInOrder() {
        startSignedUp();
        click(screen(), R.id.ibProfile);
        UpdateProfileFragment profile = (UpdateProfileFragment) popup();
        // The address line still shows its placeholder, as before a profile address is set.
        ((TextView) view(profile, R.id.tvAddress)).setText(R.string.address);
        // Each row gives first name, last name, phone and the expected toast. All three fields are
        // rewritten per row, so one is empty at a time, and the last row leaves only the address
        // placeholder to fail.
        String[][] checks = {
                {"", "Ali", "0501234567", "First name field can't be empty"},
                {"Sara", "", "0501234567", "Last name field can't be empty"},
                {"Sara", "Ali", "", "Phone number field can not be empty"},
                {"Sara", "Ali", "0501234567", "Address field can not be empty"}};
        for (String[] check : checks) {
            type(profile, R.id.etFirstName, check[0]);
            type(profile, R.id.etLastName, check[1]);
            type(profile, R.id.etPhoneNumber, check[2]);
            click(profile, R.id.btnSubmit);
            assertEquals(check[3], toast());
        }
    }

    /** Answers the image chooser (request code 234) with a small PNG, as the device's picker would. */
    private void pickImage() throws IOException {
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The low 16 bits keep the code that was asked for; the support library puts the
        // requesting fragment's index in the high bits.
        assertEquals(234, chooser.requestCode & 0xffff);
        // Writes a 40 by 30 blue PNG to the cache directory and answers with its file URI as the
        // picked data.
        File png = new File(activity.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        idle();
    }

    /**
     * Makes the screen anew through its empty constructor with its arguments and saved state, as
     * the fragment manager does after a rotation or a process restore, and shows it in the popup.
     */
    private Fragment recreated(Fragment fragment) {
        // Built through the empty constructor with the same arguments bundle; the saved state then
        // restores what the old instance saved.
        Fragment again = Fragment.instantiate(activity, fragment.getClass().getName(), fragment.getArguments());
        again.setInitialSavedState(activity.getSupportFragmentManager().saveFragmentInstanceState(fragment));
        CommonMethods.callFragment(again, R.id.flFragmentPopup, 0, 0, activity, true);
        idle();
        return again;
    }

    private int likeIcon(GalleryDetailFragment detail) {
        // Index 2 of the compound drawables is the end one; the shadow reports the resource it was
        // made from, matched against the like icons.
        return shadowOf(((Button) view(detail, R.id.btnLike)).getCompoundDrawables()[2]).getCreatedFromResId();
    }

    /** The stored session's user, after checking that the stored token is still the one signed in. */
    private UserData storedUser(String token) {
        // Reads the session JSON stored under the SignInResponse class name in the app's
        // preferences file, where the app writes it.
        SignInResponse stored = new Gson().fromJson(CommonMethods.getStringPreference(activity,
                activity.getString(R.string.app_name), SignInResponse.class.getSimpleName(), ""), SignInResponse.class);
        assertEquals(token, stored.getData().getToken());
        return stored.getData().getUserData();
    }
}
