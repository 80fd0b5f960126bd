package com.belvono.mono.ui.common.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.belvono.mono.model.Entity;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.PackageReadProgress;
import com.belvono.mono.ui.tabMono.adapter.RecyclerListAdapter;

/**
 * Scroll listener for RecyclerView
 */
public abstract class RecyclerEndlessScrollListener extends RecyclerView.OnScrollListener {

    public static String TAG = RecyclerEndlessScrollListener.class.getSimpleName();
    /**
     * Not read in this class; resetOnRefresh sets it back to true for callers or subclasses that
     * check it.
     */
    public boolean canLoadMore = true;
    // The current offset index of data you have loaded
    private int currentPage = 1;
    // The total number of items in the dataset after the last load
    private int previousTotalItemCount = 0;
    // True if we are still waiting for the last set of data to load.
    private boolean loading = true;
    // Sets the starting page index
    private int startingPageIndex = 1;

    int visibleItemCount;
    int totalItemCount;
    int firstVisibleItem;
    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private int visibleThreshold = 5;
    private boolean mIsNeedReportRead = false; // 是否需要上报用户阅读数据，默认不需要。
    private LinearLayoutManager mLinearLayoutManager;


    public RecyclerEndlessScrollListener(LinearLayoutManager layoutManager) {
        mLinearLayoutManager = layoutManager;
    }

    /**
     * A load counts as finished only when the item count grows past the count seen at the last
     * load. Until then no further page is requested, so one threshold crossing triggers exactly
     * one onLoadMore.
     */
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = mLinearLayoutManager.getItemCount();
        firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

        // If it’s still loading, we check to see if the dataset count has
        // changed, if so we conclude it has finished loading and update the current page
        // number and total item count.
        if (loading && (totalItemCount > previousTotalItemCount)) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }

        // If it isn’t currently loading, we check to see if we have breached
        // the visibleThreshold and need to reload more data.
        // If we do need to reload some more data, we execute onLoadMore to fetch the data.
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)
                && (totalItemCount > 0)) {
            // Example: 40 items, 8 on screen, first visible 27, so 40 - 8 = 32 <= 27 + 5 = 32 and
            // page 2 is requested.
            currentPage++;
            onLoadMore(currentPage);
            // Set after the callback. If the load adds no items, loading stays true and no more
            // pages are requested until resetOnRefresh.
            loading = true;
        }
    }

    // Defines the process for actually loading more data based on page
    public abstract void onLoadMore(int page);

    /**
     * Call before reloading from the first page. Zeroing previousTotalItemCount lets the first
     * non-empty result clear the loading flag.
     */
    public void resetOnRefresh() {
        loading = true;
        canLoadMore = true;
        currentPage = 1;
        previousTotalItemCount = 0;
    }

    /**
     * Reports visible items only when reporting is on and scrolling has just stopped or the user
     * starts dragging, so nothing is reported mid-fling.
     */
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (mIsNeedReportRead && (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_DRAGGING)) {
            reportListViewVisibleItems(recyclerView);
        }
    }


    public void setIfNeedReportRead(boolean ifNeedReportRead) {
        mIsNeedReportRead = ifNeedReportRead;
    }

    private void reportListViewVisibleItems(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }

        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            // Starts at 1 so the i - 1 lookup below never goes negative, which means layout
            // position 0 is never reported. When nothing is visible, the last position is -1 and
            // the loop does not run.
            int firstVisibleItem = Math.max(1, linearLayoutManager.findFirstVisibleItemPosition());
            int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
                // Any adapter other than RecyclerListAdapter throws ClassCastException here.
                RecyclerListAdapter adapter = (RecyclerListAdapter) recyclerView.getAdapter();
                if (adapter == null) continue;
                if (adapter.getItemCount() <= (i - 1)) continue;
                Object object = adapter.getItem(i - 1);// adapter items are offset by one from layout positions
                if (object == null) continue;
                Meow meow = null;
                // An Entity carries its Meow in a field, while a bare Meow is reported as is.
                // Items of other types are ignored.
                if (object instanceof Entity) {
                    meow = ((Entity) object).meow;
                } else if (object instanceof Meow) {
                    meow = ((Meow) object);
                }

                if (meow != null) {
                    PackageReadProgress.addMeowAsRead(meow);
                }
            }
        }
    }
}
