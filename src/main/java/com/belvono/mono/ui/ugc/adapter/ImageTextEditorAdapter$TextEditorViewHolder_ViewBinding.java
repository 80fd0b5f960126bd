package com.belvono.mono.ui.ugc.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

/**
 * Binds the editor as an EditText. The divider is bound as a plain View, so any view type is
 * accepted for it.
 */
public class ImageTextEditorAdapter$TextEditorViewHolder_ViewBinding implements Unbinder {
  private ImageTextEditorAdapter.TextEditorViewHolder target;

  @UiThread
  public ImageTextEditorAdapter$TextEditorViewHolder_ViewBinding(
      ImageTextEditorAdapter.TextEditorViewHolder target, View source) {
    this.target = target;

    target.mMeowEditText = Utils.findRequiredViewAsType(source, R.id.meow_text, "field 'mMeowEditText'", EditText.class);
    target.mDividerLine = Utils.findRequiredView(source, R.id.divide_line, "field 'mDividerLine'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ImageTextEditorAdapter.TextEditorViewHolder target = this.target;
    // Only one unbind is allowed. A second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMeowEditText = null;
    target.mDividerLine = null;
  }
}
