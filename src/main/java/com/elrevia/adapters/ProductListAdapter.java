/*
 * Shows products as image tiles of a set height; tapping one opens SubProductListFragment for that
 * product in the popup frame. Each bind first looks for a bitmap in Constants.categoryImages under
 * "cat_" plus the product id, and otherwise loads the image path with Glide. The height given to
 * the constructor or to setHeight is written into the image view's layout params on every bind.
 */
package com.elrevia.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.elrevia.R;
import com.elrevia.business.models.ProductData;
import com.elrevia.fragments.SubProductListFragment;
import com.elrevia.utility.CommonMethods;
import com.elrevia.utility.Constants;

import java.util.ArrayList;

public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.ViewHolder> {
    private ArrayList<ProductData> listItems;
    private Context context;
    /**
     * Pixel height forced onto each row's image view. setHeight does not notify the adapter, so a
     * new value applies only to rows bound after the call.
     */
    private int height;

    public void setHeight(int height) {
        this.height = height;
    }

    private boolean isDialogShowing;

    public ProductListAdapter(ArrayList<ProductData> listItems, int height) {
        this.listItems = listItems;
        this.height = height;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (context == null)
            context = parent.getContext();

        View view = CommonMethods.createView(context, R.layout.list_item_product, parent);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ProductData productData = listItems.get(position);
        // The path is read before the cache check, so each product needs a non-null image object
        // even when a cached bitmap will be shown.
        String imgPath = productData.getImage().getFullPath();
        if (Constants.categoryImages != null && Constants.categoryImages.get("cat_"+productData.getId()) != null) {
            holder.ivProduct.setImageBitmap(Constants.categoryImages.get("cat_"+productData.getId()));
        }else {
            Glide.with(context)
                    .load(imgPath)
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                    .placeholder(R.mipmap.place_holder_product).into(holder.ivProduct);
        }
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment is built from the tapped product and placed in R.id.flFragmentPopup
                // by CommonMethods.callFragment.
                SubProductListFragment subProductListFragment = SubProductListFragment.newInstance(productData);
                CommonMethods.callFragment(subProductListFragment, R.id.flFragmentPopup, 0, 0, context, true);
            }
        });
        // Setting the height on every bind keeps recycled rows in step with the current value; for
        // example, after setHeight(300) the next bound row gets a 300px image.
        ViewGroup.LayoutParams params = holder.ivProduct.getLayoutParams();
        params.height = height;
        holder.ivProduct.setLayoutParams(params);
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private View mView;
        private ImageView ivProduct;


        private ViewHolder(View itemView) {
            super(itemView);
            this.mView = itemView;
            ivProduct = (ImageView) mView.findViewById(R.id.ivProduct);
        }
    }
}
