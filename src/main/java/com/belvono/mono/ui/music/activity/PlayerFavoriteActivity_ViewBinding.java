package com.belvono.mono.ui.music.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.astuetz.PagerSlidingTabStrip;
import com.belvono.mono.R;

/**
 * Binds PlayerFavoriteActivity's tabs and pager, and routes the back click to onBackClick(View);
 * unbind() may run only once.
 */
public class PlayerFavoriteActivity_ViewBinding implements Unbinder {
  private PlayerFavoriteActivity target;

  private View viewBack;

  public PlayerFavoriteActivity_ViewBinding(PlayerFavoriteActivity target) {
    // Uses the window's decor view as the root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public PlayerFavoriteActivity_ViewBinding(final PlayerFavoriteActivity target, View source) {
    this.target = target;

    View view;
    target.mFavoriteTabs = Utils.findRequiredViewAsType(source, R.id.favorite_tabs, "field 'mFavoriteTabs'", PagerSlidingTabStrip.class);
    target.mFavoriteViewPager = Utils.findRequiredViewAsType(source, R.id.favorite_view_pager, "field 'mFavoriteViewPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.back, "method 'onBackClick'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    PlayerFavoriteActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFavoriteTabs = null;
    target.mFavoriteViewPager = null;

    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
