/*
 * Looks up UserFeedActivity's title, pull-to-refresh container, feed list and root frame in the
 * inflated layout, assigns them to the activity's fields, and routes back-button clicks to
 * onBackClick. The constructor does all of the binding at once. unbind() reverses it by clearing
 * the fields and detaching the listener, and it can run only once.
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

public class UserFeedActivity_ViewBinding implements Unbinder {
  private UserFeedActivity target;

  /**
   * Kept so that unbind() can detach the click listener, because the back button has no field on
   * the activity.
   */
  private View viewBtnBack;

  public UserFeedActivity_ViewBinding(final UserFeedActivity target, View source) {
    this.target = target;

    View view;
    target.mUserFeedTitle = Utils.findRequiredViewAsType(source, R.id.feed_list_title, "field 'mUserFeedTitle'", TextView.class);
    target.mPullToRefreshView = Utils.findRequiredViewAsType(source, R.id.pull_to_refresh, "field 'mPullToRefreshView'", PullToRefreshView.class);
    target.mUserFeedListView = Utils.findRequiredViewAsType(source, R.id.user_feed_list_view, "field 'mUserFeedListView'", ListView.class);
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'mRootView'", FrameLayout.class);
    // The description string names the handler, so a missing btn_back view fails with a message
    // naming onBackClick.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onBackClick'");
    viewBtnBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    UserFeedActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUserFeedTitle = null;
    target.mPullToRefreshView = null;
    target.mUserFeedListView = null;
    target.mRootView = null;

    viewBtnBack.setOnClickListener(null);
    viewBtnBack = null;
  }
}
