/*
 * Looks up the list, pull-to-refresh view, root frame and back button of
 * SpecialCollectionsActivity by id and stores them in its fields. unbind clears those fields so
 * the activity no longer refers to them. Each lookup requires the view to exist with the expected
 * type, and unbind may run only once.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;
import com.belvono.mono.ui.tabMono.refresh_view.PullToRefreshView;

public class SpecialCollectionsActivity_ViewBinding implements Unbinder {
  private SpecialCollectionsActivity target;

  @UiThread
  public SpecialCollectionsActivity_ViewBinding(SpecialCollectionsActivity target) {
    // The decor view is used as the search root, covering the activity's whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SpecialCollectionsActivity_ViewBinding(SpecialCollectionsActivity target, View source) {
    this.target = target;

    target.mSpecialCollectionsListView = Utils.findRequiredViewAsType(source, R.id.collections_list, "field 'mSpecialCollectionsListView'", ListView.class);
    target.mPullRefreshView = Utils.findRequiredViewAsType(source, R.id.collections_refresh, "field 'mPullRefreshView'", PullToRefreshView.class);
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.root_frameLayout, "field 'mRootView'", FrameLayout.class);
    target.mBackButton = Utils.findRequiredViewAsType(source, R.id.back_button, "field 'mBackButton'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SpecialCollectionsActivity target = this.target;
    // A cleared target marks a finished unbind, so a repeat call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSpecialCollectionsListView = null;
    target.mPullRefreshView = null;
    target.mRootView = null;
    target.mBackButton = null;
  }
}
