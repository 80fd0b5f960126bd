/*
 * Butter Knife binding for ClassifyTabActivity. The constructor finds the tab strip, view pager
 * and title views in the source view and stores them in the activity. It also routes back-button
 * clicks to the activity's onClick. unbind clears those fields and the listener, and it may run
 * only once.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.astuetz.PagerSlidingTabStrip;
import com.belvono.mono.R;

public class ClassifyTabActivity_ViewBinding implements Unbinder {
  private ClassifyTabActivity target;

  private View viewBtnBack;

  public ClassifyTabActivity_ViewBinding(ClassifyTabActivity target) {
    // Uses the window's decor view as the root for the lookups.
    this(target, target.getWindow().getDecorView());
  }

  public ClassifyTabActivity_ViewBinding(final ClassifyTabActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with a message naming the field if the id is missing or has the
    // wrong type.
    target.mClassifyTabs = Utils.findRequiredViewAsType(source, R.id.classify_tabs, "field 'mClassifyTabs'", PagerSlidingTabStrip.class);
    target.mClassifyViewPager = Utils.findRequiredViewAsType(source, R.id.classify_view_pager, "field 'mClassifyViewPager'", ViewPager.class);
    target.mClassifyTitle = Utils.findRequiredViewAsType(source, R.id.classify_title, "field 'mClassifyTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
    viewBtnBack = view;
    // The debouncing listener ignores repeated rapid clicks before calling the activity's onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ClassifyTabActivity target = this.target;
    // Clearing target first makes any later unbind call throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mClassifyTabs = null;
    target.mClassifyViewPager = null;
    target.mClassifyTitle = null;

    // Detaching the listener drops the view's reference to the activity.
    viewBtnBack.setOnClickListener(null);
    viewBtnBack = null;
  }
}
