package com.belvono.mono.ui.tabMono.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.ui.tabMono.refresh_view.PullToRefreshView;
import com.belvono.mono.ui.tabMono.view.ScrollToGoneListView;

/**
 * Binds the activity's five annotated views by id. Each lookup is required, so a layout missing
 * one of these ids fails during binding instead of leaving a null field.
 */
public class ExploreActionBarContentActivity$$ViewBinder<T extends ExploreActionBarContentActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field in the error raised when the id is absent.
    view = finder.findRequiredView(source, R.id.root_view, "field 'mRootView'");
    target.mRootView = finder.<FrameLayout>castView(view, R.id.root_view, "field 'mRootView'");
    view = finder.findRequiredView(source, R.id.back_button, "field 'mBackButton'");
    target.mBackButton = finder.<ImageView>castView(view, R.id.back_button, "field 'mBackButton'");
    view = finder.findRequiredView(source, R.id.title, "field 'mTitleTextView'");
    target.mTitleTextView = finder.<TextView>castView(view, R.id.title, "field 'mTitleTextView'");
    view = finder.findRequiredView(source, R.id.pull_to_refresh, "field 'mPullToRefreshView'");
    target.mPullToRefreshView = finder.<PullToRefreshView>castView(view, R.id.pull_to_refresh, "field 'mPullToRefreshView'");
    view = finder.findRequiredView(source, R.id.action_detail_list_view, "field 'mActionDetailListView'");
    target.mActionDetailListView = finder.<ScrollToGoneListView>castView(view, R.id.action_detail_list_view, "field 'mActionDetailListView'");
  }

  /**
   * Drops every bound view reference, so the activity stops holding them after unbinding.
   */
  @Override public void unbind(T target) {
    target.mRootView = null;
    target.mBackButton = null;
    target.mTitleTextView = null;
    target.mPullToRefreshView = null;
    target.mActionDetailListView = null;
  }
}
