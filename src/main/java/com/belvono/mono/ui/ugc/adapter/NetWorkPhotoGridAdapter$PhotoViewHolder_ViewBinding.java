/*
 * Looks up the two views of a NetWorkPhotoGridAdapter.PhotoViewHolder by id in the item view and
 * stores them in the holder's fields. unbind later sets those fields back to null.
 */
package com.belvono.mono.ui.ugc.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class NetWorkPhotoGridAdapter$PhotoViewHolder_ViewBinding implements Unbinder {
  private NetWorkPhotoGridAdapter.PhotoViewHolder target;

  @UiThread
  public NetWorkPhotoGridAdapter$PhotoViewHolder_ViewBinding(
      NetWorkPhotoGridAdapter.PhotoViewHolder target, View source) {
    this.target = target;

    target.mPrePicsImageView = Utils.findRequiredViewAsType(source, R.id.iv_photo, "field 'mPrePicsImageView'", ImageView.class);
    target.chosenBackground = Utils.findRequiredViewAsType(source, R.id.chosen_background, "field 'chosenBackground'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NetWorkPhotoGridAdapter.PhotoViewHolder target = this.target;
    // unbind works only once: target is set to null just below, so a second call throws instead of
    // clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPrePicsImageView = null;
    target.chosenBackground = null;
  }
}
