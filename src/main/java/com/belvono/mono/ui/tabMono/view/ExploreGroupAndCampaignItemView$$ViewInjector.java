package com.belvono.mono.ui.tabMono.view;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belvono.mono.R;

/**
 * Binds the annotated fields of the target. findRequiredView throws when an id is absent, so every
 * id here must exist in the inflated layout.
 */
public class ExploreGroupAndCampaignItemView$$ViewInjector<T extends ExploreGroupAndCampaignItemView> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        target.mExploreItemTitle = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.explore_item_title, "field 'mExploreItemTitle'"), R.id.explore_item_title, "field 'mExploreItemTitle'");
        target.mExploreDivideLine = (View)finder.findRequiredView(source, R.id.explore_divide_line, "field 'mExploreDivideLine'");
        target.mExploreTabLandscapeLayout = (HorizontalScrollView)finder.castView((View)finder.findRequiredView(source, R.id.explore_tab_landscape_layout, "field 'mExploreTabLandscapeLayout'"), R.id.explore_tab_landscape_layout, "field 'mExploreTabLandscapeLayout'");
        target.mLandscapeContainer = (LinearLayout)finder.castView((View)finder.findRequiredView(source, R.id.explore_tab_landscape_container, "field 'mLandscapeContainer'"), R.id.explore_tab_landscape_container, "field 'mLandscapeContainer'");
        target.mPortraitContainer = (LinearLayout)finder.castView((View)finder.findRequiredView(source, R.id.explore_tab_portrait_container, "field 'mPortraitContainer'"), R.id.explore_tab_portrait_container, "field 'mPortraitContainer'");
        ((View)finder.findRequiredView(source, R.id.explore_more_button, "method 'onLookUpAllClick'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLookUpAllClick(p0);
            }
        });
    }

    /**
     * Clears only the field references; the listener set on the more button stays attached.
     */
    @Override
    public void reset(T target) {
        target.mExploreItemTitle = null;
        target.mExploreDivideLine = null;
        target.mExploreTabLandscapeLayout = null;
        target.mLandscapeContainer = null;
        target.mPortraitContainer = null;
    }
}
