/*
 * Connects CommunityTabFragment to its layout: it finds the loading frame, pull-to-refresh view
 * and list, failing if any is missing or of the wrong type, and routes clicks on create_new_group
 * to the fragment's onClick through a debouncing listener that filters rapid repeat clicks. unbind
 * clears these fields and the listener, and throws when called a second time.
 */
package com.belvono.mono.ui.tabMono.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvono.mono.R;
import com.belvono.mono.ui.tabMono.refresh_view.PullToRefreshView;

public class CommunityTabFragment_ViewBinding implements Unbinder {
  private CommunityTabFragment target;

  /**
   * Kept so unbind can remove the click listener it set.
   */
  private View view2131296544;

  public CommunityTabFragment_ViewBinding(final CommunityTabFragment target, View source) {
    this.target = target;

    View view;
    target.mLoadingFrameLayout = Utils.findRequiredViewAsType(source, R.id.root_frameLayout, "field 'mLoadingFrameLayout'", FrameLayout.class);
    target.mPullToRefreshView = Utils.findRequiredViewAsType(source, R.id.pull_to_refresh, "field 'mPullToRefreshView'", PullToRefreshView.class);
    target.mCommunityListView = Utils.findRequiredViewAsType(source, R.id.community_list_view, "field 'mCommunityListView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.create_new_group, "method 'onClick'");
    view2131296544 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    CommunityTabFragment target = this.target;
    // A cleared target shows that unbind already ran once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLoadingFrameLayout = null;
    target.mPullToRefreshView = null;
    target.mCommunityListView = null;

    view2131296544.setOnClickListener(null);
    view2131296544 = null;
  }
}
