/*
 * Connects the notice screen's pager, its reply and conversation tabs and their count labels to
 * the activity's fields, and unbind sets them back to null.
 */
package com.belvono.mono.ui.comment.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

/**
 * Binds the pager and the two tabs with their counts. Each is required, so a layout lacking any of
 * these ids throws on bind.
 */
public class NoticeActivity_ViewBinding implements Unbinder {
  private NoticeActivity target;

  /**
   * There is no constructor taking only the activity, so the caller passes the root view to
   * search.
   */
  public NoticeActivity_ViewBinding(NoticeActivity target, View source) {
    this.target = target;

    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
    target.mReply = Utils.findRequiredViewAsType(source, R.id.tv_reply, "field 'mReply'", TextView.class);
    target.mConversation = Utils.findRequiredViewAsType(source, R.id.tv_conversation, "field 'mConversation'", TextView.class);
    target.mConversationCount = Utils.findRequiredViewAsType(source, R.id.tv_conversation_count, "field 'mConversationCount'", TextView.class);
    target.mReplyCount = Utils.findRequiredViewAsType(source, R.id.tv_reply_count, "field 'mReplyCount'", TextView.class);
  }

  @Override
  public void unbind() {
    NoticeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields means unbind works once; later calls throw instead of
    // clearing again.
    this.target = null;

    target.pager = null;
    target.mReply = null;
    target.mConversation = null;
    target.mConversationCount = null;
    target.mReplyCount = null;
  }
}
