/*
 * Binds the six views of the push recommendation screen to JPushRecommendActivity's fields and
 * nulls them on unbind. All lookups run once in the constructor against the given source view, or
 * against the window's decor view when none is passed, which needs the layout to be set already.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class JPushRecommendActivity_ViewBinding implements Unbinder {
  private JPushRecommendActivity target;

  public JPushRecommendActivity_ViewBinding(JPushRecommendActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public JPushRecommendActivity_ViewBinding(JPushRecommendActivity target, View source) {
    this.target = target;

    // Each lookup throws if the ID is missing or the view is not of the stated class, and the
    // quoted string names the field in that message.
    target.mContentBackground = Utils.findRequiredViewAsType(source, R.id.push_content_background, "field 'mContentBackground'", ImageView.class);
    target.mContentImageMask = Utils.findRequiredViewAsType(source, R.id.push_content_mask, "field 'mContentImageMask'", ImageView.class);
    target.mContentText = Utils.findRequiredViewAsType(source, R.id.push_content, "field 'mContentText'", TextView.class);
    target.mReadButton = Utils.findRequiredViewAsType(source, R.id.btn_read, "field 'mReadButton'", TextView.class);
    target.mLaterButton = Utils.findRequiredViewAsType(source, R.id.btn_later, "field 'mLaterButton'", TextView.class);
    target.mContentFrame = Utils.findRequiredViewAsType(source, R.id.push_content_frame, "field 'mContentFrame'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    JPushRecommendActivity target = this.target;
    // Clearing target before the fields makes a second unbind throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to its views once the binding is
    // released.
    target.mContentBackground = null;
    target.mContentImageMask = null;
    target.mContentText = null;
    target.mReadButton = null;
    target.mLaterButton = null;
    target.mContentFrame = null;
  }
}
