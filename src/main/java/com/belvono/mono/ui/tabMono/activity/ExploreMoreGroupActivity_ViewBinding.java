/*
 * Wires an ExploreMoreGroupActivity to its views. The constructor looks up the title text and the
 * recycler view by id and stores them into the activity's fields. It also routes back-button
 * clicks through a debouncing listener to the activity's onClick. unbind reverses all of this
 * exactly once, and a second call throws.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class ExploreMoreGroupActivity_ViewBinding implements Unbinder {
  private ExploreMoreGroupActivity target;

  private View view2131296362;

  /**
   * Binds against the window's decor view, so it must run after the activity has set its content
   * view, or the required lookups fail.
   */
  public ExploreMoreGroupActivity_ViewBinding(ExploreMoreGroupActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ExploreMoreGroupActivity_ViewBinding(final ExploreMoreGroupActivity target, View source) {
    this.target = target;

    View view;
    target.feedListTitle = Utils.findRequiredViewAsType(source, R.id.feed_list_title, "field 'feedListTitle'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.more_detail_recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
    // Kept so unbind can detach the listener from this same view.
    view2131296362 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    ExploreMoreGroupActivity target = this.target;
    // A null target means unbind already ran, which makes repeated unbinding an error instead of a
    // silent no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.feedListTitle = null;
    target.mRecyclerView = null;

    view2131296362.setOnClickListener(null);
    view2131296362 = null;
  }
}
