/*
 * Fills the five view fields of a hot group and campaign row holder by id from the row's root
 * view, and clears them again on unbind, which may run only once.
 */
package com.belvono.mono.ui.tabMono.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class HotGroupCampaignListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private HotGroupCampaignListAdapter.ViewHolder target;

  public HotGroupCampaignListAdapter$ViewHolder_ViewBinding(
      HotGroupCampaignListAdapter.ViewHolder target, View source) {
    this.target = target;

    // Every listed id must exist in the inflated row layout with the given view type, or the
    // lookup throws.
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.desc = Utils.findRequiredViewAsType(source, R.id.desc, "field 'desc'", TextView.class);
    target.member = Utils.findRequiredViewAsType(source, R.id.member, "field 'member'", TextView.class);
    target.joinGroup = Utils.findRequiredViewAsType(source, R.id.btn_join_group, "field 'joinGroup'", ImageView.class);
  }

  @Override
  public void unbind() {
    HotGroupCampaignListAdapter.ViewHolder target = this.target;
    // The target is set to null before its fields are cleared, so a repeated call hits this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.name = null;
    target.desc = null;
    target.member = null;
    target.joinGroup = null;
  }
}
