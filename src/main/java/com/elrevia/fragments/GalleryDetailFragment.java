/*
 * Shows one gallery item at full size with its title and like count, and lets a signed-in user
 * like or unlike it or share its image. newInstance keeps the GalleryData both in a field and as
 * Gson JSON in the arguments, and initView falls back to the JSON when the field is null. The like
 * button sends the toggled value through AppHandler.addGalleryLike. On success it updates the
 * count, the icon and the stored JSON. Sharing loads the image with Universal Image Loader, writes
 * it as a PNG under the app's files directory, and hands a FileProvider URI to a share chooser.
 */
package com.elrevia.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.elrevia.R;
import com.elrevia.business.handlers.AppHandler;
import com.elrevia.business.models.AddLikeInput;
import com.elrevia.business.models.AddLikeResponse;
import com.elrevia.business.models.GalleryData;
import com.elrevia.utility.CommonMethods;
import com.elrevia.utility.CommonObjects;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import ozaydin.serkan.com.image_zoom_view.ImageViewZoom;

public class GalleryDetailFragment extends BaseFragment {
    private static final String SHARED_DIRECTORY = "sharing";
    /**
     * Bitmap.compress ignores the quality hint for PNG, which is the format getShareableUri uses.
     */
    private static final int SHARED_IMAGE_QUALITY = 100;
    /**
     * Every share writes to this one file name, and FileOutputStream truncates it, so only the
     * latest shared image is kept.
     */
    private static final String SHARED_IMAGE_FILE = "shared_img.png";
    /**
     * This must match a FileProvider authority registered for the app, or
     * FileProvider.getUriForFile fails.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.elrevia.fileprovider";
    /**
     * The like callback changes this object in place and also writes it back into the arguments as
     * JSON.
     */
    private GalleryData galleryData;
    private TextView tvLikesCount;


    /**
     * galleryData is set through newInstance, or read back from the arguments when the fragment is
     * recreated, because every step below reads it.
     */
    @Override
    protected void initView() {
        if (galleryData == null) {
            galleryData = new Gson().fromJson(getArguments().getString(GalleryData.class.getSimpleName()), GalleryData.class);
        }
        mView.findViewById(R.id.ibBack).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.ibMenu).setVisibility(View.GONE);
        setIbBack((ImageButton) mView.findViewById(R.id.ibBack));
        ((TextView) mView.findViewById(R.id.tvTitle)).setText(galleryData.getTitle());

        tvLikesCount=(TextView) mView.findViewById(R.id.tvLikesCount);
        // Concatenating with "" passes text. A bare int given to setText would be taken as a
        // string resource id.
        tvLikesCount.setText(""+galleryData.getLikes());

        // With no image object, nothing is loaded here and the share button later passes an empty
        // link.
        if (galleryData.getImages()!=null){
            CommonMethods.universalImageLoadTask(galleryData.getImages().getFullPath(),((ImageViewZoom)mView.findViewById(R.id.ivGallery)),R.mipmap.place_holder_product);

        }

        mView.findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                String link="";
                if (galleryData.getImages()!=null){
                    link=galleryData.getImages().getFullPath();
                }

                shareProduct(link,galleryData.getTitle());
            }
        });


        final Button btnLike=(Button) mView.findViewById(R.id.btnLike);
        btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For guests this shows a message and returns false, so no request is built; the
                // user id lookup below relies on a sign-in response being present.
                if (showIsGuestDialog()){
                    final AddLikeInput addLikeInput=new AddLikeInput();
                    // The value sent is the opposite of the current state: likedByMe 0 sends "1",
                    // any other value sends "0".
                    addLikeInput.setLike("0");
                    if (galleryData.getLikedByMe().equals(0)){
                        addLikeInput.setLike("1");
                    }
                    addLikeInput.setMediaId(""+galleryData.getMediaId());
                    addLikeInput.setUserId(""+CommonObjects.getSignInResponse().getData().getUserData().getId());

                    AppHandler.addGalleryLike(addLikeInput, new AppHandler.AddLikeListener() {
                        @Override
                        public void onAddLike(AddLikeResponse response) {
                            // The new state comes from the value that was sent; the response
                            // object is not read.
                            galleryData.setLikedByMe(Integer.valueOf(addLikeInput.getLike()));

                            // Example: with 5 likes and likedByMe 1, "0" is sent, so the count
                            // becomes 4 and the plain icon returns. With likedByMe 0 the count
                            // goes to 6 and the selected icon shows.
                            if (addLikeInput.getLike().equals("0")){
                                galleryData.setLikes(galleryData.getLikes()-1);
                                tvLikesCount.setText(""+galleryData.getLikes());

                                btnLike.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_like, 0);
                            }else{
                                galleryData.setLikes(galleryData.getLikes()+1);
                                tvLikesCount.setText(""+galleryData.getLikes());

                                btnLike.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_like_selected, 0);
                            }
                            // A recreated screen reads the liked state and count back from here.
                            getArguments().putString(GalleryData.class.getSimpleName(), new Gson().toJson(galleryData));
                        }

                        @Override
                        public void onError(String err) {
                            CommonMethods.showMessage(mActivity,err);

                        }
                    });
                }

            }
        });

        // This sets the starting icon from likedByMe; after that, the like callback keeps it in
        // step.
        if (galleryData.getLikedByMe().equals(0)){
            btnLike.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_like, 0);
        }else{
            btnLike.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_like_selected, 0);
        }

    }


    @Override
    protected void loadData() {

    }

    /**
     * The field saves a JSON parse on first display. The JSON argument survives recreation of the
     * fragment, when fields start out null again.
     */
    public static GalleryDetailFragment newInstance(GalleryData galleryData) {
        GalleryDetailFragment frag = new GalleryDetailFragment();
        frag.galleryData = galleryData;
        Bundle args = new Bundle();
        args.putString(GalleryData.class.getSimpleName(), new Gson().toJson(galleryData));
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return CommonMethods.createView(mActivity, R.layout.fragment_gallery_detail, null);
    }


    /**
     * Returns whether the user is a guest (not signed in)
     * @return true if no user is signed in
     */
    private boolean isGuest(){
        return CommonObjects.getSignInResponse()==null;
    }

    /**
     * Returns true only for a signed-in user. For guests it shows a fixed message and returns
     * false, which stops the like handler.
     */
    private boolean showIsGuestDialog(){
        if (isGuest()){
            CommonMethods.showMessage(mActivity,"This feature isn't for guest user. Kindly logIn");
            return false;
        }


        return true;
    }

    /**
     * Share the product
     */
    private void shareProduct(String link, final String name) {
        // The failed, complete and cancelled callbacks each hide the progress dialog opened here;
        // the started callback does nothing.
        CommonMethods.showProgressDialog(mActivity);
        // Memory and disk caching let repeated shares of the same link reuse the loaded image.
        DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).delayBeforeLoading(0).build();
        ImageLoader.getInstance().loadImage(link, displayImageOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                CommonMethods.hideProgressDialog();
            }
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                // A null bitmap skips the share but still falls through to hide the dialog.
                if (bitmap != null) {
                    String desc = name + " color lens by Triple R Lens " + "http://play.google.com/store/apps/details?id="+mActivity.getPackageName();
                    // getShareableUri can return null, and shareData then sends the description as
                    // text only.
                    shareData(mActivity, desc, getShareableUri(mActivity, bitmap));
                }
                CommonMethods.hideProgressDialog();
            }
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                CommonMethods.hideProgressDialog();
            }
        });
    }


    public static void shareData(FragmentActivity fragmentActivity, String desc, Uri uri) {
        Intent shareProductIntent = new Intent(Intent.ACTION_SEND);
        shareProductIntent.setType("text/plain");
        shareProductIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        shareProductIntent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(desc) ? "" : desc);
        if (uri != null) {
            shareProductIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareProductIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareProductIntent.setType("image/*");
        }
        fragmentActivity.startActivity(Intent.createChooser(shareProductIntent, "Share this product"));
    }


    /**
     * The whole bitmap is compressed into memory first. Then the "sharing" folder is made sure to
     * exist under internal files, the bytes are written to the fixed file, and a content URI for
     * it is returned. If the folder cannot be created or the write throws, the error is logged and
     * null is returned.
     */
    private Uri getShareableUri(Context context, Bitmap image) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, SHARED_IMAGE_QUALITY, byteArrayOutputStream);

        File directory = new File(context.getFilesDir(), SHARED_DIRECTORY);
        // mkdirs is tried only when the folder is missing, and a false result means it could not
        // be created.
        if (!directory.isDirectory()) {
            if (!directory.mkdirs()) {
                Log.e(ProductCategoryListFragment.class.getSimpleName(), "Fail to create temp file for bitmap sharing.");
                return null;
            }
        }

        File file = new File(directory, SHARED_IMAGE_FILE);
        // try-with-resources closes the stream whether the write succeeds or throws.
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            fileOutputStream.write(byteArrayOutputStream.toByteArray());
            return FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file);
        } catch (IOException ioException) {
            Log.e(ProductCategoryListFragment.class.getSimpleName(), "Fail to write bitmap inside the temp file.");
            return null;
        }
    }

    @Override
    public String getFragmentTag() {
        return GalleryDetailFragment.class.getSimpleName();
    }
}
