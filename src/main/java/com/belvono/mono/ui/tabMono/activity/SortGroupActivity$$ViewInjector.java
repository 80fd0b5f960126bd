package com.belvono.mono.ui.tabMono.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvono.mono.R;

/**
 * Binds the confirm button, back button and list. Each id must exist in activity_sort_group, or
 * inject throws.
 */
public class SortGroupActivity$$ViewInjector<T extends SortGroupActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_confirm, "field 'mBtnConfirm'");
    target.mBtnConfirm = finder.castView(view, R.id.btn_confirm, "field 'mBtnConfirm'");
    view = finder.findRequiredView(source, R.id.back_button, "field 'mBtnBack'");
    target.mBtnBack = finder.castView(view, R.id.back_button, "field 'mBtnBack'");
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mGroupRecyclerView'");
    target.mGroupRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mGroupRecyclerView'");
  }

  /**
   * Clears the three view references. They must not be used after reset.
   */
  @Override public void reset(T target) {
    target.mBtnConfirm = null;
    target.mBtnBack = null;
    target.mGroupRecyclerView = null;
  }
}
