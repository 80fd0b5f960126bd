/*
 * Attaches each view field of a following-list row holder to its view in an inflated row, looked
 * up by id, and detaches them again. The constructor fills all six fields of the target holder,
 * and each lookup fails at once if the id is missing or the view has the wrong type. unbind
 * releases the holder and nulls the same six fields, and it may run only once per binding.
 */
package com.belvono.mono.ui.tabMono.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class UserFollowingListAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled. It is set to null in unbind so that a second unbind call can be detected.
   */
  private UserFollowingListAdapter.ViewHolder target;

  public UserFollowingListAdapter$ViewHolder_ViewBinding(UserFollowingListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.groupLayout = Utils.findRequiredViewAsType(source, R.id.group_layout, "field 'groupLayout'", LinearLayout.class);
    target.groupAvatar = Utils.findRequiredViewAsType(source, R.id.group_avatar, "field 'groupAvatar'", ImageView.class);
    target.groupName = Utils.findRequiredViewAsType(source, R.id.group_name, "field 'groupName'", TextView.class);
    target.actionDetail = Utils.findRequiredViewAsType(source, R.id.action_detail, "field 'actionDetail'", TextView.class);
    target.groupIcon = Utils.findRequiredViewAsType(source, R.id.icon_v, "field 'groupIcon'", ImageView.class);
    target.allowPush = Utils.findRequiredViewAsType(source, R.id.btn_allow_push, "field 'allowPush'", ImageView.class);
  }

  @Override
  public void unbind() {
    UserFollowingListAdapter.ViewHolder target = this.target;
    // A second call throws here before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.groupLayout = null;
    target.groupAvatar = null;
    target.groupName = null;
    target.actionDetail = null;
    target.groupIcon = null;
    target.allowPush = null;
  }
}
