/*
 * Finds the activity's views by resource id and assigns them to its package-visible fields. It
 * also routes back-button clicks to the activity's onClick. unbind reverses all of this and drops
 * the target, so the bindings can be cleared only once.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class ExploreMoreCollectionActivity_ViewBinding implements Unbinder {
  private ExploreMoreCollectionActivity target;

  private View view2131296362;

  public ExploreMoreCollectionActivity_ViewBinding(ExploreMoreCollectionActivity target) {
    // Searches from the window's decor view, so the activity must already have called
    // setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public ExploreMoreCollectionActivity_ViewBinding(final ExploreMoreCollectionActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or the view has another
    // type, and it names the field in the message.
    target.feedListTitle = Utils.findRequiredViewAsType(source, R.id.feed_list_title, "field 'feedListTitle'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.more_detail_recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.mDividerView = Utils.findRequiredView(source, R.id.recycler_view_divider, "field 'mDividerView'");
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
    view2131296362 = view;
    // The debouncing listener ignores clicks that come in quick succession, so a double tap on
    // back calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ExploreMoreCollectionActivity target = this.target;
    // The first unbind nulls target, so a second call throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.feedListTitle = null;
    target.mRecyclerView = null;
    target.mDividerView = null;

    // Removing the listener stops the button from keeping a reference to the activity after
    // unbind.
    view2131296362.setOnClickListener(null);
    view2131296362 = null;
  }
}
