/*
 * Starts the app: it sets up the libraries the screens rely on, restores the saved sign-in state
 * and shows the first screen. The FCM token is requested without waiting, so getFcmToken returns
 * an empty string until the success callback stores the token. The sign-in response is read back
 * from preferences as JSON and published through CommonObjects for other classes. If that JSON
 * can't be parsed, the Places, image loader and fragment steps that follow it are skipped, and the
 * error is shown as a toast and logged.
 */
package com.elrevia.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.Places;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.elrevia.R;
import com.elrevia.business.models.SignInResponse;
import com.elrevia.fragments.SelectLanguageFragment;
import com.elrevia.fragments.SplashFragment;
import com.elrevia.utility.CommonMethods;
import com.elrevia.utility.CommonObjects;

public class MainActivity extends AppCompatActivity {
    public static String TAG = "MainActivity";
    private FragmentActivity mActivity;
    private String fcmToken = "";

    public String getFcmToken() {
        return fcmToken;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        try {
            // The activity is kept as a FragmentActivity because the preference and fragment
            // helpers take that type.
            mActivity = this;
            FirebaseApp.initializeApp(mActivity);
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    // Runs later on success only; a failed request leaves the token as an empty
                    // string.
                    fcmToken = instanceIdResult.getToken();
                }
            });
            // The shared context is set before the sign-in JSON is read, so code reached through
            // CommonObjects can already use it.
            CommonObjects.setContext(this);

            // The stored JSON is kept under the SignInResponse class's simple name, with an empty
            // string as the default when nothing was saved.
            SignInResponse signInResponse = new Gson().fromJson(CommonMethods.
                            getStringPreference(mActivity, getString(R.string.app_name), SignInResponse.class.getSimpleName(), ""),
                    SignInResponse.class);
            CommonObjects.setSignInResponse(signInResponse);
            //initialize google places server
            Places.initialize(getApplicationContext(), getString(R.string.google_api_id));
            //init the image loader
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).build());

            // A recreated activity, e.g. after the device is turned, keeps the fragments it restores
            // and applies the chosen language again, as the splash does at start.
            if (savedInstanceState == null) {
                CommonMethods.callFragment(SplashFragment.newInstance(), R.id.flFragmentContainer, R.anim.fade_in, R.anim.fade_out, mActivity, false);
            } else {
                // The language code is stored under SelectLanguageFragment's simple name; an empty
                // code means no language was chosen, so the locale is left as it is.
                String localeCode = CommonMethods.getStringPreference(mActivity, getString(R.string.app_name), SelectLanguageFragment.class.getSimpleName(), "");
                if (!localeCode.equals("")) {
                    SelectLanguageFragment.updateLanguage(mActivity, localeCode);
                }
            }
        }
        catch(JsonSyntaxException error) {
            error.printStackTrace();
            Toast.makeText(mActivity, error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            Log.e(TAG, error.getLocalizedMessage());
        }
    }
}
