/*
 * Butter Knife binding for ClassifyModActivity. The constructor looks up required views in the
 * source view and assigns them to the activity's fields. It also routes back-button clicks to the
 * activity's onClick through a debouncing listener. unbind reverses all of this.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvono.mono.R;
import com.belvono.mono.ui.tabMono.refresh_view.PullToRefreshView;

public class ClassifyModActivity_ViewBinding implements Unbinder {
  private ClassifyModActivity target;

  private View viewBtnBack;

  /**
   * Uses the window's decor view as the root to search for the bound views.
   */
  public ClassifyModActivity_ViewBinding(ClassifyModActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ClassifyModActivity_ViewBinding(final ClassifyModActivity target, View source) {
    this.target = target;

    View view;
    target.mModRecyclerView = Utils.findRequiredViewAsType(source, R.id.mod_recycler_view, "field 'mModRecyclerView'", RecyclerView.class);
    target.mPullToRefreshView = Utils.findRequiredViewAsType(source, R.id.pull_to_refresh, "field 'mPullToRefreshView'", PullToRefreshView.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
    viewBtnBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ClassifyModActivity target = this.target;
    // unbind may run only once; a second call throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mModRecyclerView = null;
    target.mPullToRefreshView = null;

    // Removes the listener so the back-button view no longer holds a reference to the activity.
    viewBtnBack.setOnClickListener(null);
    viewBtnBack = null;
  }
}
