/*
 * Connects ExploreGroupAndCampaignItemView to its layout. The constructor looks up five views by
 * id into the target's fields and sends clicks on the more button to onLookUpAllClick. unbind
 * clears those fields and that listener, and can run only once per binding.
 */
package com.belvono.mono.ui.tabMono.view;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class ExploreGroupAndCampaignItemView_ViewBinding implements Unbinder {
  private ExploreGroupAndCampaignItemView target;

  /**
   * Kept only so unbind can take the click listener off the more button, since the target has no
   * field for that view.
   */
  private View viewExploreMoreButton;

  public ExploreGroupAndCampaignItemView_ViewBinding(final ExploreGroupAndCampaignItemView target, View source) {
    this.target = target;

    View view;
    target.mExploreItemTitle = Utils.findRequiredViewAsType(source, R.id.explore_item_title, "field 'mExploreItemTitle'", TextView.class);
    target.mExploreDivideLine = Utils.findRequiredViewAsType(source, R.id.explore_divide_line, "field 'mExploreDivideLine'", View.class);
    target.mExploreTabLandscapeLayout = Utils.findRequiredViewAsType(source, R.id.explore_tab_landscape_layout, "field 'mExploreTabLandscapeLayout'", HorizontalScrollView.class);
    target.mLandscapeContainer = Utils.findRequiredViewAsType(source, R.id.explore_tab_landscape_container, "field 'mLandscapeContainer'", LinearLayout.class);
    target.mPortraitContainer = Utils.findRequiredViewAsType(source, R.id.explore_tab_portrait_container, "field 'mPortraitContainer'", LinearLayout.class);
    // The view is fetched untyped because only its click is used. The description names the
    // handler in the error raised when the id is missing from the layout.
    view = Utils.findRequiredView(source, R.id.explore_more_button, "method 'onLookUpAllClick'");
    viewExploreMoreButton = view;
    // A debouncing listener lets a burst of quick taps reach onLookUpAllClick once rather than
    // several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLookUpAllClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ExploreGroupAndCampaignItemView target = this.target;
    // A second unbind fails here because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mExploreItemTitle = null;
    target.mExploreDivideLine = null;
    target.mExploreTabLandscapeLayout = null;
    target.mLandscapeContainer = null;
    target.mPortraitContainer = null;

    viewExploreMoreButton.setOnClickListener(null);
    viewExploreMoreButton = null;
  }
}
