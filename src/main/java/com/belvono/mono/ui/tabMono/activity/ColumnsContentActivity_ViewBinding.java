/*
 * Looks up four views of the columns content screen by id and stores them in the activity's
 * fields; unbind nulls them again. Each lookup uses findRequiredViewAsType, so the layout must
 * contain every id with a matching view type, or the constructor fails.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;
import com.belvono.mono.ui.tabMono.view.ScrollToGoneListView;

public class ColumnsContentActivity_ViewBinding implements Unbinder {
  private ColumnsContentActivity target;

  public ColumnsContentActivity_ViewBinding(ColumnsContentActivity target, View source) {
    this.target = target;

    target.mColumnsListView = Utils.findRequiredViewAsType(source, R.id.collection_content_list, "field 'mColumnsListView'", ScrollToGoneListView.class);
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'mRootView'", FrameLayout.class);
    target.mBackButton = Utils.findRequiredViewAsType(source, R.id.back_button, "field 'mBackButton'", ImageView.class);
    target.mShareButton = Utils.findRequiredViewAsType(source, R.id.btn_share, "field 'mShareButton'", ImageView.class);
  }

  @Override
  public void unbind() {
    ColumnsContentActivity target = this.target;
    // The target is cleared before the fields, so a second unbind throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mColumnsListView = null;
    target.mRootView = null;
    target.mBackButton = null;
    target.mShareButton = null;
  }
}
