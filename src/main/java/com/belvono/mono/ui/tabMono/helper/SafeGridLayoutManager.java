package com.belvono.mono.ui.tabMono.helper;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * A grid layout manager that survives the adapter changing its data between a notify and the
 * next layout: the inconsistency the recycler view reports is logged instead of crashing.
 */
public class SafeGridLayoutManager extends GridLayoutManager {

    public SafeGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
