/*
 * Looks up the four views of PhotoGridAdapter.PhotoViewHolder by id in the item view and assigns
 * them to the holder's fields; unbind sets them back to null. For a missing view,
 * findRequiredViewAsType uses the string argument to name the field in its error.
 */
package com.belvono.mono.ui.ugc.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class PhotoGridAdapter$PhotoViewHolder_ViewBinding implements Unbinder {
  private PhotoGridAdapter.PhotoViewHolder target;

  @UiThread
  public PhotoGridAdapter$PhotoViewHolder_ViewBinding(PhotoGridAdapter.PhotoViewHolder target,
      View source) {
    this.target = target;

    target.mAlbumPhoto = Utils.findRequiredViewAsType(source, R.id.iv_photo, "field 'mAlbumPhoto'", ImageView.class);
    target.mSelectButton = Utils.findRequiredViewAsType(source, R.id.btn_select, "field 'mSelectButton'", FrameLayout.class);
    target.chosenBackground = Utils.findRequiredViewAsType(source, R.id.chosen_background, "field 'chosenBackground'", FrameLayout.class);
    target.chosenNumberTextView = Utils.findRequiredViewAsType(source, R.id.chosen_number_text, "field 'chosenNumberTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PhotoGridAdapter.PhotoViewHolder target = this.target;
    // Clearing target below makes unbind usable once; a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAlbumPhoto = null;
    target.mSelectButton = null;
    target.chosenBackground = null;
    target.chosenNumberTextView = null;
  }
}
