/*
 * Binds the header's child views into CampaignHeaderView's fields and clears them again. Each
 * lookup is by id under the source view, which the one-argument constructor sets to the header
 * itself, so every id must exist in the header's inflated layout. unbind nulls all fifteen fields
 * and drops the target, and a second call throws.
 */
package com.belvono.mono.ui.campaign;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

import pl.droidsonroids.gif.GifImageView;

public class CampaignHeaderView_ViewBinding implements Unbinder {
  private CampaignHeaderView target;

  /**
   * The header is its own source, since its layout is inflated into it.
   */
  public CampaignHeaderView_ViewBinding(CampaignHeaderView target) {
    this(target, target);
  }

  public CampaignHeaderView_ViewBinding(CampaignHeaderView target, View source) {
    this.target = target;

    // Each required lookup throws, citing the quoted field, if the id is missing or the view is of
    // another class.
    target.mCampaignBg = Utils.findRequiredViewAsType(source, R.id.campaign_bg, "field 'mCampaignBg'", ImageView.class);
    target.mCampaignTitle = Utils.findRequiredViewAsType(source, R.id.campaign_title, "field 'mCampaignTitle'", TextView.class);
    target.mCampaignDesc = Utils.findRequiredViewAsType(source, R.id.campaign_desc, "field 'mCampaignDesc'", TextView.class);
    target.mGroupAvatar = Utils.findRequiredViewAsType(source, R.id.group_avatar, "field 'mGroupAvatar'", ImageView.class);
    // The view at this id must be a GifImageView, or the lookup fails.
    target.mGifAvatar = Utils.findRequiredViewAsType(source, R.id.group_gif_avatar, "field 'mGifAvatar'", GifImageView.class);
    // Field names and ids differ here: mGroupName comes from group_type and mGroupInfo from time,
    // so layout edits must keep these ids.
    target.mGroupName = Utils.findRequiredViewAsType(source, R.id.group_type, "field 'mGroupName'", TextView.class);
    target.mGroupInfo = Utils.findRequiredViewAsType(source, R.id.time, "field 'mGroupInfo'", TextView.class);
    target.mCampaignJoinedNum = Utils.findRequiredViewAsType(source, R.id.campaign_joined_num, "field 'mCampaignJoinedNum'", TextView.class);
    // mGroupIcon is bound to the id icon_v.
    target.mGroupIcon = Utils.findRequiredViewAsType(source, R.id.icon_v, "field 'mGroupIcon'", ImageView.class);
    target.mJoined_info = Utils.findRequiredViewAsType(source, R.id.joined_info, "field 'mJoined_info'", RelativeLayout.class);
    target.mCampaignRules = Utils.findRequiredViewAsType(source, R.id.campaign_rules, "field 'mCampaignRules'", LinearLayout.class);
    target.mRulesText = Utils.findRequiredViewAsType(source, R.id.rules_text, "field 'mRulesText'", TextView.class);
    target.mCampaignPreSetView = Utils.findRequiredViewAsType(source, R.id.campaign_pre_set_view, "field 'mCampaignPreSetView'", LinearLayout.class);
    target.mCampaignPreImage = Utils.findRequiredViewAsType(source, R.id.campaign_pre_img_view, "field 'mCampaignPreImage'", ImageView.class);
    target.mNoContentView = Utils.findRequiredViewAsType(source, R.id.no_content_view, "field 'mNoContentView'", TextView.class);
  }

  @Override
  public void unbind() {
    CampaignHeaderView target = this.target;
    // Unbinding twice throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCampaignBg = null;
    target.mCampaignTitle = null;
    target.mCampaignDesc = null;
    target.mGroupAvatar = null;
    target.mGifAvatar = null;
    target.mGroupName = null;
    target.mGroupInfo = null;
    target.mCampaignJoinedNum = null;
    target.mGroupIcon = null;
    target.mJoined_info = null;
    target.mCampaignRules = null;
    target.mRulesText = null;
    target.mCampaignPreSetView = null;
    target.mCampaignPreImage = null;
    target.mNoContentView = null;
  }
}
