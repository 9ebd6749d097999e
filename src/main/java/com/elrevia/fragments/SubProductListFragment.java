/*
 * Shows the subcategories of one category in a vertical list, with a back button and a cart
 * shortcut in the header. newInstance stores the category in a field and as JSON in the arguments.
 * initView restores it if needed and sets up the header and cart. loadData then takes the list
 * from Constants.subcategories, which SplashFragment fills under "sub_category_" plus the category
 * id, or fetches it from the server when that entry is missing or empty. Either way the items are
 * copied into productDataList and createCustomAdapter attaches them. loadData needs productData
 * and rvListItems, so it depends on initView having run first.
 */
package com.elrevia.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.library.FocusResizeScrollListener;
import com.elrevia.R;
import com.elrevia.adapters.SubProductListAdapter;
import com.elrevia.business.handlers.AppHandler;
import com.elrevia.business.models.ProductData;
import com.elrevia.business.models.ProductListResponse;
import com.elrevia.utility.CommonMethods;
import com.elrevia.utility.CommonObjects;
import com.elrevia.utility.Constants;
import com.google.gson.Gson;

import java.util.ArrayList;

/***
 * This is product list fragment.
 *
 */
public class SubProductListFragment extends BaseFragment {

    private static final String ARG_PRODUCT = "productData";

    private RecyclerView rvListItems;
    private ProductData productData;
    /**
     * Filled by loadData and handed to the adapter. It is cleared before each fill, so a second
     * load replaces the items rather than doubling them.
     */
    private ArrayList<ProductData> productDataList = new ArrayList<>();

    /**
     * productData is set through newInstance, or read back here from the arguments after a
     * recreation. The title is read from it here and the list key is built from it in loadData.
     */
    @Override
    protected void initView() {

        // productData is null after a recreation through the empty constructor, when only the JSON
        // argument survives. The title, the cache key and the adapter all read productData, so
        // this restore must come first.
        if (productData == null) {
            productData = new Gson().fromJson(getArguments().getString(ARG_PRODUCT), ProductData.class);
        }
        mView.findViewById(R.id.ibBack).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.ibMenu).setVisibility(View.GONE);
        setIbBack((ImageButton) mView.findViewById(R.id.ibBack));
        ((TextView) mView.findViewById(R.id.tvTitle)).setText(productData.getName());
        // The cart count is written from the cart size at the time the view is built.
        showCartView();
        rvListItems = (RecyclerView) mView.findViewById(R.id.rvListItems);

    }

    /**
     * Builds a new adapter from the current productDataList on every call, passing the item height
     * from the _70sdp dimension and the category id. With a null RecyclerView the adapter is built
     * but not attached.
     */
    private void createCustomAdapter(final RecyclerView recyclerView, LinearLayoutManager linearLayoutManager) {
        SubProductListAdapter myCustomAdapter = new SubProductListAdapter(
                mActivity,
                (int) getResources().getDimension(R.dimen._70sdp),
                productData.getId()
        );

        myCustomAdapter.addItems(productDataList);

        if (recyclerView != null) {

            /**
             * Limiting fling of the recyclerview
             */
            recyclerView.setOnFlingListener(new RecyclerView.OnFlingListener() {
                @Override
                public boolean onFling(int velocityX, int velocityY) {

                    // A vertical velocity above 500 in either direction is clamped to 500 with the
                    // same sign, for example -1200 becomes -500, and the fling is started again by
                    // hand; returning true consumes the original fling. RecyclerView.fling passes
                    // the clamped value through this listener again. There 500 is not above the
                    // limit, so the listener returns false and the normal fling runs.
                    boolean isLimited = false;
                    if (Math.abs(velocityY) > 500) {
                        isLimited = true;
                        velocityY = (int) Math.signum(velocityY) * 500;
                        recyclerView.fling(velocityX, velocityY);
                    }

                    return isLimited;
                }
            });

            recyclerView.setLayoutManager(linearLayoutManager);
            // Tells the RecyclerView that its own size does not depend on the items, so adapter
            // changes need no full relayout.
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(myCustomAdapter);
            recyclerView.addOnScrollListener(
                    new FocusResizeScrollListener<>(myCustomAdapter, linearLayoutManager)
            );

        }
    }

    private void showCartView() {
        mView.findViewById(R.id.flCart).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.flCart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Opens the cart in the popup container rather than the main fragment container,
                // passing 0 for both animations.
                CommonMethods.callFragment(
                        CartItemListFragment.newInstance(),
                        R.id.flFragmentPopup,
                        0,
                        0,
                        mActivity,
                        true);
            }
        });

        ((TextView) mView.findViewById(R.id.tvCartCount)).setText(CommonObjects.getCartItems().size() + "");
    }

    @Override
    protected void loadData() {

        // A category that was never cached, or a cached empty list, triggers a server fetch;
        // otherwise the cached list is used directly.
        if (Constants.subcategories.get("sub_category_" + productData.getId()) == null
                || Constants.subcategories.get("sub_category_" + productData.getId()).size() == 0) {
            // The fetched list is shown but not written back into Constants.subcategories. A
            // category missing from the cache is therefore fetched again each time this screen
            // loads.
            AppHandler.subProducts(productData.getId() + "", new AppHandler.ProductListListener() {
                @Override
                public void onProductList(ProductListResponse response) {
                    productDataList.clear();
                    productDataList.addAll(response.getData());
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
                    createCustomAdapter(rvListItems, linearLayoutManager);
                }

                @Override
                public void onError(String message) {
                    CommonMethods.showMessage(mActivity, message);
                }
            });
        } else {
            productDataList.clear();
            // Only the items are copied into productDataList; the cached list object itself is not
            // handed to the adapter.
            productDataList.addAll(Constants.subcategories.get("sub_category_" + productData.getId()));
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
            createCustomAdapter(rvListItems, linearLayoutManager);
        }
    }

    public SubProductListFragment() {
    }

    /**
     * productData is held in a field and, as JSON, in the fragment arguments, so a fragment that
     * the system recreates through the empty constructor has it too.
     */
    public static SubProductListFragment newInstance(ProductData productData) {
        SubProductListFragment fragment = new SubProductListFragment();
        fragment.productData = productData;
        Bundle args = new Bundle();
        args.putString(ARG_PRODUCT, new Gson().toJson(productData));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        return CommonMethods.createView(mActivity, R.layout.fragment_sub_product_list, null);
    }

    @Override
    public String getFragmentTag() {
        return SubProductListFragment.class.getSimpleName();
    }

}
