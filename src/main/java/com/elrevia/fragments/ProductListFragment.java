/*
 * Shows a vertical list of products, with each row sized to a third of the list's measured height.
 * initView finds the RecyclerView and waits for its first layout to learn that height. loadData
 * fills productDataList from the cached Constants.categoriesList, or from AppHandler.products when
 * that cache is empty, and installs a fresh ProductListAdapter. The adapter may be installed
 * before or after the first layout, so both paths pass on the current height: the adapter gets it
 * when built, and the layout listener pushes it into any adapter already present.
 */
package com.elrevia.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.elrevia.R;
import com.elrevia.adapters.ProductListAdapter;
import com.elrevia.business.handlers.AppHandler;
import com.elrevia.business.models.ProductData;
import com.elrevia.business.models.ProductListResponse;
import com.elrevia.utility.CommonMethods;
import com.elrevia.utility.Constants;

import java.util.ArrayList;

public class ProductListFragment extends BaseFragment {

    public static String TAG = ProductListFragment.class.getSimpleName();
    private RecyclerView rvListItems;
    private ArrayList<ProductData> productDataList = new ArrayList<>();
    /**
     * Row height in pixels. It stays 0 until the first global layout, so an adapter built before
     * then receives 0 and is corrected by the layout listener.
     */
    private int height;

    @Override
    protected void initView() {
        try {
            rvListItems = mView.findViewById(R.id.rvListItems);
            rvListItems.setLayoutManager(new LinearLayoutManager(mActivity.getApplicationContext()));

            rvListItems.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {

                            try {
                                // Removed on its first call so the height is computed only once.
                                // Without this, every later layout pass, including the one
                                // notifyDataSetChanged triggers, would recompute and notify again.
                                rvListItems.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                // each item takes a third of the visible list height
                                height = rvListItems.getMeasuredHeight() / 3;

                                // If loadData has not installed an adapter yet, nothing happens
                                // here, and the adapter built later takes height from the field
                                // instead. For a list measured at 900 px, height is 300 and every
                                // row is told to use it.
                                if (rvListItems.getAdapter() != null) {
                                    ((ProductListAdapter) rvListItems.getAdapter()).setHeight(height);
                                    rvListItems.getAdapter().notifyDataSetChanged();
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

    @Override
    protected void loadData() {
        try {
            // A non-empty cache is used directly, and only an empty one triggers the request.
            // rvListItems must already have been set by initView, because both branches set its
            // adapter.
            if (Constants.categoriesList.size() == 0) {

                AppHandler.products(new AppHandler.ProductListListener() {
                    @Override
                    public void onProductList(ProductListResponse productListResponse) {
                        try {
                            productDataList.clear();
                            productDataList.addAll(productListResponse.getData());
                            ProductListAdapter productListAdapter = new ProductListAdapter(productDataList, height);
                            rvListItems.setAdapter(productListAdapter);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String message) {
                        // A failed request only shows its message, and the list keeps whatever it
                        // held before.
                        CommonMethods.showMessage(mActivity, message);
                    }
                });

            } else {
                productDataList.clear();
                productDataList.addAll(Constants.categoriesList);
                ProductListAdapter productListAdapter = new ProductListAdapter(productDataList, height);
                rvListItems.setAdapter(productListAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    public static ProductListFragment newInstance() {
        return new ProductListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return CommonMethods.createView(mActivity, R.layout.fragment_product_list, null);
    }

    @Override
    public String getFragmentTag() {
        return ProductListFragment.class.getSimpleName();
    }
}
