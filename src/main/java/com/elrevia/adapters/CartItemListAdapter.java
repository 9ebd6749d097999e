/*
 * Shows the cart as a list, one row per CartItem, with the product image, names, count, total
 * price and up to three variation values. Tapping a row's cross button removes the item, publishes
 * the shorter list through CommonObjects, redraws the whole list and then calls the click listener
 * with the row's position. The adapter replaces its own list on removal rather than changing it in
 * place, so the list given to the constructor keeps its items.
 */
package com.elrevia.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elrevia.R;
import com.elrevia.business.models.CartItem;
import com.elrevia.business.models.Image;
import com.elrevia.business.models.ProductCategoryData;
import com.elrevia.business.models.ProductData;
import com.elrevia.business.models.ProductVariation;
import com.elrevia.business.models.Value;
import com.elrevia.utility.CommonMethods;
import com.elrevia.utility.CommonObjects;

import java.math.BigDecimal;
import java.util.ArrayList;

import ozaydin.serkan.com.image_zoom_view.ImageViewZoom;

public class CartItemListAdapter extends RecyclerView.Adapter<CartItemListAdapter.ViewHolder> {
    //references
    private ProductCategoryListAdapter.OnItemClickListener onItemClickListener;
    private Context context;
    private ArrayList<CartItem> listItems;

    //parameterized constructor
    public CartItemListAdapter(ArrayList<CartItem> listItem, ProductCategoryListAdapter.OnItemClickListener onItemClickListener) {
        this.listItems = listItem;
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The context is taken from the first parent and reused for every later row.
        if (context == null)
            context = parent.getContext();
        View view = CommonMethods.createView(context, R.layout.list_item_cart, parent);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final CartItem cartItem = listItems.get(position);
        ProductCategoryData productCategoryData = cartItem.getProductCategoryData();
        ProductData productData = cartItem.getProductData();

        // An empty image list shows the placeholder, so a recycled row doesn't keep an earlier
        // product's image.
        if (productCategoryData.getImages().size() != 0) {
            CommonMethods.
                    universalImageLoadTask(productCategoryData.getImages().get(0).getFullPath(), holder.ivProduct, R.mipmap.place_holder_product);
        } else {
            holder.ivProduct.setImageResource(R.mipmap.place_holder_product);
        }
        holder.tvProductName.setText(productData.getName());
        holder.tvTitle.setText(productCategoryData.getName());
        holder.tvOrderCount.setText("" + cartItem.getCount());
        // The sale price keeps its fraction when multiplied. For example, 49.5 with a count of 2
        // shows "SAR 99", and 49.75 with a count of 2 shows "SAR 99.5".
        holder.tvPrice.setText("SAR " + BigDecimal.valueOf(productCategoryData.getSalePrice()).multiply(BigDecimal.valueOf(cartItem.getCount())).stripTrailingZeros().toPlainString());
        // The first three product variations fill the diameter, base carve and reference code
        // fields in that order, each with its first value, and each only when that variation
        // exists and has at least one value.
        if (productCategoryData.getProductVariations().size() > 0 && productCategoryData.getProductVariations().get(0).getValues().size() != 0) {
            holder.tvDiameter.setText(productCategoryData.getProductVariations().get(0).getValues().get(0).getValue());
        }
        if (productCategoryData.getProductVariations().size() > 1 && productCategoryData.getProductVariations().get(1).getValues().size() != 0) {
            holder.tvBaseCarve.setText(productCategoryData.getProductVariations().get(1).getValues().get(0).getValue());
        }
        if (productCategoryData.getProductVariations().size() > 2 && productCategoryData.getProductVariations().get(2).getValues().size() != 0) {
            holder.tvReferenceCode.setText(productCategoryData.getProductVariations().get(2).getValues().get(0).getValue());
        }
        // The listener holds the item and position bound here; a row bound as position 2 reports 2
        // when its cross is tapped.
        holder.ibCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is replaced before the refresh so the rebind reads the shorter list,
                // and the listener is called last, after the adapter's count has changed.
                removeItem(cartItem);
                notifyDataSetChanged();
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
        private ImageViewZoom ivProduct;
        private TextView tvOrderCount, tvProductName, tvTitle, tvPrice, tvDiameter, tvBaseCarve, tvReferenceCode;
        private ImageButton ibCross;

        private ViewHolder(View view) {
            super(view);
            mView = view;
            ivProduct = mView.findViewById(R.id.ivProduct);
            tvOrderCount = mView.findViewById(R.id.tvOrderCount);
            tvProductName = mView.findViewById(R.id.tvProductName);
            tvTitle = mView.findViewById(R.id.tvTitle);
            tvPrice = mView.findViewById(R.id.tvPrice);
            tvDiameter = mView.findViewById(R.id.tvDiameter);
            tvBaseCarve = mView.findViewById(R.id.tvBaseCarve);
            tvReferenceCode = mView.findViewById(R.id.tvReferenceCode);
            ibCross = mView.findViewById(R.id.ibCross);
        }
    }

    /**
     * Copies every entry whose category id differs from the removed item's, keeping their order.
     * Every entry sharing that id is dropped, so two entries for the same category both go with
     * one tap. The new list goes both to CommonObjects and to this adapter.
     */
    private void removeItem(CartItem removeItem) {
        ArrayList<CartItem> newcartItems = new ArrayList<>();
        for (CartItem cartItem : listItems) {
            if (!cartItem.getProductCategoryData().getId().equals(removeItem.getProductCategoryData().getId())) {
                newcartItems.add(cartItem);
            }
        }
        CommonObjects.setCartItems(newcartItems);
        listItems = newcartItems;
    }
}
