/*
 * Lets the signed-in user edit first name, last name, phone, address and gender, change the
 * profile picture, redeem points and see the points balance. initView wires every listener, fills
 * the fields from the sign-in response held in CommonObjects, then asks for the points. Submitting
 * checks the fields, sends an UpdateProfileInput and, on success, replaces the stored sign-in
 * response in memory and in preferences while keeping the current token. Address and image picks
 * come back through onActivityResult, which tells them apart by request code. A picked place
 * supplies coordinates that submit prefers over the stored ones.
 */
package com.elrevia.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.gson.Gson;
import com.mvc.imagepicker.ImagePicker;
import com.elrevia.R;
import com.elrevia.activities.MainActivity;
import com.elrevia.business.handlers.AppHandler;
import com.elrevia.business.models.PointsResponse;
import com.elrevia.business.models.ProfilePictureUpdateResponse;
import com.elrevia.business.models.SignInResponse;
import com.elrevia.business.models.SignUpInput;
import com.elrevia.business.models.SimpleResponse;
import com.elrevia.business.models.UpdateProfileInput;
import com.elrevia.business.models.UserData;
import com.elrevia.utility.CommonMethods;
import com.elrevia.utility.CommonObjects;
import com.elrevia.utility.Constants;

import java.util.Arrays;
import java.util.List;

import ozaydin.serkan.com.image_zoom_view.ImageViewZoom;

public class UpdateProfileFragment extends BaseFragment {

    /**
     * Log tag used by every catch block and by the points error callback.
     */
    public static String TAG = "UpdateProfileFragment";

    private EditText etFirstName, etLastName, etPhoneNumber;

    private TextView tvAddress;

    private ImageViewZoom ivProfilePicture;

    private RadioButton rbMale, rbFemale;

    /**
     * Null until a place is picked here; while null, submit reuses the latitude and longitude of
     * the stored profile.
     */
    private Place addressLocation;

    /**
     * onActivityResult compares the place picker's result against this code; the image pick is
     * matched on a separate literal code.
     */
    private int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;

    @Override
    protected void initView() {
        try {
            mView.findViewById(R.id.ibBack).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.ibMenu).setVisibility(View.GONE);
            setIbBack((ImageButton) mView.findViewById(R.id.ibBack));

            ((TextView) mView.findViewById(R.id.tvTitle)).setText(getString(R.string.profile));

            etFirstName = (EditText) mView.findViewById(R.id.etFirstName);
            etLastName = (EditText) mView.findViewById(R.id.etLastName);
            etPhoneNumber = (EditText) mView.findViewById(R.id.etPhoneNumber);

            TextView tvPoints = (TextView) mView.findViewById(R.id.tvPoints);
            // Shows 0 until the getPoints call at the end of initView answers.
            tvPoints.setText(getString(R.string.points)+" "+0);

            TextView tvEmail = (TextView) mView.findViewById(R.id.tvEmail);

            tvAddress = (TextView) mView.findViewById(R.id.tvAddress);

            rbMale = (RadioButton) mView.findViewById(R.id.rbMale);
            rbFemale = (RadioButton) mView.findViewById(R.id.rbFemale);

            // Each button checks itself and unchecks the other, so exactly one gender stays
            // selected; the pre-fill below goes through these listeners via performClick.
            rbMale.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        rbMale.setChecked(true);
                        rbFemale.setChecked(false);
                    }catch (Exception e){
                        e.printStackTrace();
                        Log.e(TAG,e.getLocalizedMessage());
                    }
                }
            });

            rbFemale.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        rbMale.setChecked(false);
                        rbFemale.setChecked(true);
                    }catch (Exception e){
                        e.printStackTrace();
                        Log.e(TAG,e.getLocalizedMessage());
                    }
                }
            });

            mView.findViewById(R.id.btnRedeem).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Whether redeem succeeds or fails, its message is shown to the user; the
                        // points label is not refreshed.
                        AppHandler.redeem(new AppHandler.SimpleResultListener() {
                            @Override
                            public void onSimpleResult(SimpleResponse simpleResponse) {
                                CommonMethods.showMessage(mActivity,simpleResponse.getMessage());
                            }

                            @Override
                            public void onError(String message) {
                                CommonMethods.showMessage(mActivity,message);
                            }
                        });
                    }catch (Exception e){
                        e.printStackTrace();
                        Log.e(TAG,e.getLocalizedMessage());
                    }
                }
            });

            mView.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Nothing is sent unless checkFieldsAreFill passes, and on failure it
                        // shows its own message.
                        if (checkFieldsAreFill()) {
                            // The progress dialog opened here is hidden in both the success and
                            // the error callback.
                            CommonMethods.showProgressDialog(CommonObjects.getContext());
                            UpdateProfileInput updateProfileInput = new UpdateProfileInput();
                            updateProfileInput.setFirstName(etFirstName.getText().toString());
                            updateProfileInput.setLastName(etLastName.getText().toString());
                            updateProfileInput.setCellNo(etPhoneNumber.getText().toString());
                            updateProfileInput.setDeviceType(Constants.DEVICE);
                            updateProfileInput.setRegisterType(Constants.DEVICE);
                            // The host is cast to MainActivity for the FCM token, so another host
                            // activity throws here and the outer catch only logs it.
                            updateProfileInput.setFcmToken(((MainActivity) mActivity).getFcmToken());

                            // Coordinates from a place picked on this screen take priority;
                            // otherwise the stored profile's values are sent unchanged.
                            if (addressLocation != null) {
                                updateProfileInput.setLat(addressLocation.getLatLng().latitude + "");
                                updateProfileInput.setLng(addressLocation.getLatLng().longitude + "");
                            } else {
                                updateProfileInput.setLat(CommonObjects.getSignInResponse().getData().getUserData().getBasicInfo().getLat());
                                updateProfileInput.setLng(CommonObjects.getSignInResponse().getData().getUserData().getBasicInfo().getLng());
                            }

                            // The address is sent as the label shows it, whether it came from the
                            // stored profile or from a picked place.
                            updateProfileInput.setAddress(tvAddress.getText().toString());

                            // Gender is sent as "1" for male and "0" otherwise, the same encoding
                            // the pre-fill reads back.
                            if (rbMale.isChecked()) {
                                updateProfileInput.setGender("1");
                            } else {
                                updateProfileInput.setGender("0");
                            }

                            AppHandler.updateProfile(updateProfileInput, new AppHandler.SignInListener() {
                                @Override
                                public void onSignIn(SignInResponse signInResponse) {
                                    try {
                                        CommonMethods.hideProgressDialog();
                                        // The new response is given the token of the current
                                        // session before it replaces the stored one, so the stored
                                        // session keeps its token.
                                        signInResponse.getData().setToken(CommonObjects.getSignInResponse().getData().getToken());
                                        CommonObjects.setSignInResponse(signInResponse);
                                        // Persisted as JSON under the SignInResponse class name in
                                        // the app-name preferences, the same key the picture
                                        // update writes.
                                        CommonMethods.setStringPreference(mActivity, getString(R.string.app_name), SignInResponse.class.getSimpleName(), new Gson().toJson(signInResponse));
                                        CommonMethods.showMessage(mActivity, signInResponse.getMessage());
                                    }catch (Exception e){
                                        e.printStackTrace();
                                        Log.e(TAG,e.getLocalizedMessage());
                                    }
                                }

                                @Override
                                public void onError(String message) {
                                    CommonMethods.hideProgressDialog();
                                    CommonMethods.showMessage(mActivity, message);
                                }
                            });
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        Log.e(TAG,e.getLocalizedMessage());
                    }
                }
            });

            ivProfilePicture = (ImageViewZoom) mView.findViewById(R.id.ivProfilePicture);

            mView.findViewById(R.id.ibEditImage).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Installs a VM policy built with no options, which replaces the active
                        // StrictMode VM policy before the picker opens.
                        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                        StrictMode.setVmPolicy(builder.build());

                        // The picker is started for this fragment, so its result comes back to
                        // this fragment's onActivityResult.
                        ImagePicker.pickImage(UpdateProfileFragment.this, "Select your image:");
                    }catch (Exception e){
                        e.printStackTrace();
                        Log.e(TAG,e.getLocalizedMessage());
                    }
                }
            });

            tvAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Only ID, name, address and LatLng are requested; this screen uses the
                        // address and LatLng.
                        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);

                        Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields).build(mActivity);

                        // The result is handled in onActivityResult under
                        // PLACE_AUTOCOMPLETE_REQUEST_CODE.
                        startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
                    }catch (Exception e){
                        e.printStackTrace();
                        Log.e(TAG,e.getLocalizedMessage());
                    }
                }
            });

            // The minimum image quality is set once here, before any pick can start.
            ImagePicker.setMinQuality(600, 600);

            CommonMethods.setupUI(mView, mActivity);

            SignInResponse signInResponse = CommonObjects.getSignInResponse();

            // With no stored sign-in response, the fields keep their layout defaults and the
            // picture is not loaded.
            if (signInResponse != null) {
                UserData userData = signInResponse.getData().getUserData();

                CommonMethods.universalImageLoadTask(userData.getProfilePic(), ivProfilePicture, R.mipmap.place_holder_picture);

                etFirstName.setText(userData.getBasicInfo().getFirstName());
                etLastName.setText(userData.getBasicInfo().getLastName());
                etPhoneNumber.setText(userData.getBasicInfo().getCellNo());
                tvEmail.setText(userData.getEmail());
                tvAddress.setText(userData.getBasicInfo().getAddress());

                if (userData.getBasicInfo().getGender().equals("1")) {
                    // performClick runs the listener above, so the other button is unchecked as
                    // well.
                    rbMale.performClick();
                } else {
                    rbFemale.performClick();
                }

            }

            // Points are fetched each time initView runs; on error the message is only logged and
            // the label keeps 0.
            AppHandler.getPoints(new AppHandler.PointsListener() {
                @Override
                public void onPoints(PointsResponse pointsResponse) {
                    tvPoints.setText(getString(R.string.points)+" "+pointsResponse.getData().getPoints());
                }

                @Override
                public void onError(String errorMessage) {
                    Log.e(TAG,errorMessage);
                }
            });

        }catch (Exception e){
            e.printStackTrace();
            Log.e(TAG,e.getLocalizedMessage());
        }
    }

    public static UpdateProfileFragment newInstance() {
        return new UpdateProfileFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return CommonMethods.createView(mActivity, R.layout.fragment_update_profile, null);
    }

    @Override
    protected void loadData() {

    }

    /**
     * Checks the fields in order and reports only the first failure; for example, an empty last
     * name and an empty phone show only the last-name message. The address counts as empty only
     * while its text equals R.string.address, so a blank address passes. Returns true when no
     * message was set, and returns false if anything throws.
     */
    public boolean checkFieldsAreFill() {
        try {
            String message = "";

            if (etFirstName.getText().toString().equals("")) {
                message = getString(R.string.first_name_field_cant_be_empty);
            } else if (etLastName.getText().toString().equals("")) {
                message = getString(R.string.last_name_field_cant_be_empty);
            } else if (etPhoneNumber.getText().toString().equals("")) {
                message = getString(R.string.phone_number_field_can_not_be_empty);
            } else if (tvAddress.getText().toString().equals(getString(R.string.address))) {
                message = getString(R.string.address_field_can_not_be_empty);
            }

            if (message.equals("")) {
                return true;
            } else {
                CommonMethods.showMessage(mActivity, message);
                return false;
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.e(TAG,e.getLocalizedMessage());
            return false;
        }
    }

    @Override
    public String getFragmentTag() {
        return UpdateProfileFragment.class.getSimpleName();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // The image pick is matched on this literal code; a null bitmap leaves the preview and
            // the stored profile unchanged.
            if (requestCode == 234) {
                Bitmap bitmap = ImagePicker.getImageFromResult(mActivity, requestCode, resultCode, data);
                if (bitmap != null) {
                    // The preview changes before the upload, so if the upload fails the new image
                    // stays on screen while the stored profile keeps the old picture.
                    ivProfilePicture.setImageBitmap(bitmap);
                    // The bitmap is written to a file via CommonMethods.getPathFile, named with
                    // the SignUpInput class name, and that file is uploaded.
                    AppHandler.updateProfilePicture(CommonMethods.getPathFile(mActivity, bitmap, SignUpInput.class.getSimpleName()), new AppHandler.ProfilePictureUpdateListener() {
                        @Override
                        public void onProfilePictureUpdate(ProfilePictureUpdateResponse profilePictureUpdateResponse) {
                            try {
                                SignInResponse signInResponse = CommonObjects.getSignInResponse();
                                // Only the picture field of the stored response changes; the token
                                // and the other data stay as they were.
                                signInResponse.getData().getUserData().setProfilePic(profilePictureUpdateResponse.getData().getProfileImage());
                                CommonObjects.setSignInResponse(signInResponse);
                                CommonMethods.setStringPreference(mActivity, getString(R.string.app_name), SignInResponse.class.getSimpleName(), new Gson().toJson(signInResponse));
                                CommonMethods.showMessage(mActivity, profilePictureUpdateResponse.getMessage());
                            }catch (Exception e){
                                e.printStackTrace();
                                Log.e(TAG,e.getLocalizedMessage());
                            }
                        }

                        @Override
                        public void onError(String message) {
                            CommonMethods.showMessage(mActivity, message);
                        }
                    });
                }
            } else if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
                // Any result other than RESULT_OK is ignored, so the address and the coordinates
                // stay as they were.
                if (resultCode == Activity.RESULT_OK) {
                    Place place = Autocomplete.getPlaceFromIntent(data);
                    if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
                        tvAddress.setText(place.getAddress());
                        // Keeping the place here makes submit send its coordinates instead of the
                        // stored ones.
                        addressLocation = place;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.e(TAG,e.getLocalizedMessage());
        }
    }

}
