/*
 * Binds the six view fields of a profile feed item's view holder to views found by id in the item
 * layout, and clears them again on unbind. The constructor looks up each view with ButterKnife's
 * findRequiredViewAsType, which throws when a view is missing or has another type, and names the
 * field in its message. unbind may run only once, because the first call sets the target to null
 * and a second call then throws.
 */
package com.belvono.mono.ui.user.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class UserProfileFeedAdapter$ViewHolder_ViewBinding implements Unbinder {
  private com.belvono.mono.ui.user.adapter.UserProfileFeedAdapter.ViewHolder target;

  public UserProfileFeedAdapter$ViewHolder_ViewBinding(final com.belvono.mono.ui.user.adapter.UserProfileFeedAdapter.ViewHolder target, View source) {
    this.target = target;

    View view;
    // Each lookup checks both the id and the class, so a layout edit that changes a view's type
    // fails here rather than at a later cast.
    target.mUserAvatar = Utils.findRequiredViewAsType(source, R.id.user_avatar, "field 'mUserAvatar'", ImageView.class);
    target.mUserAction = Utils.findRequiredViewAsType(source, R.id.user_action, "field 'mUserAction'", TextView.class);
    target.mSmallImageView = Utils.findRequiredViewAsType(source, R.id.small_image, "field 'mSmallImageView'", ImageView.class);
    target.mContentText = Utils.findRequiredViewAsType(source, R.id.content_text, "field 'mContentText'", TextView.class);
    target.mBottomText = Utils.findRequiredViewAsType(source, R.id.feed_bottom_text, "field 'mBottomText'", TextView.class);
    target.mContentLayout = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContentLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    com.belvono.mono.ui.user.adapter.UserProfileFeedAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the holder's references to the item views, so the views are not
    // kept alive through the holder.
    target.mUserAvatar = null;
    target.mUserAction = null;
    target.mSmallImageView = null;
    target.mContentText = null;
    target.mBottomText = null;
    target.mContentLayout = null;
  }
}
