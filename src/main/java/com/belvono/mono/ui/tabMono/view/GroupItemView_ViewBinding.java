/*
 * Attaches the five child views of `GroupItemView` to its fields and later detaches them again.
 * The constructor looks each view up by id under a source view, and `unbind` clears the fields.
 */
package com.belvono.mono.ui.tabMono.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

import pl.droidsonroids.gif.GifImageView;

public class GroupItemView_ViewBinding implements Unbinder {
  private GroupItemView target;

  public GroupItemView_ViewBinding(GroupItemView target) {
    // With no separate source, the target view itself is searched for its children.
    this(target, target);
  }

  public GroupItemView_ViewBinding(GroupItemView target, View source) {
    this.target = target;

    // Each lookup fails at bind time if the id is missing or the view has a different type, and
    // the quoted field name is used in that error.
    target.gifGroupAvatar = Utils.findRequiredViewAsType(source, R.id.group_avatar_gif, "field 'gifGroupAvatar'", GifImageView.class);
    target.groupAvatar = Utils.findRequiredViewAsType(source, R.id.group_avatar, "field 'groupAvatar'", ImageView.class);
    target.mIconV = Utils.findRequiredViewAsType(source, R.id.icon_v, "field 'mIconV'", ImageView.class);
    target.mGroupName = Utils.findRequiredViewAsType(source, R.id.group_name, "field 'mGroupName'", TextView.class);
    target.mGroupSlogan = Utils.findRequiredViewAsType(source, R.id.group_slogan, "field 'mGroupSlogan'", TextView.class);
  }

  @Override
  public void unbind() {
    GroupItemView target = this.target;
    // `unbind` works once. A second call throws, because the target reference has already been
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gifGroupAvatar = null;
    target.groupAvatar = null;
    target.mIconV = null;
    target.mGroupName = null;
    target.mGroupSlogan = null;
  }
}
