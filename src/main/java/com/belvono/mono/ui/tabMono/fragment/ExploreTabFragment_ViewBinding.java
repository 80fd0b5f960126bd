/*
 * Binds the PullToRefreshView and the explore RecyclerView of ExploreTabFragment's view into its
 * fields; unbind clears them and can run only once.
 */
package com.belvono.mono.ui.tabMono.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;
import com.belvono.mono.ui.tabMono.refresh_view.PullToRefreshView;

public class ExploreTabFragment_ViewBinding implements Unbinder {
    private ExploreTabFragment target;

    /**
     * Marked UiThread because it reads the view hierarchy passed as source, which belongs to the
     * main thread.
     */
    @UiThread
    public ExploreTabFragment_ViewBinding(ExploreTabFragment target, View source) {
        this.target = target;

        target.mPullToRefreshView = Utils.findRequiredViewAsType(source, R.id.pull_to_refresh, "field 'mPullToRefreshView'", PullToRefreshView.class);
        target.mExploreRecyclerView = Utils.findRequiredViewAsType(source, R.id.explore_recyclerview, "field 'mExploreRecyclerView'", RecyclerView.class);
    }

    /**
     * CallSuper means a subclass that overrides unbind must call this version, so these two fields
     * are still cleared.
     */
    @Override
    @CallSuper
    public void unbind() {
        ExploreTabFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mPullToRefreshView = null;
        target.mExploreRecyclerView = null;
    }
}
