/*
 * Binds the category title and the three group preview views of a ClassifyModAdapter holder by id,
 * and nulls them again on unbind. The constructor does every lookup. A second unbind throws,
 * because the target is cleared on the first.
 */
package com.belvono.mono.ui.tabMono.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;
import com.belvono.mono.ui.tabMono.view.GroupItemView;

public class ClassifyModAdapter$ClassifyModViewHolder_ViewBinding implements Unbinder {
  private ClassifyModAdapter.ClassifyModViewHolder target;

  public ClassifyModAdapter$ClassifyModViewHolder_ViewBinding(
      ClassifyModAdapter.ClassifyModViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if an id is missing from the row or the view is not of the
    // given class, so the item layout must hold all four ids with these types.
    target.categoryName = Utils.findRequiredViewAsType(source, R.id.category_name, "field 'categoryName'", TextView.class);
    target.groupItemFirst = Utils.findRequiredViewAsType(source, R.id.group_item_first, "field 'groupItemFirst'", GroupItemView.class);
    target.groupItemSecond = Utils.findRequiredViewAsType(source, R.id.group_item_second, "field 'groupItemSecond'", GroupItemView.class);
    target.groupItemThird = Utils.findRequiredViewAsType(source, R.id.group_item_third, "field 'groupItemThird'", GroupItemView.class);
  }

  @Override
  public void unbind() {
    ClassifyModAdapter.ClassifyModViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.categoryName = null;
    target.groupItemFirst = null;
    target.groupItemSecond = null;
    target.groupItemThird = null;
  }
}
