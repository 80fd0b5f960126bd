/*
 * Binds the mSwipeRefreshLayout field of ItemsListFragment to the view with id swipe_container
 * when constructed, and sets it back to null on unbind; unbind works only once.
 */
package com.belvono.mono.ui.tabMono.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class ItemsListFragment_ViewBinding implements Unbinder {
  private com.belvono.mono.ui.tabMono.fragment.ItemsListFragment target;

  public ItemsListFragment_ViewBinding(final com.belvono.mono.ui.tabMono.fragment.ItemsListFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the source has no swipe_container view, so any layout bound
    // here must contain that id.
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    com.belvono.mono.ui.tabMono.fragment.ItemsListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefreshLayout = null;
  }
}
