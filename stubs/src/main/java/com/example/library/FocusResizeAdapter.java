// A stand-in for the FocusResize library's adapter, written for this app: serves the subclass's rows
// as footer items at the given height and declares the resize callbacks that
// FocusResizeScrollListener calls.
package com.example.library;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public abstract class FocusResizeAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
    private final int itemHeight;

    public FocusResizeAdapter(Context context, int itemHeight) {
        this.itemHeight = itemHeight;
    }

    public abstract int getFooterItemCount();

    public abstract T onCreateFooterViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindFooterViewHolder(T holder, int position);

    /** The focused row while the list scrolls; offset is the distance scrolled, in px. */
    public abstract void onItemBigResize(T holder, int position, int offset);

    /** A row out of focus while the list scrolls. */
    public abstract void onItemSmallResize(T holder, int position, int offset);

    /** The focused row once the scroll has settled. */
    public abstract void onItemBigResizeScrolled(T holder, int position, int offset);

    /** A row out of focus once the scroll has settled. */
    public abstract void onItemSmallResizeScrolled(T holder, int position, int offset);

    /** A newly created row. */
    public abstract void onItemInit(T holder);

    @Override
    public int getItemCount() {
        return getFooterItemCount();
    }

    @Override
    public T onCreateViewHolder(ViewGroup parent, int viewType) {
        T holder = onCreateFooterViewHolder(parent, viewType);
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        if (params == null) {
            params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
        }
        params.height = itemHeight;
        holder.itemView.setLayoutParams(params);
        onItemInit(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(T holder, int position) {
        onBindFooterViewHolder(holder, position);
    }
}
