package com.belvono.mono.ui.tabMono.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.ButterKnife;

import com.belvono.mono.R;

/**
 * Binds mSwipeRefreshLayout to R.id.swipe_container. findRequiredView fails when the layout lacks
 * that id, and reset drops the reference.
 */
public class ItemsListActivity$$ViewInjector<T extends ItemsListActivity> implements ButterKnife.Injector<T> {

  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.swipe_container, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = (SwipeRefreshLayout) finder.castView(view, R.id.swipe_container, "field 'mSwipeRefreshLayout'");
  }

  @Override public void reset(T target) {
    target.mSwipeRefreshLayout = null;
  }
}
