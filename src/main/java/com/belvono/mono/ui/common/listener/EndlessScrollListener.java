package com.belvono.mono.ui.common.listener;

import android.widget.AbsListView;

import com.belvono.mono.model.Entity;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.PackageReadProgress;

/**
 * Scroll listener for ListView, the AbsListView counterpart of RecyclerEndlessScrollListener.
 * Near the end of the list it asks for the next page once, and asks again only after the item
 * count has grown.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

    /**
     * Cleared by callers when paging has ended. While it is false, onLoadMore is not called.
     */
    public boolean canLoadMore = true;
    // Pages shown so far. The first non-empty item count counts as page 1.
    private int currentPage = 0;
    // The total number of items in the dataset after the last load
    private int previousTotalItemCount = 0;
    // True while waiting for the requested page to add items.
    private boolean loading = true;
    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private int visibleThreshold = 5;
    private boolean mIsNeedReportRead = false; // 是否需要上报用户阅读数据，默认不需要。

    /**
     * A count below the last one means the list was replaced, and counting starts again from the
     * first page. Example: 40 items, 8 on screen, first visible 27: 27 + 8 + 5 = 40 reaches the
     * end and onLoadMore(page, 40) asks for the next page.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        onScrollAffectBanner(view, firstVisibleItem, visibleItemCount, totalItemCount);

        if (totalItemCount < previousTotalItemCount) {
            currentPage = 0;
            previousTotalItemCount = 0;
            loading = true;
        }

        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
            currentPage++;
        }

        // If no items arrive after a request, loading stays true and no further page is requested
        // until the count changes or resetOnRefresh is called.
        if (!loading && canLoadMore && totalItemCount > 0
                && (firstVisibleItem + visibleItemCount + visibleThreshold) >= totalItemCount) {
            loading = true;
            onLoadMore(currentPage + 1, totalItemCount);
        }
    }

    /**
     * Reports visible items only when reporting is on and scrolling has just stopped or the user
     * starts dragging, so nothing is reported mid-fling.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mIsNeedReportRead && (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_TOUCH_SCROLL)) {
            reportListViewVisibleItems(view);
        }
    }

    // Defines the process for actually loading more data based on page
    public abstract void onLoadMore(int page, int totalItemsCount);

    /**
     * Called on every scroll before paging is checked, for listeners that move a header or banner
     * with the list.
     */
    public void onScrollAffectBanner(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Call before reloading from the first page.
     */
    public void resetOnRefresh() {
        loading = true;
        canLoadMore = true;
        currentPage = 0;
        previousTotalItemCount = 0;
    }

    public void setIfNeedReportRead(boolean ifNeedReportRead) {
        mIsNeedReportRead = ifNeedReportRead;
    }

    /**
     * getItemAtPosition skips header and footer rows, which give null.
     */
    private void reportListViewVisibleItems(AbsListView view) {
        int firstVisibleItem = view.getFirstVisiblePosition();
        int lastVisibleItem = view.getLastVisiblePosition();
        for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
            Object object = view.getItemAtPosition(i);
            if (object == null) continue;
            Meow meow = null;
            // An Entity carries its Meow in a field, while a bare Meow is reported as is.
            if (object instanceof Entity) {
                meow = ((Entity) object).meow;
            } else if (object instanceof Meow) {
                meow = (Meow) object;
            }

            if (meow != null) {
                PackageReadProgress.addMeowAsRead(meow);
            }
        }
    }
}
