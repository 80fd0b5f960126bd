/*
 * Attaches SortFavoriteGroupListActivity's recycler view and its back and done buttons from a
 * source view. Both buttons feed the activity's single onClick through debouncing listeners, and
 * the activity tells them apart by view id. unbind detaches both listeners and clears the recycler
 * view reference on the activity.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class SortFavoriteGroupListActivity_ViewBinding implements Unbinder {
  private SortFavoriteGroupListActivity target;

  private View view2131296362;

  private View view2131296384;

  public SortFavoriteGroupListActivity_ViewBinding(SortFavoriteGroupListActivity target) {
    // Binds against the decor view, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public SortFavoriteGroupListActivity_ViewBinding(final SortFavoriteGroupListActivity target,
      View source) {
    this.target = target;

    View view;
    // Throws if sort_recycler_view is missing or is not a RecyclerView.
    target.mSortRecyclerView = Utils.findRequiredViewAsType(source, R.id.sort_recycler_view, "field 'mSortRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
    view2131296362 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Done shares the onClick handler with back, and only a click from this view can lead to the
    // order being submitted.
    view = Utils.findRequiredView(source, R.id.btn_done, "method 'onClick'");
    view2131296384 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SortFavoriteGroupListActivity target = this.target;
    // A second unbind throws because target has already been set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSortRecyclerView = null;

    // Removing each listener drops its reference to the activity before the field itself is
    // cleared.
    view2131296362.setOnClickListener(null);
    view2131296362 = null;
    view2131296384.setOnClickListener(null);
    view2131296384 = null;
  }
}
