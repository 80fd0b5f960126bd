/*
 * Fills the view fields of a LocalSearchAdapter.ViewHolder from a row view and later clears them.
 * The constructor looks up each field by resource id in the source view and assigns it. It fails
 * if a view is missing or has the wrong type. unbind nulls every field and drops the holder
 * reference, so it can succeed only once per binding.
 */
package com.belvono.mono.ui.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class LocalSearchAdapter$ViewHolder_ViewBinding implements Unbinder {
  private LocalSearchAdapter.ViewHolder target;

  /**
   * Every lookup is required, so the row layout must contain all ten ids. The string argument
   * names the field in the error raised when one is absent or of another type.
   */
  public LocalSearchAdapter$ViewHolder_ViewBinding(LocalSearchAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.avatar = Utils.findRequiredViewAsType(source, R.id.pg_avatar, "field 'avatar'", ImageView.class);
    target.groupVip = Utils.findRequiredViewAsType(source, R.id.pg_group_vip, "field 'groupVip'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.pg_name, "field 'name'", TextView.class);
    target.groupType = Utils.findRequiredViewAsType(source, R.id.pg_type_group, "field 'groupType'", TextView.class);
    target.campaignType = Utils.findRequiredViewAsType(source, R.id.pg_type_campaign, "field 'campaignType'", TextView.class);
    target.desc = Utils.findRequiredViewAsType(source, R.id.pg_desc, "field 'desc'", TextView.class);
    target.noticeTips = Utils.findRequiredViewAsType(source, R.id.pg_notice_tips, "field 'noticeTips'", TextView.class);
    target.index = Utils.findRequiredViewAsType(source, R.id.index, "field 'index'", TextView.class);
    // line is looked up without a type check because the holder declares it as a plain View.
    target.line = Utils.findRequiredView(source, R.id.line, "field 'line'");
    target.groupLayout = Utils.findRequiredViewAsType(source, R.id.group_layout, "field 'groupLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    LocalSearchAdapter.ViewHolder target = this.target;
    // A second unbind finds target already null and throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.groupVip = null;
    target.name = null;
    target.groupType = null;
    target.campaignType = null;
    target.desc = null;
    target.noticeTips = null;
    target.index = null;
    target.line = null;
    target.groupLayout = null;
  }
}
