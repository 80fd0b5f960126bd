/*
 * Binds the SettingPushActivity layout. Three image views are assigned to fields on the target,
 * and four rows get debounced click listeners that all forward to target.onClick. unbind clears
 * those fields and listeners and may run only once.
 */
package com.belvono.mono.app;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class SettingPushActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the bindings as cleared.
   */
  private SettingPushActivity target;

  private View view7f0f0073;

  private View view7f0f0075;

  private View view7f0f0077;

  private View view7f0f01ea;

  /**
   * Uses the window's decor view, so the content view must be set before this binding is created.
   */
  public SettingPushActivity_ViewBinding(SettingPushActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SettingPushActivity_ViewBinding(final SettingPushActivity target, View source) {
    this.target = target;

    View view;
    target.mChosenAlwaysAsk = Utils.findRequiredViewAsType(source, R.id.chosen_always_ask, "field 'mChosenAlwaysAsk'", ImageView.class);
    target.mChosenAutoOpen = Utils.findRequiredViewAsType(source, R.id.chosen_auto_open, "field 'mChosenAutoOpen'", ImageView.class);
    target.mChosenAutoClose = Utils.findRequiredViewAsType(source, R.id.chosen_auto_close, "field 'mChosenAutoClose'", ImageView.class);
    // These rows have no field on the target; the private view field exists only so that unbind
    // can detach the listener.
    view = Utils.findRequiredView(source, R.id.always_ask, "method 'onClick'");
    view7f0f0073 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.auto_open, "method 'onClick'");
    view7f0f0075 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.auto_close, "method 'onClick'");
    view7f0f0077 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // back_button also reaches the shared onClick, which has to tell it apart from the three
    // choice rows by id.
    view = Utils.findRequiredView(source, R.id.back_button, "method 'onClick'");
    view7f0f01ea = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SettingPushActivity target = this.target;
    // A repeated unbind fails here because the first call nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mChosenAlwaysAsk = null;
    target.mChosenAutoOpen = null;
    target.mChosenAutoClose = null;

    // Removing each listener releases the captured activity before the view reference itself is
    // dropped.
    view7f0f0073.setOnClickListener(null);
    view7f0f0073 = null;
    view7f0f0075.setOnClickListener(null);
    view7f0f0075 = null;
    view7f0f0077.setOnClickListener(null);
    view7f0f0077 = null;
    view7f0f01ea.setOnClickListener(null);
    view7f0f01ea = null;
  }
}
