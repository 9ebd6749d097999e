package com.elrevia.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.elrevia.R;
import com.elrevia.business.handlers.AppHandler;
import com.elrevia.business.models.ProductData;
import com.elrevia.business.models.ProductListResponse;
import com.elrevia.business.models.SignInInput;
import com.elrevia.business.models.SignInResponse;
import com.elrevia.utility.CommonMethods;
import com.elrevia.utility.CommonObjects;
import com.elrevia.utility.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/***
 * This is splash fragment.
 *
 */
public class SplashFragment extends BaseFragment {

    /**
     * Subcategory images are tracked separately and finish only when every category's response is
     * in and the images done match subCategoriesCount, a running total across those responses.
     */
    public static String TAG = SplashFragment.class.getSimpleName();
    private Map<String, Bitmap> images;
    private Map<String, Bitmap> subcategoryImages;
    private int subCategoriesCount = 0;
    private int categoryImagesDone = 0;
    private int subCategoryImagesDone = 0;
    private int subCategoryResponses = 0;
    public static Map<String, ArrayList<ProductData>> subcat = new HashMap<>();
    private boolean isDownloadingComplete;
    public static ArrayList<ProductData> subcategories;

    /**
     * Puts the fetched categories in Constants.categoriesList and loads each image as a bitmap.
     * Subcategory requests start only after every category image is done, loaded or failed.
     */
    public void loadProductsData() {
        CommonMethods.showProgressDialog(CommonObjects.getContext());
        AppHandler.products(new AppHandler.ProductListListener() {
            @Override
            public void onProductList(ProductListResponse response) {
                try {
                    // The list is replaced, not appended to: the count check below compares with its
                    // size, so a later start in the same process would wait for twice the images.
                    Constants.categoriesList.clear();
                    Constants.categoriesList.addAll(response.getData());
                    images = new HashMap<>();
                    for (final ProductData cat : Constants.categoriesList) {
                        Glide.with(getActivity())
                                .asBitmap()
                                .load(cat.getImage().getFullPath())
                                .error(Glide.with(getActivity()).asBitmap().load(R.mipmap.place_holder_product))
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                        // Images are keyed "cat_" + id. Subcategory loading starts
                                        // once one image per list entry is done; an image that
                                        // fails to load arrives here as the placeholder.
                                        images.put("cat_" + cat.getId(), bitmap);
                                        categoryImagesDone++;
                                        if (categoryImagesDone == Constants.categoriesList.size()) {
                                            Constants.categoryImages = images;
                                            for (ProductData data : Constants.categoriesList) {
                                                loadSubCategories(data.getId());
                                            }
                                        }
                                    }
                                });
                    }
                    // With no categories there is no image to wait for.
                    if (Constants.categoriesList.isEmpty()) {
                        isDownloadingComplete = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isDownloadingComplete = true;
                }
            }

            @Override
            public void onError(String message) {
                CommonMethods.showMessage(mActivity, message);
                // Home loads the categories itself when none were fetched here.
                isDownloadingComplete = true;
            }
        });
    }

    /**
     * Runs once per category. All calls share subCategoriesCount and subcategoryImages, so
     * completion is judged against the combined totals once every category's response is in.
     */
    private void loadSubCategories(final int categoryId) {
        AppHandler.subProducts(categoryId + "", new AppHandler.ProductListListener() {
            @Override
            public void onProductList(ProductListResponse response) {
                try {
                    CommonMethods.showProgressDialog(CommonObjects.getContext());
                    subcategories = new ArrayList<>();
                    subcategories.addAll(response.getData());

                    // Running total, for example 3 subcategories then 4 gives 7. The images done
                    // must reach it, after the last response, before isDownloadingComplete is set.
                    subCategoriesCount = subCategoriesCount + response.getData().size();
                    subCategoryResponses++;
                    // Both maps are keyed "sub_category_" + category id, and each gets its own
                    // copy of the list. SubProductListFragment reads Constants.subcategories with
                    // this same key.
                    Constants.subcategories.put("sub_category_" + categoryId, new ArrayList<>(response.getData()));
                    subcat.put("sub_category_" + categoryId, new ArrayList<>(response.getData()));

                    // Created only by the first response, so images from all categories collect in
                    // one map.
                    if (subcategoryImages == null) {
                        subcategoryImages = new HashMap<>();
                    }
                    // The last response may bring no subcategories, so no image ends the wait.
                    finishWhenSubCategoriesDone();
                    for (final ProductData cat : subcategories) {
                        Glide.with(getActivity())
                                .asBitmap()
                                .load(cat.getImage().getFullPath())
                                .error(Glide.with(getActivity()).asBitmap().load(R.mipmap.place_holder_product))
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                        // The "sub_cat_" prefix keeps these keys apart from the
                                        // "cat_" keys of category images.
                                        subcategoryImages.put("sub_cat_" + cat.getId(), bitmap);
                                        subCategoryImagesDone++;
                                        finishWhenSubCategoriesDone();
                                    }
                                });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isDownloadingComplete = true;
                }
            }

            @Override
            public void onError(String message) {
                CommonMethods.showMessage(mActivity, message);
                // A category left out here is fetched again when it is opened.
                subCategoryResponses++;
                finishWhenSubCategoriesDone();
            }
        });
    }

    /**
     * Ends the wait once every category's subcategory response is in and each of their images is
     * done.
     */
    private void finishWhenSubCategoriesDone() {
        if (subCategoryResponses == Constants.categoriesList.size() && subCategoryImagesDone == subCategoriesCount) {
            Constants.subcategoryImages = subcategoryImages;
            // This flag is the only signal the polling loop in initView waits for.
            isDownloadingComplete = true;
        }
    }

    public void downloadImages() {

    }

    /**
     * Starts loading, then checks the completion flag after 1000 ms and every 500 ms after that,
     * until downloading is complete. It then routes to language selection, welcome or home.
     */
    @Override
    protected void initView() {
        CommonObjects.setContext(mActivity);
        loadProductsData();
        final Handler handler = new Handler();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isDownloadingComplete) {
                        CommonMethods.hideProgressDialog();

                        // An empty stored locale means no language has been chosen yet, so
                        // language selection comes first.
                        if (CommonMethods.getStringPreference(mActivity, getString(R.string.app_name), SelectLanguageFragment.class.getSimpleName(), "").equals("")) {
                            CommonMethods.callFragment(SelectLanguageFragment.newInstance(true), R.id.flFragmentContainer, R.anim.fade_in, R.anim.fade_out, mActivity, false);
                        } else {
                            String localeCode = CommonMethods.getStringPreference(mActivity, getString(R.string.app_name), SelectLanguageFragment.class.getSimpleName(), "");
                            SelectLanguageFragment.updateLanguage(mActivity, localeCode);

                            // If no sign-in input can be read, this yields null and the welcome
                            // screen is shown. Malformed JSON throws JsonSyntaxException instead,
                            // which ends polling without navigating.
                            SignInInput signInInput = new Gson().fromJson(CommonMethods.getStringPreference(mActivity, getString(R.string.app_name), SignInInput.class.getSimpleName(), ""), SignInInput.class);
                            if (signInInput == null) {
                                CommonMethods.callFragment(WelcomeFragment.newInstance(), R.id.flFragmentContainer, R.anim.fade_in, R.anim.fade_out, mActivity, false);
                            } else {
                                CommonObjects.setSignInResponse(new Gson().fromJson(CommonMethods.getStringPreference(mActivity, getString(R.string.app_name), SignInResponse.class.getSimpleName(), ""), SignInResponse.class));
                                CommonMethods.callFragment(HomeFragment.newInstance(), R.id.flFragmentContainer, R.anim.fade_in, R.anim.fade_out, mActivity, false);
                            }
                        }
                    } else if (isAdded()) {
                        // Re-posting only happens in this branch, while the splash is shown. Once
                        // loading is complete, or an exception is caught below, polling stops.
                        handler.postDelayed(this, 500);
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getLocalizedMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getLocalizedMessage());
                }
            }
        }, 1000);
    }

    @Override
    protected void loadData() {
    }

    public static SplashFragment newInstance() {
        SplashFragment fragment = new SplashFragment();
        // CURRENT_PAGE is set when the instance is created, not when it is shown.
        Constants.CURRENT_PAGE = fragment.getFragmentTag();
        return fragment;
    }

    public SplashFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        return CommonMethods.createView(mActivity, R.layout.fragment_splash, null);
    }

    @Override
    public String getFragmentTag() {
        return SplashFragment.class.getSimpleName();
    }

}
