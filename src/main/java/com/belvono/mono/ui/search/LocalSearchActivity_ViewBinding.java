/*
 * Binds LocalSearchActivity's search box, clear button, result list, index bar, category layout
 * and group label to views under a source view. Clicks on the clear and back buttons go to the
 * activity's onClick(View). Every lookup is required, so a layout that lacks any of these ids
 * makes the constructor throw. unbind nulls the six fields and detaches both listeners; because
 * target is cleared first, a second call throws.
 */
package com.belvono.mono.ui.search;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvono.mono.R;
import com.belvono.mono.ui.tabMono.view.IndexBar;

public class LocalSearchActivity_ViewBinding implements Unbinder {
  private LocalSearchActivity target;

  private View view2131296371;

  private View view2131296313;

  public LocalSearchActivity_ViewBinding(LocalSearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LocalSearchActivity_ViewBinding(final LocalSearchActivity target, View source) {
    this.target = target;

    target.mSearchEditText = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'mSearchEditText'", EditText.class);
    View view;
    // The description names both the field and the method, so the error for a missing view reports
    // every use of this id.
    view = Utils.findRequiredView(source, R.id.btn_clear, "field 'mClearButton' and method 'onClick'");
    target.mClearButton = Utils.castView(view, R.id.btn_clear, "field 'mClearButton'", ImageView.class);
    view2131296371 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mSearchList = Utils.findRequiredViewAsType(source, R.id.search_list, "field 'mSearchList'", ListView.class);
    target.mIndexBar = Utils.findRequiredViewAsType(source, R.id.index_bar, "field 'mIndexBar'", IndexBar.class);
    target.mSearchCategoryLayout = Utils.findRequiredViewAsType(source, R.id.ll_search_category, "field 'mSearchCategoryLayout'", RelativeLayout.class);
    target.mSearchGroup = Utils.findRequiredViewAsType(source, R.id.search_group, "field 'mSearchGroup'", TextView.class);
    // back_button has no field; its listener is its only binding, and the view is held in
    // view2131296313 so unbind can detach it.
    view = Utils.findRequiredView(source, R.id.back_button, "method 'onClick'");
    view2131296313 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Copying target to a local before clearing the field lets the rest of unbind still reach the
    // activity.
    LocalSearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSearchEditText = null;
    target.mClearButton = null;
    target.mSearchList = null;
    target.mIndexBar = null;
    target.mSearchCategoryLayout = null;
    target.mSearchGroup = null;

    view2131296371.setOnClickListener(null);
    view2131296371 = null;
    view2131296313.setOnClickListener(null);
    view2131296313 = null;
  }
}
