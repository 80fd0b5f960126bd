/*
 * Binds the views of the campaign content screen into fields of CampaignContentActivity and clears
 * them again. The constructor looks up each view by id under a source view and stores it on the
 * target. unbind then nulls the same fields and drops the target, so each binding can be unbound
 * only once.
 */
package com.belvono.mono.ui.campaign;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;
import com.belvono.mono.ui.group.view.PublishBarView;

public class CampaignContentActivity_ViewBinding implements Unbinder {
  private CampaignContentActivity target;

  /**
   * Using the window's decor view as the source lets the lookups reach every view in the
   * activity's layout.
   */
  public CampaignContentActivity_ViewBinding(CampaignContentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CampaignContentActivity_ViewBinding(CampaignContentActivity target, View source) {
    this.target = target;

    // Each lookup is required: if the id is missing or the view is not of the given class,
    // ButterKnife throws, and the quoted field description appears in the message.
    target.mCampaignRecyclerView = Utils.findRequiredViewAsType(source, R.id.campaign_content_list, "field 'mCampaignRecyclerView'", RecyclerView.class);
    target.mBtnJoinCampaign = Utils.findRequiredViewAsType(source, R.id.join_campaign, "field 'mBtnJoinCampaign'", ImageView.class);
    target.mPublishFrame = Utils.findRequiredViewAsType(source, R.id.publish_frame, "field 'mPublishFrame'", PublishBarView.class);
    target.mPublishButton = Utils.findRequiredViewAsType(source, R.id.btn_published, "field 'mPublishButton'", ImageView.class);
    target.mBackButton = Utils.findRequiredViewAsType(source, R.id.back_button, "field 'mBackButton'", ImageView.class);
    target.mShareButton = Utils.findRequiredViewAsType(source, R.id.btn_share, "field 'mShareButton'", ImageView.class);
    target.mMoreSettingButton = Utils.findRequiredViewAsType(source, R.id.more_setting, "field 'mMoreSettingButton'", ImageView.class);
    target.mCampaignBarBackground = Utils.findRequiredViewAsType(source, R.id.bg_campaign_top_bar, "field 'mCampaignBarBackground'", FrameLayout.class);
    target.mHeadTitle = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'mHeadTitle'", TextView.class);
    // mHeadLayout is bound as a plain View, so no type check applies to it.
    target.mHeadLayout = Utils.findRequiredView(source, R.id.head_layout, "field 'mHeadLayout'");
  }

  @Override
  public void unbind() {
    CampaignContentActivity target = this.target;
    // A second call finds the target already null and throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so this binding no longer holds the
    // activity.
    this.target = null;

    target.mCampaignRecyclerView = null;
    target.mBtnJoinCampaign = null;
    target.mPublishFrame = null;
    target.mPublishButton = null;
    target.mBackButton = null;
    target.mShareButton = null;
    target.mMoreSettingButton = null;
    target.mCampaignBarBackground = null;
    target.mHeadTitle = null;
    target.mHeadLayout = null;
  }
}
