/*
 * Fills the category fragment's root frame, list and pull-to-refresh fields from the view tree
 * passed in, and unbind sets them back to null so the fragment no longer holds those views.
 */
package com.belvono.mono.ui.category.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;
import com.belvono.mono.ui.tabMono.refresh_view.PullToRefreshView;

public class CategoryFragment_ViewBinding implements Unbinder {
    private CategoryFragment target;

    @UiThread
    public CategoryFragment_ViewBinding(CategoryFragment target, View source) {
        this.target = target;

        target.mRootFrameLayout = Utils.findRequiredViewAsType(source, R.id.category_root_fl, "field 'mRootFrameLayout'", FrameLayout.class);
        target.mList = Utils.findRequiredViewAsType(source, R.id.category_list_lv, "field 'mList'", ListView.class);
        target.mPullToRefreshView = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'mPullToRefreshView'", PullToRefreshView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CategoryFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes a later unbind fail at once instead of touching fields of a
        // fragment that was already released.
        this.target = null;

        target.mRootFrameLayout = null;
        target.mList = null;
        target.mPullToRefreshView = null;
    }
}
