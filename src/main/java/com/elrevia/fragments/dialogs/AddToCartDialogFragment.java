/*
 * Asks how many of one product to add to the cart and appends the result to the shared list from
 * CommonObjects.getCartItems. The caller sets the category data, product data and listener before
 * the dialog is shown. Pressing Add runs checkFieldsAreFill, builds a CartItem from the parsed
 * count and both data objects, dismisses, then calls the listener. The back key and outside taps
 * are ignored, so only Add or Cancel close it.
 */
package com.elrevia.fragments.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.elrevia.R;
import com.elrevia.business.models.CartItem;
import com.elrevia.business.models.ProductCategoryData;
import com.elrevia.business.models.ProductData;
import com.elrevia.utility.CommonMethods;
import com.elrevia.utility.CommonObjects;

public class AddToCartDialogFragment extends DialogFragment {
    /**
     * Set in onCreateDialog and reused by checkFieldsAreFill to show its message.
     */
    private Context context;
    private View customView;
    private EditText etNumberOfItems;
    private ProductCategoryData productCategoryData;
    private ProductData productData;
    private OnCartItemAddedListener onCartItemAddedListener;

    public void setProductCategoryData(ProductCategoryData productCategoryData) {
        this.productCategoryData = productCategoryData;
    }

    public void setProductData(ProductData productData) {
        this.productData = productData;
    }

    public void setOnCartItemAddedListener(OnCartItemAddedListener onCartItemAddedListener) {
        this.onCartItemAddedListener = onCartItemAddedListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        context = getContext();
        // the content
        customView = CommonMethods.createView(context, R.layout.fragment_dialog_add_to_cart, null);
        //creating the dialog
        Dialog dialog = new Dialog(context, R.style.AppTheme);
        if (dialog.getWindow() != null) {
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.colorBlackTrans)));
        }
        // Together with setCanceledOnTouchOutside(false) below, this stops back or an outside tap
        // from cancelling the dialog.
        dialog.setCancelable(false);

        etNumberOfItems = (EditText) customView.findViewById(R.id.etNumberOfItems);
        customView.findViewById(R.id.btnAddToCart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkFieldsAreFill()) {
                    CartItem cartItem = new CartItem();
                    // checkFieldsAreFill has already refused text that isn't an int.
                    cartItem.setCount(Integer.parseInt(etNumberOfItems.getText().toString()));
                    cartItem.setProductCategoryData(productCategoryData);
                    cartItem.setProductData(productData);
                    // Each Add appends a new CartItem, so adding the same product twice gives two
                    // entries rather than one with a summed count.
                    CommonObjects.getCartItems().add(cartItem);
                    dismiss();
                    // The listener is called with no null check, so it must be set before Add is
                    // pressed; it runs after dismiss.
                    onCartItemAddedListener.onCartItemAddedListener();
                }
            }
        });
        customView.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The view takes focus so its key listener receives the back key. Returning true for a
        // back key-down consumes it, while every other key returns false and is handled as usual.
        customView.setFocusableInTouchMode(true);
        customView.requestFocus();
        customView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(customView);
        CommonMethods.setupUI(customView, context);

        return dialog;
    }

    /**
     * Accepts any text Integer.parseInt reads: "3", "0" and "-2" all pass, since no range is
     * checked. Empty text shows number_of_items_field_cant_be_empty, while "abc" or "3000000000",
     * which is beyond the int range, shows enter_a_valid_number_of_items. Returns true only when
     * no message was set.
     */
    public boolean checkFieldsAreFill() {
        String error = "";

        if (etNumberOfItems.getText().toString().equals("")) {
            error = getString(R.string.number_of_items_field_cant_be_empty);
        } else {
            try {
                Integer.parseInt(etNumberOfItems.getText().toString());
            } catch (NumberFormatException e) {
                error = getString(R.string.enter_a_valid_number_of_items);
            }
        }

        if (error.equals("")) {
            return true;
        } else {
            CommonMethods.showMessage(context, error);
            return false;
        }
    }

    /**
     * Implemented by the caller to react after an item is added. It gets no arguments; at call
     * time the new item is the last entry of CommonObjects.getCartItems.
     */
    public interface OnCartItemAddedListener {
        void onCartItemAddedListener();
    }
}
