/*
 * View binding for the push prompt: the constructor looks up the prompt text and both action rows
 * by id and type, throwing if one is missing from the layout, and unbind() nulls them. A second
 * unbind() throws instead of clearing the fields again.
 */
package com.belvono.mono.ui.group.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class GroupPushDialogFragment_ViewBinding implements Unbinder {
  private GroupPushDialogFragment target;

  public GroupPushDialogFragment_ViewBinding(GroupPushDialogFragment target, View source) {
    this.target = target;

    target.mGroupTypeText = Utils.findRequiredViewAsType(source, R.id.group_type_text, "field 'mGroupTypeText'", TextView.class);
    // Both action rows are LinearLayouts, so the click listeners set in initView cover the whole
    // row.
    target.mOpenPush = Utils.findRequiredViewAsType(source, R.id.open_push, "field 'mOpenPush'", LinearLayout.class);
    target.mNotNow = Utils.findRequiredViewAsType(source, R.id.not_now, "field 'mNotNow'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    GroupPushDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGroupTypeText = null;
    target.mOpenPush = null;
    target.mNotNow = null;
  }
}
