/*
 * Binds the two ViewStub placeholders of the guide dialog into GuideDialogActivity fields and
 * clears them in unbind.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.view.View;
import android.view.ViewStub;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class GuideDialogActivity_ViewBinding implements Unbinder {
  private GuideDialogActivity target;

  public GuideDialogActivity_ViewBinding(final GuideDialogActivity target, View source) {
    this.target = target;

    // The fields hold the stubs themselves, not the views they inflate. Once a stub is inflated it
    // removes itself from its parent, so these references then point to detached stubs.
    target.mCreateGroupView = Utils.findRequiredViewAsType(source, R.id.create_group, "field 'mCreateGroupView'", ViewStub.class);
    target.mCreateGroupTipsView = Utils.findRequiredViewAsType(source, R.id.create_group_tips, "field 'mCreateGroupTipsView'", ViewStub.class);
  }

  @Override
  public void unbind() {
    GuideDialogActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCreateGroupView = null;
    target.mCreateGroupTipsView = null;
  }
}
