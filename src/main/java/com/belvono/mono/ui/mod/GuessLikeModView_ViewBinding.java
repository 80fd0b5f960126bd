/*
 * Connects GuessLikeModView's title, two column layouts, refresh icon and change button to views
 * by id, and sets them to null on unbind.
 */
package com.belvono.mono.ui.mod;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class GuessLikeModView_ViewBinding implements Unbinder {
  private GuessLikeModView target;

  public GuessLikeModView_ViewBinding(GuessLikeModView target) {
    // Searches the module view's own hierarchy, which matches ButterKnife.bind(this) in
    // inflateModView.
    this(target, target);
  }

  public GuessLikeModView_ViewBinding(GuessLikeModView target, View source) {
    this.target = target;

    // Each lookup fails with the quoted field description when the id is missing or the view has
    // another type; mChangeButton is taken as a plain View.
    target.mModTitle = Utils.findRequiredViewAsType(source, R.id.mod_title, "field 'mModTitle'", TextView.class);
    target.mLeftLayout = Utils.findRequiredViewAsType(source, R.id.left_layout, "field 'mLeftLayout'", FrameLayout.class);
    target.mRightLayout = Utils.findRequiredViewAsType(source, R.id.right_layout, "field 'mRightLayout'", FrameLayout.class);
    target.mChangeImageView = Utils.findRequiredViewAsType(source, R.id.refresh_image, "field 'mChangeImageView'", ImageView.class);
    target.mChangeButton = Utils.findRequiredView(source, R.id.btn_change, "field 'mChangeButton'");
  }

  @Override
  public void unbind() {
    GuessLikeModView target = this.target;
    // A second unbind throws an IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mModTitle = null;
    target.mLeftLayout = null;
    target.mRightLayout = null;
    target.mChangeImageView = null;
    target.mChangeButton = null;
  }
}
