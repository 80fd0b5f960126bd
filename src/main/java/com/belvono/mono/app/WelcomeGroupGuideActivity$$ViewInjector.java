package com.belvono.mono.app;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvono.mono.R;

/**
 * Binds the activity's four layout views by id. findRequiredView throws if an id is absent from
 * the inflated layout, and castView fails on a view of the wrong type.
 */
public class WelcomeGroupGuideActivity$$ViewInjector<T extends com.belvono.mono.app.WelcomeGroupGuideActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.recommend_groups_recyclerview, "field 'mRecommendGroupsRecyclerView'");
    target.mRecommendGroupsRecyclerView = (RecyclerView) finder.castView(view, R.id.recommend_groups_recyclerview, "field 'mRecommendGroupsRecyclerView'");
    view = (View) finder.findRequiredView(source, R.id.btn_done, "field 'mDoneButton'");
    target.mDoneButton = (RelativeLayout) finder.castView(view, R.id.btn_done, "field 'mDoneButton'");
    view = (View) finder.findRequiredView(source, R.id.btn_unselect, "field 'mUnSelectButton'");
    target.mUnSelectButton = (TextView) finder.castView(view, R.id.btn_unselect, "field 'mUnSelectButton'");
    view = (View) finder.findRequiredView(source, R.id.root_view, "field 'mRootView'");
    target.mRootView = (FrameLayout) finder.castView(view, R.id.root_view, "field 'mRootView'");
  }

  /**
   * Nulls every bound view so the target no longer holds them.
   */
  @Override public void reset(T target) {
    target.mRecommendGroupsRecyclerView = null;
    target.mDoneButton = null;
    target.mUnSelectButton = null;
    target.mRootView = null;
  }
}
