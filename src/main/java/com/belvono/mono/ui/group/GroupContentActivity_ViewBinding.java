/*
 * Connects the views of the group content screen's layout to GroupContentActivity's fields, and
 * later clears them. The constructor looks up each view by id under a root view, casts it to the
 * field's type and assigns it. unbind sets every field it filled back to null and drops the
 * target, so it can run only once per binding. A view that is missing or of another type fails at
 * lookup, with a message naming the field, rather than later at first use.
 */
package com.belvono.mono.ui.group;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;
import com.belvono.mono.ui.common.view.ToggleButton;
import com.belvono.mono.ui.group.view.PublishBarView;
import com.belvono.mono.ui.tabMono.view.RecyclerViewHeader;
import com.belvono.mono.ui.tabMono.view.VideoScrollRecyclerView;

import pl.droidsonroids.gif.GifImageView;

public class GroupContentActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses a null here to detect a second call.
   */
  private GroupContentActivity target;

  /**
   * Uses the window's decor view as root, so the activity's content view must already be set, or
   * every required lookup fails.
   */
  public GroupContentActivity_ViewBinding(GroupContentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Accepts any root view, so the same fields can be bound against a view other than the window.
   */
  public GroupContentActivity_ViewBinding(GroupContentActivity target, View source) {
    this.target = target;

    // The list must be declared as a VideoScrollRecyclerView under group_content_list; a plain
    // RecyclerView fails the cast.
    target.mGroupRecyclerView = Utils.findRequiredViewAsType(source, R.id.group_content_list, "field 'mGroupRecyclerView'", VideoScrollRecyclerView.class);
    target.mSettingBarBg = Utils.findRequiredViewAsType(source, R.id.back_share_bar_bg, "field 'mSettingBarBg'", ImageView.class);
    target.mSettingBarTitle = Utils.findRequiredViewAsType(source, R.id.back_share_bar_title, "field 'mSettingBarTitle'", TextView.class);
    target.mBtnBack = Utils.findRequiredViewAsType(source, R.id.back_button, "field 'mBtnBack'", ImageView.class);
    target.mBtnSetting = Utils.findRequiredViewAsType(source, R.id.more_setting, "field 'mBtnSetting'", ImageView.class);
    target.mBtnShare = Utils.findRequiredViewAsType(source, R.id.btn_share, "field 'mBtnShare'", ImageView.class);
    target.mBtnJoinGroup = Utils.findRequiredViewAsType(source, R.id.join_group, "field 'mBtnJoinGroup'", RelativeLayout.class);
    target.mManageGroup = Utils.findRequiredViewAsType(source, R.id.manage_group, "field 'mManageGroup'", LinearLayout.class);
    target.mPublishFrame = Utils.findRequiredViewAsType(source, R.id.publish_frame, "field 'mPublishFrame'", PublishBarView.class);
    // The header id must hold the app's RecyclerViewHeader.
    target.mHeader = Utils.findRequiredViewAsType(source, R.id.header, "field 'mHeader'", RecyclerViewHeader.class);
    target.mGroupBg = Utils.findRequiredViewAsType(source, R.id.group_bg, "field 'mGroupBg'", ImageView.class);
    // The avatar must be a GifImageView from the pl.droidsonroids GIF library; a plain ImageView
    // under group_avatar fails the cast.
    target.mGroupAvatar = Utils.findRequiredViewAsType(source, R.id.group_avatar, "field 'mGroupAvatar'", GifImageView.class);
    target.mGroupMember = Utils.findRequiredViewAsType(source, R.id.group_member, "field 'mGroupMember'", TextView.class);
    // The discussion entry under text_discuss_info is bound as a TextView.
    target.mDiscussInfo = Utils.findRequiredViewAsType(source, R.id.text_discuss_info, "field 'mDiscussInfo'", TextView.class);
    target.mUnReadDot = Utils.findRequiredViewAsType(source, R.id.un_read_dot, "field 'mUnReadDot'", TextView.class);
    target.mMasterAvatar = Utils.findRequiredViewAsType(source, R.id.master_avatar, "field 'mMasterAvatar'", ImageView.class);
    target.mMasterName = Utils.findRequiredViewAsType(source, R.id.master_name, "field 'mMasterName'", TextView.class);
    target.mMasterInfo = Utils.findRequiredViewAsType(source, R.id.master_info, "field 'mMasterInfo'", TextView.class);
    target.mGroupCampaign = Utils.findRequiredViewAsType(source, R.id.group_campaign, "field 'mGroupCampaign'", ImageView.class);
    target.mGroupName = Utils.findRequiredViewAsType(source, R.id.group_name, "field 'mGroupName'", TextView.class);
    target.mGroupDesc = Utils.findRequiredViewAsType(source, R.id.group_desc, "field 'mGroupDesc'", TextView.class);
    target.mJoinGroup = Utils.findRequiredViewAsType(source, R.id.btn_join_group, "field 'mJoinGroup'", ImageView.class);
    target.mPushControl = Utils.findRequiredViewAsType(source, R.id.push_control, "field 'mPushControl'", RelativeLayout.class);
    target.mPushStatus = Utils.findRequiredViewAsType(source, R.id.push_status, "field 'mPushStatus'", TextView.class);
    // Expects the app's own ToggleButton class imported above, not android.widget.ToggleButton.
    target.mPushSwitch = Utils.findRequiredViewAsType(source, R.id.push_switch, "field 'mPushSwitch'", ToggleButton.class);
    target.mGroupMaster = Utils.findRequiredViewAsType(source, R.id.group_master, "field 'mGroupMaster'", RelativeLayout.class);
    target.mGroupHeaderBg = Utils.findRequiredViewAsType(source, R.id.group_header_bg, "field 'mGroupHeaderBg'", RelativeLayout.class);
    target.mNoContentView = Utils.findRequiredViewAsType(source, R.id.no_content_view, "field 'mNoContentView'", TextView.class);
    target.mPlaylistView = Utils.findRequiredViewAsType(source, R.id.playlist_view, "field 'mPlaylistView'", FrameLayout.class);
    target.mPlayingSign = Utils.findRequiredViewAsType(source, R.id.playing_sign, "field 'mPlayingSign'", ImageView.class);
    // findRequiredView does no cast, so mHeadLayout is a plain View and the layout may use any
    // view type for head_layout.
    target.mHeadLayout = Utils.findRequiredView(source, R.id.head_layout, "field 'mHeadLayout'");
  }

  @Override
  public void unbind() {
    // Copying the target to a local before clearing the field lets the lines below still reach the
    // activity.
    GroupContentActivity target = this.target;
    // A second unbind throws IllegalStateException instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is cleared here, so the activity keeps no views after
    // unbind; a field added to one list must be added to the other.
    target.mGroupRecyclerView = null;
    target.mSettingBarBg = null;
    target.mSettingBarTitle = null;
    target.mBtnBack = null;
    target.mBtnSetting = null;
    target.mBtnShare = null;
    target.mBtnJoinGroup = null;
    target.mManageGroup = null;
    target.mPublishFrame = null;
    target.mHeader = null;
    target.mGroupBg = null;
    target.mGroupAvatar = null;
    target.mGroupMember = null;
    target.mDiscussInfo = null;
    target.mUnReadDot = null;
    target.mMasterAvatar = null;
    target.mMasterName = null;
    target.mMasterInfo = null;
    target.mGroupCampaign = null;
    target.mGroupName = null;
    target.mGroupDesc = null;
    target.mJoinGroup = null;
    target.mPushControl = null;
    target.mPushStatus = null;
    target.mPushSwitch = null;
    target.mGroupMaster = null;
    target.mGroupHeaderBg = null;
    target.mNoContentView = null;
    target.mPlaylistView = null;
    target.mPlayingSign = null;
    target.mHeadLayout = null;
  }
}
