/*
 * Connects UserMemberListActivity's view fields and its back button to views in the layout, and
 * undoes both on unbind. The constructors look the views up under a root view and assign them
 * straight into the target's fields. unbind clears those fields and the click listener, and works
 * only once per binding.
 */
package com.belvono.mono.ui.user.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvono.mono.R;
import com.belvono.mono.ui.tabMono.refresh_view.PullToRefreshView;

public class UserMemberListActivity_ViewBinding implements Unbinder {
  private UserMemberListActivity target;

  /**
   * Kept so unbind can remove the click listener it set on the back button.
   */
  private View viewBtnBack;

  public UserMemberListActivity_ViewBinding(UserMemberListActivity target) {
    // Uses the window's decor view as the lookup root, so the activity's content view must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each required lookup throws if the id is missing from the layout or has another type. The
   * layout must contain all five ids.
   */
  public UserMemberListActivity_ViewBinding(final UserMemberListActivity target, View source) {
    this.target = target;

    View view;
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'mRootView'", FrameLayout.class);
    target.mUserFollowedListView = Utils.findRequiredViewAsType(source, R.id.user_feed, "field 'mUserFollowedListView'", ListView.class);
    target.mPullToRefreshView = Utils.findRequiredViewAsType(source, R.id.pull_to_refresh, "field 'mPullToRefreshView'", PullToRefreshView.class);
    target.mFollowedTitle = Utils.findRequiredViewAsType(source, R.id.feed_list_title, "field 'mFollowedTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onBackClick'");
    viewBtnBack = view;
    // The debouncing listener ignores quick repeat clicks, so a double tap calls onBackClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    UserMemberListActivity target = this.target;
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootView = null;
    target.mUserFollowedListView = null;
    target.mPullToRefreshView = null;
    target.mFollowedTitle = null;

    // Removing the listener drops the anonymous class's hold on target, which would otherwise keep
    // the activity reachable from the button.
    viewBtnBack.setOnClickListener(null);
    viewBtnBack = null;
  }
}
