/*
 * ButterKnife binding for CollectRecommendFragment. The constructor assigns the ListView and the
 * pull-to-refresh view found by id in the root view, and unbind clears both fields.
 * findRequiredViewAsType fails if either view is missing or of the wrong type, and its message
 * names the field.
 */
package com.belvono.mono.ui.user.fragment;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;
import com.belvono.mono.ui.tabMono.refresh_view.PullToRefreshView;

public class CollectRecommendFragment_ViewBinding implements Unbinder {
  private CollectRecommendFragment target;

  public CollectRecommendFragment_ViewBinding(CollectRecommendFragment target, View source) {
    this.target = target;

    target.mUserCollectMeowListView = Utils.findRequiredViewAsType(source, R.id.user_feed, "field 'mUserCollectMeowListView'", ListView.class);
    target.mPullToRefresh = Utils.findRequiredViewAsType(source, R.id.pull_to_refresh, "field 'mPullToRefresh'", PullToRefreshView.class);
  }

  @Override
  public void unbind() {
    CollectRecommendFragment target = this.target;
    // Unbinding twice throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUserCollectMeowListView = null;
    target.mPullToRefresh = null;
  }
}
