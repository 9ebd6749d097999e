/*
 * Signs a user in with email and password, and links to the forgot-password and registration
 * screens. A tap on sign-in first runs checkFieldsAreFill, and only if that passes is a
 * SignInInput built and sent through AppHandler.signIn. On success, the response and the input
 * with its password cleared are saved as JSON preferences, the response is also set on
 * CommonObjects, and HomeFragment replaces this screen. On failure the returned message is shown.
 * The host activity must be a MainActivity, because the FCM token is read from it.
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
import com.elrevia.utility.CommonMethods;
import com.elrevia.utility.CommonObjects;
import com.elrevia.utility.Constants;

public class SignInFragment extends BaseFragment {

    private EditText etEmail;
    private EditText etPassword;

    @Override
    protected void initView() {

        mView.findViewById(R.id.ibBack).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.ibMenu).setVisibility(View.GONE);
        setIbBack((ImageButton) mView.findViewById(R.id.ibBack));

        ((TextView) mView.findViewById(R.id.tvTitle)).setText(getString(R.string.sign_in));

        etEmail = (EditText) mView.findViewById(R.id.etEmail);
        etPassword = (EditText) mView.findViewById(R.id.etPassword);

        mView.findViewById(R.id.btnSignIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (checkFieldsAreFill()) {

                    // Final because the success callback clears its password after the request has
                    // been sent.
                    final SignInInput signInInput = new SignInInput();
                    signInInput.setEmail(etEmail.getText().toString());
                    signInInput.setPassword(etPassword.getText().toString());
                    signInInput.setDeviceType(Constants.DEVICE);
                    signInInput.setRegisterType(Constants.DEVICE);
                    signInInput.setFcmToken(((MainActivity) mActivity).getFcmToken());

                    AppHandler.signIn(signInInput, new AppHandler.SignInListener() {
                        @Override
                        public void onSignIn(SignInResponse signInResponse) {

                            // Only the sign-in itself is kept; the password is not stored.
                            signInInput.setPassword(null);
                            // Two entries are written under the app name, keyed by the simple
                            // names of SignInResponse and SignInInput. SignUpFragment writes the
                            // same two keys, so either screen overwrites what the other saved.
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
                            // Opened with fade animations and false as the last flag. The
                            // forgot-password and register links below pass no animations and
                            // true.
                            CommonMethods.callFragment(HomeFragment.newInstance(), R.id.flFragmentContainer,
                                    R.anim.fade_in, R.anim.fade_out, mActivity, false);
                        }

                        @Override
                        public void onError(String message) {
                            CommonMethods.showMessage(mActivity, message);
                        }
                    });
                }
            }
        });

        mView.findViewById(R.id.btnForgotPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonMethods.callFragment(ForgotPasswordFragment.newInstance(), R.id.flFragmentContainer,
                        0, 0, mActivity, true);
            }
        });

        mView.findViewById(R.id.btnRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonMethods.callFragment(SignUpFragment.newInstance(), R.id.flFragmentContainer,
                        0, 0, mActivity, true);
            }
        });

        CommonMethods.setupUI(mView, mActivity);

    }

    @Override
    protected void loadData() {

    }

    public static SignInFragment newInstance() {

        return new SignInFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return CommonMethods.createView(mActivity, R.layout.fragment_sign_in, null);

    }

    @Override
    public String getFragmentTag() {
        return SignInFragment.class.getSimpleName();
    }

    /**
     * Checks the fields in a fixed order and reports only the first problem: empty email,
     * malformed email, empty password, then a password shorter than six characters. For example, a
     * well-formed email with password "abc" passes the first three checks and fails on length 3 <
     * 6. Returns true only when no message was set; otherwise the message is shown and no request
     * is sent.
     */
    public boolean checkFieldsAreFill() {
        String errorMessage = "";

        // Text is compared exactly, so a field holding only spaces counts as filled.
        if (etEmail.getText().toString().equals("")) {
            errorMessage = getString(R.string.email_field_can_not_be_empty);
        } else if (!CommonMethods.isEmailValid(etEmail.getText().toString())) {
            errorMessage = getString(R.string.enter_a_valid_email_address);
        } else if (etPassword.getText().toString().equals("")) {
            errorMessage = getString(R.string.password_field_cant_be_empty);
        } else if (etPassword.getText().toString().length() < 6) {
            errorMessage = getString(R.string.password_cant_be_less_then_six_characters);
        }

        if (errorMessage.equals("")) {
            return true;
        } else {
            CommonMethods.showMessage(mActivity, errorMessage);
            return false;
        }
    }
}
