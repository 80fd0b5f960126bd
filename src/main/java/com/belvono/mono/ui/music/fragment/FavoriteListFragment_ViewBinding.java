/*
 * Binds FavoriteListFragment's five view fields to the views in its inflated layout, and clears
 * them again on unbind.
 */
package com.belvono.mono.ui.music.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class FavoriteListFragment_ViewBinding implements Unbinder {
  private FavoriteListFragment target;

  @UiThread
  public FavoriteListFragment_ViewBinding(FavoriteListFragment target, View source) {
    this.target = target;

    // Each lookup throws with the quoted field name when the id is missing or the view has another
    // type, so the layout must contain all five ids.
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecycler'", RecyclerView.class);
    target.mRecommendList = Utils.findRequiredViewAsType(source, R.id.recommend_list, "field 'mRecommendList'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.fav_empty_view, "field 'mEmptyView'", LinearLayout.class);
    target.mRecommendView = Utils.findRequiredViewAsType(source, R.id.recommend_view, "field 'mRecommendView'", LinearLayout.class);
    target.mRootFrameLayout = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'mRootFrameLayout'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FavoriteListFragment target = this.target;
    // A second unbind throws, because target is cleared on the first call before the fields are
    // nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecycler = null;
    target.mRecommendList = null;
    target.mEmptyView = null;
    target.mRecommendView = null;
    target.mRootFrameLayout = null;
  }
}
