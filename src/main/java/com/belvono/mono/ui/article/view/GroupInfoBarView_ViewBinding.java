/*
 * Binds GroupInfoBarView's seven view fields to their layout ids and clears them again. The
 * constructor looks up each id under the source view and casts it to the field's type. unbind
 * nulls the target and every field, and a second unbind throws IllegalStateException.
 */
package com.belvono.mono.ui.article.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

import pl.droidsonroids.gif.GifImageView;

public class GroupInfoBarView_ViewBinding implements Unbinder {
  private GroupInfoBarView target;

  public GroupInfoBarView_ViewBinding(GroupInfoBarView target) {
    // Binding with the target as its own source looks up views inside GroupInfoBarView's own
    // inflated layout.
    this(target, target);
  }

  public GroupInfoBarView_ViewBinding(GroupInfoBarView target, View source) {
    this.target = target;

    // ButterKnife throws when a required view is missing or of another type. The quoted field name
    // is used in that error message.
    target.mGroupLogo = Utils.findRequiredViewAsType(source, R.id.group_logo, "field 'mGroupLogo'", ImageView.class);
    target.mVipIcon = Utils.findRequiredViewAsType(source, R.id.icon_v, "field 'mVipIcon'", ImageView.class);
    target.mJoinGroupButton = Utils.findRequiredViewAsType(source, R.id.join_group, "field 'mJoinGroupButton'", ImageView.class);
    target.mGroupName = Utils.findRequiredViewAsType(source, R.id.group_type, "field 'mGroupName'", TextView.class);
    target.mGroupInfo = Utils.findRequiredViewAsType(source, R.id.group_info, "field 'mGroupInfo'", TextView.class);
    target.mGroupGifLogo = Utils.findRequiredViewAsType(source, R.id.group_gif_logo, "field 'mGroupGifLogo'", GifImageView.class);
    target.mLoadingProgress = Utils.findRequiredViewAsType(source, R.id.loading_progress, "field 'mLoadingProgress'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    GroupInfoBarView target = this.target;
    // target is set to null on the first unbind, so this check stops a repeated unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGroupLogo = null;
    target.mVipIcon = null;
    target.mJoinGroupButton = null;
    target.mGroupName = null;
    target.mGroupInfo = null;
    target.mGroupGifLogo = null;
    target.mLoadingProgress = null;
  }
}
