/*
 * Registers a new account from a name, phone number, email and a password typed twice. The sign-up
 * button runs checkFieldsAreFill, and only if that passes does it send a SignUpInput through
 * AppHandler.signUp. The reply arrives on the same SignInListener type that sign-in uses, and
 * success is handled the same way: the response and a SignInInput holding only the email are saved
 * as JSON preferences, the response is set on CommonObjects, and HomeFragment replaces this
 * screen. The host activity must be a MainActivity, because the FCM token is read from it.
 */
package com.elrevia.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elrevia.R;
import com.elrevia.activities.MainActivity;
import com.elrevia.business.handlers.AppHandler;
import com.elrevia.business.models.SignInInput;
import com.elrevia.business.models.SignInResponse;
import com.elrevia.business.models.SignUpInput;
import com.elrevia.utility.CommonMethods;
import com.elrevia.utility.CommonObjects;
import com.elrevia.utility.Constants;

public class SignUpFragment extends BaseFragment {

    private EditText etFirstName;
    private EditText etLastName;
    private EditText etEmail;
    private EditText etPhoneNumber;
    private EditText etNewPassword;
    private EditText etConfirmPassword;

    @Override
    protected void initView() {

        mView.findViewById(R.id.ibBack).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.ibMenu).setVisibility(View.GONE);
        setIbBack((ImageButton) mView.findViewById(R.id.ibBack));

        ((TextView) mView.findViewById(R.id.tvTitle)).setText(getString(R.string.sign_up));

        etFirstName = (EditText) mView.findViewById(R.id.etFirstName);
        etLastName = (EditText) mView.findViewById(R.id.etLastName);
        etEmail = (EditText) mView.findViewById(R.id.etEmail);
        etPhoneNumber = (EditText) mView.findViewById(R.id.etPhoneNumber);
        etNewPassword = (EditText) mView.findViewById(R.id.etNewPassword);
        etConfirmPassword = (EditText) mView.findViewById(R.id.etConfirmPassword);

        mView.findViewById(R.id.btnSignUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkFieldsAreFill()) {

                    final SignUpInput signUpInput = new SignUpInput();
                    signUpInput.setFirstName(etFirstName.getText().toString());
                    signUpInput.setLastName(etLastName.getText().toString());
                    signUpInput.setEmail(etEmail.getText().toString());
                    signUpInput.setCellNo(etPhoneNumber.getText().toString());
                    signUpInput.setPassword(etNewPassword.getText().toString());
                    // The confirmation is sent alongside the password, even though
                    // checkFieldsAreFill has already required the two to match.
                    signUpInput.setPasswordConfirmation(etConfirmPassword.getText().toString());
                    signUpInput.setDeviceType(Constants.DEVICE);
                    signUpInput.setRegisterType(Constants.DEVICE);
                    signUpInput.setFcmToken(((MainActivity) mActivity).getFcmToken());

                    AppHandler.signUp(signUpInput, new AppHandler.SignInListener() {
                        @Override
                        public void onSignIn(SignInResponse signInResponse) {

                            // The saved sign-in record holds only the email, read again from the
                            // field when the reply arrives. No password is stored, matching
                            // SignInFragment's record, whose password is cleared before saving.
                            SignInInput signInInput = new SignInInput();
                            signInInput.setEmail(etEmail.getText().toString());

                            // Written under the same keys SignInFragment uses, so a later read of
                            // these preferences cannot tell whether the session came from sign-up
                            // or sign-in.
                            CommonMethods
                                    .setStringPreference(mActivity,
                                            getString(R.string.app_name),
                                            SignInResponse.class.getSimpleName(),
                                            new Gson().toJson(signInResponse));
                            CommonMethods
                                    .setStringPreference(mActivity,
                                            getString(R.string.app_name),
                                            SignInInput.class.getSimpleName(),
                                            new Gson().toJson(signInInput));

                            CommonObjects.setSignInResponse(signInResponse);
                            // Fade animations and false as the last flag, the same call
                            // SignInFragment makes on success.
                            CommonMethods.callFragment(HomeFragment.newInstance(), R.id.flFragmentContainer,
                                    R.anim.fade_in, R.anim.fade_out, mActivity, false);
                        }

                        @Override
                        public void onError(String message) {
                            // The message from AppHandler is shown as is, and the form keeps its
                            // contents for another try.
                            CommonMethods.showMessage(mActivity, message);
                        }
                    });
                }
            }
        });

        CommonMethods.setupUI(mView, mActivity);
    }

    @Override
    protected void loadData() {

    }

    public static SignUpFragment newInstance() {

        return new SignUpFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return CommonMethods.createView(mActivity, R.layout.fragment_sign_up, null);

    }

    @Override
    public String getFragmentTag() {
        return SignUpFragment.class.getSimpleName();
    }

    /**
     * Runs the checks top to bottom and stops at the first failure, so only one message is shown
     * per tap. The order is first name, last name, phone, empty email, email format, empty and
     * too-short new password, the same two checks for the confirmation, then a mismatch. For
     * example, "secret1" and "secret2" are each 7 characters, pass both length checks and fail
     * only on the final comparison.
     */
    public boolean checkFieldsAreFill() {
        String errorMessage = "";

        // As in SignInFragment, only an exactly empty string fails, so whitespace counts as input.
        // The phone number is checked for presence only, not format.
        if (etFirstName.getText().toString().equals("")) {
            errorMessage = getString(R.string.first_name_field_cant_be_empty);
        } else if (etLastName.getText().toString().equals("")) {
            errorMessage = getString(R.string.last_name_field_cant_be_empty);
        } else if (etPhoneNumber.getText().toString().equals("")) {
            errorMessage = getString(R.string.phone_number_field_can_not_be_empty);
        } else if (etEmail.getText().toString().equals("")) {
            errorMessage = getString(R.string.email_field_can_not_be_empty);
        } else if (!CommonMethods.isEmailValid(etEmail.getText().toString())) {
            errorMessage = getString(R.string.enter_a_valid_email_address);
        } else if (etNewPassword.getText().toString().equals("")) {
            errorMessage = getString(R.string.new_password_field_cant_be_empty);
        } else if (etNewPassword.getText().toString().length() < 6) {
            errorMessage = getString(R.string.new_password_cant_be_less_then_six_characters);
        } else if (etConfirmPassword.getText().toString().equals("")) {
            errorMessage = getString(R.string.confirm_password_field_cant_be_empty);
        } else if (etConfirmPassword.getText().toString().length() < 6) {
            errorMessage = getString(R.string.confirm_password_cant_be_less_then_six_characters);
        } else if (!etNewPassword.getText().toString().equals(etConfirmPassword.getText().toString())) {
            errorMessage = getString(R.string.new_password_and_confirm_password_do_not_match);
        }

        // An empty message means every check passed. Any other value is shown and blocks the
        // request.
        if (errorMessage.equals("")) {
            return true;
        } else {
            CommonMethods.showMessage(mActivity, errorMessage);
            return false;
        }
    }
}
