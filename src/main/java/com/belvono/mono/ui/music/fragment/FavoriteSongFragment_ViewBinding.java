/*
 * Binds FavoriteSongFragment's three view fields to the views in its inflated layout, and clears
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

public class FavoriteSongFragment_ViewBinding implements Unbinder {
  private FavoriteSongFragment target;

  @UiThread
  public FavoriteSongFragment_ViewBinding(FavoriteSongFragment target, View source) {
    this.target = target;

    // Each required lookup throws with the quoted field name when its id is absent or the view has
    // another type.
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecycler'", RecyclerView.class);
    target.mRootFrameLayout = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'mRootFrameLayout'", FrameLayout.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.fav_empty_view, "field 'mEmptyView'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FavoriteSongFragment target = this.target;
    // Clearing target first makes any later unbind throw instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecycler = null;
    target.mRootFrameLayout = null;
    target.mEmptyView = null;
  }
}
