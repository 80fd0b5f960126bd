/*
 * Wires eleven views of MomentDetailActivity's layout into its fields and clears them again. The
 * constructor looks up each id under a source view and assigns the result to the matching field.
 * If no source view is given, the source is the window's decor view. unbind nulls the same fields,
 * and it may run only once per binding.
 */
package com.belvono.mono.ui.moment;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class MomentDetailActivity_ViewBinding implements Unbinder {
  /**
   * Held only until unbind; null afterwards marks the bindings as already cleared.
   */
  private MomentDetailActivity target;

  public MomentDetailActivity_ViewBinding(MomentDetailActivity target) {
    // Searching from the decor view means every id must already be present in the activity's
    // window when this runs, so the content view has to be set first.
    this(target, target.getWindow().getDecorView());
  }

  public MomentDetailActivity_ViewBinding(MomentDetailActivity target, View source) {
    this.target = target;

    // Each lookup throws when the id is missing or the view is not of the given class; the quoted
    // field name is put into that error message.
    target.mBtnBack = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'mBtnBack'", ImageView.class);
    target.mMomentDetailTitle = Utils.findRequiredViewAsType(source, R.id.moment_detail_title, "field 'mMomentDetailTitle'", TextView.class);
    target.mBtnSetting = Utils.findRequiredViewAsType(source, R.id.btn_setting, "field 'mBtnSetting'", ImageView.class);
    target.mList = Utils.findRequiredViewAsType(source, R.id.moment_comment_list, "field 'mList'", ListView.class);
    target.mBtnCamera = Utils.findRequiredViewAsType(source, R.id.btn_camera, "field 'mBtnCamera'", ImageView.class);
    target.mCommentImage = Utils.findRequiredViewAsType(source, R.id.comment_image, "field 'mCommentImage'", ImageView.class);
    target.mCommentImageView = Utils.findRequiredViewAsType(source, R.id.comment_image_view, "field 'mCommentImageView'", RelativeLayout.class);
    target.mContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContent'", EditText.class);
    target.mCommentSubmit = Utils.findRequiredViewAsType(source, R.id.commentSubmit, "field 'mCommentSubmit'", ImageView.class);
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'mRootView'", FrameLayout.class);
    target.mCommentLayout = Utils.findRequiredViewAsType(source, R.id.comment_layout, "field 'mCommentLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    MomentDetailActivity target = this.target;
    // A second unbind call fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the activity's references to the bound views; the list matches the
    // fields assigned in the constructor.
    target.mBtnBack = null;
    target.mMomentDetailTitle = null;
    target.mBtnSetting = null;
    target.mList = null;
    target.mBtnCamera = null;
    target.mCommentImage = null;
    target.mCommentImageView = null;
    target.mContent = null;
    target.mCommentSubmit = null;
    target.mRootView = null;
    target.mCommentLayout = null;
  }
}
