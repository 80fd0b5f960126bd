/*
 * Binds CategoryGroupActivity's title, back button and RecyclerView fields by view id from a
 * source view, and nulls them again on unbind.
 */
package com.belvono.mono.ui.category;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class CategoryGroupActivity_ViewBinding implements Unbinder {
  private CategoryGroupActivity target;

  @UiThread
  public CategoryGroupActivity_ViewBinding(CategoryGroupActivity target) {
    // Uses the window's decor view as the source, so the activity's content view must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CategoryGroupActivity_ViewBinding(CategoryGroupActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type; the field
    // name is used in the error message.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.feed_list_title, "field 'mTitle'", TextView.class);
    target.mBackButton = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'mBackButton'", ImageView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.more_detail_recyclerview, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    CategoryGroupActivity target = this.target;
    // Unbinding is one-shot; a second call throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mBackButton = null;
    target.mRecyclerView = null;
  }
}
