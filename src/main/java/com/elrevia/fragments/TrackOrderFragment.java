/*
 * Shows one order on a screen: initView fills the header fields, a list of line items, the money
 * rows and the delivery contact from one MyOrderData. The order comes from the field that
 * newInstance sets or, when that field is null, from the Gson JSON copy kept in the arguments
 * under ARG_ORDER. The total is worked out here with BigDecimal from each item's sale price and
 * quantity, while subtotal and discount are shown as the order reports them. Shipping and tax are
 * shown as fixed zeros, and loadData does nothing.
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

import com.elrevia.R;
import com.elrevia.adapters.ProductsOrderedListAdapter;
import com.elrevia.business.models.MyOrderData;
import com.elrevia.business.models.ProductsOrdered;
import com.elrevia.utility.CommonMethods;
import com.google.gson.Gson;

import java.math.BigDecimal;

import ozaydin.serkan.com.image_zoom_view.ImageViewZoom;

/**
 * Shows one order's details, line items and delivery contact. newInstance also keeps the order in
 * the arguments, so a fragment that the system recreates reads it back from there.
 */
public class TrackOrderFragment extends BaseFragment {

    private RecyclerView rvListItems;

    private TextView tvOrder, tvCreatedDate, tvDeliveryDate, tvTransactionId, tvStatus, tvPaymentMethod, tvComments, tvTotal,
            tvShippingCharges, tvTax, tvSubTotal, tvDiscountedPrice, tvName, tvPhoneNumber, tvEmail, tvAddress;

    private ImageViewZoom ivProduct;

    /**
     * Bundle key under which newInstance stores the order as JSON and initView reads it back.
     */
    private static final String ARG_ORDER = "myOrderData";

    /**
     * Set by newInstance; after a recreation initView reads it back from the arguments Bundle.
     */
    private MyOrderData myOrderData;

    @Override
    protected void initView() {
        if (myOrderData == null) {
            // Reached only when the field is unset; getArguments() returns null unless arguments
            // were set, so the fragment must have been built through newInstance.
            myOrderData = new Gson().fromJson(getArguments().getString(ARG_ORDER), MyOrderData.class);
        }
        // The back button is shown and the menu hidden before the base class is handed the back
        // button.
        mView.findViewById(R.id.ibBack).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.ibMenu).setVisibility(View.GONE);
        setIbBack((ImageButton) mView.findViewById(R.id.ibBack));

        ((TextView) mView.findViewById(R.id.tvTitle)).setText(getString(R.string.track_order));

        tvOrder = (TextView) mView.findViewById(R.id.tvOrder);
        tvCreatedDate = (TextView) mView.findViewById(R.id.tvCreatedDate);
        tvDeliveryDate = (TextView) mView.findViewById(R.id.tvDeliveryDate);
        tvTransactionId = (TextView) mView.findViewById(R.id.tvTransactionId);
        tvStatus = (TextView) mView.findViewById(R.id.tvStatus);
        tvPaymentMethod = (TextView) mView.findViewById(R.id.tvPaymentMethod);
        tvComments = (TextView) mView.findViewById(R.id.tvComments);
        tvTotal = (TextView) mView.findViewById(R.id.tvTotal);
        tvShippingCharges = (TextView) mView.findViewById(R.id.tvShippingCharges);
        tvTax = (TextView) mView.findViewById(R.id.tvTax);
        tvSubTotal = (TextView) mView.findViewById(R.id.tvSubTotal);
        tvDiscountedPrice = (TextView) mView.findViewById(R.id.tvDiscountedPrice);
        tvName = (TextView) mView.findViewById(R.id.tvName);
        tvPhoneNumber = (TextView) mView.findViewById(R.id.tvPhoneNumber);
        tvEmail = (TextView) mView.findViewById(R.id.tvEmail);
        tvAddress = (TextView) mView.findViewById(R.id.tvAddress);
        rvListItems = (RecyclerView) mView.findViewById(R.id.rvListItems);

        rvListItems.setLayoutManager(new LinearLayoutManager(mActivity.getApplicationContext()));
        // The adapter and orderTotal read the same product list from the order.
        rvListItems.setAdapter(new ProductsOrderedListAdapter(myOrderData.getProductsOrdered()));

        tvOrder.setText(getString(R.string.order) + " # " + myOrderData.getId());
        tvCreatedDate.setText(CommonMethods.getDateFormatted(myOrderData.getCreatedAt()));
        // The delivery date is fixed text; nothing in the order is read for it.
        tvDeliveryDate.setText("N/A");
        tvTransactionId.setText(myOrderData.getOrderNumber());
        // The raw status is shown first, so a status other than the two known values stays as
        // received.
        tvStatus.setText(myOrderData.getStatus());

        // The status is lowercased before the comparison, so "Pending" or "COMPLETED" also map to
        // the localized strings.
        if (myOrderData.getStatus().toLowerCase().equals("pending")) {
            tvStatus.setText(getString(R.string.pending));
        } else if (myOrderData.getStatus().toLowerCase().equals("completed")) {
            tvStatus.setText(getString(R.string.completed));
        }

        // Only the exact code "CC" maps to credit card; any other value, including "cc", shows
        // cash on delivery.
        if (myOrderData.getPaymentMethod().equals("CC")) {
            tvPaymentMethod.setText(getString(R.string.credit_card));
        } else {
            tvPaymentMethod.setText(getString(R.string.cash_on_delivery));
        }

        // The total comes from the line items, not from a total field on the order.
        tvTotal.setText("SAR " + orderTotal());
        tvDiscountedPrice.setText("SAR " + myOrderData.getDiscount());
        tvShippingCharges.setText("SAR 0");
        tvTax.setText("SAR 0");
        tvSubTotal.setText("SAR "+myOrderData.getAmount());

        if (myOrderData.getOrderInfo() != null) {
            tvName.setText(myOrderData.getOrderInfo().getName());
            tvPhoneNumber.setText(myOrderData.getOrderInfo().getPhoneNumber());
            // An empty email hides the view, but its text is still set on the next line.
            if (myOrderData.getOrderInfo().getEmail().equals("")) {
                tvEmail.setVisibility(View.GONE);
            }
            tvEmail.setText(myOrderData.getOrderInfo().getEmail());
            tvAddress.setText(myOrderData.getOrderInfo().getAddress());
        } else {
            // Without order info, all four contact fields show N/A.
            tvName.setText("N/A");
            tvPhoneNumber.setText("N/A");
            tvEmail.setText("N/A");
            tvAddress.setText("N/A");
        }
    }

    public static TrackOrderFragment newInstance(MyOrderData myOrderData) {
        TrackOrderFragment fragment = new TrackOrderFragment();
        // The field serves this instance at once, and the JSON copy in the arguments lets initView
        // rebuild the order when the field is null.
        fragment.myOrderData = myOrderData;
        Bundle args = new Bundle();
        args.putString(ARG_ORDER, new Gson().toJson(myOrderData));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is built through CommonMethods.createView with the activity and a null
        // parent; the inflater and container passed in are not used.
        return CommonMethods.createView(mActivity, R.layout.fragment_track_order, null);
    }

    @Override
    protected void loadData() {

    }

    @Override
    public String getFragmentTag() {
        // The tag is the simple class name, so every instance shares it.
        return TrackOrderFragment.class.getSimpleName();
    }

    /**
     * Adds quantity × sale price for every line item, keeping any fraction. For example, 2 × 150 +
     * 1 × 75 gives 375, and 2 × 49.99 gives 99.98. An empty list gives 0.
     */
    private String orderTotal() {
        BigDecimal orderTotal = BigDecimal.ZERO;
        for (ProductsOrdered productsOrdered : myOrderData.getProductsOrdered()) {
            orderTotal = orderTotal.add(BigDecimal.valueOf(productsOrdered.getSalePrice()).multiply(BigDecimal.valueOf(productsOrdered.getQuantity())));
        }
        // stripTrailingZeros followed by toPlainString prints plain digits: 2 × 150.0 gives 300.0,
        // which strips to 3E+2 and prints as "300".
        return orderTotal.stripTrailingZeros().toPlainString();
    }

    /**
     * Reads the labels back and strips "SAR". new BigDecimal throws unless each label holds "SAR "
     * followed by a number, as set in initView.
     */
    private String orderSubTotal() {
        // With the labels set by initView, for example "SAR 375", "SAR 0" and "SAR 0", this
        // returns "375".
        return new BigDecimal(tvTotal.getText().toString().replace("SAR", "").trim()).add(
                new BigDecimal(tvShippingCharges.getText().toString().replace("SAR", "").trim())).add(
                new BigDecimal(tvTax.getText().toString().replace("SAR", "").trim())).stripTrailingZeros().toPlainString();
    }

}
