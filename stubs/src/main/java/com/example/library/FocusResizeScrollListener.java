// A stand-in for the FocusResize library's scroll listener, written for this app: as the list
// scrolls, the row in focus (the first one fully shown, else the first one shown) is told to grow
// and the other shown rows to shrink; when the scroll settles they are told once more.
package com.example.library;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class FocusResizeScrollListener<T extends RecyclerView.ViewHolder> extends RecyclerView.OnScrollListener {
    private final FocusResizeAdapter<T> adapter;
    private final LinearLayoutManager layoutManager;

    public FocusResizeScrollListener(FocusResizeAdapter<T> adapter, LinearLayoutManager layoutManager) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        resize(recyclerView, Math.abs(dy), false);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            resize(recyclerView, 0, true);
        }
    }

    @SuppressWarnings("unchecked")
    private void resize(RecyclerView recyclerView, int offset, boolean settled) {
        int focused = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (focused == RecyclerView.NO_POSITION) {
            focused = layoutManager.findFirstVisibleItemPosition();
        }
        for (int i = layoutManager.findFirstVisibleItemPosition(); i <= layoutManager.findLastVisibleItemPosition(); i++) {
            T holder = (T) recyclerView.findViewHolderForAdapterPosition(i);
            if (holder == null) {
                continue;
            }
            if (i == focused) {
                if (settled) {
                    adapter.onItemBigResizeScrolled(holder, i, offset);
                } else {
                    adapter.onItemBigResize(holder, i, offset);
                }
            } else if (settled) {
                adapter.onItemSmallResizeScrolled(holder, i, offset);
            } else {
                adapter.onItemSmallResize(holder, i, offset);
            }
        }
    }
}
