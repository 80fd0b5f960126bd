/*
 * Binds MeowListActivity's view fields by id from a root view, and clears them on unbind. The
 * one-argument constructor uses the activity window's decor view as that root. Each lookup is
 * required, so a missing id or a view of the wrong type fails while binding instead of leaving a
 * null field. unbind nulls every field it set and may run only once.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;
import com.belvono.mono.ui.group.view.PublishBarView;
import com.belvono.mono.ui.tabMono.view.RecyclerViewHeader;

public class MeowListActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind, which nulls it and uses it to detect a second call.
   */
  private MeowListActivity target;

  public MeowListActivity_ViewBinding(MeowListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MeowListActivity_ViewBinding(MeowListActivity target, View source) {
    // The fields are filled in one pass; the activity must already have its content view set, or
    // the lookups fail.
    this.target = target;

    target.mBackButton = Utils.findRequiredViewAsType(source, R.id.back_button, "field 'mBackButton'", ImageView.class);
    target.mMeowListRecyclerView = Utils.findRequiredViewAsType(source, R.id.group_content_list, "field 'mMeowListRecyclerView'", RecyclerView.class);
    target.mBtnJoinGroup = Utils.findRequiredViewAsType(source, R.id.join_group, "field 'mBtnJoinGroup'", RelativeLayout.class);
    target.mPublishFrame = Utils.findRequiredViewAsType(source, R.id.publish_frame, "field 'mPublishFrame'", PublishBarView.class);
    target.mBtnPublished = Utils.findRequiredViewAsType(source, R.id.btn_published, "field 'mBtnPublished'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mMeowListHeader = Utils.findRequiredViewAsType(source, R.id.header, "field 'mMeowListHeader'", RecyclerViewHeader.class);
    target.mGroupJoinedNum = Utils.findRequiredViewAsType(source, R.id.group_joined_num, "field 'mGroupJoinedNum'", TextView.class);
    target.mJoinedInfo = Utils.findRequiredViewAsType(source, R.id.joined_info, "field 'mJoinedInfo'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    MeowListActivity target = this.target;
    // A second unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackButton = null;
    target.mMeowListRecyclerView = null;
    target.mBtnJoinGroup = null;
    target.mPublishFrame = null;
    target.mBtnPublished = null;
    target.mTitle = null;
    target.mMeowListHeader = null;
    target.mGroupJoinedNum = null;
    target.mJoinedInfo = null;
  }
}
