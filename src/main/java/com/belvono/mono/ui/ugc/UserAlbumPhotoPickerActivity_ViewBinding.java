/*
 * Fills the album picker's four view fields by looking up ids under a root view, which is the
 * window's decor view by default. findRequiredViewAsType is given the field name for its error
 * when a view is missing or of the wrong type. unbind sets the fields back to null, and a second
 * call throws because the target has already been cleared.
 */
package com.belvono.mono.ui.ugc;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class UserAlbumPhotoPickerActivity_ViewBinding implements Unbinder {
  private UserAlbumPhotoPickerActivity target;

  @UiThread
  public UserAlbumPhotoPickerActivity_ViewBinding(UserAlbumPhotoPickerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserAlbumPhotoPickerActivity_ViewBinding(UserAlbumPhotoPickerActivity target,
      View source) {
    this.target = target;

    target.mRootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'mRootView'", LinearLayout.class);
    target.mCancelButton = Utils.findRequiredViewAsType(source, R.id.cancel, "field 'mCancelButton'", TextView.class);
    target.mUserAlbumRecyclerView = Utils.findRequiredViewAsType(source, R.id.photos, "field 'mUserAlbumRecyclerView'", RecyclerView.class);
    target.mBlankTips = Utils.findRequiredViewAsType(source, R.id.blank_tips, "field 'mBlankTips'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserAlbumPhotoPickerActivity target = this.target;
    // The target is nulled on the first call, which makes unbind single-use.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootView = null;
    target.mCancelButton = null;
    target.mUserAlbumRecyclerView = null;
    target.mBlankTips = null;
  }
}
