/*
 * Binds UpdateFragment's text views and sends clicks on both buttons to onUpdateClick. unbind()
 * undoes every assignment and listener so the views no longer refer to the fragment.
 */
package com.belvono.mono.ui.tabMono.helper;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class UpdateFragment_ViewBinding implements Unbinder {
  private UpdateFragment target;

  private View updateCancelView;
  private View updateOkView;

  @UiThread
  public UpdateFragment_ViewBinding(final UpdateFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the view is missing, and the error message names the field or
    // method that needed it.
    target.mUpdateText = Utils.findRequiredViewAsType(source, R.id.update_text, "field 'mUpdateText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.update_cancel, "field 'mUpdateCancel' and method 'onUpdateClick'");
    target.mUpdateCancel = Utils.castView(view, R.id.update_cancel, "field 'mUpdateCancel'", TextView.class);
    updateCancelView = view;
    // DebouncingOnClickListener ignores quick repeat taps, so a double tap on OK does not start
    // two downloads.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUpdateClick(p0);
      }
    });
    // The OK button is only wired to the click method, not stored in a fragment field.
    view = Utils.findRequiredView(source, R.id.update_ok, "method 'onUpdateClick'");
    updateOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUpdateClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UpdateFragment target = this.target;
    // A second call to unbind() throws instead of clearing the bindings again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUpdateText = null;
    target.mUpdateCancel = null;

    // Clearing the listeners drops the references that would keep the fragment alive through its
    // views.
    updateCancelView.setOnClickListener(null);
    updateCancelView = null;
    updateOkView.setOnClickListener(null);
    updateOkView = null;
  }
}
