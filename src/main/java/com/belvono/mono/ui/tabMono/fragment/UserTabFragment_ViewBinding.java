/*
 * Looks up the twelve views that UserTabFragment uses by id in the given layout and assigns them
 * to its fields, then clears all twelve again on unbind. No click listeners are set, so unbinding
 * only resets fields. It works once per binding; after that the target is null and another call
 * throws IllegalStateException.
 */
package com.belvono.mono.ui.tabMono.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;
import com.belvono.mono.ui.tabMono.refresh_view.PullToRefreshView;

public class UserTabFragment_ViewBinding implements Unbinder {
  private UserTabFragment target;

  /**
   * Each lookup is required, so a layout missing any of these ids fails here instead of leaving a
   * null field for the fragment to hit later.
   */
  public UserTabFragment_ViewBinding(UserTabFragment target, View source) {
    this.target = target;

    target.mPullToRefreshView = Utils.findRequiredViewAsType(source, R.id.pull_to_refresh, "field 'mPullToRefreshView'", PullToRefreshView.class);
    target.mUserTabListView = Utils.findRequiredViewAsType(source, R.id.user_tab_list_view, "field 'mUserTabListView'", ListView.class);
    target.loginButton = Utils.findRequiredViewAsType(source, R.id.login, "field 'loginButton'", TextView.class);
    target.loginSettingButton = Utils.findRequiredViewAsType(source, R.id.btn_login_setting, "field 'loginSettingButton'", ImageView.class);
    target.mSettingButton = Utils.findRequiredViewAsType(source, R.id.btn_setting, "field 'mSettingButton'", ImageView.class);
    target.mUserNameTextView = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'mUserNameTextView'", TextView.class);
    target.mUserUnLoginLayout = Utils.findRequiredViewAsType(source, R.id.user_login_layout, "field 'mUserUnLoginLayout'", RelativeLayout.class);
    target.mHeadLayout = Utils.findRequiredViewAsType(source, R.id.head_layout, "field 'mHeadLayout'", RelativeLayout.class);
    // The hidden background is looked up as a plain View with no type check, unlike the other
    // fields, which are checked against their expected class.
    target.mHiddenBlackBackground = Utils.findRequiredView(source, R.id.hidden_background, "field 'mHiddenBlackBackground'");
    target.mFindUserButton = Utils.findRequiredViewAsType(source, R.id.btn_user, "field 'mFindUserButton'", ImageView.class);
    target.mBindPhoneButton = Utils.findRequiredViewAsType(source, R.id.btn_phone, "field 'mBindPhoneButton'", ImageView.class);
    target.mBindPhoneDot = Utils.findRequiredViewAsType(source, R.id.phone_dot, "field 'mBindPhoneDot'", ImageView.class);
  }

  @Override
  public void unbind() {
    UserTabFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field lets the fragment drop its references to the views after unbinding. This
    // list must stay in step with the assignments in the constructor.
    target.mPullToRefreshView = null;
    target.mUserTabListView = null;
    target.loginButton = null;
    target.loginSettingButton = null;
    target.mSettingButton = null;
    target.mUserNameTextView = null;
    target.mUserUnLoginLayout = null;
    target.mHeadLayout = null;
    target.mHiddenBlackBackground = null;
    target.mFindUserButton = null;
    target.mBindPhoneButton = null;
    target.mBindPhoneDot = null;
  }
}
