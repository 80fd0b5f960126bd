/*
 * Finds the filter-name label of a filter row by ID and stores it in the holder. It clears the
 * field again on unbind.
 */
package com.belvono.mono.ui.ugc.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class FilterLinearLayoutAdapter$PhotoViewHolder_ViewBinding implements Unbinder {
  private FilterLinearLayoutAdapter.PhotoViewHolder target;

  @UiThread
  public FilterLinearLayoutAdapter$PhotoViewHolder_ViewBinding(
      FilterLinearLayoutAdapter.PhotoViewHolder target, View source) {
    this.target = target;

    // Throws if the layout lacks this ID or the view is not a TextView.
    target.mFilterNameTextView = Utils.findRequiredViewAsType(source, R.id.filter_name_text, "field 'mFilterNameTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FilterLinearLayoutAdapter.PhotoViewHolder target = this.target;
    // Unbinding twice throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFilterNameTextView = null;
  }
}
