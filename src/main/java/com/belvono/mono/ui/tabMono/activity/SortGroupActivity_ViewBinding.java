/*
 * Binds the confirm text, the back image and the group RecyclerView of SortGroupActivity, and
 * releases them in unbind. A missing id or a wrong view type makes the constructor fail.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class SortGroupActivity_ViewBinding implements Unbinder {
  private SortGroupActivity target;

  public SortGroupActivity_ViewBinding(final SortGroupActivity target, View source) {
    this.target = target;

    View view;
    // The confirm control is looked up as a TextView, so the view under btn_confirm must be a
    // TextView or one of its subclasses.
    target.mBtnConfirm = Utils.findRequiredViewAsType(source, R.id.btn_confirm, "field 'mBtnConfirm'", TextView.class);
    target.mBtnBack = Utils.findRequiredViewAsType(source, R.id.back_button, "field 'mBtnBack'", ImageView.class);
    target.mGroupRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mGroupRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SortGroupActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnConfirm = null;
    target.mBtnBack = null;
    target.mGroupRecyclerView = null;
  }
}
