/*
 * Binds the six @BindView fields of MomentCommentReplyActivity to their views by id when
 * constructed, and clears them again on unbind.
 */
package com.belvono.mono.ui.moment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class MomentCommentReplyActivity_ViewBinding implements Unbinder {
  private MomentCommentReplyActivity target;

  /**
   * Uses the window's decor view as the root for all id lookups.
   */
  public MomentCommentReplyActivity_ViewBinding(MomentCommentReplyActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup throws if the id is missing or the view has a different type, so a layout change
   * fails at bind time rather than later.
   */
  public MomentCommentReplyActivity_ViewBinding(MomentCommentReplyActivity target, View source) {
    this.target = target;

    target.mReplyTitle = Utils.findRequiredViewAsType(source, R.id.reply_title, "field 'mReplyTitle'", TextView.class);
    target.mReplyList = Utils.findRequiredViewAsType(source, R.id.replyList, "field 'mReplyList'", ListView.class);
    target.mContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContent'", EditText.class);
    target.mReplySubmit = Utils.findRequiredViewAsType(source, R.id.replySubmit, "field 'mReplySubmit'", ImageView.class);
    target.mBtnBack = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'mBtnBack'", ImageView.class);
    target.mReplyLayout = Utils.findRequiredViewAsType(source, R.id.reply_layout, "field 'mReplyLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    MomentCommentReplyActivity target = this.target;
    // Calling unbind twice throws because the target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mReplyTitle = null;
    target.mReplyList = null;
    target.mContent = null;
    target.mReplySubmit = null;
    target.mBtnBack = null;
    target.mReplyLayout = null;
  }
}
