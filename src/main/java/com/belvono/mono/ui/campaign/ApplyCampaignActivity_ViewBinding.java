/*
 * Connects ApplyCampaignActivity's annotated fields and its click handler to views in the
 * activity's layout. The constructor looks up each view by id under the given root, checks its
 * type and assigns it to the target. The five clickable views also get a debouncing listener that
 * forwards to target.onClick, and they are kept in fields so that unbind can remove those
 * listeners. unbind may run only once: it clears the target, sets every bound field to null and
 * detaches every listener.
 */
package com.belvono.mono.ui.campaign;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class ApplyCampaignActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private ApplyCampaignActivity target;

  /**
   * Kept only so that unbind can remove the listener installed on each of these views.
   */
  private View backClickView;
  private View applyClickView;
  private View setBgClickView;
  private View startPickerClickView;
  private View endPickerClickView;

  /**
   * Uses the window's decor view as the search root, so the content view must already be set, as
   * onCreate does before binding.
   */
  public ApplyCampaignActivity_ViewBinding(ApplyCampaignActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ApplyCampaignActivity_ViewBinding(final ApplyCampaignActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the description text if the id is absent from the layout.
    // castView then checks the type, so the layout's view types and the field types must agree.
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btnBack' and method 'onClick'");
    target.btnBack = Utils.castView(view, R.id.btn_back, "field 'btnBack'", ImageView.class);
    backClickView = view;
    // DebouncingOnClickListener ignores a rapid second click, so a double tap on apply does not
    // submit twice. Every listener leads into the single onClick switch.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views without click handling are looked up and type-checked in one step.
    target.mGroupTitle = Utils.findRequiredViewAsType(source, R.id.group_title, "field 'mGroupTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_apply, "field 'btnApply' and method 'onClick'");
    target.btnApply = Utils.castView(view, R.id.btn_apply, "field 'btnApply'", TextView.class);
    applyClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mCampaignBg = Utils.findRequiredViewAsType(source, R.id.campaign_bg, "field 'mCampaignBg'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.set_campaign_bg, "field 'mSetCampaignBg' and method 'onClick'");
    target.mSetCampaignBg = Utils.castView(view, R.id.set_campaign_bg, "field 'mSetCampaignBg'", TextView.class);
    setBgClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mCampaignName = Utils.findRequiredViewAsType(source, R.id.text_campaign_name, "field 'mCampaignName'", EditText.class);
    target.mCampaignSlogan = Utils.findRequiredViewAsType(source, R.id.text_campaign_slogan, "field 'mCampaignSlogan'", EditText.class);
    target.mCampaignDesc = Utils.findRequiredViewAsType(source, R.id.text_campaign_desc, "field 'mCampaignDesc'", EditText.class);
    target.mCampaignRules = Utils.findRequiredViewAsType(source, R.id.text_campaign_rules, "field 'mCampaignRules'", EditText.class);
    target.mCampaignPublisherType = Utils.findRequiredViewAsType(source, R.id.campaign_publisher_type, "field 'mCampaignPublisherType'", RadioGroup.class);
    target.mTypeDaily = Utils.findRequiredViewAsType(source, R.id.type_daily, "field 'mTypeDaily'", RadioButton.class);
    target.mTypeNormal = Utils.findRequiredViewAsType(source, R.id.type_normal, "field 'mTypeNormal'", RadioButton.class);
    target.mTypePics = Utils.findRequiredViewAsType(source, R.id.type_pics, "field 'mTypePics'", RadioButton.class);
    target.mTypeText = Utils.findRequiredViewAsType(source, R.id.type_text, "field 'mTypeText'", RadioButton.class);
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'mRootView'", LinearLayout.class);
    target.mBgLayout = Utils.findRequiredViewAsType(source, R.id.campaign_bg_layout, "field 'mBgLayout'", RelativeLayout.class);
    target.mStartTime = Utils.findRequiredViewAsType(source, R.id.campaign_start_time, "field 'mStartTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.campaign_start_picker, "field 'mStartPicker' and method 'onClick'");
    target.mStartPicker = Utils.castView(view, R.id.campaign_start_picker, "field 'mStartPicker'", RelativeLayout.class);
    startPickerClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mEndTime = Utils.findRequiredViewAsType(source, R.id.campaign_end_time, "field 'mEndTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.campaign_end_picker, "field 'mEndPicker' and method 'onClick'");
    target.mEndPicker = Utils.castView(view, R.id.campaign_end_picker, "field 'mEndPicker'", RelativeLayout.class);
    endPickerClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ApplyCampaignActivity target = this.target;
    // A second unbind call throws instead of clearing state that is already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting the fields to null lets the activity's views be released. Any activity code that
    // touches them after unbind would get null.
    target.btnBack = null;
    target.mGroupTitle = null;
    target.btnApply = null;
    target.mCampaignBg = null;
    target.mSetCampaignBg = null;
    target.mCampaignName = null;
    target.mCampaignSlogan = null;
    target.mCampaignDesc = null;
    target.mCampaignRules = null;
    target.mCampaignPublisherType = null;
    target.mTypeDaily = null;
    target.mTypeNormal = null;
    target.mTypePics = null;
    target.mTypeText = null;
    target.mRootView = null;
    target.mBgLayout = null;
    target.mStartTime = null;
    target.mStartPicker = null;
    target.mEndTime = null;
    target.mEndPicker = null;

    // Removing the listeners stops clicks from being forwarded to a target that is no longer
    // bound.
    backClickView.setOnClickListener(null);
    backClickView = null;
    applyClickView.setOnClickListener(null);
    applyClickView = null;
    setBgClickView.setOnClickListener(null);
    setBgClickView = null;
    startPickerClickView.setOnClickListener(null);
    startPickerClickView = null;
    endPickerClickView.setOnClickListener(null);
    endPickerClickView = null;
  }
}
