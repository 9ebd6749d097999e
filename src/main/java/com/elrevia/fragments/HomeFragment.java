/*
 * Hosts the home screen: a navigation drawer whose header shows the signed-in user's picture, name
 * and email (or guest text), plus menu buttons that open other screens in the popup container.
 * initView wires every listener, loads ProductListFragment into the tab container and, when a
 * sign-in response exists, sends the activity's FCM token through AppHandler.updateProfile.
 * Whether the user is a guest is read from CommonObjects.getSignInResponse() at each check, so
 * signing in or out takes effect on the next click. The static helpers change the toolbar buttons
 * of the instance stored by newInstance.
 */
package com.elrevia.fragments;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elrevia.R;
import com.elrevia.activities.MainActivity;
import com.elrevia.business.handlers.AppHandler;
import com.elrevia.business.models.SignInInput;
import com.elrevia.business.models.SignInResponse;
import com.elrevia.business.models.UpdateProfileInput;
import com.elrevia.business.models.UserData;
import com.elrevia.fragments.dialogs.TrackOrderDialogFragment;
import com.elrevia.utility.CommonMethods;
import com.elrevia.utility.CommonObjects;
import com.elrevia.utility.Constants;

import ozaydin.serkan.com.image_zoom_view.ImageViewZoom;

public class HomeFragment extends BaseFragment {

    public static String TAG = HomeFragment.class.getSimpleName();
    private DrawerLayout drawer;
    private NavigationView nvLeft;
    /**
     * Set only by newInstance, so it always refers to the most recently created instance;
     * hideMenu, showMenu and hideBack need newInstance to have run and that instance's mView to
     * exist, or they throw.
     */
    private static HomeFragment fragment;
    private TextView tvEmail, tvName;
    private ImageViewZoom ivProfilePicture;

    public static HomeFragment newInstance() {
        fragment = new HomeFragment();
        // CURRENT_PAGE is set when the instance is created, not when it is shown.
        Constants.CURRENT_PAGE = fragment.getFragmentTag();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is built by CommonMethods.createView with a null parent; the inflater and
        // container passed in are not used.
        return CommonMethods.createView(mActivity, R.layout.fragment_drawer_home, null);
    }

    @Override
    protected void initView() {
        try {
            //DrawerLayout
            drawer = (DrawerLayout) mView.findViewById(R.id.drawer_layout);
            // LOCKED_CLOSED only stops the user from swiping the drawer open; the openDrawer call
            // in the ibMenu listener still opens it.
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            nvLeft = (NavigationView) mView.findViewById(R.id.nvLeft);
            ((TextView) mView.findViewById(R.id.tvTitle)).setText(getString(R.string.home));
            // The profile button is made visible only for a signed-in user; for a guest it keeps
            // whatever visibility the layout gives it.
            if (!isGuest()) {
                mView.findViewById(R.id.ibProfile).setVisibility(View.VISIBLE);
            }
            mView.findViewById(R.id.ibMenu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (!isGuest()) {
                            // The header is refilled on every menu tap, so profile changes made
                            // since the last open appear. The header views used here are assigned
                            // further down in initView, which has finished by the time a click can
                            // arrive.
                            UserData userData = CommonObjects.getSignInResponse().getData().getUserData();
                            CommonMethods.universalImageLoadTask(userData.getProfilePic(), ivProfilePicture,
                                    R.mipmap.place_holder_picture);
                            tvName.setText(userData.getBasicInfo().getFirstName() + " " +
                                    userData.getBasicInfo().getLastName());
                            tvEmail.setText(userData.getEmail());
                        } else {
                            tvName.setText(getString(R.string.guest_user));
                            tvEmail.setText(getString(R.string.log_in_as_a_guest));
                        }
                        drawer.openDrawer(nvLeft);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, e.getLocalizedMessage());
                    }
                }
            });

            mView.findViewById(R.id.ibProfile).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // showIsGuestDialog both blocks guests with a message and closes the
                        // drawer for signed-in users, so the gated buttons need no closeDrawer
                        // call of their own.
                        if (showIsGuestDialog()) {
                            CommonMethods.callFragment(UpdateProfileFragment.newInstance(),
                                    R.id.flFragmentPopup, 0, 0, mActivity, true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, e.getLocalizedMessage());
                    }
                }
            });

            mView.findViewById(R.id.btnMyOrders).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (showIsGuestDialog()) {
                            CommonMethods.callFragment(MyOrdersListFragment.newInstance(),
                                    R.id.flFragmentPopup, 0, 0, mActivity, true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, e.getLocalizedMessage());
                    }
                }
            });

            mView.findViewById(R.id.btnTrackOrder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (showIsGuestDialog()) {
                            // A new dialog instance is created on every tap and shown through the
                            // activity's support fragment manager, tagged with its class name.
                            TrackOrderDialogFragment trackOrderDialogFragment = new TrackOrderDialogFragment();
                            trackOrderDialogFragment.show(mActivity.getSupportFragmentManager(),
                                    TrackOrderDialogFragment.class.getSimpleName());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, e.getLocalizedMessage());
                    }
                }
            });

            mView.findViewById(R.id.btnGallery).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Gallery is open to guests, so it closes the drawer itself instead of
                        // going through showIsGuestDialog.
                        drawer.closeDrawer(nvLeft);
                        CommonMethods.callFragment(GalleryListFragment.newInstance(),
                                R.id.flFragmentPopup, 0, 0, mActivity, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, e.getLocalizedMessage());
                    }
                }
            });

            mView.findViewById(R.id.btnChangePassword).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (showIsGuestDialog()) {
                            CommonMethods.callFragment(ChangeCurrentPasswordFragment.newInstance(),
                                    R.id.flFragmentPopup, 0, 0, mActivity, true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, e.getLocalizedMessage());
                    }
                }
            });

            mView.findViewById(R.id.btnFaqs).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (showIsGuestDialog()) {
                            CommonMethods.callFragment(FaqsFragment.newInstance(),
                                    R.id.flFragmentPopup, 0, 0, mActivity, true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, e.getLocalizedMessage());
                    }
                }
            });

            mView.findViewById(R.id.btnSupport).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        drawer.closeDrawer(nvLeft);
                        CommonMethods.callFragment(SupportFragment.newInstance(),
                                R.id.flFragmentPopup, 0, 0, mActivity, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, e.getLocalizedMessage());
                    }
                }
            });

            mView.findViewById(R.id.btnStaffLogin).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Open to guests, and unlike the other buttons it leaves the drawer open
                        // while the page opens outside the app.
                        CommonMethods.openUrl(mActivity, "https://shop.example/admin");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, e.getLocalizedMessage());
                    }
                }
            });

            mView.findViewById(R.id.btnChangeLanguage).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        drawer.closeDrawer(nvLeft);
                        CommonMethods.callFragment(SelectLanguageFragment.newInstance(false),
                                R.id.flFragmentPopup, 0, 0, mActivity, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, e.getLocalizedMessage());
                    }
                }
            });

            mView.findViewById(R.id.btnLogOut).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (showIsGuestDialog()) {
                            showLogoutMessage();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, e.getLocalizedMessage());
                    }
                }
            });

            // These lookups come after the listeners are set; that order works only because the
            // listeners read these fields when clicked, not when they are created.
            ivProfilePicture = (ImageViewZoom) mView.findViewById(R.id.ivProfilePicture);
            tvName = (TextView) mView.findViewById(R.id.tvName);
            tvEmail = (TextView) mView.findViewById(R.id.tvEmail);

            setIbBack((ImageButton) mView.findViewById(R.id.ibBack));

            // The product list goes into the tab container with a fade; every other screen opened
            // here goes into flFragmentPopup instead.
            CommonMethods.callFragment(ProductListFragment.newInstance(),
                    R.id.flFragmentTabContainer, R.anim.fade_in, R.anim.fade_out, mActivity, false);

            // The FCM token is sent only for a signed-in user. Both callbacks are empty, so a
            // success or an error from updateProfile leaves the screen unchanged.
            if (CommonObjects.getSignInResponse() != null) {
                UpdateProfileInput updateProfileInput = new UpdateProfileInput();
                updateProfileInput.setFcmToken(((MainActivity) mActivity).getFcmToken());
                AppHandler.updateProfile(updateProfileInput, new AppHandler.SignInListener() {
                    @Override
                    public void onError(String message) {

                    }

                    @Override
                    public void onSignIn(SignInResponse responseModel) {

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    @Override
    public String getFragmentTag() {
        // Returns the simple class name, the same string as TAG; newInstance stores it in
        // Constants.CURRENT_PAGE.
        return HomeFragment.class.getSimpleName();
    }

    @Override
    protected void loadData() {

    }

    /**
     * Shows the back button in place of the menu button on the stored instance.
     */
    public static void hideMenu() {
        fragment.mView.findViewById(R.id.ibMenu).setVisibility(View.GONE);
        fragment.mView.findViewById(R.id.ibBack).setVisibility(View.VISIBLE);
    }

    /**
     * Restores the menu button and hides the back button on the stored instance.
     */
    public static void showMenu() {
        fragment.mView.findViewById(R.id.ibMenu).setVisibility(View.VISIBLE);
        fragment.mView.findViewById(R.id.ibBack).setVisibility(View.GONE);
    }

    /**
     * Hides both toolbar buttons on the stored instance.
     */
    public static void hideBack() {
        fragment.mView.findViewById(R.id.ibMenu).setVisibility(View.GONE);
        fragment.mView.findViewById(R.id.ibBack).setVisibility(View.GONE);
    }

    /**
     * A guest is anyone with no sign-in response in CommonObjects. If the lookup throws, the
     * exception is logged and the user is treated as signed in.
     */
    private boolean isGuest() {
        try {
            return CommonObjects.getSignInResponse() == null;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getLocalizedMessage());
        }
        return false;
    }

    /**
     * Returns true only for a signed-in user, closing the drawer first. A guest gets the message
     * and false. If anything throws, including closeDrawer, it returns false and the calling
     * action does not run.
     */
    private boolean showIsGuestDialog() {
        try {
            if (isGuest()) {
                CommonMethods.showMessage(mActivity, "This feature isn't for guest user. Kindly logIn");
                return false;
            } else {
                drawer.closeDrawer(nvLeft);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getLocalizedMessage());
        }
        return false;
    }

    private void showLogoutMessage() {
        try {
            // The dialog is themed with AppCompat's light alert dialog style.
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.Base_Theme_AppCompat_Light_Dialog_Alert);
            builder.setMessage(getString(R.string.are_you_sure_want_to_logout));
            // Not cancelable, so back or an outside tap cannot dismiss it; one of the two buttons
            // must be chosen.
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.logout), new DialogInterface.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.M)
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Logout clears the in-memory sign-in response, then blanks the stored
                        // sign-in response and sign-in input. Both are kept in the preference file
                        // named after the app and keyed by the model class names. Because isGuest
                        // checks the in-memory value, the user counts as a guest from this line
                        // on.
                        CommonObjects.setSignInResponse(null);
                        CommonMethods.setStringPreference(mActivity,
                                getString(R.string.app_name), SignInResponse.class.getSimpleName(), "");
                        CommonMethods.setStringPreference(mActivity,
                                getString(R.string.app_name), SignInInput.class.getSimpleName(), "");
                        // WelcomeFragment replaces the whole main container, not the popup
                        // container, so this home screen is left behind.
                        CommonMethods.callFragment(WelcomeFragment.newInstance(),
                                R.id.flFragmentContainer, R.anim.fade_in, R.anim.fade_out, mActivity, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, e.getLocalizedMessage());
                    }
                }
            });
            // The cancel callback does nothing; AlertDialog closes itself when the button is
            // tapped.
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.M)
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getLocalizedMessage());
        }
    }
}
