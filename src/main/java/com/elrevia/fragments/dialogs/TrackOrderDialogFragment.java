/*
 * Asks for an id, looks up that order through AppHandler.orderDetail, and on success shows
 * TrackOrderFragment with the response data in flFragmentPopup before closing itself. An error
 * from the lookup is shown as a message and the dialog stays open for another try. The back key
 * and outside taps are ignored, so only Track or Cancel act. Any exception while building the
 * dialog is printed and makes onCreateDialog return null.
 */
package com.elrevia.fragments.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.elrevia.R;
import com.elrevia.business.handlers.AppHandler;
import com.elrevia.business.models.MyOrderResponse;
import com.elrevia.fragments.TrackOrderFragment;
import com.elrevia.utility.CommonMethods;

public class TrackOrderDialogFragment extends DialogFragment {
    public static String TAG = TrackOrderDialogFragment.class.getSimpleName();
    /**
     * Set in onCreateDialog; used to show messages and as the context passed to callFragment.
     */
    private Context context;
    private View customView;
    private EditText etProductId;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        try {
            context = getContext();
            // the content
            customView = CommonMethods.createView(context, R.layout.fragment_dialog_track_order, null);
            //creating the dialog
            Dialog dialog = new Dialog(context, R.style.AppTheme);
            if (dialog.getWindow() != null) {
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.colorBlackTrans)));
            }
            // With setCanceledOnTouchOutside(false) below, neither back nor an outside tap cancels
            // the dialog.
            dialog.setCancelable(false);

            etProductId = (EditText) customView.findViewById(R.id.etProductId);
            customView.findViewById(R.id.btnTrack).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (checkFieldsAreFill()) {
                            // The id is sent exactly as typed, without trimming;
                            // checkFieldsAreFill only rejects empty text.
                            AppHandler.orderDetail(etProductId.getText().toString(), new AppHandler.MyOrderListener() {
                                @Override
                                public void onMyOrder(MyOrderResponse myOrderResponse) {
                                    try {
                                        // The new screen is shown first and the dialog dismissed
                                        // after; if callFragment throws, dismiss is skipped and
                                        // the dialog stays up.
                                        CommonMethods.callFragment(TrackOrderFragment.newInstance(myOrderResponse.getData()), R.id.flFragmentPopup, 0, 0, context, true);
                                        dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(String error) {
                                    // The dialog stays open with the typed id, so Track can be
                                    // pressed again.
                                    CommonMethods.showMessage(context, error);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, e.getLocalizedMessage());
                    }
                }
            });
            customView.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // Focus lets the key listener see key events. A back key-down is consumed by returning
            // true, and other keys pass through.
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
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns true only for a non-empty id. An empty one shows product_id_field_cant_be_empty and
     * returns false, as does any exception, while a single space passes.
     */
    public boolean checkFieldsAreFill() {
        try {
            String error = "";

            if (etProductId.getText().toString().equals("")) {
                error = getString(R.string.product_id_field_cant_be_empty);
            }

            if (error.equals("")) {
                return true;
            } else {
                CommonMethods.showMessage(context, error);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getLocalizedMessage());
        }

        return false;
    }
}
