/*
 * Binds the activity's recycler view, done button and root frame layout. The one-argument
 * constructor searches the window's decor view, and the two-argument one searches the given view.
 * Each lookup throws on a missing id or a wrong view type. unbind sets the three fields back to
 * null.
 */
package com.belvono.mono.app;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class WelcomeGroupPushActivity_ViewBinding implements Unbinder {
  private WelcomeGroupPushActivity target;

  public WelcomeGroupPushActivity_ViewBinding(WelcomeGroupPushActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public WelcomeGroupPushActivity_ViewBinding(WelcomeGroupPushActivity target, View source) {
    this.target = target;

    target.mRecommendGroupsRecyclerView = Utils.findRequiredViewAsType(source, R.id.recommend_groups_recyclerview, "field 'mRecommendGroupsRecyclerView'", RecyclerView.class);
    target.mDoneButton = Utils.findRequiredViewAsType(source, R.id.btn_done, "field 'mDoneButton'", RelativeLayout.class);
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'mRootView'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    WelcomeGroupPushActivity target = this.target;
    // Calling unbind twice throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecommendGroupsRecyclerView = null;
    target.mDoneButton = null;
    target.mRootView = null;
  }
}
