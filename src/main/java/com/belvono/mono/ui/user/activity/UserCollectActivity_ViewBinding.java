/*
 * Binds UserCollectActivity's views through ButterKnife helpers: the root layout, the tab strip
 * and the ViewPager go into the activity's fields, and the back button gets a click listener that
 * calls onBackClick. unbind undoes both. The two-argument constructor does the work on any source
 * view; the one-argument form searches the activity window's decor view. Each lookup throws if its
 * id is missing or has the wrong view type, so the layout must contain all four ids.
 */
package com.belvono.mono.ui.user.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.astuetz.PagerSlidingTabStrip;
import com.belvono.mono.R;

public class UserCollectActivity_ViewBinding implements Unbinder {
  private UserCollectActivity target;

  /**
   * The back button is kept here so that unbind can detach the click listener it was given.
   */
  private View view2131296362;

  public UserCollectActivity_ViewBinding(UserCollectActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public UserCollectActivity_ViewBinding(final UserCollectActivity target, View source) {
    this.target = target;

    View view;
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'mRootView'", LinearLayout.class);
    target.mCollectTabs = Utils.findRequiredViewAsType(source, R.id.collect_tabs, "field 'mCollectTabs'", PagerSlidingTabStrip.class);
    target.mUserCollectViewPager = Utils.findRequiredViewAsType(source, R.id.user_collect_viewpager, "field 'mUserCollectViewPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onBackClick'");
    view2131296362 = view;
    // DebouncingOnClickListener filters repeated clicks that arrive in quick succession, so a
    // double tap calls onBackClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    UserCollectActivity target = this.target;
    // target is nulled on the first call, so calling unbind a second time throws instead of
    // clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootView = null;
    target.mCollectTabs = null;
    target.mUserCollectViewPager = null;

    view2131296362.setOnClickListener(null);
    view2131296362 = null;
  }
}
