/*
 * Finds the guide dialog's two ViewStubs in the given root and assigns them to the fragment.
 * unbind nulls both fields and throws if called a second time.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.view.View;
import android.view.ViewStub;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class GuideDialogFragment_ViewBinding implements Unbinder {
  private GuideDialogFragment target;

  public GuideDialogFragment_ViewBinding(GuideDialogFragment target, View source) {
    this.target = target;

    // Throws at bind time if either stub id is missing from the layout or is not a ViewStub.
    target.mCreateGroupView = Utils.findRequiredViewAsType(source, R.id.create_group, "field 'mCreateGroupView'", ViewStub.class);
    target.mCreateGroupTipsView = Utils.findRequiredViewAsType(source, R.id.create_group_tips, "field 'mCreateGroupTipsView'", ViewStub.class);
  }

  @Override
  public void unbind() {
    GuideDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCreateGroupView = null;
    target.mCreateGroupTipsView = null;
  }
}
