package com.belvono.mono.ui.user.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belvono.mono.R;

/**
 * Binds the layout views into the activity fields and sends clicks from five ids to onClick.
 * findRequiredView fails the bind if any id is missing from the layout.
 */
public class PhoneLoginActivity$$ViewBinder<T extends com.belvono.mono.ui.user.activity.PhoneLoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.head_title, "field 'mHeadTitle'");
    target.mHeadTitle = finder.castView(view, R.id.head_title, "field 'mHeadTitle'");
    view = finder.findRequiredView(source, R.id.et_phone, "field 'mPhoneEditText'");
    target.mPhoneEditText = finder.castView(view, R.id.et_phone, "field 'mPhoneEditText'");
    view = finder.findRequiredView(source, R.id.et_password, "field 'mPwdEditText'");
    target.mPwdEditText = finder.castView(view, R.id.et_password, "field 'mPwdEditText'");
    view = finder.findRequiredView(source, R.id.clear_phone, "field 'mClearPhone' and method 'onClick'");
    target.mClearPhone = finder.castView(view, R.id.clear_phone, "field 'mClearPhone'");
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap on login does not start
    // two requests.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.action_password_show, "field 'mShowPwdButton'");
    target.mShowPwdButton = finder.castView(view, R.id.action_password_show, "field 'mShowPwdButton'");
    view = finder.findRequiredView(source, R.id.btn_login, "field 'mLoginButton' and method 'onClick'");
    target.mLoginButton = finder.castView(view, R.id.btn_login, "field 'mLoginButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    // The underline views stay plain View, with no cast. Only their background and layout params
    // are used.
    view = finder.findRequiredView(source, R.id.phone_line, "field 'mPhoneLine'");
    target.mPhoneLine = view;
    view = finder.findRequiredView(source, R.id.password_line, "field 'mPasswordLine'");
    target.mPasswordLine = view;
    // Back, register and forgot have click handling but no field.
    view = finder.findRequiredView(source, R.id.btn_back, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_register, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_forgot, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Only the fields are cleared here; the click listeners set in bind stay on the views.
   */
  @Override
  public void unbind(T target) {
    target.mHeadTitle = null;
    target.mPhoneEditText = null;
    target.mPwdEditText = null;
    target.mClearPhone = null;
    target.mShowPwdButton = null;
    target.mLoginButton = null;
    target.mPhoneLine = null;
    target.mPasswordLine = null;
  }
}
