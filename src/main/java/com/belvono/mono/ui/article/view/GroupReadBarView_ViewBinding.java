/*
 * Fills GroupReadBarView's six annotated view fields from a source view and clears them again on
 * unbind. Each lookup is by id with the expected type. ButterKnife's findRequiredViewAsType throws
 * if a view is missing or has another type, and its message names the field.
 */
package com.belvono.mono.ui.article.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;
import com.belvono.mono.ui.common.view.ToggleButton;

public class GroupReadBarView_ViewBinding implements Unbinder {
  private GroupReadBarView target;

  /**
   * The view itself is the source, so the ids are looked up among its own inflated children.
   */
  public GroupReadBarView_ViewBinding(GroupReadBarView target) {
    this(target, target);
  }

  public GroupReadBarView_ViewBinding(GroupReadBarView target, View source) {
    this.target = target;

    target.mGroupInfo = Utils.findRequiredViewAsType(source, R.id.group_info, "field 'mGroupInfo'", TextView.class);
    target.mGroupType = Utils.findRequiredViewAsType(source, R.id.group_type, "field 'mGroupType'", TextView.class);
    target.mSwitchStateText = Utils.findRequiredViewAsType(source, R.id.switch_text, "field 'mSwitchStateText'", TextView.class);
    target.mSwitchToggleButton = Utils.findRequiredViewAsType(source, R.id.switch_toggle_button, "field 'mSwitchToggleButton'", ToggleButton.class);
    target.mReadModeLayout = Utils.findRequiredViewAsType(source, R.id.read_layout, "field 'mReadModeLayout'", LinearLayout.class);
    target.mGroupLayout = Utils.findRequiredViewAsType(source, R.id.group_layout, "field 'mGroupLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    GroupReadBarView target = this.target;
    // A second unbind finds target already null and throws, so a binding can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGroupInfo = null;
    target.mGroupType = null;
    target.mSwitchStateText = null;
    target.mSwitchToggleButton = null;
    target.mReadModeLayout = null;
    target.mGroupLayout = null;
  }
}
