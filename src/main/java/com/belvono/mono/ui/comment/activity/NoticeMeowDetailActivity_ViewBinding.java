/*
 * Binds the activity's view fields to views found by id inside a source view and clears them again
 * on unbind. Each lookup uses Butter Knife's required-view helper, which throws, naming the quoted
 * field, when an id is missing or the view has another type. Binding must therefore happen after
 * the activity's layout is in place, and unbind may be called only once per binding.
 */
package com.belvono.mono.ui.comment.activity;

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

public class NoticeMeowDetailActivity_ViewBinding implements Unbinder {
  /**
   * Held only between binding and unbind; null afterwards marks the binding as cleared.
   */
  private NoticeMeowDetailActivity target;

  public NoticeMeowDetailActivity_ViewBinding(NoticeMeowDetailActivity target) {
    // Uses the window's decor view as the search root, so the content view must already be set or
    // the first lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  public NoticeMeowDetailActivity_ViewBinding(NoticeMeowDetailActivity target, View source) {
    this.target = target;

    target.mRootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'mRootView'", FrameLayout.class);
    target.mBtnBack = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'mBtnBack'", ImageView.class);
    target.mBtnSetting = Utils.findRequiredViewAsType(source, R.id.btn_setting, "field 'mBtnSetting'", ImageView.class);
    target.mMeowDetailTitle = Utils.findRequiredViewAsType(source, R.id.meow_detail_title, "field 'mMeowDetailTitle'", TextView.class);
    target.mList = Utils.findRequiredViewAsType(source, R.id.meow_comment_list, "field 'mList'", ListView.class);
    target.mContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContent'", EditText.class);
    target.mCommentImageView = Utils.findRequiredViewAsType(source, R.id.comment_image_view, "field 'mCommentImageView'", RelativeLayout.class);
    target.mBtnCamera = Utils.findRequiredViewAsType(source, R.id.btn_camera, "field 'mBtnCamera'", ImageView.class);
    target.mCommentImage = Utils.findRequiredViewAsType(source, R.id.comment_image, "field 'mCommentImage'", ImageView.class);
    target.mCommentSubmit = Utils.findRequiredViewAsType(source, R.id.commentSubmit, "field 'mCommentSubmit'", ImageView.class);
    target.mCommentLayout = Utils.findRequiredViewAsType(source, R.id.comment_layout, "field 'mCommentLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    NoticeMeowDetailActivity target = this.target;
    // A second unbind fails here instead of silently nulling fields of an activity it no longer
    // owns.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so this object no longer references the activity.
    this.target = null;

    target.mRootView = null;
    target.mBtnBack = null;
    target.mBtnSetting = null;
    target.mMeowDetailTitle = null;
    target.mList = null;
    target.mContent = null;
    target.mCommentImageView = null;
    target.mBtnCamera = null;
    target.mCommentImage = null;
    target.mCommentSubmit = null;
    target.mCommentLayout = null;
  }
}
