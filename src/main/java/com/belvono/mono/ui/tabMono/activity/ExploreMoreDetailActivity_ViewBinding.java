/*
 * Assigns the activity's four views by resource id from the given root, and unbind sets them back
 * to null. No click listener is wired here, because the activity registers its own back-button
 * listener in initView.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class ExploreMoreDetailActivity_ViewBinding implements Unbinder {
  private ExploreMoreDetailActivity target;

  public ExploreMoreDetailActivity_ViewBinding(ExploreMoreDetailActivity target) {
    // Searches from the window's decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  public ExploreMoreDetailActivity_ViewBinding(ExploreMoreDetailActivity target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing from the layout or the view has a different type.
    target.mMoreDetailRecyclerView = Utils.findRequiredViewAsType(source, R.id.more_detail_recyclerview, "field 'mMoreDetailRecyclerView'", RecyclerView.class);
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'mRootView'", FrameLayout.class);
    target.mExploreMoreTitle = Utils.findRequiredViewAsType(source, R.id.feed_list_title, "field 'mExploreMoreTitle'", TextView.class);
    target.mBackButton = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'mBackButton'", ImageView.class);
  }

  @Override
  public void unbind() {
    ExploreMoreDetailActivity target = this.target;
    // The first call clears target, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMoreDetailRecyclerView = null;
    target.mRootView = null;
    target.mExploreMoreTitle = null;
    target.mBackButton = null;
  }
}
