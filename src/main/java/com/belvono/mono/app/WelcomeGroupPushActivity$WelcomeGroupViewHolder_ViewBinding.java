/*
 * Binds and releases the six child views of one WelcomeGroupViewHolder row. The constructor looks
 * up each view by id in the row view and assigns it to the matching holder field, and unbind sets
 * those fields back to null.
 */
package com.belvono.mono.app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class WelcomeGroupPushActivity$WelcomeGroupViewHolder_ViewBinding implements Unbinder {
  private WelcomeGroupPushActivity.WelcomeGroupViewHolder target;

  public WelcomeGroupPushActivity$WelcomeGroupViewHolder_ViewBinding(WelcomeGroupPushActivity.WelcomeGroupViewHolder target, View source) {
    this.target = target;

    // ButterKnife's findRequiredViewAsType throws if the id is absent or the view has another
    // type; the quoted field name is used in that error message.
    target.groupAvatar = Utils.findRequiredViewAsType(source, R.id.group_avatar, "field 'groupAvatar'", ImageView.class);
    target.groupName = Utils.findRequiredViewAsType(source, R.id.group_name, "field 'groupName'", TextView.class);
    target.groupDesc = Utils.findRequiredViewAsType(source, R.id.group_desc, "field 'groupDesc'", TextView.class);
    target.buttonJoin = Utils.findRequiredViewAsType(source, R.id.button_join, "field 'buttonJoin'", ImageView.class);
    target.pushState = Utils.findRequiredViewAsType(source, R.id.push_state, "field 'pushState'", TextView.class);
    target.pushLayout = Utils.findRequiredViewAsType(source, R.id.push_layout, "field 'pushLayout'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    WelcomeGroupPushActivity.WelcomeGroupViewHolder target = this.target;
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.groupAvatar = null;
    target.groupName = null;
    target.groupDesc = null;
    target.buttonJoin = null;
    target.pushState = null;
    target.pushLayout = null;
  }
}
