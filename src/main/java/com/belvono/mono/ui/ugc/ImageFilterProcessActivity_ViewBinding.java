/*
 * Binds the activity's five view fields by id and later clears them. The single-argument
 * constructor uses the window's decor view as the lookup root. Each lookup goes through
 * findRequiredViewAsType, which fails when the id is missing or the view has the wrong type.
 * unbind nulls the fields and works only once.
 */
package com.belvono.mono.ui.ugc;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;
import com.belvono.mono.ui.gallery.ViewPager.TouchImageView;

public class ImageFilterProcessActivity_ViewBinding implements Unbinder {
  private ImageFilterProcessActivity target;

  @UiThread
  public ImageFilterProcessActivity_ViewBinding(ImageFilterProcessActivity target) {
    // Searches the whole window, so it must run after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ImageFilterProcessActivity_ViewBinding(ImageFilterProcessActivity target, View source) {
    this.target = target;

    target.mRootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'mRootView'", LinearLayout.class);
    target.mCancel = Utils.findRequiredViewAsType(source, R.id.cancel, "field 'mCancel'", TextView.class);
    target.mConfirm = Utils.findRequiredViewAsType(source, R.id.confirm, "field 'mConfirm'", TextView.class);
    target.mFilterImageView = Utils.findRequiredViewAsType(source, R.id.filter_image_view, "field 'mFilterImageView'", TouchImageView.class);
    target.mFilterRecyclerView = Utils.findRequiredViewAsType(source, R.id.filters, "field 'mFilterRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ImageFilterProcessActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the view references lets the views be released while the activity object lives on.
    target.mRootView = null;
    target.mCancel = null;
    target.mConfirm = null;
    target.mFilterImageView = null;
    target.mFilterRecyclerView = null;
  }
}
