/*
 * View binding that ButterKnife.bind(this, rootView) instantiates for the admin menu: the
 * constructor looks up both text views by id and type and assigns them to the fragment's fields,
 * and unbind() drops those references.
 */
package com.belvono.mono.ui.group.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class GroupAdminMenuFragment_ViewBinding implements Unbinder {
  private GroupAdminMenuFragment target;

  public GroupAdminMenuFragment_ViewBinding(GroupAdminMenuFragment target, View source) {
    this.target = target;

    target.mExpelUser = Utils.findRequiredViewAsType(source, R.id.quit_group, "field 'mExpelUser'", TextView.class);
    target.mPromoteUser = Utils.findRequiredViewAsType(source, R.id.move_group, "field 'mPromoteUser'", TextView.class);
  }

  @Override
  public void unbind() {
    GroupAdminMenuFragment target = this.target;
    // A second unbind() call fails here rather than clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mExpelUser = null;
    target.mPromoteUser = null;
  }
}
