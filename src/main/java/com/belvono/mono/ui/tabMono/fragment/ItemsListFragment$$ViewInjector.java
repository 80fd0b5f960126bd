package com.belvono.mono.ui.tabMono.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.ButterKnife;

import com.belvono.mono.R;

/**
 * Binds swipe_container to mSwipeRefreshLayout. findRequiredView throws if the layout lacks that
 * id. reset clears the reference.
 */
public class ItemsListFragment$$ViewInjector<T extends com.belvono.mono.ui.tabMono.fragment.ItemsListFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.swipe_container, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = (SwipeRefreshLayout) finder.castView(view, R.id.swipe_container, "field 'mSwipeRefreshLayout'");
  }

  @Override public void reset(T target) {
    target.mSwipeRefreshLayout = null;
  }
}
