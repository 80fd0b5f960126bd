/*
 * Binds the search activity's views by id and routes clicks from the back button and the not-found
 * layout to the activity's onClick. unbind nulls those fields and detaches both listeners, and it
 * may be called only once.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvono.mono.R;
import com.belvono.mono.ui.search.PinnedHeaderExpandableListView;

public class GroupCampaignSearchActivity_ViewBinding implements Unbinder {
  private GroupCampaignSearchActivity target;

  private View backButtonView;

  private View notFoundLayoutView;

  public GroupCampaignSearchActivity_ViewBinding(GroupCampaignSearchActivity target) {
    // Uses the window's decor view as the root, so the content view must already be set; that is
    // why onCreate binds after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public GroupCampaignSearchActivity_ViewBinding(final GroupCampaignSearchActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view has another type, and the
    // message names the field.
    target.mSearchEditText = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'mSearchEditText'", EditText.class);
    target.mClearButton = Utils.findRequiredViewAsType(source, R.id.btn_clear, "field 'mClearButton'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.back_button, "field 'mBackButton' and method 'onClick'");
    target.mBackButton = Utils.castView(view, R.id.back_button, "field 'mBackButton'", TextView.class);
    // The view is kept only so that unbind can remove its click listener.
    backButtonView = view;
    // The debouncing listener ignores clicks that arrive in quick succession before passing one to
    // the target.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.not_found_layout, "field 'mNotFoundLayout' and method 'onClick'");
    target.mNotFoundLayout = Utils.castView(view, R.id.not_found_layout, "field 'mNotFoundLayout'", RelativeLayout.class);
    notFoundLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mListView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'mListView'", PinnedHeaderExpandableListView.class);
  }

  @Override
  public void unbind() {
    GroupCampaignSearchActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSearchEditText = null;
    target.mClearButton = null;
    target.mBackButton = null;
    target.mNotFoundLayout = null;
    target.mListView = null;

    backButtonView.setOnClickListener(null);
    backButtonView = null;
    notFoundLayoutView.setOnClickListener(null);
    notFoundLayoutView = null;
  }
}
