/*
 * Binds the three views that HotSearchFragment uses from its inflated layout and clears them on
 * unbind; every lookup is required, so a missing id or wrong view type fails at bind time.
 */
package com.belvono.mono.ui.tabMono.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;
import com.belvono.mono.ui.tabMono.refresh_view.PullToRefreshView;

public class HotSearchFragment_ViewBinding implements Unbinder {
  private HotSearchFragment target;

  /**
   * Invoked through ButterKnife.bind in onCreateView, before initView reads these fields.
   */
  public HotSearchFragment_ViewBinding(HotSearchFragment target, View source) {
    this.target = target;

    target.mHotSearchListView = Utils.findRequiredViewAsType(source, R.id.hot_search_list_view, "field 'mHotSearchListView'", ListView.class);
    target.mPullToRefresh = Utils.findRequiredViewAsType(source, R.id.pull_to_refresh, "field 'mPullToRefresh'", PullToRefreshView.class);
    target.mLoadingFrameLayout = Utils.findRequiredViewAsType(source, R.id.root_frameLayout, "field 'mLoadingFrameLayout'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    HotSearchFragment target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHotSearchListView = null;
    target.mPullToRefresh = null;
    target.mLoadingFrameLayout = null;
  }
}
