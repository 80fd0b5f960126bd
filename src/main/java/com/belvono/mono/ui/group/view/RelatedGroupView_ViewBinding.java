/*
 * Fills RelatedGroupView's title, root layout and RecyclerView fields from children found by id,
 * and sets them to null on unbind.
 */
package com.belvono.mono.ui.group.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class RelatedGroupView_ViewBinding implements Unbinder {
  private RelatedGroupView target;

  public RelatedGroupView_ViewBinding(RelatedGroupView target) {
    // Passing the view as its own source means the lookups happen within the layout inflated into
    // it.
    this(target, target);
  }

  public RelatedGroupView_ViewBinding(RelatedGroupView target, View source) {
    this.target = target;

    // A missing id or a child of the wrong type makes the lookup throw, with the quoted field name
    // in the message.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.related_title, "field 'mTitle'", TextView.class);
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'mRootView'", LinearLayout.class);
    target.mRelatedRecyclerView = Utils.findRequiredViewAsType(source, R.id.related_recycler_view, "field 'mRelatedRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    RelatedGroupView target = this.target;
    // The target is cleared before the fields, so any later unbind call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mRootView = null;
    target.mRelatedRecyclerView = null;
  }
}
