/*
 * Lets tab list fragments and their host trade scroll positions: the host aligns a page with
 * adjustScroll, and pages report scrolls with their index through onListViewScroll.
 */
package com.belvono.mono.ui.group.fragment;

import android.widget.AbsListView;

public interface ScrollTabHolder {
    public void adjustScroll(int scrollHeight, int headerHeight);

    public void onListViewScroll(AbsListView view,
                          int firstVisibleItem,
                          int visibleItemCount,
                          int totalItemCount,
                          int pagePosition);
}
