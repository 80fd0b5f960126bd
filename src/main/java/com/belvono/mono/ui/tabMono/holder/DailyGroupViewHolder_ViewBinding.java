/*
 * Wires a DailyGroupViewHolder to its layout. The constructor finds each required child view by id
 * and stores it in the holder's matching field, and unbind clears those fields again so the holder
 * no longer references the views.
 */
package com.belvono.mono.ui.tabMono.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

import pl.droidsonroids.gif.GifImageView;

public class DailyGroupViewHolder_ViewBinding implements Unbinder {
  private DailyGroupViewHolder target;

  @UiThread
  public DailyGroupViewHolder_ViewBinding(DailyGroupViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when an id is absent or belongs to another view type, and
    // names the field in its message.
    target.groupLandSpaceView = Utils.findRequiredViewAsType(source, R.id.group_landspace_view, "field 'groupLandSpaceView'", LinearLayout.class);
    target.dailyGroupImage = Utils.findRequiredViewAsType(source, R.id.daily_group_image, "field 'dailyGroupImage'", ImageView.class);
    target.dailyGroupName = Utils.findRequiredViewAsType(source, R.id.daily_group_name, "field 'dailyGroupName'", TextView.class);
    target.mGroupVip = Utils.findRequiredViewAsType(source, R.id.group_vip, "field 'mGroupVip'", ImageView.class);
    target.dailyGroupGifImage = Utils.findRequiredViewAsType(source, R.id.daily_group_gif_image, "field 'dailyGroupGifImage'", GifImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DailyGroupViewHolder target = this.target;
    // A second unbind throws, because the first call already dropped the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.groupLandSpaceView = null;
    target.dailyGroupImage = null;
    target.dailyGroupName = null;
    target.mGroupVip = null;
    target.dailyGroupGifImage = null;
  }
}
