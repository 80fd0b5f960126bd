/*
 * Binds RecommendTipView's three fields and routes clicks on its button to onClick, then undoes
 * both on unbind.
 */
package com.belvono.mono.ui.meow.Recommend;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class RecommendTipView_ViewBinding implements Unbinder {
  private RecommendTipView target;

  /**
   * Kept so unbind can remove the click listener from the same view it was set on.
   */
  private View mButtonView;

  @UiThread
  public RecommendTipView_ViewBinding(RecommendTipView target) {
    this(target, target);
  }

  @UiThread
  public RecommendTipView_ViewBinding(final RecommendTipView target, View source) {
    this.target = target;

    target.mTipText = Utils.findRequiredViewAsType(source, R.id.tip_text, "field 'mTipText'", TextView.class);
    View view;
    // The button is looked up once and reused for both the field cast and the click listener, so
    // its lookup message names both the field and the method.
    view = Utils.findRequiredView(source, R.id.button, "field 'mButton' and method 'onClick'");
    target.mButton = Utils.castView(view, R.id.button, "field 'mButton'", TextView.class);
    mButtonView = view;
    // DebouncingOnClickListener ignores further clicks until its posted reset runs, so a double
    // tap starts only one collapse.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.mTipRoot = Utils.findRequiredViewAsType(source, R.id.tip_root, "field 'mTipRoot'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecommendTipView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTipText = null;
    target.mButton = null;
    target.mTipRoot = null;

    // The listener is removed before the reference is dropped, so the button no longer calls into
    // the unbound target.
    mButtonView.setOnClickListener(null);
    mButtonView = null;
  }
}
