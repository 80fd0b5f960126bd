/*
 * Finds the four views of an album-folder row by ID and stores them in the matching holder fields.
 * On unbind it sets those fields back to null so the holder stops referencing the views.
 */
package com.belvono.mono.ui.ugc.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class AlbumPackageAdapter$AlbumPackageViewHolder_ViewBinding implements Unbinder {
  private AlbumPackageAdapter.AlbumPackageViewHolder target;

  @UiThread
  public AlbumPackageAdapter$AlbumPackageViewHolder_ViewBinding(
      AlbumPackageAdapter.AlbumPackageViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the layout lacks the ID or the view has another type. A field is never
    // left silently null after binding.
    target.packageImageCover = Utils.findRequiredViewAsType(source, R.id.package_image_cover, "field 'packageImageCover'", ImageView.class);
    target.folderName = Utils.findRequiredViewAsType(source, R.id.folder_name, "field 'folderName'", TextView.class);
    target.folderSize = Utils.findRequiredViewAsType(source, R.id.folder_size, "field 'folderSize'", TextView.class);
    target.selectFolder = Utils.findRequiredViewAsType(source, R.id.select_flag, "field 'selectFolder'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AlbumPackageAdapter.AlbumPackageViewHolder target = this.target;
    // A second unbind finds target already cleared and throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.packageImageCover = null;
    target.folderName = null;
    target.folderSize = null;
    target.selectFolder = null;
  }
}
