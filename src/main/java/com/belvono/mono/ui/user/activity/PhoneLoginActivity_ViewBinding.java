/*
 * Binds PhoneLoginActivity's title, phone and password fields, clear and show-password icons,
 * login button and two underline views to the activity's fields. Clicks on clear, login, back,
 * register and forgot are routed to its onClick(View). Field assignment and listener setup are
 * separate passes, so clear_phone and btn_login are each looked up twice and resolve to the same
 * view under source. unbind() nulls the eight fields, then detaches the five listeners in the
 * order they were added.
 */
package com.belvono.mono.ui.user.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class PhoneLoginActivity_ViewBinding implements Unbinder {
  /**
   * Kept only until unbind(). When it is null, the binding has been cleared.
   */
  private com.belvono.mono.ui.user.activity.PhoneLoginActivity target;

  private View viewClearPhone;

  private View viewBtnLogin;

  private View viewBtnBack;

  private View viewBtnRegister;

  private View viewBtnForgot;

  public PhoneLoginActivity_ViewBinding(final com.belvono.mono.ui.user.activity.PhoneLoginActivity target, View source) {
    this.target = target;

    View view;
    target.mHeadTitle = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'mHeadTitle'", TextView.class);
    target.mPhoneEditText = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'mPhoneEditText'", EditText.class);
    target.mPwdEditText = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'mPwdEditText'", EditText.class);
    target.mClearPhone = Utils.findRequiredViewAsType(source, R.id.clear_phone, "field 'mClearPhone'", ImageView.class);
    // action_password_show gets a field but no click listener in this binding.
    target.mShowPwdButton = Utils.findRequiredViewAsType(source, R.id.action_password_show, "field 'mShowPwdButton'", ImageView.class);
    target.mLoginButton = Utils.findRequiredViewAsType(source, R.id.btn_login, "field 'mLoginButton'", TextView.class);
    // Passing View.class as the type accepts any view with this id. The lookup is still required,
    // so the id must exist.
    target.mPhoneLine = Utils.findRequiredViewAsType(source, R.id.phone_line, "field 'mPhoneLine'", View.class);
    target.mPasswordLine = Utils.findRequiredViewAsType(source, R.id.password_line, "field 'mPasswordLine'", View.class);
    view = Utils.findRequiredView(source, R.id.clear_phone, "method 'onClick'");
    viewClearPhone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The login button is both the mLoginButton field and a click target, and its listener goes on
    // the same view found above.
    view = Utils.findRequiredView(source, R.id.btn_login, "method 'onClick'");
    viewBtnLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
    viewBtnBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_register, "method 'onClick'");
    viewBtnRegister = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_forgot, "method 'onClick'");
    viewBtnForgot = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // The local copy lets the fields be cleared after this.target is nulled. A second call then
    // throws before it touches anything.
    com.belvono.mono.ui.user.activity.PhoneLoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHeadTitle = null;
    target.mPhoneEditText = null;
    target.mPwdEditText = null;
    target.mClearPhone = null;
    target.mShowPwdButton = null;
    target.mLoginButton = null;
    target.mPhoneLine = null;
    target.mPasswordLine = null;

    // Listeners are removed through the saved views rather than the activity fields, which are
    // already null at this point.
    viewClearPhone.setOnClickListener(null);
    viewClearPhone = null;

    viewBtnLogin.setOnClickListener(null);
    viewBtnLogin = null;

    viewBtnBack.setOnClickListener(null);
    viewBtnBack = null;

    viewBtnRegister.setOnClickListener(null);
    viewBtnRegister = null;

    viewBtnForgot.setOnClickListener(null);
    viewBtnForgot = null;
  }
}
