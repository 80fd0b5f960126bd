package com.belvono.mono.ui.meow.menu;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.belvono.mono.R;

/**
 * Binds the three menu buttons by id. findRequiredView throws if view_meow_menu lacks any of them.
 */
public class MeowMenuFragment$$ViewInjector<T extends MeowMenuFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_fav, "field 'mBtnFav'");
    target.mBtnFav = finder.castView(view, R.id.btn_fav, "field 'mBtnFav'");
    view = finder.findRequiredView(source, R.id.btn_report, "field 'mBtnReport'");
    target.mBtnReport = finder.castView(view, R.id.btn_report, "field 'mBtnReport'");
    view = finder.findRequiredView(source, R.id.btn_delete, "field 'mBtnDelete'");
    target.mBtnDelete = finder.castView(view, R.id.btn_delete, "field 'mBtnDelete'");
  }

  /**
   * Runs from ButterKnife.reset in onDestroyView, so the buttons are null after that point.
   */
  @Override public void reset(T target) {
    target.mBtnFav = null;
    target.mBtnReport = null;
    target.mBtnDelete = null;
  }
}
