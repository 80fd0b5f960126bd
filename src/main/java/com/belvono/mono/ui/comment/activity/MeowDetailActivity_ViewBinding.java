/*
 * Fills MeowDetailActivity's ten view fields, from the back and settings buttons through the list,
 * input box, image preview, camera and submit buttons to the title and comment bar, by looking up
 * each id in a root view, and nulls them all on unbind. The one-argument constructor takes the
 * window's decor view as the root, so setContentView must have run before it. Each lookup fails
 * when its id is missing or the view has another type, naming the field in the error.
 */
package com.belvono.mono.ui.comment.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class MeowDetailActivity_ViewBinding implements Unbinder {
  private MeowDetailActivity target;

  public MeowDetailActivity_ViewBinding(MeowDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MeowDetailActivity_ViewBinding(MeowDetailActivity target, View source) {
    this.target = target;

    target.mBtnBack = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'mBtnBack'", ImageView.class);
    target.mBtnSetting = Utils.findRequiredViewAsType(source, R.id.btn_setting, "field 'mBtnSetting'", ImageView.class);
    target.mList = Utils.findRequiredViewAsType(source, R.id.meow_comment_list, "field 'mList'", ListView.class);
    target.mContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContent'", EditText.class);
    // The image preview container is bound as a RelativeLayout, while the image inside it is an
    // ImageView.
    target.mCommentImageView = Utils.findRequiredViewAsType(source, R.id.comment_image_view, "field 'mCommentImageView'", RelativeLayout.class);
    target.mBtnCamera = Utils.findRequiredViewAsType(source, R.id.btn_camera, "field 'mBtnCamera'", ImageView.class);
    target.mCommentImage = Utils.findRequiredViewAsType(source, R.id.comment_image, "field 'mCommentImage'", ImageView.class);
    target.mCommentSubmit = Utils.findRequiredViewAsType(source, R.id.commentSubmit, "field 'mCommentSubmit'", ImageView.class);
    target.mMeowDetailTitle = Utils.findRequiredViewAsType(source, R.id.meow_detail_title, "field 'mMeowDetailTitle'", TextView.class);
    target.mCommentLayout = Utils.findRequiredViewAsType(source, R.id.comment_layout, "field 'mCommentLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    MeowDetailActivity target = this.target;
    // A second unbind throws, since the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnBack = null;
    target.mBtnSetting = null;
    target.mList = null;
    target.mContent = null;
    target.mCommentImageView = null;
    target.mBtnCamera = null;
    target.mCommentImage = null;
    target.mCommentSubmit = null;
    target.mMeowDetailTitle = null;
    target.mCommentLayout = null;
  }
}
