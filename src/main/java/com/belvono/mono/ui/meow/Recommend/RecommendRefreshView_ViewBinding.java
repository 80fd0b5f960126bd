/*
 * Assigns RecommendRefreshView's four bound fields from a source view and nulls them on unbind. A
 * repeated unbind throws.
 */
package com.belvono.mono.ui.meow.Recommend;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class RecommendRefreshView_ViewBinding implements Unbinder {
  private RecommendRefreshView target;

  @UiThread
  public RecommendRefreshView_ViewBinding(RecommendRefreshView target) {
    // Passing the target as the source means ids are searched among its own children.
    this(target, target);
  }

  @UiThread
  public RecommendRefreshView_ViewBinding(RecommendRefreshView target, View source) {
    this.target = target;

    // A missing id or wrong view type stops binding with an exception that names the field.
    target.refreshText = Utils.findRequiredViewAsType(source, R.id.refresh_text, "field 'refreshText'", TextView.class);
    target.refreshClick = Utils.findRequiredViewAsType(source, R.id.refresh_click, "field 'refreshClick'", TextView.class);
    target.refresh = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'refresh'", LinearLayout.class);
    target.refreshRoot = Utils.findRequiredViewAsType(source, R.id.refresh_root, "field 'refreshRoot'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecommendRefreshView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a later unbind call fail fast instead of nulling the fields
    // twice.
    this.target = null;

    target.refreshText = null;
    target.refreshClick = null;
    target.refresh = null;
    target.refreshRoot = null;
  }
}
