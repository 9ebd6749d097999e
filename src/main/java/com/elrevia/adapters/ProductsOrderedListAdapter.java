/*
 * Lists the products of a placed order as text rows with the name, a quantity-times-price line and
 * a line total in SAR. It reuses the order-detail row layout but hides that layout's image view on
 * every bind, so no product image is ever shown. The list is kept by reference and read on each
 * bind.
 */
package com.elrevia.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrevia.R;
import com.elrevia.business.models.ProductsOrdered;
import com.elrevia.utility.CommonMethods;

import java.math.BigDecimal;
import java.util.ArrayList;

import ozaydin.serkan.com.image_zoom_view.ImageViewZoom;

public class ProductsOrderedListAdapter extends RecyclerView.Adapter<ProductsOrderedListAdapter.ViewHolder> {
    private ArrayList<ProductsOrdered> listItems;
    private Context context;

    public ProductsOrderedListAdapter(ArrayList<ProductsOrdered> listItems) {
        this.listItems = listItems;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (context == null)
            context = parent.getContext();

        View view = CommonMethods.createView(context, R.layout.list_item_order_detail, parent);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ProductsOrdered productData = listItems.get(position);
        // The image is hidden on each bind rather than once, so every row built from the shared
        // layout stays without an image, recycled ones included.
        holder.ivProduct.setVisibility(View.GONE);
        holder.tvName.setText(productData.getName());
        // Prints the raw values. The total below uses BigDecimal so that stripped zeros don't
        // leave exponent notation: 30.0 becomes 3E+1, and toPlainString then gives "30".
        holder.tvCountPrice.setText(productData.getQuantity()+" x "+productData.getSalePrice());
        // The total multiplies price, fraction kept, and quantity. For example, quantity 2 and
        // price 15 shows "SAR 30", and quantity 2 and price 49.99 shows "SAR 99.98".
        holder.tvTotalPrice.setText("SAR "+BigDecimal.valueOf(productData.getSalePrice()).multiply(BigDecimal.valueOf(productData.getQuantity())).stripTrailingZeros().toPlainString());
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
