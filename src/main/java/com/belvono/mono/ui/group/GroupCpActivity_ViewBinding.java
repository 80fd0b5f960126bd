/*
 * Connects the views of the group screen behind GroupCpActivity to its fields, and later clears
 * them. The constructor looks up each id under a root view, casts the view to the field's type and
 * assigns it. unbind nulls every field it filled and drops the target, so each binding can be
 * undone only once. A missing view or a wrong view type fails at lookup, with a message naming the
 * field. Several ids are shared with GroupContentActivity_ViewBinding, but some map to different
 * field names or types.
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

public class GroupCpActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; a null here marks the binding as already cleared.
   */
  private GroupCpActivity target;

  /**
   * Uses the window's decor view as root, so this must run after the activity sets its content
   * view.
   */
  public GroupCpActivity_ViewBinding(GroupCpActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Accepts any root view, so the fields can also be bound against a view other than the window.
   */
  public GroupCpActivity_ViewBinding(GroupCpActivity target, View source) {
    this.target = target;

    // Same group_content_list id and VideoScrollRecyclerView type as the other group screen, held
    // here in mGroupCpRecyclerView.
    target.mGroupCpRecyclerView = Utils.findRequiredViewAsType(source, R.id.group_content_list, "field 'mGroupCpRecyclerView'", VideoScrollRecyclerView.class);
    target.mSettingBarBg = Utils.findRequiredViewAsType(source, R.id.back_share_bar_bg, "field 'mSettingBarBg'", ImageView.class);
    target.mSettingBarTitle = Utils.findRequiredViewAsType(source, R.id.back_share_bar_title, "field 'mSettingBarTitle'", TextView.class);
    target.mBtnBack = Utils.findRequiredViewAsType(source, R.id.back_button, "field 'mBtnBack'", ImageView.class);
    target.mBtnSetting = Utils.findRequiredViewAsType(source, R.id.more_setting, "field 'mBtnSetting'", ImageView.class);
    target.mBtnShare = Utils.findRequiredViewAsType(source, R.id.btn_share, "field 'mBtnShare'", ImageView.class);
    target.mBtnJoinGroup = Utils.findRequiredViewAsType(source, R.id.join_group, "field 'mBtnJoinGroup'", RelativeLayout.class);
    target.mManageGroup = Utils.findRequiredViewAsType(source, R.id.manage_group, "field 'mManageGroup'", LinearLayout.class);
    target.mPublishFrame = Utils.findRequiredViewAsType(source, R.id.publish_frame, "field 'mPublishFrame'", PublishBarView.class);
    // The header id must hold the app's RecyclerViewHeader.
    target.mGroupCpHeader = Utils.findRequiredViewAsType(source, R.id.header, "field 'mGroupCpHeader'", RecyclerViewHeader.class);
    target.mGroupBg = Utils.findRequiredViewAsType(source, R.id.group_bg, "field 'mGroupBg'", ImageView.class);
    target.mGroupName = Utils.findRequiredViewAsType(source, R.id.group_name, "field 'mGroupName'", TextView.class);
    target.mHasJoinedGroup = Utils.findRequiredViewAsType(source, R.id.has_joined_group, "field 'mHasJoinedGroup'", TextView.class);
    // group_avatar is read as a GifImageView and stored as mGroupLogo.
    target.mGroupLogo = Utils.findRequiredViewAsType(source, R.id.group_avatar, "field 'mGroupLogo'", GifImageView.class);
    target.mGroupDesc = Utils.findRequiredViewAsType(source, R.id.group_desc, "field 'mGroupDesc'", TextView.class);
    target.mGroupJoinedNum = Utils.findRequiredViewAsType(source, R.id.group_joined_num, "field 'mGroupJoinedNum'", TextView.class);
    target.mGroupInfo = Utils.findRequiredViewAsType(source, R.id.group_info, "field 'mGroupInfo'", ImageView.class);
    target.mGroupCampaign = Utils.findRequiredViewAsType(source, R.id.group_campaign, "field 'mGroupCampaign'", ImageView.class);
    // text_discuss_info is bound as a TextView under the name mDiscussButton.
    target.mDiscussButton = Utils.findRequiredViewAsType(source, R.id.text_discuss_info, "field 'mDiscussButton'", TextView.class);
    // The link row, its image and its text are three separate lookups, so the layout must contain
    // all of them.
    target.mGroupLink = Utils.findRequiredViewAsType(source, R.id.group_link, "field 'mGroupLink'", RelativeLayout.class);
    target.mGroupLinkImg = Utils.findRequiredViewAsType(source, R.id.link_img, "field 'mGroupLinkImg'", ImageView.class);
    target.mGroupLinkText = Utils.findRequiredViewAsType(source, R.id.link_text, "field 'mGroupLinkText'", TextView.class);
    target.mUnReadDot = Utils.findRequiredViewAsType(source, R.id.un_read_dot, "field 'mUnReadDot'", TextView.class);
    target.mJoinGroup = Utils.findRequiredViewAsType(source, R.id.btn_join_group, "field 'mJoinGroup'", ImageView.class);
    target.mPushControl = Utils.findRequiredViewAsType(source, R.id.push_control, "field 'mPushControl'", RelativeLayout.class);
    target.mPushStatus = Utils.findRequiredViewAsType(source, R.id.push_status, "field 'mPushStatus'", TextView.class);
    // Expects the app's own ToggleButton imported above, not the Android widget of the same name.
    target.mPushSwitch = Utils.findRequiredViewAsType(source, R.id.push_switch, "field 'mPushSwitch'", ToggleButton.class);
    // Here group_member must be a LinearLayout, while GroupContentActivity_ViewBinding reads the
    // same id as a TextView, so each screen's layout has to match its own binding.
    target.mGroupMember = Utils.findRequiredViewAsType(source, R.id.group_member, "field 'mGroupMember'", LinearLayout.class);
    target.mNoContentView = Utils.findRequiredViewAsType(source, R.id.no_content_view, "field 'mNoContentView'", TextView.class);
    target.mPlaylistView = Utils.findRequiredViewAsType(source, R.id.playlist_view, "field 'mPlaylistView'", FrameLayout.class);
    target.mPlayingSign = Utils.findRequiredViewAsType(source, R.id.playing_sign, "field 'mPlayingSign'", ImageView.class);
    // findRequiredView does no cast, so mHeadLayout stays a plain View and any view type works for
    // head_layout.
    target.mHeadLayout = Utils.findRequiredView(source, R.id.head_layout, "field 'mHeadLayout'");
  }

  @Override
  public void unbind() {
    // Kept in a local so the fields can still be cleared after this.target is nulled.
    GroupCpActivity target = this.target;
    // A second unbind throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every field the constructor assigned; a new binding line above needs a matching line
    // here, or the activity keeps that view after unbind.
    target.mGroupCpRecyclerView = null;
    target.mSettingBarBg = null;
    target.mSettingBarTitle = null;
    target.mBtnBack = null;
    target.mBtnSetting = null;
    target.mBtnShare = null;
    target.mBtnJoinGroup = null;
    target.mManageGroup = null;
    target.mPublishFrame = null;
    target.mGroupCpHeader = null;
    target.mGroupBg = null;
    target.mGroupName = null;
    target.mHasJoinedGroup = null;
    target.mGroupLogo = null;
    target.mGroupDesc = null;
    target.mGroupJoinedNum = null;
    target.mGroupInfo = null;
    target.mGroupCampaign = null;
    target.mDiscussButton = null;
    target.mGroupLink = null;
    target.mGroupLinkImg = null;
    target.mGroupLinkText = null;
    target.mUnReadDot = null;
    target.mJoinGroup = null;
    target.mPushControl = null;
    target.mPushStatus = null;
    target.mPushSwitch = null;
    target.mGroupMember = null;
    target.mNoContentView = null;
    target.mPlaylistView = null;
    target.mPlayingSign = null;
    target.mHeadLayout = null;
  }
}
