/*
 * Binds the group-guide screen's recycler list, done button, unselect text and root frame to the
 * activity's fields, and nulls them on unbind. Binding throws if any of the four ids is absent or
 * has another type.
 */
package com.belvono.mono.app;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class WelcomeGroupGuideActivity_ViewBinding implements Unbinder {
  private WelcomeGroupGuideActivity target;

  public WelcomeGroupGuideActivity_ViewBinding(WelcomeGroupGuideActivity target, View source) {
    this.target = target;

    target.mRecommendGroupsRecyclerView = Utils.findRequiredViewAsType(source, R.id.recommend_groups_recyclerview, "field 'mRecommendGroupsRecyclerView'", RecyclerView.class);
    // The done button is a RelativeLayout, so the layout must declare btn_done as one.
    target.mDoneButton = Utils.findRequiredViewAsType(source, R.id.btn_done, "field 'mDoneButton'", RelativeLayout.class);
    target.mUnSelectButton = Utils.findRequiredViewAsType(source, R.id.btn_unselect, "field 'mUnSelectButton'", TextView.class);
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'mRootView'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    WelcomeGroupGuideActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped before the fields are cleared, so a repeated call throws.
    this.target = null;

    target.mRecommendGroupsRecyclerView = null;
    target.mDoneButton = null;
    target.mUnSelectButton = null;
    target.mRootView = null;
  }
}
