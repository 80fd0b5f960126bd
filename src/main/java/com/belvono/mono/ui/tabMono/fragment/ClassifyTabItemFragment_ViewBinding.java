/*
 * Fills the fragment's list and pull-to-refresh fields from views found by id under the given
 * root, and nulls them again on unbind.
 */
package com.belvono.mono.ui.tabMono.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;
import com.belvono.mono.ui.tabMono.refresh_view.PullToRefreshView;
import com.belvono.mono.ui.tabMono.view.ScrollToGoneListView;

public class ClassifyTabItemFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a second unbind throws.
   */
  private ClassifyTabItemFragment target;

  public ClassifyTabItemFragment_ViewBinding(ClassifyTabItemFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view has another type.
    target.mClassifyListView = Utils.findRequiredViewAsType(source, R.id.classify_list_view, "field 'mClassifyListView'", ScrollToGoneListView.class);
    target.mPullToRefreshView = Utils.findRequiredViewAsType(source, R.id.pull_to_refresh, "field 'mPullToRefreshView'", PullToRefreshView.class);
  }

  @Override
  public void unbind() {
    ClassifyTabItemFragment target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mClassifyListView = null;
    target.mPullToRefreshView = null;
  }
}
