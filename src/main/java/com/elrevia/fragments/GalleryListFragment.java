/*
 * Shows the gallery as a three-column grid and starts adding a new image to it. initView sets up
 * the header, the grid with a GalleryListAdapter over galleryDataList, and a button that opens a
 * confirm dialog whose OK starts ImagePicker. loadData fetches the list through
 * AppHandler.galleryList, replaces the list's contents and sets a new adapter. A picked image
 * arrives in onActivityResult and is passed as a Bitmap to UploadGalleryImageFragment in the popup
 * container. Most steps are wrapped in try/catch blocks that print and log the exception instead
 * of letting it propagate.
 */
package com.elrevia.fragments;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mvc.imagepicker.ImagePicker;
import com.elrevia.R;
import com.elrevia.adapters.GalleryListAdapter;
import com.elrevia.business.handlers.AppHandler;
import com.elrevia.business.models.GalleryData;
import com.elrevia.business.models.GalleryListResponse;
import com.elrevia.utility.CommonMethods;

import java.util.ArrayList;

public class GalleryListFragment extends BaseFragment {
    /**
     * Every Log.e call in this class uses this tag.
     */
    public static String TAG="GalleryListFragment";
    private RecyclerView rvListItems;
    /**
     * This one list object is created once and handed to every adapter; loadData refills it in
     * place.
     */
    private ArrayList<GalleryData> galleryDataList=new ArrayList<>();
    @Override
    protected void initView() {
        try {
            mView.findViewById(R.id.ibBack).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.ibMenu).setVisibility(View.GONE);
            setIbBack((ImageButton) mView.findViewById(R.id.ibBack));
            ((TextView) mView.findViewById(R.id.tvTitle)).setText(getString(R.string.gallery));

            rvListItems=(RecyclerView)mView.findViewById(R.id.rvListItems);

            // The grid shows three items per row.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(mActivity.getApplicationContext(), 3);
            rvListItems.setLayoutManager(gridLayoutManager);
            // On first display the list is still empty, so the grid is blank until loadData's
            // callback fills it.
            rvListItems.setAdapter(new GalleryListAdapter(galleryDataList));



            // This button only opens the add-image confirmation.
            mView.findViewById(R.id.btnUpdateProfile).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showGalleryConfirmMessage();
                }
            });
        }catch (Exception ex){
            ex.printStackTrace();  Log.e(TAG,ex.getLocalizedMessage());
        }

    }

    /**
     * Shows a confirm dialog; on OK the image picker is opened to add a photo to the gallery
     *
     * @return always false
     */
    private boolean showGalleryConfirmMessage() {

        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity, R.style.Base_Theme_AppCompat_Light_Dialog_Alert);
            dialog.setMessage(getString(R.string.confirm_message));
            // With cancel disabled and no negative button, the dialog can only be closed with OK.
            dialog.setCancelable(false);
            dialog.setPositiveButton(getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        @TargetApi(Build.VERSION_CODES.M)
                        public void onClick(DialogInterface dialog, int buttonId) {
                            try {
                                // The current VM policy is replaced with one built with no
                                // detections set, just before the picker starts.
                                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                                StrictMode.setVmPolicy(builder.build());

                                // The picker is started from this fragment, and its result is
                                // handled in onActivityResult below.
                                ImagePicker.pickImage(GalleryListFragment.this,"Select your image:");
                            }catch (Exception ex){
                                ex.printStackTrace();  Log.e(TAG,ex.getLocalizedMessage());
                            }

                        }
                    });

            dialog.create().show();
        } catch (Exception ex) {
            ex.printStackTrace();  Log.e(TAG,ex.getLocalizedMessage());
        }
        return false;
    }

    @Override
    protected void loadData() {

        try {
            AppHandler.galleryList(new AppHandler.GalleryListListener() {
                @Override
                public void onGalleryList(GalleryListResponse galleryList) {
                    try {
                        // Clearing before addAll replaces the contents, so a repeated load does
                        // not duplicate items.
                        galleryDataList.clear();
                        galleryDataList.addAll(galleryList.getData());
                        // A fresh adapter over the same list makes the grid redraw with the new
                        // contents.
                        rvListItems.setAdapter(new GalleryListAdapter(galleryDataList));
                    }catch (Exception ex){
                        ex.printStackTrace();  Log.e(TAG,ex.getLocalizedMessage());
                    }

                }

                @Override
                public void onError(String err) {
                    // A failed load shows the error text and leaves the current list as it was.
                    CommonMethods.showMessage(mActivity,err);
                }
            });
        }catch (Exception ex){
            ex.printStackTrace();  Log.e(TAG,ex.getLocalizedMessage());
        }
    }

    public static GalleryListFragment newInstance() {
        GalleryListFragment frag = new GalleryListFragment();

        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return CommonMethods.createView(mActivity, R.layout.fragment_gallery_list, null);
    }

    @Override
    public String getFragmentTag() {
        return GalleryListFragment.class.getSimpleName();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 234 is the image picker's request code
        if (requestCode ==234) {
            try{
                // getImageFromResult turns the picker result into a Bitmap. When it yields null,
                // nothing is opened.
                final Bitmap bitmap = ImagePicker.getImageFromResult(mActivity, requestCode, resultCode, data);
                if (bitmap != null) {

                    // The Bitmap object itself is handed to the upload fragment, which is shown in
                    // R.id.flFragmentPopup.
                    CommonMethods.callFragment(UploadGalleryImageFragment.newInstance(bitmap),
                            R.id.flFragmentPopup, 0, 0,
                            mActivity, true);

                }
            }catch (Exception ex){
                ex.printStackTrace();  Log.e(TAG,ex.getLocalizedMessage());
            }


        }
    }
}
