/*
 * Shows gallery entries as a list of rows with an image and a title. Tapping a row opens a
 * GalleryDetailFragment for that entry in the popup container. The context is taken from the first
 * parent when rows are created and is reused both for inflating rows and for opening the detail
 * fragment.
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
import com.elrevia.business.models.GalleryData;
import com.elrevia.fragments.GalleryDetailFragment;
import com.elrevia.utility.CommonMethods;

import java.util.ArrayList;

public class GalleryListAdapter extends RecyclerView.Adapter<GalleryListAdapter.ViewHolder> {
    private Context context;
    private ArrayList<GalleryData> listItems;

    public GalleryListAdapter(ArrayList<GalleryData> listItem) {
        this.listItems = listItem;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (context == null)
            context = parent.getContext();
        View view = CommonMethods.createView(context, R.layout.list_item_gallery, parent);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final GalleryData galleryData = listItems.get(position);
        // The image is loaded only when the entry has one; with none, no load is started for this
        // row.
        if (galleryData.getImages() != null)
            CommonMethods.universalImageLoadTask(galleryData.getImages().getFullPath(), holder.ivGallery, R.mipmap.place_holder_product);
        holder.tvTitle.setText(galleryData.getTitle());
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's own entry is captured here, so the detail fragment always shows the
                // entry that was tapped.
                CommonMethods.callFragment(GalleryDetailFragment.newInstance(galleryData), R.id.flFragmentPopup, 0, 0, context, true);
            }
        });
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private View mView;
        private ImageView ivGallery;
        private TextView tvTitle;

        private ViewHolder(View view) {
            super(view);
            mView = view;
            ivGallery = mView.findViewById(R.id.ivGallery);
            tvTitle = mView.findViewById(R.id.tvTitle);
        }
    }
}
