/*
 * Binds the activity's views by finding each required view by id in the source, casting it and
 * storing it in the matching target field, and it routes back-button clicks to onBackClick through
 * a debouncing listener. unbind later clears the stored view fields.
 */
package com.belvono.mono.ui.user;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belvono.mono.R;

public class UserJoinedGroupActivity$$ViewBinder<T extends UserJoinedGroupActivity> implements ButterKnife.ViewBinder<T> {
  @Override 
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from the layout, and the description string
    // names the field in that error.
    view = finder.findRequiredView(source, R.id.feed_list_title, "field 'mJoinedGroupTitle'");
    target.mJoinedGroupTitle = finder.castView(view, R.id.feed_list_title, "field 'mJoinedGroupTitle'");
    view = finder.findRequiredView(source, R.id.more_detail_recyclerview, "field 'mJoinedGroupRecyclerView'");
    target.mJoinedGroupRecyclerView = finder.castView(view, R.id.more_detail_recyclerview, "field 'mJoinedGroupRecyclerView'");
    view = finder.findRequiredView(source, R.id.root_view, "field 'mRootView'");
    target.mRootView = finder.castView(view, R.id.root_view, "field 'mRootView'");
    view = finder.findRequiredView(source, R.id.btn_back, "method 'onBackClick'");
    // The debouncing listener ignores repeat clicks that come in quick succession, so finish runs
    // once per burst of taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onBackClick(p0);
      }
    });
  }

  /**
   * Only the three field references are cleared, and the listener set on the back button stays
   * attached to that view.
   */
  @Override public void unbind(T target) {
    target.mJoinedGroupTitle = null;
    target.mJoinedGroupRecyclerView = null;
    target.mRootView = null;
  }
}
