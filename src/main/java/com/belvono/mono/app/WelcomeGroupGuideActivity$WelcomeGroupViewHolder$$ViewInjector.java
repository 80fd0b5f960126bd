package com.belvono.mono.app;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvono.mono.R;

import pl.droidsonroids.gif.GifImageView;

/**
 * Binds the seven row views. It runs only for non-header rows, because the holder skips injection
 * for view type 0, so the header layout need not contain these ids.
 */
public class WelcomeGroupGuideActivity$WelcomeGroupViewHolder$$ViewInjector<T extends com.belvono.mono.app.WelcomeGroupGuideActivity.WelcomeGroupViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.group_type, "field 'groupType'");
    target.groupType = (TextView) finder.castView(view, R.id.group_type, "field 'groupType'");
    view = (View) finder.findRequiredView(source, R.id.group_avatar, "field 'groupAvatar'");
    target.groupAvatar = (ImageView) finder.castView(view, R.id.group_avatar, "field 'groupAvatar'");
    view = (View) finder.findRequiredView(source, R.id.group_gif_avatar, "field 'gifGroupAvatar'");
    target.gifGroupAvatar = (GifImageView) finder.castView(view, R.id.group_gif_avatar, "field 'gifGroupAvatar'");
    view = (View) finder.findRequiredView(source, R.id.group_mask, "field 'groupMask'");
    target.groupMask = (ImageView) finder.castView(view, R.id.group_mask, "field 'groupMask'");
    view = (View) finder.findRequiredView(source, R.id.group_vip, "field 'groupVip'");
    target.groupVip = (ImageView) finder.castView(view, R.id.group_vip, "field 'groupVip'");
    view = (View) finder.findRequiredView(source, R.id.group_name, "field 'groupName'");
    target.groupName = (TextView) finder.castView(view, R.id.group_name, "field 'groupName'");
    view = (View) finder.findRequiredView(source, R.id.group_desc, "field 'groupDesc'");
    target.groupDesc = (TextView) finder.castView(view, R.id.group_desc, "field 'groupDesc'");
  }

  /**
   * Clears every field set by inject; header holders never had them set.
   */
  @Override public void reset(T target) {
    target.groupType = null;
    target.groupAvatar = null;
    target.gifGroupAvatar = null;
    target.groupMask = null;
    target.groupVip = null;
    target.groupName = null;
    target.groupDesc = null;
  }
}
