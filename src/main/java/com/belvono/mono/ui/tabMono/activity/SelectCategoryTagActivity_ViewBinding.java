/*
 * Binds the tag list view into SelectCategoryTagActivity and routes clicks on the back button to
 * its onBackClick. unbind undoes both and may run only once.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class SelectCategoryTagActivity_ViewBinding implements Unbinder {
  private SelectCategoryTagActivity target;

  /**
   * Kept so unbind can detach the click listener from the same view it was set on.
   */
  private View btnBackView;

  @UiThread
  public SelectCategoryTagActivity_ViewBinding(SelectCategoryTagActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SelectCategoryTagActivity_ViewBinding(final SelectCategoryTagActivity target,
      View source) {
    this.target = target;

    View view;
    target.mCategoryTagListView = Utils.findRequiredViewAsType(source, R.id.category_tag_list_view, "field 'mCategoryTagListView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onBackClick'");
    btnBackView = view;
    // The debouncing listener ignores clicks that arrive while a previous one is still pending, so
    // rapid taps do not call onBackClick several times at once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectCategoryTagActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCategoryTagListView = null;

    btnBackView.setOnClickListener(null);
    btnBackView = null;
  }
}
