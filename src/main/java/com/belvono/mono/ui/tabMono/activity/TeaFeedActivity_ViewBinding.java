/*
 * Wires the views of a TeaFeedActivity layout into its fields and clears them again. The
 * constructor looks up each view by id in the given root, which defaults to the activity window's
 * decor view, and assigns it to the matching field. unbind nulls those same fields and can run
 * only once per instance.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;
import com.belvono.mono.ui.tabMono.view.RecyclerViewHeader;
import com.belvono.mono.ui.tabMono.view.VideoScrollRecyclerView;

public class TeaFeedActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind, which nulls it so that a second unbind call is detected and rejected.
   */
  private TeaFeedActivity target;

  public TeaFeedActivity_ViewBinding(TeaFeedActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TeaFeedActivity_ViewBinding(TeaFeedActivity target, View source) {
    this.target = target;

    // Each lookup fails at construction, with a message naming the field, if the id is missing or
    // the view has a different type.
    target.mTeaContentRecyclerView = Utils.findRequiredViewAsType(source, R.id.tea_content_list, "field 'mTeaContentRecyclerView'", VideoScrollRecyclerView.class);
    target.mHeadTitle = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'mHeadTitle'", TextView.class);
    target.mHeadLayoutBackground = Utils.findRequiredViewAsType(source, R.id.bg_head_layout, "field 'mHeadLayoutBackground'", FrameLayout.class);
    target.mBackButton = Utils.findRequiredViewAsType(source, R.id.back_button, "field 'mBackButton'", ImageView.class);
    target.mShareButton = Utils.findRequiredViewAsType(source, R.id.btn_share, "field 'mShareButton'", ImageView.class);
    // Only this field is taken as a plain View, with no type check.
    target.mHeadLayout = Utils.findRequiredView(source, R.id.head_layout, "field 'mHeadLayout'");
    target.mTeaHeader = Utils.findRequiredViewAsType(source, R.id.header, "field 'mTeaHeader'", RecyclerViewHeader.class);
  }

  @Override
  public void unbind() {
    TeaFeedActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTeaContentRecyclerView = null;
    target.mHeadTitle = null;
    target.mHeadLayoutBackground = null;
    target.mBackButton = null;
    target.mShareButton = null;
    target.mHeadLayout = null;
    target.mTeaHeader = null;
  }
}
