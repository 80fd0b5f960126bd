/*
 * Assigns SimpleGroupView's single module field from the child with the group module id, and
 * clears it on unbind.
 */
package com.belvono.mono.ui.group.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;
import com.belvono.mono.ui.mod.RectangleGroupModView;

public class SimpleGroupView_ViewBinding implements Unbinder {
  private SimpleGroupView target;

  public SimpleGroupView_ViewBinding(SimpleGroupView target) {
    this(target, target);
  }

  public SimpleGroupView_ViewBinding(SimpleGroupView target, View source) {
    this.target = target;

    // Throws, naming the field, if that child is missing or is not a RectangleGroupModView.
    target.mGroupModView = Utils.findRequiredViewAsType(source, R.id.group_mod_view, "field 'mGroupModView'", RectangleGroupModView.class);
  }

  @Override
  public void unbind() {
    SimpleGroupView target = this.target;
    // Unbinding twice throws, because the first call sets the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGroupModView = null;
  }
}
