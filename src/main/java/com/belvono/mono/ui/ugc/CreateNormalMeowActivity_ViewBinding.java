/*
 * Binds the activity's nine annotated view fields to views looked up by ID, and sets them back to
 * null on unbind, following ButterKnife's Unbinder contract.
 */
package com.belvono.mono.ui.ugc;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class CreateNormalMeowActivity_ViewBinding implements Unbinder {
  private CreateNormalMeowActivity target;

  /**
   * Uses the window's decor view as the lookup root, so every bound ID must be in the activity's
   * content view.
   */
  public CreateNormalMeowActivity_ViewBinding(CreateNormalMeowActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CreateNormalMeowActivity_ViewBinding(CreateNormalMeowActivity target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the ID is missing or the view has
    // another type, so layout changes fail at bind time.
    target.mTextImageView = Utils.findRequiredViewAsType(source, R.id.iv_text_image, "field 'mTextImageView'", ImageView.class);
    target.mChangeTextFont = Utils.findRequiredViewAsType(source, R.id.btn_change_font, "field 'mChangeTextFont'", ImageView.class);
    target.mTexturesBackground = Utils.findRequiredViewAsType(source, R.id.btn_textures, "field 'mTexturesBackground'", ImageView.class);
    target.mPicsBackground = Utils.findRequiredViewAsType(source, R.id.btn_pics, "field 'mPicsBackground'", ImageView.class);
    target.mCaptureBackground = Utils.findRequiredViewAsType(source, R.id.btn_capture, "field 'mCaptureBackground'", ImageView.class);
    target.mCombinedEditText = Utils.findRequiredViewAsType(source, R.id.et_combined_text, "field 'mCombinedEditText'", EditText.class);
    target.mClose = Utils.findRequiredViewAsType(source, R.id.btn_close, "field 'mClose'", ImageView.class);
    target.mConfirm = Utils.findRequiredViewAsType(source, R.id.btn_confirm, "field 'mConfirm'", ImageView.class);
    target.mRecommendBackgroundRecyclerView = Utils.findRequiredViewAsType(source, R.id.rec_background_recycler_view, "field 'mRecommendBackgroundRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    CreateNormalMeowActivity target = this.target;
    // A second unbind throws because target was already cleared; nulling the fields drops the
    // references to the views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextImageView = null;
    target.mChangeTextFont = null;
    target.mTexturesBackground = null;
    target.mPicsBackground = null;
    target.mCaptureBackground = null;
    target.mCombinedEditText = null;
    target.mClose = null;
    target.mConfirm = null;
    target.mRecommendBackgroundRecyclerView = null;
  }
}
