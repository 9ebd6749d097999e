/*
 * Shows one product's colour variants: a horizontal list of variants plus a top section with the
 * selected variant's image, name, price, like count and up to three variation values. The product
 * and the variants arrive either as fields set by newInstance or, after recreation, as JSON read
 * back from the arguments in initView. selectedIndex links the tapped list position to the top
 * section, and updateTopItem rebinds the share, like and add-to-cart buttons to the variant shown.
 * Bitmaps the caller already loaded are reused from productImages for display and sharing;
 * otherwise the image is fetched by URL. Sharing writes the bitmap to an internal PNG file,
 * exposes it through a FileProvider URI and sends it with a text line through the system chooser.
 */
package com.elrevia.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.elrevia.R;
import com.elrevia.adapters.ProductCategoryListAdapter;
import com.elrevia.business.handlers.AppHandler;
import com.elrevia.business.models.AddLikeInput;
import com.elrevia.business.models.AddLikeResponse;
import com.elrevia.business.models.CartItem;
import com.elrevia.business.models.ProductCategoryData;
import com.elrevia.business.models.ProductData;
import com.elrevia.fragments.dialogs.AddToCartDialogFragment;
import com.elrevia.utility.CommonMethods;
import com.elrevia.utility.CommonObjects;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ozaydin.serkan.com.image_zoom_view.ImageViewZoom;

public class ProductCategoryListFragment extends BaseFragment {

    /**
     * Must match the authority of a FileProvider declared for the app, with the sharing directory
     * among its configured paths, or FileProvider.getUriForFile throws instead of returning a URI.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.elrevia.fileprovider";
    /**
     * One fixed file name, so each share overwrites the image written by the previous one.
     */
    private static final String SHARED_IMAGE_FILE = "shared_img.png";
    private static final String SHARED_DIRECTORY = "sharing";
    /**
     * PNG is lossless, so Bitmap.compress ignores the quality value for it; 100 only fills the
     * parameter.
     */
    private static final int SHARED_IMAGE_QUALITY = 100;
    /**
     * Bundle keys under which both newInstance forms store JSON and initView reads it back.
     */
    private static final String ARG_PRODUCT = "productData";
    private static final String ARG_VARIANTS = "productCategoryDataList";

    private RecyclerView rvListItems;
    private ImageViewZoom ivProductCategory;
    private TextView tvName;
    private TextView tvPrice;
    private TextView tvDiameter;
    private TextView tvBaseCarve;
    private TextView tvReferenceCode;
    private TextView tvLikesCount;
    private ArrayList<ProductCategoryData> productCategoryDataList = new ArrayList<>();
    private ProductData productData;
    /**
     * Keyed "product_" plus the variant id. It is filled by the caller in the three-argument
     * newInstance and is otherwise an empty map, so lookups return null and images come by URL.
     */
    private Map<String, Bitmap> productImages = new HashMap<>();

    /**
     * Position in productCategoryDataList of the variant on top; it starts at 0, so initView needs
     * a non-empty list.
     */
    private int selectedIndex = 0;

    /**
     * Nothing to fetch here, because the product and the variants are handed in through
     * newInstance or the arguments.
     */
    @Override
    protected void loadData() {

    }

    @Override
    protected void initView() {
        // After a recreation through the empty constructor the product and its variants come from
        // the arguments; the variant images are then loaded again.
        if (productData == null) {
            productData = new Gson().fromJson(getArguments().getString(ARG_PRODUCT), ProductData.class);
            // The TypeToken keeps the generic element type, which erasure would lose, so Gson
            // builds ProductCategoryData objects rather than generic maps.
            productCategoryDataList = new Gson().fromJson(getArguments().getString(ARG_VARIANTS),
                    new TypeToken<ArrayList<ProductCategoryData>>() {}.getType());
        }
        mView.findViewById(R.id.ibBack).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.ibMenu).setVisibility(View.GONE);
        setIbBack((ImageButton) mView.findViewById(R.id.ibBack));
        ((TextView) mView.findViewById(R.id.tvTitle)).setText(getString(R.string.product_detail));

        // Makes the cart badge visible with the current cart size and makes it open the cart list.
        showCartView();

        rvListItems = (RecyclerView) mView.findViewById(R.id.rvListItems);
        // false keeps the normal item order.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity.getApplicationContext(),
                LinearLayoutManager.HORIZONTAL, false);
        rvListItems.setLayoutManager(linearLayoutManager);
        // The adapter gets the same list and image map this fragment uses, so its rows and the top
        // section read the same data.
        ProductCategoryListAdapter productCategoryListAdapter = new ProductCategoryListAdapter(productCategoryDataList, productImages,
                new ProductCategoryListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Set before the top section changes, because showAlreadyAddedCheckDialog
                        // reads selectedIndex to check the cart for this same variant.
                        selectedIndex = position;
                        updateTopItem(productCategoryDataList.get(position));
                    }
                });
        rvListItems.setAdapter(productCategoryListAdapter);

        ivProductCategory = (ImageViewZoom) mView.findViewById(R.id.ivProductCategory);
        tvName = (TextView) mView.findViewById(R.id.tvName);
        tvPrice = (TextView) mView.findViewById(R.id.tvPrice);
        tvDiameter = (TextView) mView.findViewById(R.id.tvDiameter);
        tvBaseCarve = (TextView) mView.findViewById(R.id.tvBaseCarve);
        tvReferenceCode = (TextView) mView.findViewById(R.id.tvReferenceCode);
        tvLikesCount = (TextView) mView.findViewById(R.id.tvLikesCount);

        // Fills the top section from the variant at selectedIndex, which is the first one for a
        // new instance.
        updateTopItem(productCategoryDataList.get(selectedIndex));
    }

    /**
     * Each call replaces the listeners on the share, like and add-to-cart buttons with ones that
     * capture the given variant, so every button acts on the variant currently shown.
     */
    private void updateTopItem(final ProductCategoryData productCategoryData) {
        mView.findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {

            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View view) {
                // Uses the first image URL with each "https" replaced by "http", or an empty
                // string when the variant has no images.
                String imageUrl = productCategoryData.getImages().size() != 0 ? productCategoryData.getImages().get(0).
                        getFullPath().replace("https", "http") : "";
                // A preloaded bitmap is shared directly with no network load; only without one is
                // the URL loaded.
                if (productImages.get("product_" + productCategoryData.getId()) != null) {
                    shareProduct(productImages.get("product_" + productCategoryData.getId()),
                            productCategoryData.getName());
                } else {
                    shareProduct(imageUrl, productCategoryData.getName());
                }
            }
        });

        final Button btnLike = (Button) mView.findViewById(R.id.btnLike);
        btnLike.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Goes ahead only for a signed-in user; a guest gets a message and nothing is
                // sent.
                if (showIsGuestDialog()) {
                    final AddLikeInput addLikeInput = new AddLikeInput();
                    // Asks for the opposite of the current state: likedByMe 0 sends "1", and any
                    // other value sends "0".
                    addLikeInput.setLike("0");
                    if (productCategoryData.getLikedByMe().equals(0)) {
                        addLikeInput.setLike("1");
                    }
                    addLikeInput.setProductId("" + productCategoryData.getId());
                    // The sign-in response is present here because showIsGuestDialog has just
                    // returned true.
                    addLikeInput.setUserId("" + CommonObjects.getSignInResponse().getData().getUserData().getId());
                    AppHandler.addProductLike(addLikeInput, new AppHandler.AddLikeListener() {
                        @Override
                        public void onAddLike(AddLikeResponse addLikeResponse) {
                            // Local state changes only after the server answers. For example, with
                            // 5 likes and not yet liked, "1" succeeds, likedByMe becomes 1, the
                            // count shows 6 and the icon turns selected; the next tap sends "0"
                            // and brings the count back to 5.
                            productCategoryData.setLikedByMe(Integer.valueOf(addLikeInput.getLike()));
                            if (addLikeInput.getLike().equals("0")) {
                                productCategoryData.setLikes(productCategoryData.getLikes() - 1);
                                tvLikesCount.setText("" + productCategoryData.getLikes());
                                btnLike.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_like, 0);
                            } else {
                                productCategoryData.setLikes(productCategoryData.getLikes() + 1);
                                tvLikesCount.setText("" + productCategoryData.getLikes());
                                btnLike.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_like_selected, 0);
                            }
                        }

                        @Override
                        public void onError(String message) {
                            // On error the message is shown, and the count and icon stay as they
                            // were.
                            CommonMethods.showMessage(mActivity, message);
                        }
                    });
                }
            }
        });

        mView.findViewById(R.id.btnAddToCart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the quantity dialog only if the variant at selectedIndex is not already in
                // the cart.
                if (showAlreadyAddedCheckDialog()) {
                    AddToCartDialogFragment addToCartDialogFragment = new AddToCartDialogFragment();
                    addToCartDialogFragment.setProductData(productData);
                    addToCartDialogFragment.setProductCategoryData(productCategoryData);
                    addToCartDialogFragment.setOnCartItemAddedListener(new AddToCartDialogFragment.OnCartItemAddedListener() {
                        @Override
                        public void onCartItemAddedListener() {
                            //Show no of cart items...
                            showCartView();
                            // Its OK button presses back, so this screen closes once an item has
                            // been added.
                            showSuccessMessage();
                        }
                    });
                    addToCartDialogFragment.show(mActivity.getSupportFragmentManager(), AddToCartDialogFragment.class.getSimpleName());
                }
            }
        });

        // The cached bitmap is used when the variant has images and one is stored under its key.
        // Otherwise Glide loads the first image URL with a placeholder, and a variant with no
        // images leaves the zoom view as it was.
        if (productCategoryData.getImages().size() == 0 || productImages.get("product_" + productCategoryData.getId())
                == null) {
            if (productCategoryData.getImages().size() != 0) {
                Glide.with(getActivity()).load(productCategoryData.getImages().get(0).getFullPath()).
                        placeholder(R.mipmap.place_holder_product).apply(new RequestOptions().diskCacheStrategy
                        (DiskCacheStrategy.ALL)).into(ivProductCategory);
            }
        } else {
            ivProductCategory.setImageBitmap(productImages.get("product_" + productCategoryData.getId()));
        }
        tvName.setText(productCategoryData.getName());
        tvLikesCount.setText("" + productCategoryData.getLikes());
        // The sale price is shown after the fixed currency prefix "SAR ".
        tvPrice.setText("SAR " + productCategoryData.getSalePrice());
        // likedByMe 0 shows the plain icon, and any other value shows the selected one.
        if (productCategoryData.getLikedByMe().equals(0)) {
            btnLike.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_like, 0);
        } else {
            btnLike.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_like_selected, 0);
        }
        // Variation positions 0, 1 and 2 feed tvDiameter, tvBaseCarve and tvReferenceCode in that
        // order, each from its first value. A missing position or an empty value list leaves that
        // text view unchanged.
        if (productCategoryData.getProductVariations().size() > 0 && productCategoryData.getProductVariations().get(0).
                getValues().size() != 0) {
            tvDiameter.setText(productCategoryData.getProductVariations().get(0).getValues().get(0).getValue());
        }
        if (productCategoryData.getProductVariations().size() > 1 && productCategoryData.getProductVariations().get(1).
                getValues().size() != 0) {
            tvBaseCarve.setText(productCategoryData.getProductVariations().get(1).getValues().get(0).getValue());
        }
        if (productCategoryData.getProductVariations().size() > 2 && productCategoryData.getProductVariations().get(2).
                getValues().size() != 0) {
            tvReferenceCode.setText(productCategoryData.getProductVariations().get(2).getValues().get(0).getValue());
        }
    }

    /**
     * Called again after an item is added, so the badge re-reads the size of
     * CommonObjects.getCartItems().
     */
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

    /**
     * State is put into fields and, as JSON, into the arguments Bundle; this variant leaves
     * productImages empty, so every variant image is loaded on display.
     */
    public static ProductCategoryListFragment newInstance(ProductData productData, ArrayList<ProductCategoryData>
            productCategoryDataList) {
        ProductCategoryListFragment fragment = new ProductCategoryListFragment();
        fragment.productData = productData;
        fragment.productCategoryDataList = productCategoryDataList;
        Bundle args = new Bundle();
        args.putString(ARG_PRODUCT, new Gson().toJson(productData));
        args.putString(ARG_VARIANTS, new Gson().toJson(productCategoryDataList));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Like the other form, except the caller's map becomes the field, so already loaded bitmaps
     * are shown and shared without another fetch. The map is not put in the arguments, so after
     * recreation productImages is the empty default again.
     */
    public static ProductCategoryListFragment newInstance(ProductData productData, ArrayList<ProductCategoryData>
            productCategoryDataList, Map<String, Bitmap> productImages) {
        ProductCategoryListFragment fragment = new ProductCategoryListFragment();
        fragment.productData = productData;
        fragment.productCategoryDataList = productCategoryDataList;
        fragment.productImages = productImages;
        Bundle args = new Bundle();
        args.putString(ARG_PRODUCT, new Gson().toJson(productData));
        args.putString(ARG_VARIANTS, new Gson().toJson(productCategoryDataList));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return CommonMethods.createView(mActivity, R.layout.fragment_product_category_list, null);
    }

    @Override
    public String getFragmentTag() {
        return ProductCategoryListFragment.class.getSimpleName();
    }

    private boolean isGuest() {
        return CommonObjects.getSignInResponse() == null;
    }

    /**
     * Returns true only for a signed-in user; a guest gets a message and false.
     */
    private boolean showIsGuestDialog() {
        if (isGuest()) {
            CommonMethods.showMessage(mActivity, "This feature isn't for guest user. Kindly logIn");
            return false;
        } else {
            return true;
        }
    }

    private void showSuccessMessage() {
        // The dialog can't be cancelled, so OK is the only way to close it, and OK also triggers
        // the back button.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.Base_Theme_AppCompat_Light_Dialog_Alert);
        builder.setMessage(getString(R.string.product_has_been_added_to_your_cart));
        builder.setCancelable(false);
        builder.setPositiveButton(
                getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.M)
                    public void onClick(DialogInterface dialog, int which) {
                        getIbBack().performClick();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns true when the add may go ahead. It checks the variant at selectedIndex, and an empty
     * list shows a message instead.
     */
    private boolean showAlreadyAddedCheckDialog() {
        if (productCategoryDataList.size() != 0) {
            if (isThisProductExistInCart(productCategoryDataList.get(selectedIndex))) {
                CommonMethods.showMessage(mActivity, "This product is already added to cart");
                return false;
            } else {
                return true;
            }
        } else {
            CommonMethods.showMessage(mActivity, "No products available at this time");
            return false;
        }
    }

    /**
     * Matches on the id of each cart item's ProductCategoryData using equals, so boxed ids compare
     * by value; the loop keeps going after a match without changing the result.
     */
    private boolean isThisProductExistInCart(ProductCategoryData productCategoryData) {
        boolean isProductExistInCart = false;
        for (CartItem cartItem : CommonObjects.getCartItems()) {
            if (cartItem.getProductCategoryData().getId().equals(productCategoryData.getId())) {
                isProductExistInCart = true;
            }
        }
        return isProductExistInCart;
    }

    // Saves the image to an internal directory and returns a shareable content URI for it.
    private Uri getShareableUri(Context context, Bitmap image) {

        // Create bytes for the bitmap. Use a compression lossless format, such as PNG.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The whole PNG is encoded into memory first and then written to the file in one call.
        image.compress(Bitmap.CompressFormat.PNG, SHARED_IMAGE_QUALITY, bytes);

        File dir = new File(context.getFilesDir(), SHARED_DIRECTORY);
        // Create the storage directory if it does not exist
        if (dir.isDirectory() || dir.mkdirs()) {
            File file = new File(dir, SHARED_IMAGE_FILE);

            // try-with-resources closes the stream on both success and IOException.
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                fileOutputStream.write(bytes.toByteArray());

                return FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file);
            } catch (IOException e) {
                Log.e(ProductCategoryListFragment.class.getSimpleName(), "Fail to write bitmap inside the temp file.");
                return null;
            }
        } else {
            Log.e(ProductCategoryListFragment.class.getSimpleName(), "Fail to create temp file for bitmap sharing.");
        }

        // A null result makes shareData send the text without an image.
        return null;
    }

    /**
     * Universal Image Loader fetches the image asynchronously. The progress dialog shown here is
     * hidden on failure, on cancel and on completion, and the share starts only when the bitmap is
     * non-null.
     */
    private void shareProduct(String imageUrl, final String title) {
        CommonMethods.showProgressDialog(mActivity);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .delayBeforeLoading(0)
                .build();
        ImageLoader.getInstance().loadImage(imageUrl, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                CommonMethods.hideProgressDialog();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    // The share text is the variant title, a fixed phrase and a store link built
                    // from the app's package name.
                    shareData(mActivity, title + " color lens by Triple R Lens " +
                            "http://play.google.com/store/apps/details?id=" + mActivity.getPackageName(),
                            getShareableUri(mActivity, loadedImage));
                }
                CommonMethods.hideProgressDialog();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                CommonMethods.hideProgressDialog();
            }
        });
    }

    /**
     * Runs synchronously, so the progress dialog is shown and hidden within the same call.
     */
    private void shareProduct(Bitmap image, final String title) {
        CommonMethods.showProgressDialog(mActivity);
        if (image != null) {
            shareData(mActivity, title + " color lens by Triple R Lens " +
                    "http://play.google.com/store/apps/details?id=" + mActivity.getPackageName(),
                    getShareableUri(mActivity, image));
        }
        CommonMethods.hideProgressDialog();
    }

    public static void shareData(FragmentActivity mActivity, String desc, Uri uri) {
        Intent mShareIntent = new Intent();
        mShareIntent.setAction(Intent.ACTION_SEND);
        mShareIntent.setType("text/plain");
        mShareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        // If share content is empty ignore share content...
        if (TextUtils.isEmpty(desc)) {
            // Keeps EXTRA_TEXT non-null even when the description is null or empty.
            desc = "";
        }

        mShareIntent.putExtra(Intent.EXTRA_TEXT, desc);
        if (uri != null) {
            mShareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // Lets the receiving app read the temporary file...
            mShareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mShareIntent.setType("image/*");
        }
        // Start share activity...
        mActivity.startActivity(Intent.createChooser(mShareIntent, "Share this product"));
    }
}
