/*
 * Supplies sub-products to a FocusResizeAdapter through its footer hooks and changes each row's
 * title size as the resize callbacks fire. addItems appends items. fill binds the image, the title
 * and a click handler that opens ProductDetailFragment in the popup frame. Images come from
 * Constants.subcategoryImages under "sub_cat_" plus the product id when present, otherwise from
 * CommonMethods.universalImageLoadTask with a placeholder. Title sizes run from _12sdp in the
 * small scrolled state up to a cap of _20sdp.
 */
package com.elrevia.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.library.FocusResizeAdapter;
import com.elrevia.R;
import com.elrevia.business.models.ProductData;
import com.elrevia.fragments.ProductDetailFragment;
import com.elrevia.utility.CommonMethods;
import com.elrevia.utility.Constants;

import java.util.ArrayList;

public class SubProductListAdapter extends FocusResizeAdapter<RecyclerView.ViewHolder> {
    private ArrayList<ProductData> listItems;
    private Context context;
    private int categoryId;

    /**
     * The context comes from the constructor rather than a parent view, so rows can be created
     * with it from the first call on.
     */
    public SubProductListAdapter(Context context, int visibleCount) {
        super(context, visibleCount);
        this.context = context;
        listItems = new ArrayList<>();
    }

    public SubProductListAdapter(Context context, int visibleCount, int categoryId) {
        super(context, visibleCount);
        this.context = context;
        listItems = new ArrayList<>();
        this.categoryId = categoryId;
    }

    /**
     * Appends without clearing or dropping duplicates, then redraws the whole list; passing the
     * same page twice shows its items twice.
     */
    public void addItems(ArrayList<ProductData> data) {
        listItems.addAll(data);
        notifyDataSetChanged();
    }


    @Override
    public int getFooterItemCount() {
        return listItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        View view = CommonMethods.createView(context, R.layout.list_item_sub_product, parent);

        return new ViewHolder(view);
    }

    @Override
    public void onBindFooterViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ProductData productData = listItems.get(position);
        fill((ViewHolder) holder, productData);
    }


    private void fill(final ViewHolder holder, final ProductData productData) {
        // A product with no image object shows the placeholder, so a recycled row doesn't keep an
        // earlier product's image. The title and click handler are set either way.
        if (productData.getImage() != null) {
            String imgPath = productData.getImage().getFullPath();
            if (Constants.subcategoryImages != null && Constants.subcategoryImages.get("sub_cat_"+productData.getId()) != null) {
                holder.ivSubProduct.setImageBitmap(Constants.subcategoryImages.get("sub_cat_"+productData.getId()));
            }else {
                CommonMethods.universalImageLoadTask(context, imgPath, holder.ivSubProduct, R.mipmap.place_holder_product);
            }
        } else {
            holder.ivSubProduct.setImageResource(R.mipmap.place_holder_product);
        }
        holder.tvTitle.setText(productData.getName());
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductDetailFragment productDetailFragment = ProductDetailFragment.newInstance(productData);
                CommonMethods.callFragment(productDetailFragment, R.id.flFragmentPopup, 0, 0, context, true);
            }
        });
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private View mView;
        private ImageView ivSubProduct;
        private TextView tvTitle;

        private ViewHolder(View itemView) {
            super(itemView);
            this.mView = itemView;
            ivSubProduct = (ImageView) mView.findViewById(R.id.ivSubProduct);
            tvTitle = (TextView) mView.findViewById(R.id.tvTitle);
        }
    }

    public static final float OFFSET_TEXT_ALPHA = 100.0f;
    public static final int OFFSET_TEXT_SIZE = 4;

    public static final float ALPHA_SUBTITLE = 0.81f;
    public static final float ALPHA_SUBTITLE_HIDE = 0;

    @Override
    public void onItemBigResize(RecyclerView.ViewHolder holder, int position, int offset) {
        ViewHolder h = (ViewHolder) holder;
        // offset/OFFSET_TEXT_SIZE is integer division, so an offset of 10 adds 2px and an offset
        // of 3 adds nothing. If the cap resolves to 40px, a 36px title grows to 38px with offset
        // 10 but is clamped to 40px with offset 20.
        if((h.tvTitle.getTextSize()+offset/OFFSET_TEXT_SIZE)>=context.getResources().getDimension(R.dimen._20sdp)) {
            h.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen._20sdp));
        }else {
            h.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, h.tvTitle.getTextSize() + offset / OFFSET_TEXT_SIZE);
        }
    }

    @Override
    public void onItemSmallResize(RecyclerView.ViewHolder holder, int position, int offset) {
    }

    @Override
    public void onItemBigResizeScrolled(RecyclerView.ViewHolder holder, int position, int offset) {
        ViewHolder h = (ViewHolder) holder;
            // When scrolled into the big state, the title jumps straight to the cap size instead
            // of growing step by step.
            h.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen._20sdp));
    }

    @Override
    public void onItemSmallResizeScrolled(RecyclerView.ViewHolder holder, int position, int offset) {
        ViewHolder h = (ViewHolder) holder;
        // When scrolled into the small state, the title drops to _12sdp whatever its current size.
        h.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen._12sdp));
    }

    @Override
    public void onItemInit(RecyclerView.ViewHolder holder) {
        ViewHolder h = (ViewHolder) holder;
        // New rows start at _20sdp, rounded here to whole pixels by getDimensionPixelSize, while
        // the other callbacks use the unrounded getDimension.
        h.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen._20sdp));
    }
}
