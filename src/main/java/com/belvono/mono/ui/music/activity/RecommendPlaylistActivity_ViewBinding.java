/*
 * Binds RecommendPlaylistActivity's list to the recycler_view found under a source view and sends
 * back-button clicks to the activity's no-argument onClick. unbind clears the field and the
 * listener, and a second call throws.
 */
package com.belvono.mono.ui.music.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class RecommendPlaylistActivity_ViewBinding implements Unbinder {
  private RecommendPlaylistActivity target;

  private View view2131296312;

  public RecommendPlaylistActivity_ViewBinding(RecommendPlaylistActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public RecommendPlaylistActivity_ViewBinding(final RecommendPlaylistActivity target,
      View source) {
    this.target = target;

    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecycler'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.back, "method 'onClick'");
    view2131296312 = view;
    // Clicks pass through ButterKnife's debouncing listener, which ignores a second click that
    // arrives before the first has been handled. The handler then calls onClick without passing
    // the clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    RecommendPlaylistActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecycler = null;

    view2131296312.setOnClickListener(null);
    view2131296312 = null;
  }
}
