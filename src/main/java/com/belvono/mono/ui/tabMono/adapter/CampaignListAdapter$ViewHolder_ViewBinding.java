/*
 * Binds the seven view fields of a CampaignListAdapter row holder to views looked up by id in an
 * inflated row, and clears them again on unbind. The constructor does every lookup at once. unbind
 * may run only once per binding, because it nulls its own target first and throws on a second
 * call.
 */
package com.belvono.mono.ui.tabMono.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class CampaignListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CampaignListAdapter.ViewHolder target;

  /**
   * Each lookup goes through ButterKnife's findRequiredViewAsType, which throws with the field
   * name in its message if the id is missing from the row or the view is not of the given class,
   * so the row layout must contain all seven ids.
   */
  public CampaignListAdapter$ViewHolder_ViewBinding(CampaignListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.avatar = Utils.findRequiredViewAsType(source, R.id.pg_avatar, "field 'avatar'", ImageView.class);
    target.groupVip = Utils.findRequiredViewAsType(source, R.id.pg_group_vip, "field 'groupVip'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.pg_name, "field 'name'", TextView.class);
    target.groupType = Utils.findRequiredViewAsType(source, R.id.pg_type_group, "field 'groupType'", TextView.class);
    target.campaignType = Utils.findRequiredViewAsType(source, R.id.pg_type_campaign, "field 'campaignType'", TextView.class);
    target.desc = Utils.findRequiredViewAsType(source, R.id.pg_desc, "field 'desc'", TextView.class);
    target.noticeTips = Utils.findRequiredViewAsType(source, R.id.pg_notice_tips, "field 'noticeTips'", TextView.class);
  }

  @Override
  public void unbind() {
    CampaignListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.groupVip = null;
    target.name = null;
    target.groupType = null;
    target.campaignType = null;
    target.desc = null;
    target.noticeTips = null;
  }
}
