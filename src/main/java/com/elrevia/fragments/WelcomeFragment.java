/*
 * Entry screen offering three ways in: sign in, sign up, or continue as a guest. Each button asks
 * CommonMethods.callFragment to show a new screen in flFragmentContainer. Sign in and sign up pass
 * true as the last argument, while the guest path to HomeFragment passes false.
 */
package com.elrevia.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrevia.R;
import com.elrevia.utility.CommonMethods;

public class WelcomeFragment extends BaseFragment {
    public static String TAG = WelcomeFragment.class.getSimpleName();

    @Override
    protected void initView() {
        // A failure while wiring one button skips the buttons after it, since all three share this
        // catch.
        try {
            mView.findViewById(R.id.btnSignIn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click has its own catch, so a failed screen change is only logged and
                    // the welcome screen stays.
                    try {
                        CommonMethods.callFragment(SignInFragment.newInstance(), R.id.flFragmentContainer, 0, 0, mActivity, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, e.getLocalizedMessage());
                    }
                }
            });

            mView.findViewById(R.id.btnSignUp).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        CommonMethods.callFragment(SignUpFragment.newInstance(), R.id.flFragmentContainer, 0, 0, mActivity, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, e.getLocalizedMessage());
                    }
                }
            });

            mView.findViewById(R.id.btnUseAsGuestUser).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        CommonMethods.callFragment(HomeFragment.newInstance(), R.id.flFragmentContainer, 0, 0, mActivity, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, e.getLocalizedMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * No data to load; the screen holds only the three buttons.
     */
    @Override
    protected void loadData() {

    }

    public static WelcomeFragment newInstance() {
        return new WelcomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater, container and saved state are not used; CommonMethods.createView builds
        // the layout with no parent.
        return CommonMethods.createView(mActivity, R.layout.fragment_welcome, null);
    }

    @Override
    public String getFragmentTag() {
        return WelcomeFragment.class.getSimpleName();
    }
}
