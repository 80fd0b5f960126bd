/*
 * Binds the seven view fields of a CommunityAdapter row holder to views looked up by id in an
 * inflated row, and nulls them on unbind. It uses the same row ids as the campaign list binding,
 * since both adapters inflate the same community row layout. A second unbind throws, because the
 * target is cleared on the first.
 */
package com.belvono.mono.ui.tabMono.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class CommunityAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CommunityAdapter.ViewHolder target;

  public CommunityAdapter$ViewHolder_ViewBinding(CommunityAdapter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws with the field name in its message when the id is absent or
    // the view has the wrong class, so every one of these ids must exist in the row.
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
    CommunityAdapter.ViewHolder target = this.target;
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
