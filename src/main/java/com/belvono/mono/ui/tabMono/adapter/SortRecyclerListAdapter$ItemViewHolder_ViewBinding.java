/*
 * Fills the view fields of a SortRecyclerListAdapter.ItemViewHolder from an inflated row, and
 * clears them again. The constructor looks up each id in source and casts the result.
 * ButterKnife's findRequiredViewAsType throws when a view is missing or has the wrong type, so a
 * layout lacking any of these ids fails at bind time. unbind may run only once: it nulls the
 * target reference and every field, and a second call throws IllegalStateException.
 */
package com.belvono.mono.ui.tabMono.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class SortRecyclerListAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private SortRecyclerListAdapter.ItemViewHolder target;

  @UiThread
  public SortRecyclerListAdapter$ItemViewHolder_ViewBinding(SortRecyclerListAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    target.avatar = Utils.findRequiredViewAsType(source, R.id.pg_avatar, "field 'avatar'", ImageView.class);
    target.groupVip = Utils.findRequiredViewAsType(source, R.id.pg_group_vip, "field 'groupVip'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.pg_name, "field 'name'", TextView.class);
    target.groupType = Utils.findRequiredViewAsType(source, R.id.pg_type_group, "field 'groupType'", TextView.class);
    target.campaignType = Utils.findRequiredViewAsType(source, R.id.pg_type_campaign, "field 'campaignType'", TextView.class);
    target.desc = Utils.findRequiredViewAsType(source, R.id.pg_desc, "field 'desc'", TextView.class);
    target.noticeTips = Utils.findRequiredViewAsType(source, R.id.pg_notice_tips, "field 'noticeTips'", TextView.class);
    target.sortImageView = Utils.findRequiredViewAsType(source, R.id.sort_image, "field 'sortImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SortRecyclerListAdapter.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so any later unbind finds null and throws.
    this.target = null;

    target.avatar = null;
    target.groupVip = null;
    target.name = null;
    target.groupType = null;
    target.campaignType = null;
    target.desc = null;
    target.noticeTips = null;
    target.sortImageView = null;
  }
}
