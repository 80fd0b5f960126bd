/*
 * Base for the group tab lists: it holds the list, receives the hosting activity as a
 * ScrollTabHolder, and scrolls the list for adjustScroll.
 */
package com.belvono.mono.ui.group.fragment;

import android.app.Activity;
import android.widget.AbsListView;
import android.widget.ListView;

import com.belvono.mono.ui.base.BaseFragment;

public class TabHolderListFragment extends BaseFragment implements ScrollTabHolder {

    protected ListView mList;
    protected ScrollTabHolder mTabHolder;
    protected int mPosition;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Every host activity must implement ScrollTabHolder; any other host fails at attach
            // with a ClassCastException.
            mTabHolder = (ScrollTabHolder)activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException(activity.toString() + "must implement " +
                    "TabHolderScrollingContent");
        }
    }

    @Override
    public void onDetach() {
        // Cleared so that subclasses skip forwarding scrolls once the fragment is detached.
        mTabHolder = null;
        super.onDetach();
    }

    @Override
    public void adjustScroll(int scrollHeight, int headerHeight) {
        // A zero scrollHeight moves the list only while the placeholder header is still showing,
        // which leaves an already-scrolled list where it is.
        if (mList != null && (scrollHeight != 0 || mList.getFirstVisiblePosition() < 1)) {
            mList.setSelectionFromTop(1, scrollHeight);
        }
    }

    @Override
    public void onListViewScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {

    }
}
