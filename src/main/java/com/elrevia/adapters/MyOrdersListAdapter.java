/*
 * Lists the user's orders, each row showing the order id, creation date, amount, the names of the
 * ordered products and the status. Tapping a row opens a TrackOrderFragment for that order in the
 * popup container. The status is first shown as received, then swapped for a translated string
 * when it matches a known value.
 */
package com.elrevia.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevia.R;
import com.elrevia.business.models.MyOrderData;
import com.elrevia.business.models.ProductsOrdered;
import com.elrevia.fragments.TrackOrderFragment;
import com.elrevia.utility.CommonMethods;

import java.util.ArrayList;

public class MyOrdersListAdapter extends RecyclerView.Adapter<MyOrdersListAdapter.ViewHolder> {
    //references
    private Context context;
    private ArrayList<MyOrderData> listItems;
    //parameterized constructor
    public MyOrdersListAdapter(ArrayList<MyOrderData> listItem) {
        this.listItems = listItem;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The context is taken from the first parent and is also used for the string resources and
        // for opening the tracking fragment.
        if (context == null)
            context = parent.getContext();
        View view = CommonMethods.createView(context, R.layout.list_item_my_order, parent);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final MyOrderData myOrderData = listItems.get(position);
        holder.tvOrder.setText(context.getString(R.string.order)+" "+myOrderData.getId());
        holder.tvDate.setText(myOrderData.getCreatedAt());
        // The amount is appended as it is, with no formatting; an amount of 120.5 shows "SAR
        // 120.5".
        holder.tvPrice.setText("SAR "+myOrderData.getAmount());
        // Product names are joined with ten spaces between them. For example, names A and B give
        // "A          B", a single name gives just that name, and an empty list leaves the text
        // empty.
        String names="";
        for (int i = 0; i < myOrderData.getProductsOrdered().size(); i++) {
            if (i==0)
                names=myOrderData.getProductsOrdered().get(i).getName();
            else
            names=names+"          "+myOrderData.getProductsOrdered().get(i).getName();
        }
        holder.tvTitle.setText(names);
        holder.tvStatus.setText(myOrderData.getStatus());
        // The order captured at bind time is passed to the tracking fragment, so the tap opens
        // that row's order.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonMethods.callFragment(TrackOrderFragment.newInstance(myOrderData), R.id.flFragmentPopup, 0, 0, context, true);
            }
        });
        // The status is matched without regard to case, so "PENDING" and "Pending" both show the
        // translated pending text. Any other status keeps the raw text set above.
        if (myOrderData.getStatus().toLowerCase().equals("pending")){
            holder.tvStatus.setText(context.getString(R.string.pending));
        }
       else if (myOrderData.getStatus().toLowerCase().equals("completed")){
            holder.tvStatus.setText(context.getString(R.string.completed));
        }

    }
    @Override
    public int getItemCount() {
        return listItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private View mView;
        private ImageView ivProduct;
        private TextView tvTitle, tvStatus, tvOrder, tvDate, tvPrice;

        private ViewHolder(View view) {
            super(view);
            mView = view;
            ivProduct=mView.findViewById(R.id.ivSubProduct);
            tvTitle=mView.findViewById(R.id.tvTitle);
            tvStatus=mView.findViewById(R.id.tvStatus);
            tvOrder=mView.findViewById(R.id.tvOrder);
            tvDate=mView.findViewById(R.id.tvDate);
            tvPrice=mView.findViewById(R.id.tvPrice);
        }
    }

}
