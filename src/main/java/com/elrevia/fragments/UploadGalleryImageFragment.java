/*
 * Shows one bitmap in a zoomable view with title and description fields, and uploads the picture
 * with that text when Done is pressed. The bitmap arrives through newInstance and lives only in a
 * field. When the screen is saved, onSaveInstanceState stores the path of the file
 * CommonMethods.getPathFile returns for it, and onCreate decodes that file again after a
 * recreation, before initView puts it on screen. Done runs checkFieldsAreFill and then
 * AppHandler.uploadGalleryImage; success opens a dialog whose OK clicks the back button kept by
 * setIbBack.
 */
package com.elrevia.fragments;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elrevia.R;
import com.elrevia.business.handlers.AppHandler;
import com.elrevia.business.models.ProfilePictureUpdateResponse;
import com.elrevia.business.models.SignUpInput;
import com.elrevia.business.models.UploadGalleryImageInput;
import com.elrevia.utility.CommonMethods;

import ozaydin.serkan.com.image_zoom_view.ImageViewZoom;

public class UploadGalleryImageFragment extends BaseFragment {
    public static String TAG = UploadGalleryImageFragment.class.getSimpleName();
    private ImageViewZoom ivGalleryImage;
    private EditText etTitle;
    private EditText etDescription;
    /**
     * The picture on screen and the one uploaded; null when newInstance got null or a restore
     * could not decode the saved file.
     */
    private Bitmap image;
    /**
     * Used both as the Bundle key for the saved path and as the third argument to getPathFile when
     * saving.
     */
    private static final String IMAGE = "image";

    @Override
    protected void initView() {
        // Any exception here is logged and ends setup early, so every step after the failing one
        // is skipped.
        try {
            mView.findViewById(R.id.ibBack).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.ibMenu).setVisibility(View.GONE);
            // Kept so that showUpdateMessage can later click this same button through getIbBack.
            setIbBack((ImageButton) mView.findViewById(R.id.ibBack));
            TextView tvTitle = (TextView) mView.findViewById(R.id.tvTitle);
            tvTitle.setText(getString(R.string.upload_picture));

            etTitle = (EditText) mView.findViewById(R.id.etTitle);
            etDescription = (EditText) mView.findViewById(R.id.etDescription);

            mView.findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Only the title is required; an empty description is sent as an empty
                        // string.
                        if (checkFieldsAreFill()){
                            UploadGalleryImageInput uploadGalleryImageInput = new UploadGalleryImageInput();
                            uploadGalleryImageInput.setTitle(etTitle.getText().toString());
                            uploadGalleryImageInput.setDescription(etDescription.getText().toString());

                            // The upload carries the text fields plus the file getPathFile returns
                            // for the bitmap; the success callback ignores the response body and
                            // only shows the dialog.
                            AppHandler.uploadGalleryImage(uploadGalleryImageInput, CommonMethods.getPathFile(mActivity, image, SignUpInput.class.getSimpleName()), new AppHandler.ProfilePictureUpdateListener() {
                                @Override
                                public void onProfilePictureUpdate(ProfilePictureUpdateResponse profilePictureUpdateResponse) {
                                    showUpdateMessage();
                                }

                                @Override
                                public void onError(String error) {
                                    // On failure the error text is shown and the fields keep their
                                    // values, so pressing Done again repeats the whole upload.
                                    CommonMethods.showMessage(mActivity, error);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, e.getLocalizedMessage());
                    }
                }
            });

            ivGalleryImage = (ImageViewZoom) mView.findViewById(R.id.ivGalleryImage);
            // Set by newInstance, or read back in onCreate after a recreation.
            ivGalleryImage.setImageBitmap(image);

            CommonMethods.setupUI(mView, mActivity);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Nothing to fetch: everything on this screen comes from the bitmap passed to newInstance.
     */
    @Override
    protected void loadData() {

    }

    /**
     * The bitmap goes straight into the field, not into the arguments Bundle, so a
     * system-recreated instance starts with image null and depends on the path saved by
     * onSaveInstanceState.
     */
    public static UploadGalleryImageFragment newInstance(Bitmap image) {
        UploadGalleryImageFragment uploadGalleryImageFragment = new UploadGalleryImageFragment();
        uploadGalleryImageFragment.image = image;
        return uploadGalleryImageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated screen reads its picture back from the file kept below.
        if (image == null && savedInstanceState != null) {
            image = BitmapFactory.decodeFile(savedInstanceState.getString(IMAGE));
        }
    }

    /**
     * The picture is kept in a file, not in the saved state, which a bitmap would overfill.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // getPathFile is called on every save, and only the path string goes into the Bundle;
        // onCreate reads it back under the same key.
        outState.putString(IMAGE, CommonMethods.getPathFile(mActivity, image, IMAGE).getPath());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater, container and saved state are not used; the layout comes from
        // CommonMethods.createView with no parent.
        return CommonMethods.createView(mActivity, R.layout.fragment_upload_gallery_image, null);
    }

    @Override
    public String getFragmentTag() {
        return UploadGalleryImageFragment.class.getSimpleName();
    }

    /**
     * Returns true only for a non-empty title; otherwise it shows the message and returns false,
     * and any exception also yields false. A title of a single space passes because the text is
     * not trimmed, while an empty title shows the title_field_cant_be_empty string.
     */
    public boolean checkFieldsAreFill() {
        try {
            String error = "";

            if (etTitle.getText().toString().equals("")) {
                error = getString(R.string.title_field_cant_be_empty);
            }

            if (error.equals("")) {
                return true;
            } else {
                CommonMethods.showMessage(mActivity, error);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getLocalizedMessage());
        }

        return false;
    }

    private void showUpdateMessage() {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity,
                    R.style.Base_Theme_AppCompat_Light_Dialog_Alert);
            alertDialogBuilder.setMessage("Image uploaded successfully, press OK to proceed");
            // Neither the back key nor an outside tap dismisses the dialog. OK is the only way
            // out, and it leaves this screen by clicking the stored back button, the same way the
            // user's own back tap does.
            alertDialogBuilder.setCancelable(false);
            // positive button: OK goes back to the previous screen
            alertDialogBuilder.setPositiveButton(getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.M)
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                getIbBack().performClick();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getLocalizedMessage());
        }
    }
}
