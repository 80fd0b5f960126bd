/*
 * Connects PhoneRegisterActivity's view fields to views found by id under a root view, and routes
 * the clicks of six views to the activity's onClick. Each clickable view gets a
 * DebouncingOnClickListener, which suppresses rapid repeat clicks, and is also kept in its own
 * field. unbind uses those fields to remove the listeners, and it nulls every field of the
 * activity. unbind may be called only once.
 */
package com.belvono.mono.ui.user.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class PhoneRegisterActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value marks bindings that are already
   * cleared.
   */
  private PhoneRegisterActivity target;

  /**
   * The view2131296284 field and the five like it each hold one view that received a click
   * listener, so that unbind can detach it.
   */
  private View view2131296284;

  private View view2131296489;

  private View view2131296490;

  private View view2131296420;

  private View view2131296362;

  private View view2131296292;

  public PhoneRegisterActivity_ViewBinding(PhoneRegisterActivity target) {
    // With no root given, the activity's decor view is used, so lookups search the whole window.
    this(target, target.getWindow().getDecorView());
  }

  public PhoneRegisterActivity_ViewBinding(final PhoneRegisterActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with an exception naming the field when the id is missing or
    // has the wrong type.
    target.mHeadTitle = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'mHeadTitle'", TextView.class);
    target.mPhoneEditText = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'mPhoneEditText'", EditText.class);
    target.mPasswordEditText = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'mPasswordEditText'", EditText.class);
    target.mVerifyCodeEditText = Utils.findRequiredViewAsType(source, R.id.et_verify_code, "field 'mVerifyCodeEditText'", EditText.class);
    // The view is looked up untyped first, because the same reference is both cast into the field
    // and given the click listener.
    view = Utils.findRequiredView(source, R.id.action_verify_code, "field 'mVerifyCodeButton' and method 'onClick'");
    target.mVerifyCodeButton = Utils.castView(view, R.id.action_verify_code, "field 'mVerifyCodeButton'", TextView.class);
    view2131296284 = view;
    // Every click listener forwards to onClick, which tells the sources apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mShowPasswordAction = Utils.findRequiredViewAsType(source, R.id.action_password_show, "field 'mShowPasswordAction'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.clear_phone, "field 'mClearPhone' and method 'onClick'");
    target.mClearPhone = Utils.castView(view, R.id.clear_phone, "field 'mClearPhone'", ImageView.class);
    view2131296489 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.clear_verify_code, "field 'mClearVerifyCode' and method 'onClick'");
    target.mClearVerifyCode = Utils.castView(view, R.id.clear_verify_code, "field 'mClearVerifyCode'", ImageView.class);
    view2131296490 = view;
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
    view2131296420 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mRegisterText = Utils.findRequiredViewAsType(source, R.id.text_register, "field 'mRegisterText'", TextView.class);
    // The back button and the agreement area have no fields in the activity; they are bound only
    // for their clicks.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
    view2131296362 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.agreement_text_layout, "method 'onClick'");
    view2131296292 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    PhoneRegisterActivity target = this.target;
    // A second unbind throws, because the target has already been set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's view fields lets the activity's onClick null checks see a cleared
    // binding.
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

    // Removing each listener breaks the link from the view back to the activity.
    view2131296284.setOnClickListener(null);
    view2131296284 = null;
    view2131296489.setOnClickListener(null);
    view2131296489 = null;
    view2131296490.setOnClickListener(null);
    view2131296490 = null;
    view2131296420.setOnClickListener(null);
    view2131296420 = null;
    view2131296362.setOnClickListener(null);
    view2131296362 = null;
    view2131296292.setOnClickListener(null);
    view2131296292 = null;
  }
}
