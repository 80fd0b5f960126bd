/*
 * Assigns the fragment's list, pull-to-refresh and blank-layout fields from the inflated root by
 * view id, and sets them back to null when unbound.
 */
package com.belvono.mono.ui.tabMono.fragment.feed;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;
import com.belvono.mono.ui.tabMono.refresh_view.PullToRefreshView;
import com.belvono.mono.ui.tabMono.view.ScrollToGoneListView;

public class UserFollowingFeedFragment_ViewBinding implements Unbinder {
  private UserFollowingFeedFragment target;

  public UserFollowingFeedFragment_ViewBinding(UserFollowingFeedFragment target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the id is missing or the view has
    // another type.
    target.mUserFeedListView = Utils.findRequiredViewAsType(source, R.id.feed_list, "field 'mUserFeedListView'", ScrollToGoneListView.class);
    target.mPullToRefreshView = Utils.findRequiredViewAsType(source, R.id.pull_to_refresh, "field 'mPullToRefreshView'", PullToRefreshView.class);
    target.mBlankLayout = Utils.findRequiredViewAsType(source, R.id.blank_layout, "field 'mBlankLayout'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    UserFollowingFeedFragment target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUserFeedListView = null;
    target.mPullToRefreshView = null;
    target.mBlankLayout = null;
  }
}
