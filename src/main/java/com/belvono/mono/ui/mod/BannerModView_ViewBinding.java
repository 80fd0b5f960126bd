/*
 * Connects BannerModView's divider, pager and indicator fields to views in its content by id, and
 * clears them again on unbind.
 */
package com.belvono.mono.ui.mod;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;
import com.belvono.mono.ui.mod.view.LoopViewPager;

import me.relex.circleindicator.CircleIndicator;

public class BannerModView_ViewBinding implements Unbinder {
  private BannerModView target;

  public BannerModView_ViewBinding(BannerModView target) {
    // The view is both the binding target and the hierarchy searched for the ids.
    this(target, target);
  }

  public BannerModView_ViewBinding(BannerModView target, View source) {
    this.target = target;

    // Each lookup fails with the quoted field description if the id is missing or, for typed
    // lookups, if the view has the wrong class.
    target.mDividerLine = Utils.findRequiredView(source, R.id.divide_line, "field 'mDividerLine'");
    target.mBannerViewPager = Utils.findRequiredViewAsType(source, R.id.banner_view_pager, "field 'mBannerViewPager'", LoopViewPager.class);
    target.mCircleIndicator = Utils.findRequiredViewAsType(source, R.id.circle_indicator, "field 'mCircleIndicator'", CircleIndicator.class);
  }

  @Override
  public void unbind() {
    BannerModView target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDividerLine = null;
    target.mBannerViewPager = null;
    target.mCircleIndicator = null;
  }
}
