/*
 * Drives the settings screen: it binds the views, reads stored preferences and the signed-in user
 * from AppUserContext, and fills the switches and labels from them, writing each switch change
 * straight back to its preference. Turning on a Weibo, QQ or WeChat switch starts that vendor's
 * login through its SDK helper. The auth callbacks, fed by onActivityResult and the EventBus
 * WeChat event, lead to bindThirdAccount, which posts to the server and turns the switch on only
 * on success. Unlinking asks for confirmation and calls the unbind API. EventBus login and
 * push-setting events refresh the display, and one click handler covers logout, update checks, a
 * hidden tap unlock and navigation.
 */
package com.belvono.mono.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.AppDefault;
import com.belvono.mono.model.User;
import com.belvono.mono.model.event.PushSettingEvent;
import com.belvono.mono.model.request.OpenId;
import com.belvono.mono.model.request.UnbindRequest;
import com.belvono.mono.persistence.AppContentPreference;
import com.belvono.mono.persistence.AppMagicPreference;
import com.belvono.mono.persistence.AppMiscPreference;
import com.belvono.mono.persistence.AppPageCachePreference;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.persistence.FileCacheUtil;
import com.belvono.mono.ui.alarm.AlarmReceiver;
import com.belvono.mono.ui.article.ExternalWebActivity;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.common.view.ToggleButton;
import com.belvono.mono.ui.feedback.FeedbackActivity;
import com.belvono.mono.ui.manager.CacheCleanManager;
import com.belvono.mono.ui.music.manager.PlaylistDataHelper;
import com.belvono.mono.ui.tabMono.helper.UpdateFragment;
import com.belvono.mono.ui.user.activity.BaseUserActivity;
import com.belvono.mono.ui.user.activity.BindPhoneActivity;
import com.belvono.mono.ui.user.activity.EditUserInfoActivity;
import com.belvono.mono.ui.user.activity.LoginActivity;
import com.belvono.mono.ui.user.activity.ReadHistoryActivity;
import com.belvono.mono.ui.user.activity.UserBarcodeActivity;
import com.belvono.mono.ui.user.qq.QQAuthInfo;
import com.belvono.mono.ui.user.qq.QQSDKServiceHelper;
import com.belvono.mono.ui.user.qq.QQUser;
import com.belvono.mono.ui.user.sina.WeiboSDKServiceHelper;
import com.belvono.mono.ui.user.sina.WeiboUser;
import com.belvono.mono.ui.user.wechat.WechatAuthResultEvent;
import com.belvono.mono.ui.user.wechat.WechatSDKServiceHelper;
import com.belvono.mono.ui.user.wechat.WechatUser;
import com.belvono.mono.util.DialogUtil;
import com.belvono.mono.util.Encrypt;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ToastUtil;
import com.belvono.mono.util.VersionUtil;
import com.belvono.mono.util.ViewUtil;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.tauth.Tencent;

import ezy.assist.compat.SettingsCompat;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SettingActivity extends BaseUserActivity {
    /**
     * Starts this screen from any Context; pushInActivity is applied only when the caller is an
     * Activity, because a plain Context has no activity to hand over.
     */
    public static void launchSettingActivity(Context context)
    {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
        if (context instanceof Activity)
            BaseActivity.pushInActivity((Activity)context);
    }

    private final String TAG = SettingActivity.class.getName();

    /**
     * Vendor keys sent to bindOpenId and matched again in bindThirdAccount's switch to pick the
     * toggle and label; unbinding uses the separate plain keys "weibo", "qq" and "wechat" instead.
     */
    private static final String VENDER_NAME_WEIBO = "weibo_bind";
    private static final String VENDER_NAME_QQ = "qq_bind";
    private static final String VENDER_NAME_WECHAT = "wechat_bind";
    private static final String GROUP_PUSH_GUIDE = "http://app.example/help/android_push_guide";

    @BindView(R.id.bind_weibo_state) ToggleButton mBindWeiboState;
    @BindView(R.id.toggle_alarm_state) ToggleButton mAlarmToggle;
    @BindView(R.id.toggle_nopic_state) ToggleButton mNopicToggle;
    @BindView(R.id.bind_qq_state) ToggleButton mBindQQState;
    @BindView(R.id.toggle_font_state) ToggleButton mFontToggle;
    @BindView(R.id.toggle_magic_state) ToggleButton mMagicState;
    @BindView(R.id.bind_wechat_state) ToggleButton mBindWeChatState;
    @BindView(R.id.user_barcode_rl) RelativeLayout mBarcodeLayout;
    @BindView(R.id.weixin_rl) RelativeLayout mBindWeChat;
    @BindView(R.id.qq_rl) RelativeLayout mBindQQ;
    @BindView(R.id.weibo_rl) RelativeLayout mBindWeibo;
    @BindView(R.id.logout) TextView mLogout;
    @BindView(R.id.third_party_text) TextView mThirdPartyText;
    @BindView(R.id.third_party_layout) LinearLayout mThirdPartyLayout;
    @BindView(R.id.weixin_name_tv) TextView mWechatName;
    @BindView(R.id.qq_name_tv) TextView mQQName;
    @BindView(R.id.weibo_name_tv) TextView mWeiboName;
    @BindView(R.id.user_name_receiver) TextView mUserName;
    @BindView(R.id.phone_name_receiver) TextView mPhoneName;
    @BindView(R.id.push_status) TextView mPushStatus;
    @BindView(R.id.user_avatar) ImageView mUserAvatar;
    @BindView(R.id.push_tips_dot) ImageView mTipsDot;
    @BindView(R.id.bind_phone_rl) RelativeLayout mBindPhone;
    @BindView(R.id.magic_button) ImageView mMagicButton;
    @BindView(R.id.magic_layout) LinearLayout mMagicLayout;
    @BindView(R.id.setting_promission_tips) RelativeLayout mSettingBar;
    @BindView(R.id.permission_root) View mPermissionView;

    private ProgressDialog mProgressDialog;
    private AppUserContext appUserContext;
    /**
     * Each SDK helper is created fresh on every bind attempt, so a field holds the helper of the
     * latest attempt, which the later callbacks (the WeChat event, the QQ activity result) use.
     */
    private WechatSDKServiceHelper mWechatService;
    private WeiboSDKServiceHelper mWeiboSDKService;
    private QQSDKServiceHelper mQQService;

    /**
     * Set only when this screen starts a WeChat login, so that the WeChat auth result event, which
     * arrives through EventBus, is consumed only in reply to a request from here.
     */
    private boolean isWechatRequest;
    /**
     * Time of the previous tap on the hidden button and the count of quick taps since the last
     * slow one; together they drive the hidden-settings unlock in onClick.
     */
    private long mLastClickTime;
    private int mMagicSetClickTimes;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Views must be bound before initView touches them; the EventBus registration made here is
        // undone in onDestroy so events stop reaching a destroyed screen.
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        ViewUtil.showStatusBarColor(this, R.color.main_bar_color);

        initWeiboSdk();
        initView();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void initView()
    {
        // When hidden settings were unlocked earlier, the tap button is disabled and the toggle is
        // wired at once; otherwise the section stays hidden and its toggle gets no listener until
        // the tap unlock in onClick wires it.
        boolean magicSetOn = AppMagicPreference.isMagicSetOn();
        mMagicButton.setEnabled(!magicSetOn);
        if (magicSetOn) {
            mMagicLayout.setVisibility(View.VISIBLE);
            mMagicState.setToggleOn();
            mMagicState.setOnToggleChanged(AppMagicPreference::updateMagicSetState);
        } else {
            mMagicLayout.setVisibility(View.GONE);
            mMagicState.setToggleOff();
        }

        appUserContext = AppUserContext.sharedContext();

        AppMiscPreference miscPref = AppMiscPreference.sharedContext();

        // 推送设置状态
        int status = miscPref.getSettingPushStatus();
        setPushStatus(status);

        // 提醒设置
        if (miscPref.getSettingAlarmInfor()) {
            mAlarmToggle.toggleOn();
        } else {
            mAlarmToggle.toggleOff();
        }
        // Saving first, then arming or cancelling the alarm, keeps the stored flag and the
        // scheduled alarm in step with the switch.
        mAlarmToggle.setOnToggleChanged(value -> {
            miscPref.saveSettingAlarmInfor(value);
            if (value) {
                AlarmReceiver.AlarmUtil.resetPackageAlarm(SettingActivity.this);
            } else {
                AlarmReceiver.AlarmUtil.cancelAlarm(SettingActivity.this);
            }
        });

        // 流量节省模式
        if (miscPref.getTrafficSaverInfo()) {
            mNopicToggle.toggleOn();
        } else {
            mNopicToggle.toggleOff();
        }
        mNopicToggle.setOnToggleChanged(miscPref::saveTrafficSaverInfo);

        // 使用系统字体
        if (miscPref.getSettingUseSystemFont()) {
            mFontToggle.toggleOn();
        } else {
            mFontToggle.toggleOff();
        }
        // The font choice is saved at once, but the dialog says it only applies on the next
        // launch, so it offers to end the process right away with System.exit(0), or to keep
        // running with "later".
        mFontToggle.setOnToggleChanged(value -> {
            miscPref.saveSettingUseSystemFont(value);
            new AlertDialog.Builder(this)
                    .setMessage("退出MONO后，下次启动生效")
                    .setPositiveButton("退出", (dialog, which) -> System.exit(0))
                    .setNegativeButton("稍后", null)
                    .show();
        });

        // 在线状态
        updateUserState();

        // 【绑定】微博账户
        mBindWeiboState.setOnToggleChanged(value -> {
            if (value) {
                this.mBindWeiboState.setToggleOff();
                showLoading();
                mWeiboSDKService = new WeiboSDKServiceHelper(SettingActivity.this);
                mWeiboSDKService.loginViaWeibo(SettingActivity.this);
            } else {
                this.mBindWeiboState.setToggleOn();
                unBindThirdAccount(this.mBindWeiboState, "weibo");
            }
        });
        // 【绑定】QQ账户
        mBindQQState.setOnToggleChanged(value -> {
            if (value) {
                this.mBindQQState.setToggleOff();
                showLoading();
                mQQService = new QQSDKServiceHelper(SettingActivity.this);
                mQQService.loginViaQQ();
            } else {
                this.mBindQQState.setToggleOn();
                unBindThirdAccount(this.mBindQQState, "qq");
            }
        });
        // 【绑定】微信账户
        mBindWeChatState.setOnToggleChanged(value -> {
            if (value) {
                this.mBindWeChatState.setToggleOff();
                // The flag is raised before the login starts so the auth result event that follows
                // is accepted by onEvent(WechatAuthResultEvent).
                isWechatRequest = true;
                showLoading();
                mWechatService = new WechatSDKServiceHelper(SettingActivity.this);
                mWechatService.loginViaWechat();
            } else {
                this.mBindWeChatState.setToggleOn();
                unBindThirdAccount(this.mBindWeChatState, "wechat");
            }
        });
    }

    @Override
    protected void onResume() {
        // Checked on every resume, so coming back from the system overlay-permission page hides or
        // shows the permission prompt to match the current grant.
        if (SettingsCompat.canDrawOverlays(this)) {
            mPermissionView.setVisibility(View.GONE);
        } else {
            mPermissionView.setVisibility(View.VISIBLE);
        }
        super.onResume();
    }

    /**
     * Shared by initView and the login-state event: an anonymous user gets the logged-out layout,
     * while a signed-in user gets avatar, name, phone row and the three bind switches filled from
     * the stored User.
     */
    private void updateUserState()
    {
        if (appUserContext == null)
            appUserContext = AppUserContext.sharedContext();
        if (appUserContext.isAnonymityUser()) {
            userLogout();
        } else {
            User user = appUserContext.user();
            mLogout.setVisibility(View.VISIBLE);
            mBarcodeLayout.setVisibility(View.VISIBLE);
            mThirdPartyText.setVisibility(View.VISIBLE);
            mThirdPartyLayout.setVisibility(View.VISIBLE);

            // The avatar is loaded and shown only for a non-empty URL; otherwise its visibility is
            // left as it was.
            if (user.avatar_url != null && user.avatar_url.length() > 0) {
                ImageLoaderHelper.loadAvatarImage(user.avatar_url, mUserAvatar);
                mUserAvatar.setVisibility(View.VISIBLE);
            }
            mUserName.setText(user.name);

            // A bound phone shows the number from getPhoneNumber(true) and the row stops reacting
            // to taps; an unbound phone shows the prompt text and the row stays tappable to start
            // binding.
            if (user.phone_bound) {
                String phone = user.getPhoneNumber(true);
                mPhoneName.setText(phone);
                mBindPhone.setClickable(false);
            } else {
                mPhoneName.setText("点击绑定");
                mBindPhone.setClickable(true);
            }

            updateBindState(mBindQQState, user.qq_bound, user);
            updateBindState(mBindWeiboState, user.weibo_bound, user);
            updateBindState(mBindWeChatState, user.wechat_bound, user);
        }
        // The push-guide dot is refreshed here whatever the login state, from the flag that the
        // push_guide click clears.
        if (AppContentPreference.sharedContext().ifShowPushDotTips())
            mTipsDot.setVisibility(View.VISIBLE);
        else
            mTipsDot.setVisibility(View.GONE);
    }

    /**
     * Unbinding is allowed only when bindCount() reports more than one linked account, so the user
     * always keeps a way to sign in; otherwise a warning dialog is shown and nothing is sent.
     */
    private void unBindThirdAccount(ToggleButton toggleButton, String venderName) {
        User user = appUserContext.user();
        if (user != null && user.bindCount() > 1) {
            // Only the three known vendor keys map to a display name; any other key leaves it
            // null, and then no dialog opens and nothing happens.
            String accountName = null;
            if ("weibo".equals(venderName)) {
                accountName = "微博";
            } else if ("wechat".equals(venderName)) {
                accountName = "微信";
            } else if ("qq".equals(venderName)) {
                accountName = "QQ";
            }
            if (accountName != null) {
                new AlertDialog.Builder(SettingActivity.this)
                        .setMessage("解绑后你将无法使用" + accountName + "登录MONO了")
                        .setPositiveButton("确定", (dialog, which) -> {
                            dialog.dismiss();
                            // The request runs on the IO scheduler and its result is handled on
                            // the main thread, since the handler updates views.
                            ApiClient.init().unBindThirdAccount(new UnbindRequest(venderName))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(userResponse -> {
                                // On error code 0 the returned user replaces the stored one
                                // without changing the login state, and the switch is redrawn as
                                // unbound; any other code or a network error only shows a busy
                                // message.
                                if (userResponse.error_code == 0) {
                                    appUserContext.saveUserWithOutLoginState(userResponse.user_info);
                                    updateBindState(toggleButton, false, userResponse.user_info);
                                } else {
                                    showTips("网络忙,请稍后再试");
                                }
                            }, e -> {
                                showTips("网络忙,请稍后再试");
                            });
                        })
                        .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                        .show();
            }
        } else {
            DialogUtil.showWarnTips(SettingActivity.this, "解绑失败", "不能解绑当前账号");
        }
    }

    /**
     * Maps a stored push mode to its label; a value that matches none of the three Constants cases
     * leaves the label empty.
     */
    private void setPushStatus(int status) {
        String txt;
        switch (status) {
            case Constants.AUTO_OPEN_PUSH:
                txt = "自动开启";
                break;
            case Constants.ALWAYS_ASK_PUSH:
                txt = "每次都询问";
                break;
            case Constants.AUTO_CLOSE_PUSH:
                txt = "不自动开启";
                break;
            default:
                txt = "";
                break;
        }
        mPushStatus.setText(txt);
    }

    /**
     * Each toggle is matched to its name label by reference. When bound, the vendor nickname is
     * shown or the label hidden if the nickname is empty; when unbound, the label reads "not
     * bound" and the switch is turned off.
     */
    private void updateBindState(ToggleButton button, boolean bind, User user) {
        if (bind) {
            if (button == mBindQQState) {
                if (!TextUtils.isEmpty(user.qq_user_name)) {
                    mQQName.setVisibility(View.VISIBLE);
                    mQQName.setText(user.qq_user_name);
                } else {
                    mQQName.setVisibility(View.GONE);
                }
            } else if (button == mBindWeChatState) {
                if (!TextUtils.isEmpty(user.wechat_user_name)) {
                    mWechatName.setVisibility(View.VISIBLE);
                    mWechatName.setText(user.wechat_user_name);
                } else {
                    mWechatName.setVisibility(View.GONE);
                }
            } else if (button == mBindWeiboState) {
                if (!TextUtils.isEmpty(user.weibo_user_name)) {
                    mWeiboName.setVisibility(View.VISIBLE);
                    mWeiboName.setText(user.weibo_user_name);
                } else {
                    mWeiboName.setVisibility(View.GONE);
                }
            }
            button.setToggleOn();
        } else {
            if (button == mBindQQState) {
                mQQName.setText("尚未绑定");
            } else if (button == mBindWeChatState) {
                mWechatName.setText("尚未绑定");
            } else if (button == mBindWeiboState) {
                mWeiboName.setText("尚未绑定");
            }
            button.setToggleOff();
        }
    }

    @Subscribe
    public void onLoginStateChanged(AppUserContext.UserEvent userEvent)
    {
        // Fired through EventBus when the login state changes, so this screen redraws after a
        // login or edit done on another screen.
        updateUserState();
    }

    @Subscribe
    public void onEvent(PushSettingEvent event) {
        // A null event is ignored; otherwise the label follows the mode chosen on the push
        // settings screen.
        if (event != null) {
            setPushStatus(event.status);
        }
    }

    private void logoutAction()
    {
        new AlertDialog.Builder(this)
                .setMessage("退出后，就再不能收藏和评论了")
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    // The local wipe runs inside the callback given to registerDevice, not right
                    // after the dialog closes: content preference logout, page cache, file cache
                    // and playlist data are cleared, then the views are reset.
                    AppUserContext.sharedContext().registerDevice(() -> {
                        AppContentPreference.sharedContext().logout();
                        AppPageCachePreference.clearPageContentCache();
                        FileCacheUtil.clearAll();
                        PlaylistDataHelper.getHelper().removeAllData();
                        mLogout.setVisibility(View.GONE);
                        userLogout();
                    }, SettingActivity.this);
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    /**
     * Resets the views to the signed-out look; it only changes the UI, and any stored data is
     * cleared by logoutAction before this is called.
     */
    private void userLogout() {
        mUserAvatar.setVisibility(View.GONE);
        mBarcodeLayout.setVisibility(View.GONE);
        mThirdPartyText.setVisibility(View.GONE);
        mThirdPartyLayout.setVisibility(View.GONE);
        mUserName.setText("登录");
        mBindQQState.setToggleOff();
        mBindWeiboState.setToggleOff();
        mBindWeChatState.setToggleOff();
        mPhoneName.setText("点击绑定");
        mBindPhone.setClickable(false);
    }

    @OnClick({R.id.back_button, R.id.logout, R.id.feedback, R.id.group_guide, R.id.push_guide,
            R.id.user_barcode, R.id.read_history, R.id.push_setting, R.id.bind_phone, R.id.btn_magic, R.id.edit_user_info, R.id.broom, R.id.check_update, R.id.permission_guide, R.id.privacy, R.id.watch_video})
    public void onClick(View view)
    {
        switch (view.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
            case R.id.user_barcode:
                UserBarcodeActivity.launchUserBarcodeActivity(this);
                break;
            case R.id.logout:
                logoutAction();
                break;
            case R.id.permission_guide:
                // The overlay-permission page is opened through SettingsCompat; if that throws, a
                // toast asks the user to turn the permission on by hand.
                try {
                    SettingsCompat.manageDrawOverlays(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showMessage(this, "跳转失败，请手动开启悬浮窗权限");
                }
                break;
            case R.id.check_update:
                checkUpdate();
                break;
            case R.id.push_guide:
                // Clearing the stored flag and hiding the dot together keeps the dot hidden when
                // updateUserState runs again.
                AppContentPreference.sharedContext().clearPushDotTips();
                mTipsDot.setVisibility(View.GONE);
                ExternalWebActivity.launchExternalWebActivity(this, GROUP_PUSH_GUIDE);
                break;
            case R.id.watch_video:
                WelcomeVideoActivity.startActionForReview(this);
                break;
            case R.id.edit_user_info:
                // Anonymous users are sent to login instead of profile editing.
                if (appUserContext.isAnonymityUser())
                    LoginActivity.launchLoginActivity(this);
                else
                    EditUserInfoActivity.launchEditUserInfoActivity(this, false);
                break;
            case R.id.read_history:
                ReadHistoryActivity.launchReadHistoryActivity(this);
                break;
            case R.id.push_setting:
                SettingPushActivity.launchSettingPushActivity(this);
                break;
            case R.id.bind_phone:
                BindPhoneActivity.launchBindPhoneActivity(this);
                break;
            case R.id.btn_magic:
                // seven quick taps unlock the hidden settings
                long current = System.currentTimeMillis();
                // Taps less than 500 ms apart raise the count and a slower tap resets it to 0. The
                // first tap ever sees mLastClickTime as 0, so it only resets; the count reaches 7
                // on the seventh quick follow-up tap, the eighth tap in all. Then the section is
                // shown, the state saved, the toggle wired and the button disabled so further taps
                // do nothing.
                if (current - mLastClickTime < 500) {
                    mMagicSetClickTimes++;
                    if (mMagicSetClickTimes == 7) {
                        Toast.makeText(this, "启用更多设置", Toast.LENGTH_SHORT).show();
                        mMagicButton.setEnabled(false);
                        mMagicLayout.setVisibility(View.VISIBLE);
                        AppMagicPreference.updateMagicSetState(true);
                        mMagicState.setToggleOn();
                        mMagicState.setOnToggleChanged(AppMagicPreference::updateMagicSetState);
                    }
                } else {
                    mMagicSetClickTimes = 0;
                }
                // The time is stored on every tap, fast or slow, so each gap is measured from the
                // tap just before.
                mLastClickTime = current;
                break;
            case R.id.broom:
                CacheCleanManager.instance().clean(MONOApplication.getInstance());
                break;
            case R.id.group_guide:
                ExternalWebActivity.launchExternalWebActivity(this, "http://app.example/help/group_master_guide");
                break;
            case R.id.privacy:
                MONORouter.startAgreementActivity(this);
                break;
            case R.id.feedback:
                FeedbackActivity.sendBugFeedback(this, 1);
                break;
        }
    }

    /**
     * Any earlier dialog is dismissed first so only one loading dialog is held; it can be
     * cancelled with Back but not by touching outside, and any error while showing it is only
     * logged.
     */
    public void showLoading() {
        try {
            dismissLoading();
            mProgressDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            mProgressDialog.setMessage("绑定中...");
            mProgressDialog.setCancelable(true);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses and drops the dialog, so calling it again, or when no dialog exists, does nothing.
     */
    public void dismissLoading() {
        try {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Dismisses a still-open loading dialog when the window goes away.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        super.onDetachedFromWindow();
    }

    /**
     * When hasNewVersion is true, the update dialog opens with the suggest text from the app
     * defaults; if any link in that chain is missing the exception is swallowed and the text stays
     * empty. Otherwise a tip reports the current version, or a plain message when the version name
     * is empty.
     */
    private void checkUpdate() {
        boolean hasNewVersion = hasNewVersion();
        if (hasNewVersion) {
            String suggestText = "";
            try {
                suggestText = appUserContext.appDefault().update_info.suggest_text;
            } catch (Exception e) {
            }
            UpdateFragment.showDialog(getSupportFragmentManager(), suggestText, false);
        } else {
            String versionName = VersionUtil.getVersionName(this);
            if (!TextUtils.isEmpty(versionName)) {
                showTips(String.format(Locale.CHINA, "当前版本:%s，已经是最新的MONO", versionName));
            } else {
                showTips("已经是最新的MONO");
            }
        }
    }

    /**
     * Compares the server's current version with the installed version name part by part as
     * integers; the first differing part decides. Without app defaults the answer is false.
     */
    public boolean hasNewVersion() {
        AppDefault appDefault = appUserContext.appDefault();
        if (appDefault == null) {
            return false;
        }
        String[] latestVersionArray = appDefault.getVersion_info().current_version.split("\\.");
        String[] currentVersionArray = VersionUtil.getVersionName(this).split("\\.");
        // Example: server "2.3.1" and installed "2.3" give minLength 2; parts 2 and 3 match, then
        // the extra "1" is non-zero, so true. Server "2.3.0" gives "0", so false. Server "2.4"
        // against "2.3.9" returns true at index 1.
        int minLength = latestVersionArray.length > currentVersionArray.length ? currentVersionArray.length : latestVersionArray.length;

        for (int i = 0; i < minLength; i++) {
            int latestVersion = Integer.valueOf(latestVersionArray[i]);
            int currentVersion = Integer.valueOf(currentVersionArray[i]);
            if (latestVersion != currentVersion) {
                return (latestVersion > currentVersion);
            }
        }
        // the latest version has extra parts: it is newer if any of them is non-zero
        if (latestVersionArray.length > minLength) {
            StringBuilder remainVersion = new StringBuilder();
            for (int i = minLength; i < latestVersionArray.length; i++) {
                remainVersion.append(latestVersionArray[i]);
            }
            int value = Integer.valueOf(remainVersion.toString());
            return (value != 0);
        }

        // Equal versions, or an installed version with more parts than the server's, count as not
        // newer.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // QQ login request code
        if (requestCode == 11101) {
            // QQ login results go straight to the Tencent SDK with mQQService as the listener, and
            // are not passed on to the Weibo callback.
            Tencent.onActivityResultData(requestCode, resultCode, data, mQQService);
            return;
        }

        // Any other result goes to the Weibo API object when one exists, which delivers the Weibo
        // auth result.
        if (mWBAPI != null) {
            mWBAPI.authorizeCallback(requestCode, resultCode, data);
        }
    }

    // 微信授权结果
    @Subscribe
    public void onEvent(WechatAuthResultEvent event) {
        // 初次微信账号授权登录
        if (isWechatRequest && mWechatService != null) {
            // The flag is cleared before the code is exchanged for a token, so a repeated event
            // cannot start a second exchange.
            isWechatRequest = false;
            mWechatService.getUserAccessToken(event.code);
        }
    }

    @Override
    public void onQQAuthSucceed(QQAuthInfo authInfo, QQUser user)
    {
        // The raw open id is sent as its own argument while the OpenId body carries an encrypted
        // copy; if encryption throws, the error is logged and the body is built with a null id.
        // The Weibo and WeChat callbacks below do the same.
        String openId = authInfo.getOpenid();
        String safeId = null;
        try {
            safeId = Encrypt.encryptStringForMONO(openId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        OpenId oId = new OpenId(authInfo.getAccessToken(), safeId);
        oId.qq_user_name = user.getNickname();
        bindThirdAccount(VENDER_NAME_QQ, openId, oId, null);
    }

    @Override
    public void onWeiboAuthSucceed(Oauth2AccessToken token, WeiboUser user)
    {
        String openId = token.getUid();
        String safeId = null;
        try {
            safeId = Encrypt.encryptStringForMONO(openId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        OpenId oId = new OpenId(token.getAccessToken(), safeId);
        oId.weibo_user_name = user.screen_name;
        // Only the Weibo path passes its token on, so bindThirdAccount can store it on the user
        // after a successful bind.
        bindThirdAccount(VENDER_NAME_WEIBO, openId, oId, token);
    }

    @Override
    public void onWechatAuthSucceed(String accessToken, WechatUser user)
    {
        String openId = user.openid;
        String safeId = null;
        try {
            safeId = Encrypt.encryptStringForMONO(openId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        OpenId oId = new OpenId(accessToken, safeId);
        oId.wechat_user_name = user.nickname;
        bindThirdAccount(VENDER_NAME_WECHAT, openId, oId, null);
    }

    @Override
    public void onLoginFailed()
    {
        // Closes the loading dialog; the switch was already put back off when the login started,
        // so nothing else needs undoing.
        dismissLoading();
    }

    @Override
    public void onLoginCancelled() {
        dismissLoading();
    }

    /**
     * Finishes a bind after vendor auth: the loading dialog closes, the vendor key picks the
     * toggle and label, and the server error code picks the outcome. Here oId is the raw open id
     * string and openId the request body.
     */
    public void bindThirdAccount(final String account, final String oId, final OpenId openId, final Oauth2AccessToken weiboToken) {
        ApiClient.init().bindOpenId(account, oId, openId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    dismissLoading();
                    int errorCode = response.error_code;
                    ToggleButton toggleButton = null;
                    String bindName = "账号";

                    switch (account) {
                        case VENDER_NAME_WEIBO:
                            toggleButton = mBindWeiboState;
                            bindName = "微博账号";
                            break;
                        case VENDER_NAME_QQ:
                            toggleButton = mBindQQState;
                            bindName = "QQ账号";
                            break;
                        case VENDER_NAME_WECHAT:
                            toggleButton = mBindWeChatState;
                            bindName = "微信账号";
                            break;
                    }

                    // Code 0 saves the returned user without touching the login state, attaching
                    // the Weibo token when given, then turns the switch on; code 1 means the
                    // vendor account is linked to another user, code 2 that this user already has
                    // that vendor linked, and any other code is reported as internal.
                    if (errorCode == 0) {
                        User oldUser = response.user_info;
                        if (weiboToken != null) {
                            oldUser.weiboAuthInfo = weiboToken;
                        }
                        appUserContext.saveUserWithOutLoginState(oldUser);
                        if (toggleButton != null) {
                            updateBindState(toggleButton, true, response.user_info);
                        }
                        showTips("绑定成功");

                    } else if (errorCode == 1) {
                        // 已被其他账号绑定
                        showTips(bindName + "已被其他账户绑定");
                    } else if (errorCode == 2) {
                        showTips("该账户已绑定" + bindName);
                    } else {
                        showTips("内部错误，请及时反馈给我们");
                    }
                }, new ErrorHandlerProxy(throwable -> {
                    // Network or parsing failures go through ErrorHandlerProxy; the dialog is
                    // closed and a retry tip shown, and the switch stays off.
                    dismissLoading();
                    showTips("绑定失败，请重试");
                })
        );
    }
}
