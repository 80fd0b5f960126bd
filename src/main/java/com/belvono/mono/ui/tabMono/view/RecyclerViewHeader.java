package com.belvono.mono.ui.tabMono.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Header laid over the top of a vertical RecyclerView, as a sibling placed after it in the same
 * parent. attachTo reserves the header's height above the first item and moves the header with
 * the list, so it scrolls away like a first row. Touches on parts of the header that nothing
 * consumes fall through to the list below.
 */
public class RecyclerViewHeader extends RelativeLayout {

    private RecyclerView mRecyclerView;
    private int mHeaderHeight;

    public RecyclerViewHeader(Context context) {
        super(context);
    }

    public RecyclerViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void attachTo(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (parent.getChildLayoutPosition(view) == 0) {
                    outRect.top = mHeaderHeight;
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updateTranslation();
            }
        });
    }

    /**
     * A new header height is handed to the decoration, which then lays out the first item again.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mRecyclerView != null && mHeaderHeight != getHeight()) {
            mHeaderHeight = getHeight();
            mRecyclerView.invalidateItemDecorations();
        }
        updateTranslation();
    }

    /**
     * With the first item on screen the header sits right above it. Example: header 400 px, first
     * item top at 250 px gives a shift of -150 px. Once the first item is gone, the header is
     * moved fully out of sight; with no items it stays in place.
     */
    private void updateTranslation() {
        if (mRecyclerView == null) {
            return;
        }
        float translation = 0;
        if (mRecyclerView.getChildCount() > 0) {
            View first = mRecyclerView.getChildAt(0);
            if (mRecyclerView.getChildLayoutPosition(first) == 0) {
                translation = mRecyclerView.getTop() - getTop() + first.getTop() - mHeaderHeight;
            } else {
                translation = -getHeight();
            }
        }
        setTranslationY(translation);
    }
}
