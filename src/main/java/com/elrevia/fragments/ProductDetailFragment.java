/*
 * Shows one product with its image and a tappable count of its colour variants, then fetches the
 * variants and preloads each variant's first image as a bitmap. initView reads the product from
 * the field or, after recreation, from JSON in the arguments, fills the header and binds the count
 * label. loadData asks AppHandler for the variants only while the list is empty, updates the count
 * and starts getLensImages. That fills productImages and counts finished loads through
 * lensImageDone until the progress dialog can close. Tapping the count opens
 * ProductCategoryListFragment with the product, the variants and that same image map.
 */
package com.elrevia.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elrevia.R;
import com.elrevia.business.handlers.AppHandler;
import com.elrevia.business.models.ProductCategoryData;
import com.elrevia.business.models.ProductCategoryListResponse;
import com.elrevia.business.models.ProductData;
import com.elrevia.utility.CommonMethods;
import com.elrevia.utility.CommonObjects;
import com.elrevia.utility.Constants;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProductDetailFragment extends BaseFragment {

    private static final String ARG_PRODUCT = "productData";

    /**
     * Empty until the server answers; its size also decides whether loadData fetches at all.
     */
    private ArrayList<ProductCategoryData> productCategoryDataList = new ArrayList<>();
    private ProductData productData;
    private boolean isDownloadingComplete;
    /**
     * Null until getLensImages runs, which replaces it with a new map each time.
     */
    private Map<String, Bitmap> productImages;
    /**
     * Variants whose image preload has ended: with a bitmap, a failed load or no image at all.
     */
    private int lensImagesDone;

    @Override
    protected void loadData() {
        // Fetches only while the list is empty, so variants already loaded in this instance are
        // not requested again when the view is rebuilt.
        if (productCategoryDataList.size() == 0) {
            AppHandler.productsByCategory("" + productData.getId(), new AppHandler.ProductCategoryListListener() {
                @Override
                public void onProductCategoryList(ProductCategoryListResponse response) {
                    // Clearing first makes the list hold exactly the response data.
                    productCategoryDataList.clear();
                    productCategoryDataList.addAll(response.getData());
                    //Update View
                    ((TextView) mView.findViewById(R.id.tvLensCount)).setText("(" + productCategoryDataList.size() + ") " +
                            getString(R.string.view_colors));
                    getLensImages(productCategoryDataList);
                }

                // The error is dropped, so the list stays empty, the label keeps "(0)" and a tap
                // shows the no-products message.
                @Override
                public void onError(String message) {

                }
            });
        }
    }

    @Override
    protected void initView() {
        // After a recreation through the empty constructor the product comes from the arguments.
        if (productData == null) {
            productData = new Gson().fromJson(getArguments().getString(ARG_PRODUCT), ProductData.class);
        }
        mView.findViewById(R.id.ibBack).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.ibMenu).setVisibility(View.GONE);
        setIbBack((ImageButton) mView.findViewById(R.id.ibBack));
        ((TextView) mView.findViewById(R.id.tvTitle)).setText(productData.getName());

        showCartView();

        if (productData.getImage() != null) {
            CommonMethods.universalImageLoadTask(getContext(), productData.getImage().getFullPath(),
                    ((ImageView) mView.findViewById(R.id.ivSubProduct)), R.mipmap.place_holder_product);
        }
        ((TextView) mView.findViewById(R.id.tvLensCount)).setText("(" + productCategoryDataList.size() + ") " +
                getString(R.string.view_colors));
        // A non-empty list means the server callback has already run getLensImages, so
        // productImages is a map by this point, though it may still be filling. The same map
        // object is handed to the new fragment.
        mView.findViewById(R.id.tvLensCount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (productCategoryDataList.size() != 0) {
                    CommonMethods.callFragment(ProductCategoryListFragment.newInstance(productData,
                            productCategoryDataList, productImages), R.id.flFragmentPopup, 0,
                            0, mActivity, true);
                } else {
                    CommonMethods.showMessage(mActivity, "No products available for this category");
                }
            }
        });
    }

    private void showCartView() {
        mView.findViewById(R.id.flCart).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.flCart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonMethods.callFragment(CartItemListFragment.newInstance(), R.id.flFragmentPopup, 0,
                        0, mActivity, true);
            }
        });
        ((TextView) mView.findViewById(R.id.tvCartCount)).setText("" + CommonObjects.getCartItems().size());
    }

    public static ProductDetailFragment newInstance(ProductData productData) {
        ProductDetailFragment fragment = new ProductDetailFragment();
        fragment.productData = productData;
        Bundle args = new Bundle();
        args.putString(ARG_PRODUCT, new Gson().toJson(productData));
        fragment.setArguments(args);
        // Records this fragment's tag in Constants.CURRENT_PAGE when the instance is created, not
        // when it is shown.
        Constants.CURRENT_PAGE = fragment.getFragmentTag();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return CommonMethods.createView(mActivity, R.layout.fragment_product_detail, null);
    }

    @Override
    public String getFragmentTag() {
        return ProductDetailFragment.class.getSimpleName();
    }

    /**
     * Builds a fresh map for each call, keyed "product_" plus the variant id, and skips variants
     * that have no images or whose image fails to load.
     */
    private void getLensImages(final ArrayList<ProductCategoryData> lensDataList) {
        productImages = new HashMap<>();
        lensImagesDone = 0;
        // Only the last variant hides the dialog, so with no variants it is not shown at all.
        if (lensDataList.size() != 0) {
            CommonMethods.showProgressDialog(CommonObjects.getContext());
        }
        for (final ProductCategoryData lensData : lensDataList) {
            if (lensData.getImages().size() != 0) {
                // Each load is asynchronous, and every result, success or failure, reports back
                // through lensImageDone.
                Glide.with(getActivity())
                        .asBitmap()
                        .load(lensData.getImages().get(0).getFullPath())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                // The bitmap is stored under the same "product_" plus id key that
                                // ProductCategoryListFragment looks up.
                                productImages.put("product_" + lensData.getId(), resource);
                                lensImageDone(lensDataList.size());
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                // No bitmap: the variants screen loads the image itself.
                                lensImageDone(lensDataList.size());
                            }
                        });
            } else {
                lensImageDone(lensDataList.size());
            }
        }
    }

    /**
     * Loading counts as complete only when every variant in the list has ended its preload, e.g. 6
     * variants need 6 calls, whether each gave a bitmap, failed or had no image.
     */
    private void lensImageDone(int variants) {
        // The pre-increment counts this call before the comparison, so the last of the expected
        // calls sets the flag and closes the dialog.
        if (++lensImagesDone == variants) {
            isDownloadingComplete = true;
            CommonMethods.hideProgressDialog();
        }
    }
}
