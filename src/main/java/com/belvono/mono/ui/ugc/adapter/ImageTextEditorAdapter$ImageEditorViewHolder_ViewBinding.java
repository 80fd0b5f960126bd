package com.belvono.mono.ui.ugc.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

/**
 * Binds the image, the placeholder and the delete button. Each must exist as an ImageView, or
 * binding fails and names the field.
 */
public class ImageTextEditorAdapter$ImageEditorViewHolder_ViewBinding implements Unbinder {
  private ImageTextEditorAdapter.ImageEditorViewHolder target;

  @UiThread
  public ImageTextEditorAdapter$ImageEditorViewHolder_ViewBinding(
      ImageTextEditorAdapter.ImageEditorViewHolder target, View source) {
    this.target = target;

    target.mMeowEditImage = Utils.findRequiredViewAsType(source, R.id.meow_image, "field 'mMeowEditImage'", ImageView.class);
    target.mPlaceHolderImage = Utils.findRequiredViewAsType(source, R.id.meow_place_holder_image, "field 'mPlaceHolderImage'", ImageView.class);
    target.mDeleteSelectedImageButton = Utils.findRequiredViewAsType(source, R.id.delete_selected_image, "field 'mDeleteSelectedImageButton'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ImageTextEditorAdapter.ImageEditorViewHolder target = this.target;
    // unbind works once. target is nulled below, so a repeated call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMeowEditImage = null;
    target.mPlaceHolderImage = null;
    target.mDeleteSelectedImageButton = null;
  }
}
