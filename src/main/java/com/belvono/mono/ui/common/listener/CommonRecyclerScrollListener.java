package com.belvono.mono.ui.common.listener;

import android.support.v7.widget.RecyclerView;

/**
 * Scroll listener for a RecyclerView with any layout manager: onBottom is called on each downward
 * scroll step after which the list cannot scroll down any further. Callers guard against loading
 * the next page twice themselves.
 */
public abstract class CommonRecyclerScrollListener extends RecyclerView.OnScrollListener
        implements OnBottomListener {

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (dy > 0 && !recyclerView.canScrollVertically(1)) {
            onBottom();
        }
    }
}
