/*
 * Fills BangNoticeActivity's five view fields from its layout and clears them again on unbind. The
 * one-argument constructor uses the window's decor view as the root. The two-argument constructor
 * looks up each id under source with Utils.findRequiredViewAsType, which fails, naming the field,
 * when a view is missing or has the wrong type. unbind nulls the same fields and can succeed only
 * once per binding.
 */
package com.belvono.mono.ui.comment.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class BangNoticeActivity_ViewBinding implements Unbinder {
  private BangNoticeActivity target;

  @UiThread
  public BangNoticeActivity_ViewBinding(BangNoticeActivity target) {
    // The decor view holds the views only after setContentView, which is why onCreate sets the
    // layout before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BangNoticeActivity_ViewBinding(BangNoticeActivity target, View source) {
    this.target = target;

    target.mBackButton = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'mBackButton'", ImageView.class);
    target.mTitleText = Utils.findRequiredViewAsType(source, R.id.feed_list_title, "field 'mTitleText'", TextView.class);
    target.mList = Utils.findRequiredViewAsType(source, R.id.mList, "field 'mList'", ListView.class);
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'mRootView'", FrameLayout.class);
    target.mNoNoticeTextView = Utils.findRequiredViewAsType(source, R.id.no_notice_text, "field 'mNoNoticeTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BangNoticeActivity target = this.target;
    // A second unbind finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the reference first means this binding no longer holds on to the activity once
    // unbind returns.
    this.target = null;

    target.mBackButton = null;
    target.mTitleText = null;
    target.mList = null;
    target.mRootView = null;
    target.mNoNoticeTextView = null;
  }
}
