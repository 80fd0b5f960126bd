/*
 * Binds fifteen views of a UserPicsAndRecMeowView onto its fields, finding each by resource id
 * inside a source view, and clears them again in unbind. The constructor can only run once the
 * layout holding these ids has been inflated, because every lookup is required. unbind can run
 * only once per binding: it nulls the stored target, and a second call throws.
 */
package com.belvono.mono.ui.meow.Recommend;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class UserPicsAndRecMeowView_ViewBinding implements Unbinder {
  /**
   * Held only so that unbind can reach the fields. A null here marks the binding as already
   * cleared.
   */
  private UserPicsAndRecMeowView target;

  /**
   * Passes the target as its own search root, so the target view must already contain the inflated
   * layout.
   */
  public UserPicsAndRecMeowView_ViewBinding(UserPicsAndRecMeowView target) {
    this(target, target);
  }

  public UserPicsAndRecMeowView_ViewBinding(UserPicsAndRecMeowView target, View source) {
    this.target = target;

    // Each lookup searches source for the id and casts the result to the given class. The quoted
    // string names the field in the exception thrown when the view is absent or of another type.
    target.mUserAvatar = Utils.findRequiredViewAsType(source, R.id.user_avatar, "field 'mUserAvatar'", ImageView.class);
    target.mUserName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'mUserName'", TextView.class);
    target.mMeowInfo = Utils.findRequiredViewAsType(source, R.id.meow_info, "field 'mMeowInfo'", TextView.class);
    target.mMeowTitle = Utils.findRequiredViewAsType(source, R.id.meow_title, "field 'mMeowTitle'", TextView.class);
    target.mMeowText = Utils.findRequiredViewAsType(source, R.id.meow_text, "field 'mMeowText'", TextView.class);
    target.mMeowGroup = Utils.findRequiredViewAsType(source, R.id.meow_group, "field 'mMeowGroup'", TextView.class);
    target.mRectMeowLayout = Utils.findRequiredViewAsType(source, R.id.rec_meow_layout, "field 'mRectMeowLayout'", RelativeLayout.class);
    target.mLinkName = Utils.findRequiredViewAsType(source, R.id.link_name, "field 'mLinkName'", TextView.class);
    target.mLinkUrl = Utils.findRequiredViewAsType(source, R.id.link_url, "field 'mLinkUrl'", TextView.class);
    target.mRecommendImageLayout = Utils.findRequiredViewAsType(source, R.id.recommend_image_layout, "field 'mRecommendImageLayout'", FrameLayout.class);
    target.mRecommendImageView = Utils.findRequiredViewAsType(source, R.id.recommend_image, "field 'mRecommendImageView'", ImageView.class);
    target.mPicsCountText = Utils.findRequiredViewAsType(source, R.id.item_album_count, "field 'mPicsCountText'", TextView.class);
    target.mRecommendLinkImageView = Utils.findRequiredViewAsType(source, R.id.recommend_link_image, "field 'mRecommendLinkImageView'", ImageView.class);
    target.mBottomBar = Utils.findRequiredViewAsType(source, R.id.bottom_bar, "field 'mBottomBar'", LinearLayout.class);
    target.mClickFollowTextView = Utils.findRequiredViewAsType(source, R.id.click_follow, "field 'mClickFollowTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    // The local copy lets the fields be cleared after this.target is nulled. Clearing the
    // reference first means a repeated unbind is caught by the null check.
    UserPicsAndRecMeowView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field means the target holds no references to these views after unbind.
    target.mUserAvatar = null;
    target.mUserName = null;
    target.mMeowInfo = null;
    target.mMeowTitle = null;
    target.mMeowText = null;
    target.mMeowGroup = null;
    target.mRectMeowLayout = null;
    target.mLinkName = null;
    target.mLinkUrl = null;
    target.mRecommendImageLayout = null;
    target.mRecommendImageView = null;
    target.mPicsCountText = null;
    target.mRecommendLinkImageView = null;
    target.mBottomBar = null;
    target.mClickFollowTextView = null;
  }
}
