/*
 * Binds the seven views of a recommended-group row to its view holder when the binding is created.
 * On unbind it nulls them, so the holder no longer keeps the row's views. One binding serves one
 * holder and can be undone only once.
 */
package com.belvono.mono.app;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pl.droidsonroids.gif.GifImageView;

import com.belvono.mono.R;

public class WelcomeGroupGuideActivity$WelcomeGroupViewHolder_ViewBinding implements Unbinder {
  private WelcomeGroupGuideActivity.WelcomeGroupViewHolder target;

  /**
   * source is the row's item view, and every id below is looked up inside it.
   */
  public WelcomeGroupGuideActivity$WelcomeGroupViewHolder_ViewBinding(WelcomeGroupGuideActivity.WelcomeGroupViewHolder target, View source) {
    this.target = target;

    target.groupType = Utils.findRequiredViewAsType(source, R.id.group_type, "field 'groupType'", TextView.class);
    // The row has a plain ImageView avatar and a GifImageView avatar under separate ids, and both
    // must exist in the layout or binding throws.
    target.groupAvatar = Utils.findRequiredViewAsType(source, R.id.group_avatar, "field 'groupAvatar'", ImageView.class);
    target.gifGroupAvatar = Utils.findRequiredViewAsType(source, R.id.group_gif_avatar, "field 'gifGroupAvatar'", GifImageView.class);
    target.groupMask = Utils.findRequiredViewAsType(source, R.id.group_mask, "field 'groupMask'", ImageView.class);
    target.groupVip = Utils.findRequiredViewAsType(source, R.id.group_vip, "field 'groupVip'", ImageView.class);
    target.groupName = Utils.findRequiredViewAsType(source, R.id.group_name, "field 'groupName'", TextView.class);
    target.groupDesc = Utils.findRequiredViewAsType(source, R.id.group_desc, "field 'groupDesc'", TextView.class);
  }

  @Override
  public void unbind() {
    WelcomeGroupGuideActivity.WelcomeGroupViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any later unbind fail at the check above.
    this.target = null;

    target.groupType = null;
    target.groupAvatar = null;
    target.gifGroupAvatar = null;
    target.groupMask = null;
    target.groupVip = null;
    target.groupName = null;
    target.groupDesc = null;
  }
}
