/*
 * Fills RelatedGroupItemView's three view fields from children found by id, and clears them again
 * on unbind.
 */
package com.belvono.mono.ui.group.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class RelatedGroupItemView_ViewBinding implements Unbinder {
  private RelatedGroupItemView target;

  public RelatedGroupItemView_ViewBinding(RelatedGroupItemView target) {
    // The view is its own source, so the children are searched inside the item itself.
    this(target, target);
  }

  public RelatedGroupItemView_ViewBinding(RelatedGroupItemView target, View source) {
    this.target = target;

    // Each lookup throws, naming the quoted field, if the id is missing or the child is of another
    // type.
    target.mGroupBg = Utils.findRequiredViewAsType(source, R.id.group_bg, "field 'mGroupBg'", ImageView.class);
    target.mGroupName = Utils.findRequiredViewAsType(source, R.id.group_name, "field 'mGroupName'", TextView.class);
    target.mGroupDesc = Utils.findRequiredViewAsType(source, R.id.group_desc, "field 'mGroupDesc'", TextView.class);
  }

  @Override
  public void unbind() {
    RelatedGroupItemView target = this.target;
    // A second unbind throws, because the first call drops the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGroupBg = null;
    target.mGroupName = null;
    target.mGroupDesc = null;
  }
}
