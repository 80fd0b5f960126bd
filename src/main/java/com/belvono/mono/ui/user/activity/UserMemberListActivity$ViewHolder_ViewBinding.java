/*
 * Fills the member-list row holder's four view fields from the row's view and nulls them on
 * unbind. Each binding may be unbound only once; a second unbind throws.
 */
package com.belvono.mono.ui.user.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class UserMemberListActivity$ViewHolder_ViewBinding implements Unbinder {
  private UserMemberListActivity.ViewHolder target;

  /**
   * The row layout must contain all four ids; a missing id or another view type throws.
   */
  public UserMemberListActivity$ViewHolder_ViewBinding(UserMemberListActivity.ViewHolder target, View source) {
    this.target = target;

    target.mUserAvatar = Utils.findRequiredViewAsType(source, R.id.user_avatar, "field 'mUserAvatar'", ImageView.class);
    target.mUserName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'mUserName'", TextView.class);
    target.mUserInfo = Utils.findRequiredViewAsType(source, R.id.user_info, "field 'mUserInfo'", TextView.class);
    // Bound as a TextView despite the field's name, so the view with id time must be a TextView.
    target.mTimeLayout = Utils.findRequiredViewAsType(source, R.id.time, "field 'mTimeLayout'", TextView.class);
  }

  @Override
  public void unbind() {
    UserMemberListActivity.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the field makes any later unbind throw, while the local copy is still used to null
    // the fields.
    this.target = null;

    target.mUserAvatar = null;
    target.mUserName = null;
    target.mUserInfo = null;
    target.mTimeLayout = null;
  }
}
