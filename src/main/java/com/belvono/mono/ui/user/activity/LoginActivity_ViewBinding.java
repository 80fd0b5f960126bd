/*
 * Connects LoginActivity's widget fields to views in its layout and routes clicks on nine views to
 * the activity's onClick; unbind reverses both. Each clickable view is kept in its own field so
 * its listener can be removed later. ButterKnife.bind creates it after setContentView, because
 * every lookup is required and fails on a missing view.
 */
package com.belvono.mono.ui.user.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. unbind sets it to null, and that is how a second unbind is detected.
   */
  private LoginActivity target;

  /**
   * view2131296489 through view2131296292 hold the clickable views, in wiring order, so that
   * unbind can detach their listeners.
   */
  private View view2131296489;

  private View view2131296402;

  private View view2131296420;

  private View view2131296391;

  private View view2131296880;

  private View view2131296886;

  private View view2131296884;

  private View view2131296885;

  private View view2131296292;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Uses the window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view has another type; the
    // quoted text names the field in that error.
    target.mPhoneEditText = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'mPhoneEditText'", EditText.class);
    target.mPwdEditText = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'mPwdEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.clear_phone, "field 'mClearPhone' and method 'onClick'");
    target.mClearPhone = Utils.castView(view, R.id.clear_phone, "field 'mClearPhone'", ImageView.class);
    view2131296489 = view;
    // DebouncingOnClickListener filters rapid repeat clicks before calling doClick. Every wired
    // view calls the same onClick, which tells them apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // The show-password button gets no click listener here; the activity sets its touch listener
    // in initView.
    target.mShowPwdButton = Utils.findRequiredViewAsType(source, R.id.action_password_show, "field 'mShowPwdButton'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'mLoginButton' and method 'onClick'");
    target.mLoginButton = Utils.castView(view, R.id.btn_login, "field 'mLoginButton'", TextView.class);
    view2131296402 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // The underline views are bound as plain View, since only their background and height change.
    target.mPhoneLine = Utils.findRequiredView(source, R.id.phone_line, "field 'mPhoneLine'");
    target.mPasswordLine = Utils.findRequiredView(source, R.id.password_line, "field 'mPasswordLine'");
    target.mPrivacyCheckBox = Utils.findRequiredViewAsType(source, R.id.privacy_checkbox, "field 'mPrivacyCheckBox'", AppCompatCheckBox.class);
    // Register, forgot, close, the three social buttons and the agreement layout have no field in
    // the activity, only a click route.
    view = Utils.findRequiredView(source, R.id.btn_register, "method 'onClick'");
    view2131296420 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_forgot, "method 'onClick'");
    view2131296391 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_close, "method 'onClick'");
    view2131296880 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.logon_weibo, "method 'onClick'");
    view2131296886 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.logon_qq, "method 'onClick'");
    view2131296884 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.logon_wechat, "method 'onClick'");
    view2131296885 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.agreement_text_layout, "method 'onClick'");
    view2131296292 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every bound field on the activity, so activity code that runs after unbind sees null
    // views.
    target.mPhoneEditText = null;
    target.mPwdEditText = null;
    target.mClearPhone = null;
    target.mShowPwdButton = null;
    target.mLoginButton = null;
    target.mPhoneLine = null;
    target.mPasswordLine = null;
    target.mPrivacyCheckBox = null;

    // Detaching each listener drops that listener's reference to the target before the view field
    // itself is cleared.
    view2131296489.setOnClickListener(null);
    view2131296489 = null;
    view2131296402.setOnClickListener(null);
    view2131296402 = null;
    view2131296420.setOnClickListener(null);
    view2131296420 = null;
    view2131296391.setOnClickListener(null);
    view2131296391 = null;
    view2131296880.setOnClickListener(null);
    view2131296880 = null;
    view2131296886.setOnClickListener(null);
    view2131296886 = null;
    view2131296884.setOnClickListener(null);
    view2131296884 = null;
    view2131296885.setOnClickListener(null);
    view2131296885 = null;
    view2131296292.setOnClickListener(null);
    view2131296292 = null;
  }
}
