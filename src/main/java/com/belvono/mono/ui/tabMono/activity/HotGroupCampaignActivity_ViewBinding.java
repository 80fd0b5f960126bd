/*
 * Wires HotGroupCampaignActivity to its layout. The constructor looks up each required view in the
 * source tree and stores two text views and the view pager on the activity. It sends clicks from
 * four views to the activity's single onClick. The clickable views are kept in fields so that
 * unbind can detach their listeners, and unbind also clears every reference it set on the
 * activity.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class HotGroupCampaignActivity_ViewBinding implements Unbinder {
  private HotGroupCampaignActivity target;

  private View view2131296372;

  private View view2131297241;

  private View view2131296753;

  private View view2131296745;

  public HotGroupCampaignActivity_ViewBinding(HotGroupCampaignActivity target) {
    // Binds against the window's decor view, so the activity's content view must already be set,
    // or findRequiredView fails because the ids are missing.
    this(target, target.getWindow().getDecorView());
  }

  public HotGroupCampaignActivity_ViewBinding(final HotGroupCampaignActivity target, View source) {
    this.target = target;

    View view;
    // The description string is used only in the exception message raised when the id is absent
    // from the source tree or has the wrong type.
    view = Utils.findRequiredView(source, R.id.hot_group_text, "field 'mHotGroupText' and method 'onClick'");
    target.mHotGroupText = Utils.castView(view, R.id.hot_group_text, "field 'mHotGroupText'", TextView.class);
    view2131296753 = view;
    // The debouncing listener ignores a click that arrives while an earlier debounced click is
    // still being handled, so a rapid double tap reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.hot_campaign_text, "field 'mHotCampaignText' and method 'onClick'");
    target.mHotCampaignText = Utils.castView(view, R.id.hot_campaign_text, "field 'mHotCampaignText'", TextView.class);
    view2131296745 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mHotViewPager = Utils.findRequiredViewAsType(source, R.id.hot_view_pager, "field 'mHotViewPager'", ViewPager.class);
    // The close button and the search layout only need click handling, so they are looked up
    // without being stored on the activity.
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'onClick'");
    view2131296372 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_layout, "method 'onClick'");
    view2131297241 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    HotGroupCampaignActivity target = this.target;
    // A second unbind throws instead of doing nothing; clearing target right after the check is
    // what lets a later call detect this.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHotGroupText = null;
    target.mHotCampaignText = null;
    target.mHotViewPager = null;

    // Clearing each listener removes the reference that its anonymous class holds to the activity.
    view2131296753.setOnClickListener(null);
    view2131296753 = null;
    view2131296745.setOnClickListener(null);
    view2131296745 = null;
    view2131296372.setOnClickListener(null);
    view2131296372 = null;
    view2131297241.setOnClickListener(null);
    view2131297241 = null;
  }
}
