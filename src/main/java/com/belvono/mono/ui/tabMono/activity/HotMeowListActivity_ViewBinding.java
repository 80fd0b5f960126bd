/*
 * Binds four views of a HotMeowListActivity to its fields by view ID and clears them again on
 * unbind. The one-argument constructor looks them up in the activity window's decor view, so it
 * only works once the content view is set. Unbind may run once, and a second call throws.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;
import com.belvono.mono.ui.tabMono.view.ScrollToGoneListView;

public class HotMeowListActivity_ViewBinding implements Unbinder {
  private HotMeowListActivity target;

  public HotMeowListActivity_ViewBinding(HotMeowListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public HotMeowListActivity_ViewBinding(HotMeowListActivity target, View source) {
    this.target = target;

    // Each lookup throws, naming the field in its message, when the ID is absent from the source
    // view or the view has another class, so a layout change shows up at bind time.
    target.mBtnBack = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'mBtnBack'", ImageView.class);
    target.mMeowList = Utils.findRequiredViewAsType(source, R.id.list, "field 'mMeowList'", ScrollToGoneListView.class);
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'mRootView'", LinearLayout.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    HotMeowListActivity target = this.target;
    // Clearing target before the fields is what makes a repeated unbind fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnBack = null;
    target.mMeowList = null;
    target.mRootView = null;
    target.mTitle = null;
  }
}
