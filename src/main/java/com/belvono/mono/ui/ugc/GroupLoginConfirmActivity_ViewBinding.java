/*
 * Binds the three text views of GroupLoginConfirmActivity by id under a root view and clears them
 * again in unbind.
 */
package com.belvono.mono.ui.ugc;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class GroupLoginConfirmActivity_ViewBinding implements Unbinder {
  private GroupLoginConfirmActivity target;

  @UiThread
  public GroupLoginConfirmActivity_ViewBinding(GroupLoginConfirmActivity target) {
    // Uses the window's decor view as the root, so lookups search the whole window content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GroupLoginConfirmActivity_ViewBinding(GroupLoginConfirmActivity target, View source) {
    this.target = target;

    target.mCloseButton = Utils.findRequiredViewAsType(source, R.id.btn_close, "field 'mCloseButton'", TextView.class);
    target.mLoginButton = Utils.findRequiredViewAsType(source, R.id.btn_login, "field 'mLoginButton'", TextView.class);
    target.mLoginInfo = Utils.findRequiredViewAsType(source, R.id.login_info, "field 'mLoginInfo'", TextView.class);
  }

  @Override
  public void unbind() {
    GroupLoginConfirmActivity target = this.target;
    // Clearing target lets unbind run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCloseButton = null;
    target.mLoginButton = null;
    target.mLoginInfo = null;
  }
}
