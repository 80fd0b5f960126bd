/*
 * ButterKnife binding for RankGroupAdapter.ClassifyHolder. The constructor assigns each annotated
 * field from the row view by its ID. Utils.findRequiredViewAsType throws if a view is missing or
 * has the wrong type, and its description string names the field in that error. unbind nulls the
 * same fields and may run only once.
 */
package com.belvono.mono.ui.tabMono.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

import pl.droidsonroids.gif.GifImageView;

public class RankGroupAdapter$ClassifyHolder_ViewBinding implements Unbinder {
  private RankGroupAdapter.ClassifyHolder target;

  public RankGroupAdapter$ClassifyHolder_ViewBinding(RankGroupAdapter.ClassifyHolder target,
      View source) {
    this.target = target;

    // groupAvatar is looked up as a GifImageView, so the layout's group_avatar view must be of
    // that type.
    target.groupAvatar = Utils.findRequiredViewAsType(source, R.id.group_avatar, "field 'groupAvatar'", GifImageView.class);
    target.iconV = Utils.findRequiredViewAsType(source, R.id.icon_v, "field 'iconV'", ImageView.class);
    target.joinGroupButton = Utils.findRequiredViewAsType(source, R.id.btn_join_group, "field 'joinGroupButton'", ImageView.class);
    target.groupName = Utils.findRequiredViewAsType(source, R.id.group_name, "field 'groupName'", TextView.class);
    target.groupSlogan = Utils.findRequiredViewAsType(source, R.id.group_slogan, "field 'groupSlogan'", TextView.class);
    target.groupDesc = Utils.findRequiredViewAsType(source, R.id.group_desc, "field 'groupDesc'", TextView.class);
    target.groupSubscriber = Utils.findRequiredViewAsType(source, R.id.group_subscriber, "field 'groupSubscriber'", TextView.class);
    target.iconRank = Utils.findRequiredViewAsType(source, R.id.icon_rank, "field 'iconRank'", ImageView.class);
  }

  @Override
  public void unbind() {
    RankGroupAdapter.ClassifyHolder target = this.target;
    // A second unbind finds target already null and throws, so this binding object cannot be
    // reused.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.groupAvatar = null;
    target.iconV = null;
    target.joinGroupButton = null;
    target.groupName = null;
    target.groupSlogan = null;
    target.groupDesc = null;
    target.groupSubscriber = null;
    target.iconRank = null;
  }
}
