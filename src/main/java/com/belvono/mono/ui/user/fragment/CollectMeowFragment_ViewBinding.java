/*
 * ButterKnife binding for CollectMeowFragment. The constructor looks up the list view and the
 * pull-to-refresh view by id in the inflated root and assigns them to the fragment's fields, and
 * unbind sets both fields to null. findRequiredViewAsType fails if a view is missing or of the
 * wrong type, and its message names the field.
 */
package com.belvono.mono.ui.user.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;
import com.belvono.mono.ui.tabMono.refresh_view.PullToRefreshView;
import com.belvono.mono.ui.tabMono.view.ScrollToGoneListView;

public class CollectMeowFragment_ViewBinding implements Unbinder {
  private CollectMeowFragment target;

  public CollectMeowFragment_ViewBinding(CollectMeowFragment target, View source) {
    this.target = target;

    target.mUserCollectMeowListView = Utils.findRequiredViewAsType(source, R.id.user_feed, "field 'mUserCollectMeowListView'", ScrollToGoneListView.class);
    target.mPullToRefresh = Utils.findRequiredViewAsType(source, R.id.pull_to_refresh, "field 'mPullToRefresh'", PullToRefreshView.class);
  }

  @Override
  public void unbind() {
    CollectMeowFragment target = this.target;
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUserCollectMeowListView = null;
    target.mPullToRefresh = null;
  }
}
