/*
 * Assigns RecommendGroupView's three annotated fields from views found under a source view, and
 * clears them again on unbind. ButterKnife.bind(this) in the view reaches this class.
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

public class RecommendGroupView_ViewBinding implements Unbinder {
  private RecommendGroupView target;

  @UiThread
  public RecommendGroupView_ViewBinding(RecommendGroupView target) {
    // With a single argument, the view itself is the root searched for child ids.
    this(target, target);
  }

  @UiThread
  public RecommendGroupView_ViewBinding(RecommendGroupView target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is absent or the view has another
    // type.
    target.mRecommendGroupTitle = Utils.findRequiredViewAsType(source, R.id.recommend_group_title, "field 'mRecommendGroupTitle'", TextView.class);
    target.mRecommendGroupContainer = Utils.findRequiredViewAsType(source, R.id.recommend_group_container, "field 'mRecommendGroupContainer'", LinearLayout.class);
    target.mBtnGroupCategory = Utils.findRequiredViewAsType(source, R.id.btn_group_category, "field 'mBtnGroupCategory'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecommendGroupView target = this.target;
    // unbind works once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecommendGroupTitle = null;
    target.mRecommendGroupContainer = null;
    target.mBtnGroupCategory = null;
  }
}
