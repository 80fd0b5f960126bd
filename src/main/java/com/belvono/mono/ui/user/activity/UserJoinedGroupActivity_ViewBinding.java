/*
 * Binds UserJoinedGroupActivity's title, RecyclerView and root FrameLayout from
 * activity_explore_more_detail, and routes back-button clicks to onBackClick. unbind reverses
 * both. Its ids and steps match UserJoinedCampaignActivity_ViewBinding because the two screens
 * share the layout. The one-argument constructor searches the window's decor view. A missing or
 * wrongly typed view throws during construction.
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

public class UserJoinedGroupActivity_ViewBinding implements Unbinder {
  private UserJoinedGroupActivity target;

  /**
   * Held so that unbind can clear the back button's listener.
   */
  private View view2131296362;

  public UserJoinedGroupActivity_ViewBinding(UserJoinedGroupActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public UserJoinedGroupActivity_ViewBinding(final UserJoinedGroupActivity target, View source) {
    this.target = target;

    View view;
    target.mJoinedGroupTitle = Utils.findRequiredViewAsType(source, R.id.feed_list_title, "field 'mJoinedGroupTitle'", TextView.class);
    target.mJoinedGroupRecyclerView = Utils.findRequiredViewAsType(source, R.id.more_detail_recyclerview, "field 'mJoinedGroupRecyclerView'", RecyclerView.class);
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'mRootView'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onBackClick'");
    view2131296362 = view;
    // ButterKnife's debouncing listener ignores clicks that follow in quick succession, so
    // onBackClick runs once per burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    UserJoinedGroupActivity target = this.target;
    // Clearing target on the first call makes any later unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mJoinedGroupTitle = null;
    target.mJoinedGroupRecyclerView = null;
    target.mRootView = null;

    view2131296362.setOnClickListener(null);
    view2131296362 = null;
  }
}
