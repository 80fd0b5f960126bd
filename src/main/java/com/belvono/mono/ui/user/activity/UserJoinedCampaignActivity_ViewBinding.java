/*
 * Binds UserJoinedCampaignActivity's title TextView, its RecyclerView and its root FrameLayout,
 * and routes back-button clicks to onBackClick. unbind reverses this. The ids come from
 * activity_explore_more_detail, the same layout UserJoinedGroupActivity uses, so this lookup
 * matches the group screen's binding. The one-argument constructor searches the window's decor
 * view. Each required lookup throws when an id is absent or has the wrong type.
 */
package com.belvono.mono.ui.user.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class UserJoinedCampaignActivity_ViewBinding implements Unbinder {
  private UserJoinedCampaignActivity target;

  /**
   * Holds the back button so that unbind can remove its listener.
   */
  private View view2131296362;

  public UserJoinedCampaignActivity_ViewBinding(UserJoinedCampaignActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public UserJoinedCampaignActivity_ViewBinding(final UserJoinedCampaignActivity target,
      View source) {
    this.target = target;

    View view;
    target.mJoinedGroupTitle = Utils.findRequiredViewAsType(source, R.id.feed_list_title, "field 'mJoinedGroupTitle'", TextView.class);
    target.mJoinedGroupRecyclerView = Utils.findRequiredViewAsType(source, R.id.more_detail_recyclerview, "field 'mJoinedGroupRecyclerView'", RecyclerView.class);
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'mRootView'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onBackClick'");
    view2131296362 = view;
    // The debouncing listener drops rapid repeat clicks, so finish and popOutActivity run once for
    // each burst of taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    UserJoinedCampaignActivity target = this.target;
    // A second unbind throws because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mJoinedGroupTitle = null;
    target.mJoinedGroupRecyclerView = null;
    target.mRootView = null;

    view2131296362.setOnClickListener(null);
    view2131296362 = null;
  }
}
