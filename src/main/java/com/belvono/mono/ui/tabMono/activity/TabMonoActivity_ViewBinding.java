/*
 * Binds four views of a TabMonoActivity's layout to its fields when constructed with a root view,
 * and clears them in unbind; unbind works only once per binder.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class TabMonoActivity_ViewBinding implements Unbinder {
  private TabMonoActivity target;

  public TabMonoActivity_ViewBinding(TabMonoActivity target, View source) {
    this.target = target;

    target.mBSideSwitchBtnFrame = Utils.findRequiredViewAsType(source, R.id.bside_swith_button_frame, "field 'mBSideSwitchBtnFrame'", FrameLayout.class);
    target.mBSideSwitchBtn = Utils.findRequiredViewAsType(source, R.id.bside_swith_button, "field 'mBSideSwitchBtn'", ImageView.class);
    // Looked up by the platform content frame id rather than an app id; like the others, a missing
    // view throws at bind time.
    target.mContentView = Utils.findRequiredView(source, android.R.id.content, "field 'mContentView'");
    target.mMaskView = Utils.findRequiredView(source, R.id.mask_view, "field 'mMaskView'");
  }

  /**
   * Nulls the bound fields so they stop referring to the old views.
   */
  @Override
  public void unbind() {
    TabMonoActivity target = this.target;
    // A second unbind throws here, because target is set to null before the fields are cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBSideSwitchBtnFrame = null;
    target.mBSideSwitchBtn = null;
    target.mContentView = null;
    target.mMaskView = null;
  }
}
