/*
 * Binds the menu fragment's five view fields to the views with matching ids in the inflated
 * layout, and releases them again on unbind. Each lookup in the constructor throws if a view is
 * missing or has the wrong type; the quoted field name is used in that error message. unbind nulls
 * the target reference first, so a second call fails with IllegalStateException instead of
 * clearing twice.
 */
package com.belvono.mono.ui.comment.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class CommentMenuFragment_ViewBinding implements Unbinder {
  private CommentMenuFragment target;

  @UiThread
  public CommentMenuFragment_ViewBinding(CommentMenuFragment target, View source) {
    this.target = target;

    target.mBtnReport = Utils.findRequiredViewAsType(source, R.id.btn_report, "field 'mBtnReport'", LinearLayout.class);
    target.mBtnDelete = Utils.findRequiredViewAsType(source, R.id.btn_delete, "field 'mBtnDelete'", LinearLayout.class);
    target.mBtnCopy = Utils.findRequiredViewAsType(source, R.id.btn_copy, "field 'mBtnCopy'", LinearLayout.class);
    target.mBtnAdminDelete = Utils.findRequiredViewAsType(source, R.id.btn_admin_delete, "field 'mBtnAdminDelete'", LinearLayout.class);
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'mRootView'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommentMenuFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnReport = null;
    target.mBtnDelete = null;
    target.mBtnCopy = null;
    target.mBtnAdminDelete = null;
    target.mRootView = null;
  }
}
