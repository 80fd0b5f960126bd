/*
 * Wires the SettingActivity layout into the activity through Butter Knife. The constructor looks
 * up each required view in the source hierarchy and assigns it to the matching field on the
 * target. For clickable rows it installs a debouncing listener that forwards the click to the
 * single target.onClick, which must tell rows apart by the view it receives. Each view given a
 * listener is also kept in a private field, so that unbind can later detach the listener. unbind
 * may run only once per binding; it clears the target's view fields and the listeners so the
 * activity's views are released on teardown.
 */
package com.belvono.mono.app;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvono.mono.R;
import com.belvono.mono.ui.common.view.ToggleButton;

public class SettingActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value doubles as the marker that the
   * bindings are already cleared.
   */
  private SettingActivity target;

  /**
   * Each of these view fields holds one clicked view, only so that unbind can remove its listener;
   * nothing else reads them.
   */
  private View view7f0f004f;

  private View view7f0f0086;

  private View view7f0f01cc;

  private View view7f0f01d5;

  private View view7f0f01d8;

  private View view7f0f01da;

  private View view7f0f01de;

  private View view7f0f01e0;

  private View view7f0f0f11;

  private View view7f0f0ea4;

  private View view7f0f01e6;

  private View view7f0f01e8;

  private View view7f0f01ea;

  private View view7f0f01ec;

  private View view7f0f01c0;

  private View view7f0f01ef;

  /**
   * Binds against the window's decor view, so the activity must already have set its content view,
   * or the required lookups below fail.
   */
  public SettingActivity_ViewBinding(SettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * target is final so that every anonymous listener below can capture it and call its onClick.
   */
  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    // Scratch variable reused for every view that needs both a lookup and a listener.
    View view;
    // Each required lookup throws if the id is absent or the view is not of the given class, and
    // the quoted description names the field in that error; binding stops at the first failure, so
    // earlier fields stay assigned.
    target.mPushStatus = Utils.findRequiredViewAsType(source, R.id.push_setting_status, "field 'mPushStatus'", TextView.class);
    target.mAlarmToggle = Utils.findRequiredViewAsType(source, R.id.alarm_toggle, "field 'mAlarmToggle'", ToggleButton.class);
    target.mNopicToggle = Utils.findRequiredViewAsType(source, R.id.nopic_toggle, "field 'mNopicToggle'", ToggleButton.class);
    target.mFontToggle = Utils.findRequiredViewAsType(source, R.id.font_toggle, "field 'mFontToggle'", ToggleButton.class);
    target.mSettingBar = Utils.findRequiredViewAsType(source, R.id.setting_bar, "field 'mSettingBar'", RelativeLayout.class);
    // A view that is both a field and a click target is found once untyped and then cast, so the
    // field and the listener refer to the same instance.
    view = Utils.findRequiredView(source, R.id.logout, "field 'mLogout' and method 'onClick'");
    target.mLogout = Utils.castView(view, R.id.logout, "field 'mLogout'", TextView.class);
    view7f0f01cc = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a fast double tap
    // on a row reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every row forwards to the same target.onClick, passing the clicked view p0, so that
        // method has to branch on the view's id.
        target.onClick(p0);
      }
    });
    target.mUserAvatar = Utils.findRequiredViewAsType(source, R.id.user_avatar, "field 'mUserAvatar'", ImageView.class);
    target.mUserName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'mUserName'", TextView.class);
    target.mTipsDot = Utils.findRequiredViewAsType(source, R.id.tips_dot, "field 'mTipsDot'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.user_barcode, "field 'mBarcodeLayout' and method 'onClick'");
    target.mBarcodeLayout = Utils.castView(view, R.id.user_barcode, "field 'mBarcodeLayout'", RelativeLayout.class);
    view7f0f0086 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mBindWeibo = Utils.findRequiredViewAsType(source, R.id.bind_weibo, "field 'mBindWeibo'", RelativeLayout.class);
    target.mBindWeChat = Utils.findRequiredViewAsType(source, R.id.bind_wechat, "field 'mBindWeChat'", RelativeLayout.class);
    target.mBindQQ = Utils.findRequiredViewAsType(source, R.id.bind_qq, "field 'mBindQQ'", RelativeLayout.class);
    target.mBindWeiboState = Utils.findRequiredViewAsType(source, R.id.bind_weibo_state, "field 'mBindWeiboState'", ToggleButton.class);
    target.mBindWeChatState = Utils.findRequiredViewAsType(source, R.id.bind_wechat_state, "field 'mBindWeChatState'", ToggleButton.class);
    target.mBindQQState = Utils.findRequiredViewAsType(source, R.id.bind_qq_state, "field 'mBindQQState'", ToggleButton.class);
    target.mThirdPartyText = Utils.findRequiredViewAsType(source, R.id.third_party_text, "field 'mThirdPartyText'", TextView.class);
    target.mThirdPartyLayout = Utils.findRequiredViewAsType(source, R.id.third_party_layout, "field 'mThirdPartyLayout'", LinearLayout.class);
    target.mWeiboName = Utils.findRequiredViewAsType(source, R.id.weibo_name, "field 'mWeiboName'", TextView.class);
    target.mWechatName = Utils.findRequiredViewAsType(source, R.id.wechat_name, "field 'mWechatName'", TextView.class);
    target.mQQName = Utils.findRequiredViewAsType(source, R.id.qq_name, "field 'mQQName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.bind_phone, "field 'mBindPhone' and method 'onClick'");
    target.mBindPhone = Utils.castView(view, R.id.bind_phone, "field 'mBindPhone'", RelativeLayout.class);
    view7f0f0f11 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mPhoneName = Utils.findRequiredViewAsType(source, R.id.phone_name, "field 'mPhoneName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_magic, "field 'mMagicButton' and method 'onClick'");
    target.mMagicButton = Utils.castView(view, R.id.btn_magic, "field 'mMagicButton'", ImageView.class);
    view7f0f0ea4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mMagicLayout = Utils.findRequiredViewAsType(source, R.id.magic_layout, "field 'mMagicLayout'", LinearLayout.class);
    target.mMagicState = Utils.findRequiredViewAsType(source, R.id.magic_state, "field 'mMagicState'", ToggleButton.class);
    view = Utils.findRequiredView(source, R.id.permission_guide, "field 'mPermissionView' and method 'onClick'");
    // mPermissionView is declared as a plain View, so the untyped lookup result is assigned
    // directly and needs no cast.
    target.mPermissionView = view;
    view7f0f01c0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The rows from here on are bound only for clicks; the target keeps no field for them, so the
    // private view field is their only reference here.
    view = Utils.findRequiredView(source, R.id.push_setting, "method 'onClick'");
    view7f0f01d5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.broom, "method 'onClick'");
    view7f0f01d8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.watch_video, "method 'onClick'");
    view7f0f01da = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.read_history, "method 'onClick'");
    view7f0f01de = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.feedback, "method 'onClick'");
    view7f0f01e0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.group_guide, "method 'onClick'");
    view7f0f01e6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.check_update, "method 'onClick'");
    view7f0f01e8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.back_button, "method 'onClick'");
    view7f0f01ea = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_user_info, "method 'onClick'");
    view7f0f01ec = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.push_guide, "method 'onClick'");
    view7f0f01ef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.privacy, "method 'onClick'");
    view7f0f004f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // The target is read into a local before the field is cleared, so a second call sees null and
    // throws instead of clearing twice.
    SettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the target's fields drops the activity's own references to the bound views.
    target.mPushStatus = null;
    target.mAlarmToggle = null;
    target.mNopicToggle = null;
    target.mFontToggle = null;
    target.mSettingBar = null;
    target.mLogout = null;
    target.mUserAvatar = null;
    target.mUserName = null;
    target.mTipsDot = null;
    target.mBarcodeLayout = null;
    target.mBindWeibo = null;
    target.mBindWeChat = null;
    target.mBindQQ = null;
    target.mBindWeiboState = null;
    target.mBindWeChatState = null;
    target.mBindQQState = null;
    target.mThirdPartyText = null;
    target.mThirdPartyLayout = null;
    target.mWeiboName = null;
    target.mWechatName = null;
    target.mQQName = null;
    target.mBindPhone = null;
    target.mPhoneName = null;
    target.mMagicButton = null;
    target.mMagicLayout = null;
    target.mMagicState = null;
    target.mPermissionView = null;

    // Listeners are detached before the references are dropped: each anonymous listener captures
    // target, so a listener left in place would keep the activity reachable from any view that
    // outlives it.
    view7f0f01cc.setOnClickListener(null);
    view7f0f01cc = null;
    view7f0f0086.setOnClickListener(null);
    view7f0f0086 = null;
    view7f0f0f11.setOnClickListener(null);
    view7f0f0f11 = null;
    view7f0f0ea4.setOnClickListener(null);
    view7f0f0ea4 = null;
    view7f0f01c0.setOnClickListener(null);
    view7f0f01c0 = null;
    view7f0f01d5.setOnClickListener(null);
    view7f0f01d5 = null;
    view7f0f01d8.setOnClickListener(null);
    view7f0f01d8 = null;
    view7f0f01da.setOnClickListener(null);
    view7f0f01da = null;
    view7f0f01de.setOnClickListener(null);
    view7f0f01de = null;
    view7f0f01e0.setOnClickListener(null);
    view7f0f01e0 = null;
    view7f0f01e6.setOnClickListener(null);
    view7f0f01e6 = null;
    view7f0f01e8.setOnClickListener(null);
    view7f0f01e8 = null;
    view7f0f01ea.setOnClickListener(null);
    view7f0f01ea = null;
    view7f0f01ec.setOnClickListener(null);
    view7f0f01ec = null;
    view7f0f01ef.setOnClickListener(null);
    view7f0f01ef = null;
    view7f0f004f.setOnClickListener(null);
    view7f0f004f = null;
  }
}
