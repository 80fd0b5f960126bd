/*
 * Connects UserCollectActivity's annotated fields and back handler to its layout. bind looks up
 * the root view, tab strip and view pager by id, fails with the quoted field name if one is
 * missing, and casts each view into the target's field. It also routes btn_back clicks through a
 * debouncing listener to onBackClick. unbind clears the three fields but leaves the click listener
 * on the button.
 */
package com.belvono.mono.ui.user;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belvono.mono.R;

public class UserCollectActivity$$ViewBinder<T extends UserCollectActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.root_view, "field 'mRootView'");
    target.mRootView = finder.castView(view, R.id.root_view, "field 'mRootView'");
    view = finder.findRequiredView(source, R.id.collect_tabs, "field 'mCollectTabs'");
    target.mCollectTabs = finder.castView(view, R.id.collect_tabs, "field 'mCollectTabs'");
    view = finder.findRequiredView(source, R.id.user_collect_viewpager, "field 'mUserCollectViewPager'");
    target.mUserCollectViewPager = finder.castView(view, R.id.user_collect_viewpager, "field 'mUserCollectViewPager'");
    // The back button is looked up only to attach the click handler; it is not stored in any
    // field.
    view = finder.findRequiredView(source, R.id.btn_back, "method 'onBackClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onBackClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.mRootView = null;
    target.mCollectTabs = null;
    target.mUserCollectViewPager = null;
  }
}
