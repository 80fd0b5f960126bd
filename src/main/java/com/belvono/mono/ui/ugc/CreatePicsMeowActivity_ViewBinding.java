/*
 * Binds and releases the view fields of CreatePicsMeowActivity. The constructors look up each
 * required id under a root view and assign it to the matching field, and unbind sets every field
 * back to null.
 */
package com.belvono.mono.ui.ugc;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class CreatePicsMeowActivity_ViewBinding implements Unbinder {
  private CreatePicsMeowActivity target;

  @UiThread
  public CreatePicsMeowActivity_ViewBinding(CreatePicsMeowActivity target) {
    // Uses the window's decor view as the root, so every lookup searches the whole window content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CreatePicsMeowActivity_ViewBinding(CreatePicsMeowActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field in its message, when the id is missing or
    // the view has a different type.
    target.btnClose = Utils.findRequiredViewAsType(source, R.id.btn_close, "field 'btnClose'", ImageView.class);
    target.btnConfirm = Utils.findRequiredViewAsType(source, R.id.btn_confirm, "field 'btnConfirm'", TextView.class);
    target.mGroupName = Utils.findRequiredViewAsType(source, R.id.group_type, "field 'mGroupName'", TextView.class);
    target.btnCamera = Utils.findRequiredViewAsType(source, R.id.btn_camera, "field 'btnCamera'", ImageView.class);
    target.mImageTextEditorRecyclerView = Utils.findRequiredViewAsType(source, R.id.image_text_editor_recyclerview, "field 'mImageTextEditorRecyclerView'", RecyclerView.class);
    target.mCameraLayout = Utils.findRequiredViewAsType(source, R.id.camera_layout, "field 'mCameraLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    CreatePicsMeowActivity target = this.target;
    // Clearing target makes unbind usable once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnClose = null;
    target.btnConfirm = null;
    target.mGroupName = null;
    target.btnCamera = null;
    target.mImageTextEditorRecyclerView = null;
    target.mCameraLayout = null;
  }
}
