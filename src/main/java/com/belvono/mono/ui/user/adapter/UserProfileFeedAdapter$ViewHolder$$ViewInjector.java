package com.belvono.mono.ui.user.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvono.mono.R;

/**
 * Binds each ViewHolder field to its view id in the row layout.
 */
public class UserProfileFeedAdapter$ViewHolder$$ViewInjector<T extends com.belvono.mono.ui.user.adapter.UserProfileFeedAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  /**
   * findRequiredView fails if an id is absent from the layout, and the field name string
   * identifies which binding failed. castView assigns each view to its field's declared type.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.user_avatar, "field 'mUserAvatar'");
    target.mUserAvatar = finder.castView(view, R.id.user_avatar, "field 'mUserAvatar'");
    view = finder.findRequiredView(source, R.id.user_action, "field 'mUserAction'");
    target.mUserAction = finder.castView(view, R.id.user_action, "field 'mUserAction'");
    view = finder.findRequiredView(source, R.id.small_image, "field 'mSmallImageView'");
    target.mSmallImageView = finder.castView(view, R.id.small_image, "field 'mSmallImageView'");
    view = finder.findRequiredView(source, R.id.content_text, "field 'mContentText'");
    target.mContentText = finder.castView(view, R.id.content_text, "field 'mContentText'");
    view = finder.findRequiredView(source, R.id.feed_bottom_text, "field 'mBottomText'");
    target.mBottomText = finder.castView(view, R.id.feed_bottom_text, "field 'mBottomText'");
    view = finder.findRequiredView(source, R.id.content, "field 'mContentLayout'");
    target.mContentLayout = finder.castView(view, R.id.content, "field 'mContentLayout'");
  }

  /**
   * Clears every bound field so the holder stops referencing the views.
   */
  @Override public void reset(T target) {
    target.mUserAvatar = null;
    target.mUserAction = null;
    target.mSmallImageView = null;
    target.mContentText = null;
    target.mBottomText = null;
    target.mContentLayout = null;
  }
}
