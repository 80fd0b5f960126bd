/*
 * Binds BaseMediaFeedFragment's three view fields to views from its layout by id, and sets them
 * back to null on unbind.
 */
package com.belvono.mono.ui.tabMono.fragment.feed;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;
import com.belvono.mono.ui.tabMono.refresh_view.PullToRefreshView;
import com.belvono.mono.ui.tabMono.view.VideoScrollRecyclerView;

public class BaseMediaFeedFragment_ViewBinding implements Unbinder {
    private BaseMediaFeedFragment target;

    @UiThread
    public BaseMediaFeedFragment_ViewBinding(BaseMediaFeedFragment target, View source) {
        this.target = target;

        target.mMediaList = Utils.findRequiredViewAsType(source, R.id.media_list_view, "field 'mMediaList'", VideoScrollRecyclerView.class);
        target.mPullToRefreshView = Utils.findRequiredViewAsType(source, R.id.pull_to_refresh, "field 'mPullToRefreshView'", PullToRefreshView.class);
        target.mTip = Utils.findRequiredViewAsType(source, R.id.tip_text, "field 'mTip'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // The target is cleared first, so a second unbind throws instead of clearing the fields
        // twice.
        BaseMediaFeedFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mMediaList = null;
        target.mPullToRefreshView = null;
        target.mTip = null;
    }
}
