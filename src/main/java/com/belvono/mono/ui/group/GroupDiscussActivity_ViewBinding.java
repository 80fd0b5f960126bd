/*
 * Binds the views of the GroupDiscussActivity layout to the activity's fields and clears them
 * again on unbind. The one-argument constructor searches from the window's decor view, while the
 * two-argument form searches from any given root. Each lookup goes through ButterKnife's Utils,
 * which throws when an id is absent or the view is not of the requested type. unbind may run only
 * once, because it nulls target and a second call throws.
 */
package com.belvono.mono.ui.group;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;
import com.belvono.mono.ui.group.view.PublishBarView;
import com.belvono.mono.ui.tabMono.view.RecyclerViewHeader;
import com.belvono.mono.ui.tabMono.view.VideoScrollRecyclerView;

public class GroupDiscussActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind; null marks that the bindings have already been cleared.
   */
  private GroupDiscussActivity target;

  public GroupDiscussActivity_ViewBinding(GroupDiscussActivity target) {
    // Using the decor view lets lookups reach the whole window hierarchy, so the activity's
    // content view must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Looks up each field by its layout id under source; the lookups do not depend on one another,
   * so their order has no effect.
   */
  public GroupDiscussActivity_ViewBinding(GroupDiscussActivity target, View source) {
    this.target = target;

    // The quoted field description is used only in the exception message when the view is missing
    // or of the wrong type.
    target.mBtnJoinGroup = Utils.findRequiredViewAsType(source, R.id.join_group, "field 'mBtnJoinGroup'", RelativeLayout.class);
    target.mPublishFrame = Utils.findRequiredViewAsType(source, R.id.publish_frame, "field 'mPublishFrame'", PublishBarView.class);
    target.mBtnPublished = Utils.findRequiredViewAsType(source, R.id.btn_published, "field 'mBtnPublished'", ImageView.class);
    target.mGroupDiscussRecyclerView = Utils.findRequiredViewAsType(source, R.id.group_content_list, "field 'mGroupDiscussRecyclerView'", VideoScrollRecyclerView.class);
    target.mSettingBarBg = Utils.findRequiredViewAsType(source, R.id.back_share_bar_bg, "field 'mSettingBarBg'", ImageView.class);
    target.mSettingBarTitle = Utils.findRequiredViewAsType(source, R.id.back_share_bar_title, "field 'mSettingBarTitle'", TextView.class);
    target.mBtnBack = Utils.findRequiredViewAsType(source, R.id.back_button, "field 'mBtnBack'", ImageView.class);
    target.mBtnSetting = Utils.findRequiredViewAsType(source, R.id.more_setting, "field 'mBtnSetting'", ImageView.class);
    target.mBtnShare = Utils.findRequiredViewAsType(source, R.id.btn_share, "field 'mBtnShare'", ImageView.class);
    target.mGroupDiscussHeader = Utils.findRequiredViewAsType(source, R.id.header, "field 'mGroupDiscussHeader'", RecyclerViewHeader.class);
    target.mGroupBg = Utils.findRequiredViewAsType(source, R.id.group_bg, "field 'mGroupBg'", ImageView.class);
    target.mGroupName = Utils.findRequiredViewAsType(source, R.id.group_name, "field 'mGroupName'", TextView.class);
    target.mGroupDesc = Utils.findRequiredViewAsType(source, R.id.group_desc, "field 'mGroupDesc'", TextView.class);
    target.mHasJoinedGroup = Utils.findRequiredViewAsType(source, R.id.has_joined_group, "field 'mHasJoinedGroup'", TextView.class);
    target.mGroupInfo = Utils.findRequiredViewAsType(source, R.id.group_info, "field 'mGroupInfo'", ImageView.class);
    target.mGroupCampaign = Utils.findRequiredViewAsType(source, R.id.group_campaign, "field 'mGroupCampaign'", ImageView.class);
    target.mMyMeow = Utils.findRequiredViewAsType(source, R.id.my_meow, "field 'mMyMeow'", ImageView.class);
    target.mGroupJoinedInfo = Utils.findRequiredViewAsType(source, R.id.joined_info, "field 'mGroupJoinedInfo'", RelativeLayout.class);
    target.mGroupJoinedNum = Utils.findRequiredViewAsType(source, R.id.group_joined_num, "field 'mGroupJoinedNum'", TextView.class);
    target.mNoContentView = Utils.findRequiredViewAsType(source, R.id.no_content_view, "field 'mNoContentView'", TextView.class);
    // Uses the untyped lookup, so any View subclass with this id is accepted for mHeadLayout.
    target.mHeadLayout = Utils.findRequiredView(source, R.id.head_layout, "field 'mHeadLayout'");
  }

  @Override
  public void unbind() {
    GroupDiscussActivity target = this.target;
    // A second unbind fails here instead of nulling fields on an activity that may already have
    // been rebound.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops each view reference so the activity no longer holds the view hierarchy once unbound.
    target.mBtnJoinGroup = null;
    target.mPublishFrame = null;
    target.mBtnPublished = null;
    target.mGroupDiscussRecyclerView = null;
    target.mSettingBarBg = null;
    target.mSettingBarTitle = null;
    target.mBtnBack = null;
    target.mBtnSetting = null;
    target.mBtnShare = null;
    target.mGroupDiscussHeader = null;
    target.mGroupBg = null;
    target.mGroupName = null;
    target.mGroupDesc = null;
    target.mHasJoinedGroup = null;
    target.mGroupInfo = null;
    target.mGroupCampaign = null;
    target.mMyMeow = null;
    target.mGroupJoinedInfo = null;
    target.mGroupJoinedNum = null;
    target.mNoContentView = null;
    target.mHeadLayout = null;
  }
}
