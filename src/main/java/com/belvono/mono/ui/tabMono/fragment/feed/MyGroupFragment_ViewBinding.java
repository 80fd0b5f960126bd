/*
 * Assigns seven view fields of MyGroupFragment from the source view when constructed, and sets the
 * same seven fields to null on unbind. Unbind may run only once for each binding.
 */
package com.belvono.mono.ui.tabMono.fragment.feed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class MyGroupFragment_ViewBinding implements Unbinder {
  private MyGroupFragment target;

  public MyGroupFragment_ViewBinding(final MyGroupFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if its id is absent, so every id below must exist in the layout passed as
    // source.
    target.mBtnSortGroup = Utils.findRequiredViewAsType(source, R.id.sort_group, "field 'mBtnSortGroup'", TextView.class);
    target.mFavGroup = Utils.findRequiredViewAsType(source, R.id.fav_group, "field 'mFavGroup'", RecyclerView.class);
    target.mFavGroupEmptyView = Utils.findRequiredViewAsType(source, R.id.fav_group_empty, "field 'mFavGroupEmptyView'", TextView.class);
    target.mOtherGroup = Utils.findRequiredViewAsType(source, R.id.other_group, "field 'mOtherGroup'", RecyclerView.class);
    target.mRootFrameLayout = Utils.findRequiredViewAsType(source, R.id.fragment_frame, "field 'mRootFrameLayout'", FrameLayout.class);
    // The views are picked by id, not by field name. mReviewLayout gets my_groups_layout and
    // mReviewingGroup gets my_group.
    target.mReviewLayout = Utils.findRequiredViewAsType(source, R.id.my_groups_layout, "field 'mReviewLayout'", LinearLayout.class);
    target.mReviewingGroup = Utils.findRequiredViewAsType(source, R.id.my_group, "field 'mReviewingGroup'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    MyGroupFragment target = this.target;
    // A second unbind finds the target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnSortGroup = null;
    target.mFavGroup = null;
    target.mFavGroupEmptyView = null;
    target.mOtherGroup = null;
    target.mRootFrameLayout = null;
    target.mReviewLayout = null;
    target.mReviewingGroup = null;
  }
}
