package com.belvono.mono.ui.tabMono.activity;

import android.view.View;
import android.view.ViewStub;

import butterknife.ButterKnife;

import com.belvono.mono.R;

/**
 * Binds both ViewStubs. Both ids must exist in activity_guide_dialog whichever guide is shown, or
 * findRequiredView throws.
 */
public class GuideDialogActivity$$ViewInjector<T extends GuideDialogActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.create_group, "field 'mCreateGroupView'");
    target.mCreateGroupView = finder.castView(view, R.id.create_group, "field 'mCreateGroupView'");
    view = finder.findRequiredView(source, R.id.create_group_tips, "field 'mCreateGroupTipsView'");
    target.mCreateGroupTipsView = finder.castView(view, R.id.create_group_tips, "field 'mCreateGroupTipsView'");
  }

  /**
   * Drops both stub references.
   */
  @Override public void reset(T target) {
    target.mCreateGroupView = null;
    target.mCreateGroupTipsView = null;
  }
}
