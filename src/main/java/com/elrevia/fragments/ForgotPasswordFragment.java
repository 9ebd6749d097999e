/*
 * Shows the forgot-password screen and sends a reset request for a typed email. initView sets up
 * the shared header and finds the email field, then wires the Done button. That button runs
 * checkFieldsAreFill first and, only when it passes, sends an EmailInput through
 * AppHandler.forgotPassword. The response data or the error text is shown as a message. etEmail is
 * assigned in initView, so checkFieldsAreFill can only run after initView has run.
 */
package com.elrevia.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elrevia.R;
import com.elrevia.business.handlers.AppHandler;
import com.elrevia.business.models.EmailInput;
import com.elrevia.business.models.SimpleResponse;
import com.elrevia.utility.CommonMethods;

public class ForgotPasswordFragment extends BaseFragment{
    private EditText etEmail;

    @Override
    protected void initView() {
        // On this screen the shared header shows the back button and hides the menu button.
        mView.findViewById(R.id.ibBack).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.ibMenu).setVisibility(View.GONE);
        setIbBack((ImageButton) mView.findViewById(R.id.ibBack));
        ((TextView) mView.findViewById(R.id.tvTitle)).setText(getString(R.string.forgot_password));

        etEmail=(EditText)mView.findViewById(R.id.etEmail);


        mView.findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failing check has already shown its own message, so nothing is sent and the
                // user can correct the field and press Done again.
                if (checkFieldsAreFill()){
                    EmailInput emailInput=new EmailInput();
                    emailInput.setEmail(etEmail.getText().toString());
                    AppHandler.forgotPassword(emailInput, new AppHandler.SimpleResultListener() {
                        @Override
                        public void onSimpleResult(SimpleResponse response) {
                            // The success text comes from the server's response data rather than a
                            // fixed string resource.
                            CommonMethods.showMessage(mActivity,response.getData());
                        }

                        @Override
                        public void onError(String err) {
                            CommonMethods.showMessage(mActivity,err);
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

    /**
     * There are no arguments to restore, so the only state on this screen is what is typed into
     * etEmail.
     */
    public static ForgotPasswordFragment newInstance() {
        ForgotPasswordFragment frag = new ForgotPasswordFragment();

        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return CommonMethods.createView(mActivity, R.layout.fragment_forgot_password, null);
    }


    /***
     * Checks that the email field is filled and valid; if not,
     * shows the matching message.
     * @return true if the field is valid
     */
    public boolean checkFieldsAreFill(){
        // An empty message means valid. The else-if makes a blank field report only the
        // empty-field message, never the format one. Input of three spaces is not equal to "", so
        // it falls through to isEmailValid.
        String message="";

        if (etEmail.getText().toString().equals("")) {
            message=getString(R.string.email_field_can_not_be_empty);
        }else if(!CommonMethods.isEmailValid(etEmail.getText().toString())){
            message=getString(R.string.enter_a_valid_email_address);
        }

        if(message.equals("")){
            return true;
        }else{
            CommonMethods.showMessage(mActivity, message);
            return false;
        }
    }

    @Override
    public String getFragmentTag() {
        // The tag is the simple class name, "ForgotPasswordFragment".
        return ForgotPasswordFragment.class.getSimpleName();
    }
}
