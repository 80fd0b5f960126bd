/*
 * Binds thirteen views of UserNoticeReplyActivity and nulls the same thirteen fields in unbind.
 * They are the root and meow layouts, the back image, the user's avatar, name, time and info
 * texts, the comment text with its image, and the reply layout with its head icon, text field and
 * submit image.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;
import com.belvono.mono.ui.common.view.LinkTextView;

public class UserNoticeReplyActivity_ViewBinding implements Unbinder {
  private UserNoticeReplyActivity target;

  public UserNoticeReplyActivity_ViewBinding(UserNoticeReplyActivity target, View source) {
    this.target = target;

    target.mRootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'mRootView'", LinearLayout.class);
    target.mMeowLayout = Utils.findRequiredViewAsType(source, R.id.meow_layout, "field 'mMeowLayout'", LinearLayout.class);
    target.mBackButton = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'mBackButton'", ImageView.class);
    // R.id.icon here and R.id.content below are the app's own ids, looked up inside this screen's
    // layout; this R.id.content is not the window root android.R.id.content.
    target.mUserAvatar = Utils.findRequiredViewAsType(source, R.id.icon, "field 'mUserAvatar'", ImageView.class);
    target.mUserName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'mUserName'", TextView.class);
    target.mTime = Utils.findRequiredViewAsType(source, R.id.time, "field 'mTime'", TextView.class);
    target.mUserInfo = Utils.findRequiredViewAsType(source, R.id.user_info, "field 'mUserInfo'", TextView.class);
    // The comment view must be the app's LinkTextView, not a plain TextView, or the type check
    // fails.
    target.mComment = Utils.findRequiredViewAsType(source, R.id.comment, "field 'mComment'", LinkTextView.class);
    target.mCommentImage = Utils.findRequiredViewAsType(source, R.id.comment_image, "field 'mCommentImage'", ImageView.class);
    target.mReplyLayout = Utils.findRequiredViewAsType(source, R.id.ll_reply, "field 'mReplyLayout'", LinearLayout.class);
    target.mHeadIcon = Utils.findRequiredViewAsType(source, R.id.headIcon, "field 'mHeadIcon'", ImageView.class);
    // The text field under the content id is an EditText, so the activity can read typed text from
    // it.
    target.mContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContent'", EditText.class);
    target.mCommentSubmit = Utils.findRequiredViewAsType(source, R.id.commentSubmit, "field 'mCommentSubmit'", ImageView.class);
  }

  @Override
  public void unbind() {
    // The local copy keeps the target reachable while its fields are cleared after this.target is
    // set to null.
    UserNoticeReplyActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootView = null;
    target.mMeowLayout = null;
    target.mBackButton = null;
    target.mUserAvatar = null;
    target.mUserName = null;
    target.mTime = null;
    target.mUserInfo = null;
    target.mComment = null;
    target.mCommentImage = null;
    target.mReplyLayout = null;
    target.mHeadIcon = null;
    target.mContent = null;
    target.mCommentSubmit = null;
  }
}
