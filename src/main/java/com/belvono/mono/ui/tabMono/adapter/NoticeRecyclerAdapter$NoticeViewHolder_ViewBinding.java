/*
 * Binds the eight view fields of a notice row holder to views looked up in its row layout, and
 * clears them on unbind. The constructor does every lookup at once against the given source view.
 * unbind may run only once: it nulls the stored target first and throws on a second call.
 */
package com.belvono.mono.ui.tabMono.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class NoticeRecyclerAdapter$NoticeViewHolder_ViewBinding implements Unbinder {
  private NoticeRecyclerAdapter.NoticeViewHolder target;

  /**
   * Each lookup pairs an id from R with the widget class the field expects. The quoted field name
   * is used only in the exception Utils throws when a view is absent or of another class.
   */
  public NoticeRecyclerAdapter$NoticeViewHolder_ViewBinding(NoticeRecyclerAdapter.NoticeViewHolder target, View source) {
    this.target = target;

    target.noticeLayout = Utils.findRequiredViewAsType(source, R.id.notice_layout, "field 'noticeLayout'", LinearLayout.class);
    target.praiseLayout = Utils.findRequiredViewAsType(source, R.id.praise_layout, "field 'praiseLayout'", RelativeLayout.class);
    target.praiseNum = Utils.findRequiredViewAsType(source, R.id.praise_num, "field 'praiseNum'", TextView.class);
    target.noticeUserAvatar = Utils.findRequiredViewAsType(source, R.id.notice_user_avatar, "field 'noticeUserAvatar'", ImageView.class);
    target.noticeDot = Utils.findRequiredViewAsType(source, R.id.notice_dot, "field 'noticeDot'", ImageView.class);
    target.noticeMessage = Utils.findRequiredViewAsType(source, R.id.notice_message, "field 'noticeMessage'", TextView.class);
    target.noticeTime = Utils.findRequiredViewAsType(source, R.id.notice_time, "field 'noticeTime'", TextView.class);
    target.noticeBelong = Utils.findRequiredViewAsType(source, R.id.notice_belong, "field 'noticeBelong'", TextView.class);
  }

  @Override
  public void unbind() {
    NoticeRecyclerAdapter.NoticeViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before nulling the fields makes a repeated unbind fail at the check above
    // instead of running again.
    this.target = null;

    target.noticeLayout = null;
    target.praiseLayout = null;
    target.praiseNum = null;
    target.noticeUserAvatar = null;
    target.noticeDot = null;
    target.noticeMessage = null;
    target.noticeTime = null;
    target.noticeBelong = null;
  }
}
