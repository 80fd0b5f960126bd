/*
 * Finds the seven views that CommentReplyActivity needs by resource id and stores them in its
 * fields, then clears them again on unbind. It can search the activity's window decor view or any
 * given root view, and it fails at once if a required view is absent or has the wrong type.
 */
package com.belvono.mono.ui.comment.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class CommentReplyActivity_ViewBinding implements Unbinder {
  private CommentReplyActivity target;

  public CommentReplyActivity_ViewBinding(CommentReplyActivity target) {
    // With no root view given, the search runs over the whole window.
    this(target, target.getWindow().getDecorView());
  }

  public CommentReplyActivity_ViewBinding(CommentReplyActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not of the given class; the quoted
    // text names the field in that error.
    target.mReplyTitle = Utils.findRequiredViewAsType(source, R.id.reply_title, "field 'mReplyTitle'", TextView.class);
    target.mReplyList = Utils.findRequiredViewAsType(source, R.id.replyList, "field 'mReplyList'", ListView.class);
    target.mContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContent'", EditText.class);
    target.mReplySubmit = Utils.findRequiredViewAsType(source, R.id.replySubmit, "field 'mReplySubmit'", ImageView.class);
    target.mBtnBack = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'mBtnBack'", ImageView.class);
    target.mReplyLayout = Utils.findRequiredViewAsType(source, R.id.reply_layout, "field 'mReplyLayout'", RelativeLayout.class);
    target.mBtnAllComment = Utils.findRequiredViewAsType(source, R.id.all_comment, "field 'mBtnAllComment'", TextView.class);
  }

  @Override
  public void unbind() {
    CommentReplyActivity target = this.target;
    // A second unbind throws, because the first one already set the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mReplyTitle = null;
    target.mReplyList = null;
    target.mContent = null;
    target.mReplySubmit = null;
    target.mBtnBack = null;
    target.mReplyLayout = null;
    target.mBtnAllComment = null;
  }
}
