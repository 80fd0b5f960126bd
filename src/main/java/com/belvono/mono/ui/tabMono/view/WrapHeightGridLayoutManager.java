package com.belvono.mono.ui.tabMono.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * A grid that, when its height is not fixed, is as tall as all its rows together (the height of
 * each row is that of its first cell), so several grids can be stacked in one scrolling page.
 */
public class WrapHeightGridLayoutManager extends GridLayoutManager {

    public WrapHeightGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        // The state counts the items of the last layout, the adapter those it holds now: only the
        // positions both have can be measured before the next layout.
        int itemCount = Math.min(state.getItemCount(), getItemCount());
        if (heightMode == View.MeasureSpec.EXACTLY || itemCount == 0) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            return;
        }

        int width = View.MeasureSpec.getSize(widthSpec);
        int cellWidthSpec = View.MeasureSpec.makeMeasureSpec(width / getSpanCount(), View.MeasureSpec.EXACTLY);
        int height = getPaddingTop() + getPaddingBottom();
        for (int i = 0; i < itemCount; i += getSpanCount()) {
            View view = recycler.getViewForPosition(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            int cellHeightSpec = ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    0, params.height);
            view.measure(cellWidthSpec, cellHeightSpec);
            height += view.getMeasuredHeight() + params.topMargin + params.bottomMargin;
            recycler.recycleView(view);
        }
        setMeasuredDimension(width, height);
    }
}
