/*
 * Binds ExploreItemView's view fields to the inflated layout by id and routes the more button's
 * clicks to onLookUpAllClick; unbind nulls those fields and detaches the listener. Each lookup
 * throws, naming the field, if the id is missing or the view has the wrong type.
 */
package com.belvono.mono.ui.tabMono.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class ExploreItemView_ViewBinding implements Unbinder {
  private ExploreItemView target;

  private View exploreMoreButtonView;

  public ExploreItemView_ViewBinding(ExploreItemView target) {
    // Uses the target itself as the root to search, matching ButterKnife.bind(this) on a view.
    this(target, target);
  }

  public ExploreItemView_ViewBinding(final ExploreItemView target, View source) {
    this.target = target;

    View view;
    target.mExploreItemTitle = Utils.findRequiredViewAsType(source, R.id.explore_item_title, "field 'mExploreItemTitle'", TextView.class);
    target.mExploreItemHeadLayout = Utils.findRequiredViewAsType(source, R.id.explore_item_head_layout, "field 'mExploreItemHeadLayout'", RelativeLayout.class);
    target.mDivideLineView = Utils.findRequiredView(source, R.id.explore_divide_line, "field 'mDivideLineView'");
    target.mBannerRecyclerView = Utils.findRequiredViewAsType(source, R.id.explore_banner_recyclerview, "field 'mBannerRecyclerView'", RecyclerView.class);
    target.mNormalRecyclerView = Utils.findRequiredViewAsType(source, R.id.explore_recyclerview, "field 'mNormalRecyclerView'", RecyclerView.class);
    // One lookup serves both the field and the click method, so the error message names both.
    view = Utils.findRequiredView(source, R.id.explore_more_button, "field 'mExploreMoreButton' and method 'onLookUpAllClick'");
    target.mExploreMoreButton = Utils.castView(view, R.id.explore_more_button, "field 'mExploreMoreButton'", TextView.class);
    exploreMoreButtonView = view;
    // DebouncingOnClickListener drops clicks that arrive right after an accepted one, so a double
    // tap opens the detail screen only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onLookUpAllClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    ExploreItemView target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mExploreItemTitle = null;
    target.mExploreItemHeadLayout = null;
    target.mDivideLineView = null;
    target.mBannerRecyclerView = null;
    target.mNormalRecyclerView = null;
    target.mExploreMoreButton = null;

    // The button is kept in its own field so its listener can still be removed after the target's
    // field has been nulled.
    exploreMoreButtonView.setOnClickListener(null);
    exploreMoreButtonView = null;
  }
}
