/*
 * Finds UserFriendCircleActivity's root frame, friend feed list, pull-to-refresh container and
 * title by id, stores them in the activity's fields, and sends back-button clicks to onBackClick.
 * Every lookup happens in the constructor and throws if a view is absent or has another type.
 * unbind() clears the fields, removes the listener, and throws on a second call.
 */
package com.belvono.mono.ui.user;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvono.mono.R;
import com.belvono.mono.ui.tabMono.refresh_view.PullToRefreshView;

public class UserFriendCircleActivity_ViewBinding implements Unbinder {
  private UserFriendCircleActivity target;

  private View viewBtnBack;

  public UserFriendCircleActivity_ViewBinding(final UserFriendCircleActivity target, View source) {
    this.target = target;

    View view;
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'mRootView'", FrameLayout.class);
    target.mUserFriendFeedListView = Utils.findRequiredViewAsType(source, R.id.user_feed, "field 'mUserFriendFeedListView'", ListView.class);
    target.mPullToRefreshView = Utils.findRequiredViewAsType(source, R.id.pull_to_refresh, "field 'mPullToRefreshView'", PullToRefreshView.class);
    target.mFeedTitle = Utils.findRequiredViewAsType(source, R.id.feed_list_title, "field 'mFeedTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onBackClick'");
    viewBtnBack = view;
    // The debouncing listener drops a click that arrives before an earlier debounced click has
    // been handled, so a quick double tap calls onBackClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    UserFriendCircleActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootView = null;
    target.mUserFriendFeedListView = null;
    target.mPullToRefreshView = null;
    target.mFeedTitle = null;

    viewBtnBack.setOnClickListener(null);
    viewBtnBack = null;
  }
}
