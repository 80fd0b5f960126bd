/*
 * Binds the single SwipeRefreshLayout of the items list screen, found by the swipe_container id,
 * to ItemsListActivity and clears it on unbind.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class ItemsListActivity_ViewBinding implements Unbinder {
  private ItemsListActivity target;

  public ItemsListActivity_ViewBinding(final ItemsListActivity target, View source) {
    this.target = target;

    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    ItemsListActivity target = this.target;
    // A second unbind throws, since the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefreshLayout = null;
  }
}
