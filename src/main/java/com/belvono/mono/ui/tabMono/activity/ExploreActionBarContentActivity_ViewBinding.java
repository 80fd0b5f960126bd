/*
 * Looks up five views in the activity's layout and stores them in its fields: the root frame, the
 * back image, the title text, the PullToRefreshView and the ScrollToGoneListView. unbind nulls
 * them and can run only once.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;
import com.belvono.mono.ui.tabMono.refresh_view.PullToRefreshView;
import com.belvono.mono.ui.tabMono.view.ScrollToGoneListView;

public class ExploreActionBarContentActivity_ViewBinding implements Unbinder {
  private ExploreActionBarContentActivity target;

  public ExploreActionBarContentActivity_ViewBinding(ExploreActionBarContentActivity target, View source) {
    this.target = target;

    target.mRootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'mRootView'", FrameLayout.class);
    target.mBackButton = Utils.findRequiredViewAsType(source, R.id.back_button, "field 'mBackButton'", ImageView.class);
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleTextView'", TextView.class);
    // PullToRefreshView and ScrollToGoneListView are the app's own view classes. These ids must
    // name views of those types or their subclasses, or the type check fails.
    target.mPullToRefreshView = Utils.findRequiredViewAsType(source, R.id.pull_to_refresh, "field 'mPullToRefreshView'", PullToRefreshView.class);
    target.mActionDetailListView = Utils.findRequiredViewAsType(source, R.id.action_detail_list_view, "field 'mActionDetailListView'", ScrollToGoneListView.class);
  }

  @Override
  public void unbind() {
    // The local copy of target lets the fields be cleared after this.target has been set to null.
    ExploreActionBarContentActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootView = null;
    target.mBackButton = null;
    target.mTitleTextView = null;
    target.mPullToRefreshView = null;
    target.mActionDetailListView = null;
  }
}
