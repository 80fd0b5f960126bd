/*
 * Binds NetWorkPhotoPickerActivity's root layout, cancel text and photo list from a given root
 * view into its fields. unbind nulls them and can run once only. It sets no click listeners, and
 * because there is no one-argument constructor, the caller must pass the root view.
 */
package com.belvono.mono.ui.ugc;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class NetWorkPhotoPickerActivity_ViewBinding implements Unbinder {
  private NetWorkPhotoPickerActivity target;

  public NetWorkPhotoPickerActivity_ViewBinding(final NetWorkPhotoPickerActivity target, View source) {
    this.target = target;

    target.mRootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'mRootView'", LinearLayout.class);
    target.mCancelButton = Utils.findRequiredViewAsType(source, R.id.cancel, "field 'mCancelButton'", TextView.class);
    target.mPreImageRecyclerView = Utils.findRequiredViewAsType(source, R.id.photos, "field 'mPreImageRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    NetWorkPhotoPickerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootView = null;
    target.mCancelButton = null;
    target.mPreImageRecyclerView = null;
  }
}
