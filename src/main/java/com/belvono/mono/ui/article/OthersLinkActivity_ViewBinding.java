/*
 * Binds three of OthersLinkActivity's view fields to views found by id and clears them again. The
 * one-argument constructor searches the activity's decor view, and findRequiredViewAsType fails
 * when a view is missing or has another type. unbind nulls the fields and the stored target, so a
 * second call throws.
 */
package com.belvono.mono.ui.article;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;
import com.belvono.mono.ui.article.view.GroupReadBarView;
import com.belvono.mono.ui.meow.MeowActionBarView;

public class OthersLinkActivity_ViewBinding implements Unbinder {
  private OthersLinkActivity target;

  @UiThread
  public OthersLinkActivity_ViewBinding(OthersLinkActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OthersLinkActivity_ViewBinding(OthersLinkActivity target, View source) {
    this.target = target;

    target.mGroupReadBarView = Utils.findRequiredViewAsType(source, R.id.group_info_bar_view, "field 'mGroupReadBarView'", GroupReadBarView.class);
    target.mLinkViewPager = Utils.findRequiredViewAsType(source, R.id.link_view_pager, "field 'mLinkViewPager'", ViewPager.class);
    target.mGroupActionBarView = Utils.findRequiredViewAsType(source, R.id.group_action_bar_view, "field 'mGroupActionBarView'", MeowActionBarView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OthersLinkActivity target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGroupReadBarView = null;
    target.mLinkViewPager = null;
    target.mGroupActionBarView = null;
  }
}
