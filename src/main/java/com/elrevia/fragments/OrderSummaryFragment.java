/*
 * Shows a checkout screen for the shared cart held in CommonObjects: it lists the cart items,
 * shows the money totals, collects contact details and a delivery address, and submits the order.
 * The address and the lat and lon fields are set either by a place-autocomplete activity, whose
 * result returns through onActivityResult, or by reading the current location. Pressing place
 * order first runs checkFieldsAreFill. If that passes, it builds a PlaceOrderInput from the form,
 * the coordinates and each cart line, and sends it through AppHandler. On success a dialog clears
 * the cart and replaces this screen with the home fragment.
 */
package com.elrevia.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baoyz.actionsheet.ActionSheet;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.location.aravind.getlocation.GeoLocator;
import com.elrevia.R;
import com.elrevia.adapters.OrderDetailListAdapter;
import com.elrevia.business.handlers.AppHandler;
import com.elrevia.business.models.CartItem;
import com.elrevia.business.models.OrderInput;
import com.elrevia.business.models.PlaceOrderInfoInput;
import com.elrevia.business.models.PlaceOrderInput;
import com.elrevia.business.models.PlaceOrderResponse;
import com.elrevia.utility.CommonMethods;
import com.elrevia.utility.CommonObjects;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Relies on BaseFragment for mView and mActivity, which initView uses to find every widget and to
 * show messages and dialogs.
 */
public class OrderSummaryFragment extends BaseFragment {
    private RecyclerView rvListItems;
    private TextView tvTotal, tvShippingCharges, tvTax, tvSubTotal, tvAddress;
    private EditText etCardNumber, etExpiry, etCvv, etName, etPhoneNumber, etEmail, etDiscountCode;
    private RadioButton rbCreditCard, rbCashOnDelivery;
    /**
     * Coordinates of the chosen address. They stay 0 until one of the two address pickers sets
     * them, and they are sent as strings when the order is placed.
     */
    private double lat, lon;
    /**
     * Tags the autocomplete launch so that onActivityResult can tell its result apart from any
     * other activity result.
     */
    private int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;

    @Override
    protected void initView() {
        CommonMethods.setupUI(mView, mActivity);
        mView.findViewById(R.id.ibMenu).setVisibility(View.GONE);
        mView.findViewById(R.id.ibBack).setVisibility(View.VISIBLE);
        setIbBack((ImageButton) mView.findViewById(R.id.ibBack));

        ((TextView) mView.findViewById(R.id.tvTitle)).setText(getString(R.string.order_summary));

        rvListItems = (RecyclerView) mView.findViewById(R.id.rvListItems);
        rvListItems.setLayoutManager(new LinearLayoutManager(mActivity.getApplicationContext()));
        // The adapter gets the same cart list that the totals and the order lines read, and that
        // the success dialog later clears.
        rvListItems.setAdapter(new OrderDetailListAdapter(CommonObjects.getCartItems()));

        mView.findViewById(R.id.btnPlaceOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When validation fails, it shows its own message and returns false, so no request
                // is built or sent.
                if (checkFieldsAreFill()) {
                    PlaceOrderInput input = new PlaceOrderInput();
                    PlaceOrderInfoInput infoInput = new PlaceOrderInfoInput();
                    infoInput.setName(etName.getText().toString());
                    // The field holds the number without a prefix, and "+966" is prepended, so
                    // typing 501234567 sends "+966501234567".
                    infoInput.setPhoneNumber("+966" + etPhoneNumber.getText().toString());
                    infoInput.setEmail(etEmail.getText().toString());
                    infoInput.setAddress(tvAddress.getText().toString());
                    infoInput.setLat(String.valueOf(lat));
                    infoInput.setLng(String.valueOf(lon));
                    List<OrderInput> orderInput = new ArrayList<>();
                    // Builds one order line per cart item, holding only the product id and the
                    // count. Prices are not sent, so the amounts shown on screen are not part of
                    // the request.
                    for (CartItem item: CommonObjects.getCartItems()) {
                        OrderInput order = new OrderInput();
                        order.setProductId(item.getProductCategoryData().getId());
                        order.setQuantity(item.getCount());
                        orderInput.add(order);
                    }
                    input.setOrderInfo(infoInput);
                    input.setOrder(orderInput);
                    // The payment method is taken from the credit-card radio alone, so any state
                    // in which it is unchecked sends "COD".
                    if (rbCreditCard.isChecked())
                        input.setPaymentMethod("CC");
                    else
                        input.setPaymentMethod("COD");
                    // Only a signed-in user has a user id attached. A guest order leaves it unset.
                    if (CommonObjects.getSignInResponse() != null)
                    input.setUserId(CommonObjects.getSignInResponse().getData().getUserData().getId());
                    // An untouched discount field sends an empty string rather than leaving the
                    // promo code unset.
                    input.setPromoCode(etDiscountCode.getText().toString());
                    // The request completes through the listener. A success shows the confirmation
                    // dialog, and an error shows the returned message, leaving the form and the
                    // cart as they were.
                    AppHandler.orderPlace(input, new AppHandler.PlaceOrderListener() {
                        @Override
                        public void onPlaceOrder(PlaceOrderResponse response) {
                            showSuccessMessage();
                        }

                        @Override
                        public void onError(String message) {
                            CommonMethods.showMessage(mActivity, message);
                        }
                    });
                }
            }
        });

        // These fields are looked up after the place-order listener is attached, which works
        // because the listener reads them only when clicked.
        tvTotal = (TextView) mView.findViewById(R.id.tvTotal);
        tvShippingCharges = (TextView) mView.findViewById(R.id.tvShippingCharges);
        tvTax = (TextView) mView.findViewById(R.id.tvTax);
        tvSubTotal = (TextView) mView.findViewById(R.id.tvSubTotal);

        etCardNumber = (EditText) mView.findViewById(R.id.etCardNumber);
        etExpiry = (EditText) mView.findViewById(R.id.etExpiry);
        etCvv = (EditText) mView.findViewById(R.id.etCvv);

        etName = (EditText) mView.findViewById(R.id.etName);
        etPhoneNumber = (EditText) mView.findViewById(R.id.etPhoneNumber);
        etEmail = (EditText) mView.findViewById(R.id.etEmail);
        etDiscountCode = (EditText) mView.findViewById(R.id.etDsicountCode);
        tvAddress = (TextView) mView.findViewById(R.id.tvAddress);

        // Total, shipping and tax are all written before the subtotal line. For a single item of
        // count 3 at 49.99, these give "SAR 149.97", "SAR 0" and "SAR 0", so the subtotal also
        // shows "SAR 149.97".
        tvTotal.setText("SAR " +orderTotal());
        tvShippingCharges.setText("SAR 0");
        tvTax.setText("SAR 0");
        tvSubTotal.setText("SAR " +orderSubTotal());
        rbCreditCard = (RadioButton) mView.findViewById(R.id.rbCreditCard);
        rbCashOnDelivery = (RadioButton) mView.findViewById(R.id.rbCashOnDelivery);

        // The two radios are toggled by hand so that exactly one stays checked. Choosing credit
        // card shows the payment-information panel, and cash on delivery hides it.
        rbCreditCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rbCreditCard.setChecked(true);
                rbCashOnDelivery.setChecked(false);
                mView.findViewById(R.id.llPaymentInformation).setVisibility(View.VISIBLE);
            }
        });

        rbCashOnDelivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rbCreditCard.setChecked(false);
                rbCashOnDelivery.setChecked(true);
                mView.findViewById(R.id.llPaymentInformation).setVisibility(View.GONE);
            }
        });
        tvAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet offers two choices: search address, then current location. Cancelling
                // or touching outside it closes the sheet with no change.
                ActionSheet.createBuilder(mActivity, mActivity.getSupportFragmentManager())
                        .setCancelButtonTitle(getString(R.string.cancel))
                        .setOtherButtonTitles(getString(R.string.search_address), getString(R.string.current_location))
                        .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        // The index follows the order passed to setOtherButtonTitles, so 0 is
                        // search and 1 is current location.
                        if (index == 0) {
                            // Set the fields to specify which types of place data to
                            // return after the user has made a selection.
                            List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);

                            // Start the autocomplete intent.
                            Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields)
                                    .build(mActivity);
                            // It is launched from the fragment rather than the activity, so the
                            // result arrives in this fragment's onActivityResult.
                            startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
                        } else if (index == 1) {
                            try {
                                // Any exception is printed and swallowed. Values assigned before
                                // the failing call keep their new values, so lat can change while
                                // the address text does not.
                                GeoLocator geoLocator = new GeoLocator(mActivity.getApplicationContext(), mActivity);
                                lat = geoLocator.getLattitude();
                                lon = geoLocator.getLongitude();
                                tvAddress.setText(geoLocator.getAddress());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).show();
            }
        });
        // Only a signed-in user gets the form pre-filled. The name is the first name, a space,
        // then the last name, and the phone field receives the stored cell number as-is.
        if (CommonObjects.getSignInResponse() != null) {
            etName.setText(CommonObjects.getSignInResponse().getData().getUserData().getBasicInfo().getFirstName() + " " + CommonObjects.getSignInResponse().getData().getUserData().getBasicInfo().getLastName());
            etPhoneNumber.setText(CommonObjects.getSignInResponse().getData().getUserData().getBasicInfo().getCellNo());
            etEmail.setText(CommonObjects.getSignInResponse().getData().getUserData().getEmail());
        }
    }

    public static OrderSummaryFragment newInstance() {
        return new OrderSummaryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated through CommonMethods with a null parent rather than the given
        // container.
        return CommonMethods.createView(mActivity, R.layout.fragment_order_summary, null);
    }

    @Override
    protected void loadData() {

    }

    @Override
    public String getFragmentTag() {
        // Returns the simple class name, "OrderSummaryFragment", as the tag.
        return OrderSummaryFragment.class.getSimpleName();
    }

    /**
     * Sums count times sale price over every cart item, keeping the fraction, so a count of 3 at
     * 49.99 adds 149.97. A whole total shows no decimals, and an empty cart gives 0.
     */
    private String orderTotal() {
        BigDecimal total = BigDecimal.ZERO;
        for (CartItem item: CommonObjects.getCartItems()) {
            total = total.add(BigDecimal.valueOf(item.getProductCategoryData().getSalePrice()).multiply(BigDecimal.valueOf(item.getCount())));
        }
        return total.stripTrailingZeros().toPlainString();
    }

    private String orderSubTotal() {
        // Reads the totals back from the labels, stripping "SAR", so it must run after the total,
        // shipping and tax texts are set. For example "SAR 150.5", "SAR 0" and "SAR 0" give 150.5.
        // new BigDecimal throws NumberFormatException if a label holds any text other than "SAR"
        // and a number.
        return new BigDecimal(tvTotal.getText().toString().replace("SAR", "").trim()).add(new BigDecimal(tvShippingCharges.getText().toString().replace("SAR", "").trim())).add(new BigDecimal(tvTax.getText().toString().replace("SAR", "").trim())).stripTrailingZeros().toPlainString();
    }

    /**
     * Checks the fields in a fixed order and keeps only the first failure. With the name and the
     * email both empty, only the name message appears. The email is checked for being non-empty
     * before it is checked for a valid format.
     */
    public boolean checkFieldsAreFill() {
        String message = "";
        if (etName.getText().toString().equals("")) {
            message = getString(R.string.name_field_can_not_be_empty);
        } else if (etPhoneNumber.getText().toString().equals("")) {
            message = getString(R.string.phone_number_field_can_not_be_empty);
        } else if (etEmail.getText().toString().equals("")){
            message = getString(R.string.email_field_can_not_be_empty);
        } else if (!CommonMethods.isEmailValid(etEmail.getText().toString())) {
            message = getString(R.string.enter_a_valid_email_address);
        } else if (tvAddress.getText().toString().equals("")) {
            message = getString(R.string.address_field_can_not_be_empty);
        }
        // An empty message means every check passed. Otherwise exactly one message is shown and
        // the method returns false.
        if (message.equals("")) {
            return true;
        } else {
            CommonMethods.showMessage(mActivity, message);
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed autocomplete result is ignored, so the previous address and
        // coordinates stay in place.
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Reads the selected place, with the requested fields, out of the result intent.
                Place place = Autocomplete.getPlaceFromIntent(data);

                if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
                    // The address text and the coordinates are updated together, so the
                    // coordinates sent match the shown address.
                    tvAddress.setText(place.getAddress());
                    lat = place.getLatLng().latitude;
                    lon = place.getLatLng().longitude;
                }
            }
        }
    }

    private void showSuccessMessage() {
        // The dialog is not cancelable, so the cart is cleared and the screen changes only through
        // the OK button.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.Base_Theme_AppCompat_Light_Dialog_Alert);
        builder.setMessage(getString(R.string.order_placed_successfully));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clears the shared cart list in place, which also empties the list the adapter
                // was given, before the home fragment is shown.
                CommonObjects.getCartItems().clear();
                CommonMethods.callFragment(HomeFragment.newInstance(), R.id.flFragmentContainer, R.anim.fade_in, R.anim.fade_out, mActivity, true);

            }
        });
        builder.create().show();
    }

    /**
     * Returns true when no sign-in response is stored, the same test that decides whether a user
     * id is attached and whether the form is pre-filled.
     */
    private boolean isGuest() {
        return CommonObjects.getSignInResponse() == null;
    }
}
