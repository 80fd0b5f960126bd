/*
 * Wires UserNoticeTabFragment's view fields to views in its inflated layout by id, and sends
 * clicks on the ignore-all view to onIgnoreAllNoticeClick. The constructor does the binding.
 * unbind undoes it, nulling the fields and detaching the click listener, and a second unbind
 * throws IllegalStateException.
 */
package com.belvono.mono.ui.tabMono.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvono.mono.R;
import com.belvono.mono.ui.tabMono.refresh_view.PullToRefreshView;

public class UserNoticeTabFragment_ViewBinding implements Unbinder {
  private UserNoticeTabFragment target;

  private View mNoticeIgnoreAllView;

  public UserNoticeTabFragment_ViewBinding(final UserNoticeTabFragment target, View source) {
    this.target = target;

    View view;
    target.mPullToRefreshView = Utils.findRequiredViewAsType(source, R.id.pull_to_refresh, "field 'mPullToRefreshView'", PullToRefreshView.class);
    target.mNoticeRecyclerView = Utils.findRequiredViewAsType(source, R.id.notice_recycler_view, "field 'mNoticeRecyclerView'", RecyclerView.class);
    target.mNoNoticeTextView = Utils.findRequiredViewAsType(source, R.id.no_notice_text, "field 'mNoNoticeTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.notice_ignore_all, "field 'mNoticeIgnoreAllText' and method 'onIgnoreAllNoticeClick'");
    target.mNoticeIgnoreAllText = Utils.castView(view, R.id.notice_ignore_all, "field 'mNoticeIgnoreAllText'", TextView.class);
    // The view is also kept here because unbind nulls the fragment's field first and still needs
    // the view to remove the listener.
    mNoticeIgnoreAllView = view;
    // ButterKnife's debouncing listener drops a click that follows another too closely, so a quick
    // double tap does not fire the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onIgnoreAllNoticeClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    UserNoticeTabFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPullToRefreshView = null;
    target.mNoticeRecyclerView = null;
    target.mNoNoticeTextView = null;
    target.mNoticeIgnoreAllText = null;

    mNoticeIgnoreAllView.setOnClickListener(null);
    mNoticeIgnoreAllView = null;
  }
}
