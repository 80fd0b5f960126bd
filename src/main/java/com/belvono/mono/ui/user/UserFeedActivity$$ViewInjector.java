package com.belvono.mono.ui.user;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belvono.mono.R;
import com.belvono.mono.ui.tabMono.refresh_view.PullToRefreshView;

/**
 * Binds the activity's views by id. findRequiredView throws if any of these ids is missing from
 * the inflated layout.
 */
public class UserFeedActivity$$ViewInjector<T extends UserFeedActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.feed_list_title, "field 'mUserFeedTitle'");
    target.mUserFeedTitle = finder.castView(view, R.id.feed_list_title, "field 'mUserFeedTitle'");
    view = finder.findRequiredView(source, R.id.pull_to_refresh, "field 'mPullToRefreshView'");
    target.mPullToRefreshView = finder.castView(view, R.id.pull_to_refresh, "field 'mPullToRefreshView'");
    view = finder.findRequiredView(source, R.id.user_feed_list_view, "field 'mUserFeedListView'");
    target.mUserFeedListView = finder.castView(view, R.id.user_feed_list_view, "field 'mUserFeedListView'");
    view = finder.findRequiredView(source, R.id.root_view, "field 'mRootView'");
    target.mRootView = finder.castView(view, R.id.root_view, "field 'mRootView'");
    view = finder.findRequiredView(source, R.id.btn_back, "method 'onBackClick'");
    // The debouncing listener drops a click that follows another too quickly, so back is not
    // triggered twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBackClick(p0);
      }
    });
  }

  /**
   * Nulls only the view fields. The click listener stays attached to the back button view.
   */
  @Override public void reset(T target) {
    target.mUserFeedTitle = null;
    target.mPullToRefreshView = null;
    target.mUserFeedListView = null;
    target.mRootView = null;
  }
}
