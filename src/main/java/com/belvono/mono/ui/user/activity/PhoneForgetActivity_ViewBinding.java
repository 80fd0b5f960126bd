/*
 * Links PhoneForgetActivity's annotated fields and click handler to views in a layout. The
 * constructor looks up each required view by id and casts it to the field's type. For the five
 * clickable views it also keeps the view and installs a debouncing listener that forwards to
 * target.onClick. unbind reverses this by nulling the target's fields and removing those
 * listeners, and it may run only once per binding.
 */
package com.belvono.mono.ui.user.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class PhoneForgetActivity_ViewBinding implements Unbinder {
  private PhoneForgetActivity target;

  /**
   * These view references exist only so unbind can detach the click listeners.
   */
  private View viewVerifyCode;

  private View viewClearPhone;

  private View viewClearVerifyCode;

  private View viewRegister;

  private View viewBack;

  @UiThread
  public PhoneForgetActivity_ViewBinding(PhoneForgetActivity target) {
    // Uses the window's decor view as the root, so the whole activity hierarchy is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PhoneForgetActivity_ViewBinding(final PhoneForgetActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view has the wrong type; the
    // description string goes into that error message.
    target.mHeadTitle = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'mHeadTitle'", TextView.class);
    target.mPhoneEditText = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'mPhoneEditText'", EditText.class);
    target.mPasswordEditText = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'mPasswordEditText'", EditText.class);
    target.mVerifyCodeEditText = Utils.findRequiredViewAsType(source, R.id.et_verify_code, "field 'mVerifyCodeEditText'", EditText.class);
    // A view that is both a field and a click target is looked up once and then cast, so the field
    // and the listener share one instance.
    view = Utils.findRequiredView(source, R.id.action_verify_code, "field 'mVerifyCodeButton' and method 'onClick'");
    target.mVerifyCodeButton = Utils.castView(view, R.id.action_verify_code, "field 'mVerifyCodeButton'", TextView.class);
    viewVerifyCode = view;
    // DebouncingOnClickListener ignores clicks on any such listener until it re-enables itself on
    // the main thread, so a double tap on the code button sends one request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mShowPasswordAction = Utils.findRequiredViewAsType(source, R.id.action_password_show, "field 'mShowPasswordAction'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.clear_phone, "field 'mClearPhone' and method 'onClick'");
    target.mClearPhone = Utils.castView(view, R.id.clear_phone, "field 'mClearPhone'", ImageView.class);
    viewClearPhone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.clear_verify_code, "field 'mClearVerifyCode' and method 'onClick'");
    target.mClearVerifyCode = Utils.castView(view, R.id.clear_verify_code, "field 'mClearVerifyCode'", ImageView.class);
    viewClearVerifyCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mPhoneLine = Utils.findRequiredView(source, R.id.phone_line, "field 'mPhoneLine'");
    target.mPasswordLine = Utils.findRequiredView(source, R.id.password_line, "field 'mPasswordLine'");
    target.mVerifyCodeLine = Utils.findRequiredView(source, R.id.verify_code_line, "field 'mVerifyCodeLine'");
    view = Utils.findRequiredView(source, R.id.btn_register, "field 'mRegisterButton' and method 'onClick'");
    target.mRegisterButton = Utils.castView(view, R.id.btn_register, "field 'mRegisterButton'", FrameLayout.class);
    viewRegister = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mRegisterText = Utils.findRequiredViewAsType(source, R.id.text_register, "field 'mRegisterText'", TextView.class);
    // The back button only gets a click binding and has no matching field.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PhoneForgetActivity target = this.target;
    // A second unbind on the same binding throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these assignments the activity's bound fields are null, which is what onClick's null
    // checks guard against.
    target.mHeadTitle = null;
    target.mPhoneEditText = null;
    target.mPasswordEditText = null;
    target.mVerifyCodeEditText = null;
    target.mVerifyCodeButton = null;
    target.mShowPasswordAction = null;
    target.mClearPhone = null;
    target.mClearVerifyCode = null;
    target.mPhoneLine = null;
    target.mPasswordLine = null;
    target.mVerifyCodeLine = null;
    target.mRegisterButton = null;
    target.mRegisterText = null;

    // Removing the listeners keeps the views from holding the activity through the anonymous
    // listener classes.
    viewVerifyCode.setOnClickListener(null);
    viewVerifyCode = null;
    viewClearPhone.setOnClickListener(null);
    viewClearPhone = null;
    viewClearVerifyCode.setOnClickListener(null);
    viewClearVerifyCode = null;
    viewRegister.setOnClickListener(null);
    viewRegister = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
