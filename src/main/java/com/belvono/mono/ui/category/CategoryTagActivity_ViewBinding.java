/*
 * Binds CategoryTagActivity's root layout, back button, tag name and pinned-header list fields by
 * view id from a source view, and nulls them on unbind.
 */
package com.belvono.mono.ui.category;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;
import com.belvono.mono.ui.search.PinnedHeaderExpandableListView;

public class CategoryTagActivity_ViewBinding implements Unbinder {
  private CategoryTagActivity target;

  @UiThread
  public CategoryTagActivity_ViewBinding(CategoryTagActivity target) {
    // The source is the window's decor view, so binding must come after setContentView, as
    // onCreate does.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CategoryTagActivity_ViewBinding(CategoryTagActivity target, View source) {
    this.target = target;

    // Each lookup throws if the view is missing or has another type; the field name is used in the
    // error message.
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'mRootView'", LinearLayout.class);
    target.mBtnBack = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'mBtnBack'", ImageView.class);
    target.mTagName = Utils.findRequiredViewAsType(source, R.id.tag_name, "field 'mTagName'", TextView.class);
    target.mList = Utils.findRequiredViewAsType(source, R.id.list, "field 'mList'", PinnedHeaderExpandableListView.class);
  }

  @Override
  public void unbind() {
    CategoryTagActivity target = this.target;
    // Unbinding is one-shot; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootView = null;
    target.mBtnBack = null;
    target.mTagName = null;
    target.mList = null;
  }
}
