/*
 * Attaches debouncing click listeners to FindFriendActivity's back, contacts and scan views, and
 * each listener forwards to onClick(View). Each view is kept so that its listener can be removed
 * later. The activity has no bound fields, so unbinding only detaches the three listeners.
 */
package com.belvono.mono.ui.user.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvono.mono.R;

/**
 * Routes FindFriendActivity's back, contacts and scan clicks to onClick(View); unbind() may run
 * only once.
 */
public class FindFriendActivity_ViewBinding implements Unbinder {
  private FindFriendActivity target;

  private View viewBtnBack;

  private View viewFindContacts;

  private View viewFindScan;

  public FindFriendActivity_ViewBinding(FindFriendActivity target) {
    // Uses the window's decor view as the root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup throws, naming onClick, if its id is not found under source. Views are looked up
   * in the order back, contacts, scan, so a failure leaves the views after it without listeners.
   */
  public FindFriendActivity_ViewBinding(final FindFriendActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
    viewBtnBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.find_contacts, "method 'onClick'");
    viewFindContacts = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.find_scan, "method 'onClick'");
    viewFindScan = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // The constructor assigned no activity fields, so only target and the listeners need clearing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    viewBtnBack.setOnClickListener(null);
    viewBtnBack = null;
    viewFindContacts.setOnClickListener(null);
    viewFindContacts = null;
    viewFindScan.setOnClickListener(null);
    viewFindScan = null;
  }
}
