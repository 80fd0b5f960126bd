/*
 * Connects UserJoinedCampaignActivity's title, recycler view and root view fields to the layout by
 * id. It fails with the quoted field name if a view is missing and casts each view to the field's
 * type. btn_back clicks go through a debouncing listener to onBackClick. unbind clears the three
 * fields only; the listener stays on the button.
 */
package com.belvono.mono.ui.user;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belvono.mono.R;

public class UserJoinedCampaignActivity$$ViewBinder<T extends UserJoinedCampaignActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.feed_list_title, "field 'mJoinedGroupTitle'");
    target.mJoinedGroupTitle = finder.castView(view, R.id.feed_list_title, "field 'mJoinedGroupTitle'");
    view = finder.findRequiredView(source, R.id.more_detail_recyclerview, "field 'mJoinedGroupRecyclerView'");
    target.mJoinedGroupRecyclerView = finder.castView(view, R.id.more_detail_recyclerview, "field 'mJoinedGroupRecyclerView'");
    view = finder.findRequiredView(source, R.id.root_view, "field 'mRootView'");
    target.mRootView = finder.castView(view, R.id.root_view, "field 'mRootView'");
    // The back button is looked up only to attach the click handler; it is not kept in a field.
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
    target.mJoinedGroupTitle = null;
    target.mJoinedGroupRecyclerView = null;
    target.mRootView = null;
  }
}
