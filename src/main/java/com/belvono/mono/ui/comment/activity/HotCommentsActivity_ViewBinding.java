/*
 * Fills HotCommentsActivity's five view fields by looking up each id in a root view with
 * ButterKnife's Utils, and nulls them again on unbind. The one-argument constructor uses the
 * window's decor view as that root, so the content view must already be set.
 */
package com.belvono.mono.ui.comment.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class HotCommentsActivity_ViewBinding implements Unbinder {
  private HotCommentsActivity target;

  public HotCommentsActivity_ViewBinding(HotCommentsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public HotCommentsActivity_ViewBinding(HotCommentsActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or the view is not of the given class;
    // the quoted field name appears in that error.
    target.mBtnBack = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'mBtnBack'", ImageView.class);
    target.mList = Utils.findRequiredViewAsType(source, R.id.hot_comment_list, "field 'mList'", ListView.class);
    target.mContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContent'", EditText.class);
    target.mReplySubmit = Utils.findRequiredViewAsType(source, R.id.replySubmit, "field 'mReplySubmit'", ImageView.class);
    target.mReplyLayout = Utils.findRequiredViewAsType(source, R.id.reply_layout, "field 'mReplyLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    HotCommentsActivity target = this.target;
    // Unbinding works once: target is nulled on the first call, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnBack = null;
    target.mList = null;
    target.mContent = null;
    target.mReplySubmit = null;
    target.mReplyLayout = null;
  }
}
