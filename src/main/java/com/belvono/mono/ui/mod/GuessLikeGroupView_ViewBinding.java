/*
 * Connects GuessLikeGroupView's background image and four text fields to views in its inflated
 * layout by id, and sets them to null on unbind.
 */
package com.belvono.mono.ui.mod;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class GuessLikeGroupView_ViewBinding implements Unbinder {
  private GuessLikeGroupView target;

  public GuessLikeGroupView_ViewBinding(GuessLikeGroupView target) {
    // The card is both the target and the hierarchy searched, which matches ButterKnife.bind(this)
    // in initView.
    this(target, target);
  }

  public GuessLikeGroupView_ViewBinding(GuessLikeGroupView target, View source) {
    this.target = target;

    // Each required lookup fails with the quoted field description if the id is absent or its view
    // is not the expected type.
    target.mImageBackground = Utils.findRequiredViewAsType(source, R.id.bg_image, "field 'mImageBackground'", ImageView.class);
    target.mGroupType = Utils.findRequiredViewAsType(source, R.id.group_type, "field 'mGroupType'", TextView.class);
    target.mGroupName = Utils.findRequiredViewAsType(source, R.id.group_name, "field 'mGroupName'", TextView.class);
    target.mGroupMember = Utils.findRequiredViewAsType(source, R.id.group_member, "field 'mGroupMember'", TextView.class);
    target.mGroupDesc = Utils.findRequiredViewAsType(source, R.id.group_desc, "field 'mGroupDesc'", TextView.class);
  }

  @Override
  public void unbind() {
    GuessLikeGroupView target = this.target;
    // Unbinding twice throws instead of being ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageBackground = null;
    target.mGroupType = null;
    target.mGroupName = null;
    target.mGroupMember = null;
    target.mGroupDesc = null;
  }
}
