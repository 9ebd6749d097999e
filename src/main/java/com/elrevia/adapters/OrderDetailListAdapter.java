/*
 * Shows each cart item of an order as a row with its first product image, name, a
 * count-times-price line and a line total in SAR. The list passed to the constructor is kept by
 * reference and read on every bind, so changes to it appear only after the owner notifies the
 * adapter. The context comes from the first parent in onCreateViewHolder and is reused for every
 * later row.
 */
package com.elrevia.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrevia.R;
import com.elrevia.business.models.CartItem;
import com.elrevia.business.models.ProductCategoryData;
import com.elrevia.utility.CommonMethods;

import java.math.BigDecimal;
import java.util.ArrayList;

import ozaydin.serkan.com.image_zoom_view.ImageViewZoom;

public class OrderDetailListAdapter extends RecyclerView.Adapter<OrderDetailListAdapter.ViewHolder> {
    /**
     * Kept as given, not copied; getItemCount and onBindViewHolder both index into it, so it must
     * not be null.
     */
    private ArrayList<CartItem> listItems;
    private Context context;

    public OrderDetailListAdapter(ArrayList<CartItem> listItems) {
        this.listItems = listItems;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is cached on first creation, so every later row is built and bound with that
        // same context.
        if (context == null)
            context = parent.getContext();

        View view = CommonMethods.createView(context, R.layout.list_item_order_detail, parent);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CartItem cartItem = listItems.get(position);
        // Each cart item must carry product data with a non-null image list, because both are
        // dereferenced before any check.
        ProductCategoryData productData = cartItem.getProductCategoryData();
        // A product with no images shows the placeholder. Only the first image is ever loaded.
        if (productData.getImages().size()!=0)
            CommonMethods.universalImageLoadTask(productData.getImages().get(0).getFullPath(), holder.ivProduct, R.mipmap.place_holder_product);
        else
            holder.ivProduct.setImageResource(R.mipmap.place_holder_product);
        holder.tvName.setText(productData.getName());
        // The count line prints the raw values. The total below goes through BigDecimal, where
        // stripTrailingZeros alone would turn 60.0 into 6E+1, and toPlainString turns that back
        // into "60".
        holder.tvCountPrice.setText(cartItem.getCount()+" x "+productData.getSalePrice());
        // The total multiplies the sale price, fraction kept, by the count. For example, count 3
        // and price 20 shows "SAR 60", and count 2 and price 49.99 shows "SAR 99.98".
        holder.tvTotalPrice.setText("SAR "+BigDecimal.valueOf(productData.getSalePrice()).multiply(BigDecimal.valueOf(cartItem.getCount())).stripTrailingZeros().toPlainString());
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private View mView;
        private ImageViewZoom ivProduct;
        private TextView tvName, tvCountPrice, tvTotalPrice;


        private ViewHolder(View itemView) {
            super(itemView);
            this.mView = itemView;
            ivProduct = (ImageViewZoom) mView.findViewById(R.id.ivProduct);
            tvName = (TextView) mView.findViewById(R.id.tvName);
            tvCountPrice = (TextView) mView.findViewById(R.id.tvCountPrice);
            tvTotalPrice = (TextView) mView.findViewById(R.id.tvTotalPrice);
        }
    }
}
