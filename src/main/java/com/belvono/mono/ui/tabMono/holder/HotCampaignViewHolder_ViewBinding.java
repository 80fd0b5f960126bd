/*
 * Binds the four views of a HotCampaignViewHolder by id in the constructor and releases them in
 * unbind, which may run only once per binding.
 */
package com.belvono.mono.ui.tabMono.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class HotCampaignViewHolder_ViewBinding implements Unbinder {
  private HotCampaignViewHolder target;

  @UiThread
  public HotCampaignViewHolder_ViewBinding(HotCampaignViewHolder target, View source) {
    this.target = target;

    // A missing id or a wrong view type throws here, with the field name in the message.
    target.hotCampaignImage = Utils.findRequiredViewAsType(source, R.id.hot_campaign_image, "field 'hotCampaignImage'", ImageView.class);
    target.hotCampaignGroup = Utils.findRequiredViewAsType(source, R.id.hot_campaign_group, "field 'hotCampaignGroup'", TextView.class);
    target.hotCampaignTitle = Utils.findRequiredViewAsType(source, R.id.hot_campaign_title, "field 'hotCampaignTitle'", TextView.class);
    target.hotCampaignMember = Utils.findRequiredViewAsType(source, R.id.hot_campaign_member, "field 'hotCampaignMember'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HotCampaignViewHolder target = this.target;
    // The target is nulled before the fields, so a repeated unbind throws instead of clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.hotCampaignImage = null;
    target.hotCampaignGroup = null;
    target.hotCampaignTitle = null;
    target.hotCampaignMember = null;
  }
}
