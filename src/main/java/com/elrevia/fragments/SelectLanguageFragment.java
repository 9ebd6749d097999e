/*
 * Lets the user pick Arabic or English and applies the choice to the app's resources at once. The
 * isStart flag, set through newInstance and read back in initView, decides both the look and where
 * a choice leads. In the start flow the top bar is hidden and WelcomeFragment follows. Otherwise a
 * back button is shown, and the screen leaves itself before HomeFragment opens. Each button stores
 * its language code as a string preference, reads it back and passes it to updateLanguage.
 */
package com.elrevia.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.elrevia.R;
import com.elrevia.utility.CommonMethods;

import java.util.Locale;

public class SelectLanguageFragment extends BaseFragment {

    public static String TAG = SelectLanguageFragment.class.getSimpleName();
    private boolean isStart;

    @Override
    protected void initView() {
        try {
            // Kept in the arguments too, so a fragment the system recreates takes the same branch.
            isStart = getArguments() != null && getArguments().getBoolean("isStart");

            if (isStart)
                mView.findViewById(R.id.llTop).setVisibility(View.GONE);
            else {
                mView.findViewById(R.id.llTop).setVisibility(View.VISIBLE);
                mView.findViewById(R.id.ibBack).setVisibility(View.VISIBLE);
                mView.findViewById(R.id.ibMenu).setVisibility(View.GONE);
                // Hands the back button to setIbBack so the click handlers below can fire it later
                // through getIbBack().
                setIbBack((ImageButton) mView.findViewById(R.id.ibBack));
            }

            mView.findViewById(R.id.btnArabic).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // The code is stored under the app name with this class's simple name as
                        // key, then read back, so the locale applied is whatever was stored. The
                        // English handler below differs only in storing "en".
                        CommonMethods.setStringPreference(mActivity, getString(R.string.app_name), SelectLanguageFragment.class.getSimpleName(), "ar");
                        updateLanguage(mActivity, CommonMethods.getStringPreference(mActivity, getString(R.string.app_name), SelectLanguageFragment.class.getSimpleName(), ""));
                        if (isStart)
                            CommonMethods.callFragment(WelcomeFragment.newInstance(), R.id.flFragmentContainer, 0, 0, mActivity, true);
                        else {
                            // The back click runs first so this screen is left before HomeFragment
                            // appears with fade animations. The start branch above instead opens
                            // WelcomeFragment with no animations (0, 0).
                            getIbBack().performClick();
                            CommonMethods.callFragment(HomeFragment.newInstance(), R.id.flFragmentContainer,
                                    R.anim.fade_in, R.anim.fade_out, mActivity, false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, e.getLocalizedMessage());
                    }
                }
            });

            mView.findViewById(R.id.btnEnglish).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        CommonMethods.setStringPreference(mActivity, getString(R.string.app_name), SelectLanguageFragment.class.getSimpleName(), "en");

                        updateLanguage(mActivity, CommonMethods.getStringPreference(mActivity, getString(R.string.app_name), SelectLanguageFragment.class.getSimpleName(), ""));
                        if (isStart)
                            CommonMethods.callFragment(WelcomeFragment.newInstance(), R.id.flFragmentContainer, 0, 0, mActivity, true);
                        else {
                            getIbBack().performClick();
                            CommonMethods.callFragment(HomeFragment.newInstance(), R.id.flFragmentContainer,
                                    R.anim.fade_in, R.anim.fade_out, mActivity, false);
                        }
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
     * Nothing to fetch, since the screen is fully built in initView.
     */
    @Override
    protected void loadData() {

    }

    /**
     * Stores isStart both in the field and in the arguments Bundle under "isStart", the key
     * initView reads.
     */
    public static SelectLanguageFragment newInstance(boolean isStart) {
        SelectLanguageFragment selectLanguageFragment = new SelectLanguageFragment();
        selectLanguageFragment.isStart = isStart;
        Bundle args = new Bundle();
        args.putBoolean("isStart", isStart);
        selectLanguageFragment.setArguments(args);
        return selectLanguageFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return CommonMethods.createView(mActivity, R.layout.fragment_select_language, null);

    }

    @Override
    public String getFragmentTag() {
        return SelectLanguageFragment.class.getSimpleName();
    }

    /**
     * Sets a new locale on the resources' current Configuration and pushes it back with the
     * current display metrics. After that, strings looked up through this context's resources use
     * the new language; for "ar" the locale becomes new Locale("ar"). Views already on screen keep
     * their text, and each click handler opens a new fragment after calling this.
     */
    public static void updateLanguage(Context ctx, String lang) {
        try {
            Resources resources = ctx.getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration config = resources.getConfiguration();
            config.locale = new Locale(lang);
            resources.updateConfiguration(config, dm);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getLocalizedMessage());
        }
    }
}
