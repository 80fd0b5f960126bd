/*
 * ButterKnife binding for FindThirdPartFriendActivity that fills five view fields and routes
 * clicks on btn_clear and btn_back to the activity's onClick. The two clickable views are kept so
 * unbind can detach their listeners after nulling the fields.
 */
package com.belvono.mono.ui.user.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvono.mono.R;
import com.belvono.mono.ui.tabMono.view.RecyclerViewHeader;

public class FindThirdPartFriendActivity_ViewBinding implements Unbinder {
  private FindThirdPartFriendActivity target;

  /**
   * Kept only so unbind can remove the listener from it.
   */
  private View clearButtonView;

  private View backButtonView;

  public FindThirdPartFriendActivity_ViewBinding(FindThirdPartFriendActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public FindThirdPartFriendActivity_ViewBinding(final FindThirdPartFriendActivity target,
      View source) {
    this.target = target;

    View view;
    target.mHeadTitle = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'mHeadTitle'", TextView.class);
    target.mRecyclerHeader = Utils.findRequiredViewAsType(source, R.id.header, "field 'mRecyclerHeader'", RecyclerViewHeader.class);
    target.mContactRecyclerView = Utils.findRequiredViewAsType(source, R.id.contact_recycler_view, "field 'mContactRecyclerView'", RecyclerView.class);
    target.mSearchText = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'mSearchText'", EditText.class);
    // btn_clear is both a field and a click target, so it is found once and then cast. btn_back
    // gets only a listener and has no field.
    view = Utils.findRequiredView(source, R.id.btn_clear, "field 'mClearButton' and method 'onClick'");
    target.mClearButton = Utils.castView(view, R.id.btn_clear, "field 'mClearButton'", ImageView.class);
    clearButtonView = view;
    // DebouncingOnClickListener drops further clicks until it re-enables itself on the next
    // main-thread pass, so a double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    FindThirdPartFriendActivity target = this.target;
    // The binding can be cleared only once; a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHeadTitle = null;
    target.mRecyclerHeader = null;
    target.mContactRecyclerView = null;
    target.mSearchText = null;
    target.mClearButton = null;

    // Removing the listeners drops the views' references to the activity through the anonymous
    // handlers.
    clearButtonView.setOnClickListener(null);
    clearButtonView = null;

    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
