package com.belvono.mono.ui.tabMono.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.ui.common.view.LinkTextView;

public class UserNoticeReplyActivity$$ViewBinder<T extends UserNoticeReplyActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.root_view, "field 'mRootView'");
    target.mRootView = finder.castView(view, R.id.root_view, "field 'mRootView'");
    view = finder.findRequiredView(source, R.id.meow_layout, "field 'mMeowLayout'");
    target.mMeowLayout = finder.castView(view, R.id.meow_layout, "field 'mMeowLayout'");
    view = finder.findRequiredView(source, R.id.btn_back, "field 'mBackButton'");
    target.mBackButton = finder.castView(view, R.id.btn_back, "field 'mBackButton'");
    view = finder.findRequiredView(source, R.id.icon, "field 'mUserAvatar'");
    target.mUserAvatar = finder.castView(view, R.id.icon, "field 'mUserAvatar'");
    view = finder.findRequiredView(source, R.id.user_name, "field 'mUserName'");
    target.mUserName = finder.castView(view, R.id.user_name, "field 'mUserName'");
    view = finder.findRequiredView(source, R.id.time, "field 'mTime'");
    target.mTime = finder.castView(view, R.id.time, "field 'mTime'");
    view = finder.findRequiredView(source, R.id.user_info, "field 'mUserInfo'");
    target.mUserInfo = finder.castView(view, R.id.user_info, "field 'mUserInfo'");
    view = finder.findRequiredView(source, R.id.comment, "field 'mComment'");
    target.mComment = finder.castView(view, R.id.comment, "field 'mComment'");
    view = finder.findRequiredView(source, R.id.comment_image, "field 'mCommentImage'");
    target.mCommentImage = finder.castView(view, R.id.comment_image, "field 'mCommentImage'");
    view = finder.findRequiredView(source, R.id.ll_reply, "field 'mReplyLayout'");
    target.mReplyLayout = finder.castView(view, R.id.ll_reply, "field 'mReplyLayout'");
    view = finder.findRequiredView(source, R.id.headIcon, "field 'mHeadIcon'");
    target.mHeadIcon = finder.castView(view, R.id.headIcon, "field 'mHeadIcon'");
    view = finder.findRequiredView(source, R.id.content, "field 'mContent'");
    target.mContent = finder.castView(view, R.id.content, "field 'mContent'");
    view = finder.findRequiredView(source, R.id.commentSubmit, "field 'mCommentSubmit'");
    target.mCommentSubmit = finder.castView(view, R.id.commentSubmit, "field 'mCommentSubmit'");
  }

  /**
   * Nulls every bound field so the activity holds no references to the views. Any use of these
   * fields after unbind sees null.
   */
  @Override public void unbind(T target) {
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
