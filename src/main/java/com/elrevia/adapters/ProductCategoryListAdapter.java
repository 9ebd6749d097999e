/*
 * Lists product categories as tiles with an image and a title, and reports each tap back by
 * position through OnItemClickListener. An optional map of preloaded bitmaps, keyed "product_"
 * plus the item id, is checked first. When it holds a bitmap for the item, that bitmap is set
 * directly; otherwise Glide loads the item's first image path with a placeholder and full disk
 * caching. The context Glide needs is captured from the first parent in onCreateViewHolder.
 */
package com.elrevia.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.elrevia.R;
import com.elrevia.business.models.ProductCategoryData;
import com.elrevia.utility.CommonMethods;

import java.util.ArrayList;
import java.util.Map;

public class ProductCategoryListAdapter extends RecyclerView.Adapter<ProductCategoryListAdapter.ViewHolder> {
    private ArrayList<ProductCategoryData> listItems;
    private Context context;
    private OnItemClickListener onItemClickListener;
    /**
     * The two-argument constructor leaves this null, and then every row is loaded through Glide.
     */
    private Map<String, Bitmap> productImages;

    /**
     * Receives the adapter position of a tapped tile. It is called from each row's click handler,
     * so the listener passed in must not be null.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }


    public ProductCategoryListAdapter(ArrayList<ProductCategoryData> listItems, OnItemClickListener onItemClickListener) {
        this.listItems = listItems;
        this.onItemClickListener = onItemClickListener;
    }

    public ProductCategoryListAdapter(ArrayList<ProductCategoryData> listItems, Map<String, Bitmap> productImages, OnItemClickListener onItemClickListener) {
        this.listItems = listItems;
        this.onItemClickListener = onItemClickListener;
        this.productImages = productImages;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (context == null)
            context = parent.getContext();

        View view = CommonMethods.createView(context, R.layout.list_item_caetgory, parent);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final ProductCategoryData productCategoryData = listItems.get(position);
        // Only the first image is used; when the list is empty the path is null.
        String imgPath = productCategoryData.getImages().size()!=0 ? productCategoryData.getImages().get(0).getFullPath() : null;
        // Glide is used when the item has no images, no map was given, or the map has no entry for
        // this item. For example, id 7 with a map holding only "product_5" falls back to Glide. An
        // item with no images goes to Glide even if the map has an entry for it.
        if (productCategoryData.getImages().size()==0 || productImages == null || productImages.get("product_"+productCategoryData.getId()) == null) {
            Glide.with(context)
                    .load(imgPath)
                    .placeholder(R.mipmap.place_holder_product)
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(holder.ivProductCategory);
        }else {
            holder.ivProductCategory.setImageBitmap(productImages.get("product_"+productCategoryData.getId()));
        }
        holder.tvTitle.setText(productCategoryData.getName());
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the position the row was bound with; binding the row again replaces the
                // handler with the new position.
                onItemClickListener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private View mView;
        private ImageView ivProductCategory;
        private TextView tvTitle;


        private ViewHolder(View itemView) {
            super(itemView);
            this.mView = itemView;
            ivProductCategory = (ImageView) mView.findViewById(R.id.ivProductCategory);
            tvTitle = (TextView) mView.findViewById(R.id.tvTitle);
        }
    }
}
