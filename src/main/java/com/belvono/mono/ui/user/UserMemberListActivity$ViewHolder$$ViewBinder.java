package com.belvono.mono.ui.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvono.mono.R;

public class UserMemberListActivity$ViewHolder$$ViewBinder<T extends UserMemberListActivity.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * The row layout must contain all four ids; findRequiredView throws otherwise.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.user_avatar, "field 'mUserAvatar'");
    target.mUserAvatar = finder.castView(view, R.id.user_avatar, "field 'mUserAvatar'");
    view = finder.findRequiredView(source, R.id.user_name, "field 'mUserName'");
    target.mUserName = finder.castView(view, R.id.user_name, "field 'mUserName'");
    view = finder.findRequiredView(source, R.id.user_info, "field 'mUserInfo'");
    target.mUserInfo = finder.castView(view, R.id.user_info, "field 'mUserInfo'");
    view = finder.findRequiredView(source, R.id.time, "field 'mTimeLayout'");
    target.mTimeLayout = finder.castView(view, R.id.time, "field 'mTimeLayout'");
  }

  /**
   * Clears the fields so the holder no longer keeps the row's views.
   */
  @Override public void unbind(T target) {
    target.mUserAvatar = null;
    target.mUserName = null;
    target.mUserInfo = null;
    target.mTimeLayout = null;
  }
}
