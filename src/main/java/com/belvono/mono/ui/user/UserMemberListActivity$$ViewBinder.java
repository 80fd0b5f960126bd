package com.belvono.mono.ui.user;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belvono.mono.R;
import com.belvono.mono.ui.tabMono.refresh_view.PullToRefreshView;

public class UserMemberListActivity$$ViewBinder<T extends UserMemberListActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView throws if the id is missing from the layout. The layout must contain all
   * five ids.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.root_view, "field 'mRootView'");
    target.mRootView = finder.castView(view, R.id.root_view, "field 'mRootView'");
    view = finder.findRequiredView(source, R.id.user_feed, "field 'mUserFollowedListView'");
    target.mUserFollowedListView = finder.castView(view, R.id.user_feed, "field 'mUserFollowedListView'");
    view = finder.findRequiredView(source, R.id.pull_to_refresh, "field 'mPullToRefreshView'");
    target.mPullToRefreshView = finder.castView(view, R.id.pull_to_refresh, "field 'mPullToRefreshView'");
    view = finder.findRequiredView(source, R.id.feed_list_title, "field 'mFollowedTitle'");
    target.mFollowedTitle = finder.castView(view, R.id.feed_list_title, "field 'mFollowedTitle'");
    view = finder.findRequiredView(source, R.id.btn_back, "method 'onBackClick'");
    // The debouncing listener drops repeated taps, so finish and the exit transition run once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onBackClick(p0);
      }
    });
  }

  /**
   * Only fields are cleared; the back button's listener stays on its view.
   */
  @Override public void unbind(T target) {
    target.mRootView = null;
    target.mUserFollowedListView = null;
    target.mPullToRefreshView = null;
    target.mFollowedTitle = null;
  }
}
