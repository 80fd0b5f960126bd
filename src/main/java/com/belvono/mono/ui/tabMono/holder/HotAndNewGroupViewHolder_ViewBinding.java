/*
 * Connects a HotAndNewGroupViewHolder to its row layout. The constructor looks up the six required
 * child views by id and assigns them to the holder's fields, and unbind nulls the same fields so
 * the holder drops its view references.
 */
package com.belvono.mono.ui.tabMono.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

import pl.droidsonroids.gif.GifImageView;

public class HotAndNewGroupViewHolder_ViewBinding implements Unbinder {
  private HotAndNewGroupViewHolder target;

  @UiThread
  public HotAndNewGroupViewHolder_ViewBinding(HotAndNewGroupViewHolder target, View source) {
    this.target = target;

    // Each lookup throws when the id is missing or the view has another type, with the field name
    // in the message, so the layout and the holder must agree.
    target.hotGroupImage = Utils.findRequiredViewAsType(source, R.id.hot_group_image, "field 'hotGroupImage'", ImageView.class);
    target.groupVipImage = Utils.findRequiredViewAsType(source, R.id.group_vip, "field 'groupVipImage'", ImageView.class);
    target.hotGroupName = Utils.findRequiredViewAsType(source, R.id.hot_group_name, "field 'hotGroupName'", TextView.class);
    target.hotGroupDesc = Utils.findRequiredViewAsType(source, R.id.hot_group_desc, "field 'hotGroupDesc'", TextView.class);
    target.hotGroupMember = Utils.findRequiredViewAsType(source, R.id.hot_group_member, "field 'hotGroupMember'", TextView.class);
    target.hotGroupGifImage = Utils.findRequiredViewAsType(source, R.id.hot_group_gif_image, "field 'hotGroupGifImage'", GifImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HotAndNewGroupViewHolder target = this.target;
    // Calling unbind twice throws, since the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.hotGroupImage = null;
    target.groupVipImage = null;
    target.hotGroupName = null;
    target.hotGroupDesc = null;
    target.hotGroupMember = null;
    target.hotGroupGifImage = null;
  }
}
