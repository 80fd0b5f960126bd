/*
 * Binding for CampaignStatusActivity, the class ButterKnife.bind(this) uses for it. It looks up
 * the four @BindView fields by id in a source view and clears them again in unbind.
 */
package com.belvono.mono.ui.group;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class CampaignStatusActivity_ViewBinding implements Unbinder {
  private CampaignStatusActivity target;

  @UiThread
  public CampaignStatusActivity_ViewBinding(CampaignStatusActivity target) {
    // With no source given, the activity window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CampaignStatusActivity_ViewBinding(CampaignStatusActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view is not of the given type;
    // the quoted field name goes into that message.
    target.mBtnBack = Utils.findRequiredViewAsType(source, R.id.back_button, "field 'mBtnBack'", ImageView.class);
    target.mCampaignList = Utils.findRequiredViewAsType(source, R.id.campaign_list, "field 'mCampaignList'", RecyclerView.class);
    target.mBtnApply = Utils.findRequiredViewAsType(source, R.id.apply_campaign, "field 'mBtnApply'", TextView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CampaignStatusActivity target = this.target;
    // A second unbind throws, since target was cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnBack = null;
    target.mCampaignList = null;
    target.mBtnApply = null;
    target.mEmptyView = null;
  }
}
