/*
 * Runs the sign-in screen: phone-and-password login plus QQ, Weibo and WeChat sign-in, with most
 * entry points gated by a privacy checkbox. Phone login validates the fields, calls the login API
 * on an IO thread and handles the reply on the main thread. Third-party sign-in starts an SDK
 * helper. Its success callback binds the account through bindOpenID, saves the returned user and,
 * for new users, pushes the third-party nickname and avatar to the profile. One progress dialog,
 * held in mProgressDialog, covers each attempt. The WeChat result arrives as an EventBus event, so
 * the activity registers in onCreate and unregisters in onDestroy.
 */
package com.belvono.mono.ui.user.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.app.MONOApplication;
import com.belvono.mono.model.PhoneRequest;
import com.belvono.mono.model.User;
import com.belvono.mono.model.request.UserInfo;
import com.belvono.mono.persistence.AppMiscPreference;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.common.vender.PushHelper;
import com.belvono.mono.ui.user.qq.QQAuthInfo;
import com.belvono.mono.ui.user.qq.QQSDKServiceHelper;
import com.belvono.mono.ui.user.qq.QQUser;
import com.belvono.mono.ui.user.sina.WeiboSDKServiceHelper;
import com.belvono.mono.ui.user.sina.WeiboUser;
import com.belvono.mono.ui.user.wechat.WechatAuthResultEvent;
import com.belvono.mono.ui.user.wechat.WechatSDKServiceHelper;
import com.belvono.mono.ui.user.wechat.WechatUser;
import com.belvono.mono.util.DialogUtil;
import com.belvono.mono.util.TextUtil;
import com.belvono.mono.util.ToastUtil;
import com.belvono.mono.util.ViewUtil;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.tauth.Tencent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements OnFocusChangeListener so both input fields share one handler that restyles their
 * underline.
 */
public class LoginActivity extends BaseUserActivity implements View.OnFocusChangeListener {

    private static final String TAG = LoginActivity.class.getName();
    private ProgressDialog mProgressDialog;
    private WechatSDKServiceHelper mWechatService;
    private QQSDKServiceHelper mQQService;
    private WeiboSDKServiceHelper mWeiboSDKService;
    /**
     * Set when a WeChat login starts and cleared when the first auth event is consumed, so events
     * arriving with no pending request are ignored.
     */
    private boolean isWechatRequest;
    /**
     * Filled in by LoginActivity_ViewBinding during ButterKnife.bind in onCreate; these fields are
     * null before that and after unbind.
     */
    EditText mPhoneEditText;
    EditText mPwdEditText;
    ImageView mClearPhone;
    ImageView mShowPwdButton;
    TextView mLoginButton;
    View mPhoneLine;
    View mPasswordLine;
    AppCompatCheckBox mPrivacyCheckBox;


    /**
     * Launch LoginActivity
     */
    public static void launchLoginActivity(Context context) {
        // The fade transition applies only when the caller is an Activity; other contexts start
        // the screen with the default animation.
        context.startActivity(new Intent(context, LoginActivity.class));
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.mono_alpha);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; without it the bus would keep holding this
        // activity.
        EventBus.getDefault().register(this);
        setContentView(R.layout.fragment_login);
        // Must run before initView, which dereferences the bound fields.
        ButterKnife.bind(this);
        initWeiboSdk();
        initView();
    }

    /**
     * Read in onLoginSucceed to decide whether a social sign-in opens the profile editor.
     */
    private AppMiscPreference mAppMiscPreference;

    private void initView() {
        mAppMiscPreference = AppMiscPreference.sharedContext();
        mPhoneEditText.setOnFocusChangeListener(this);
        mPwdEditText.setOnFocusChangeListener(this);
        // Each watcher keeps its field's side icon and the login button in step with the text.
        // onTextChanged shows or hides the icon, and afterTextChanged records whether the field is
        // empty and re-evaluates the button.
        mPhoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mClearPhone.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Together with mPwdIsNotEmpty this drives updateRegisterState: typing one digit
                // while the password is already filled enables the login button.
                mPhoneIsNotEmpty = !TextUtils.isEmpty(s.toString());
                updateRegisterState();
            }
        });
        mPwdEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mShowPwdButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                mPwdIsNotEmpty = !TextUtils.isEmpty(s.toString());
                updateRegisterState();
            }
        });
        // Show the password in plain text while the button is held down
        mShowPwdButton.setOnTouchListener((v, event) -> {
            // Returning true consumes the gesture, so the UP or CANCEL events also arrive here. A
            // cancelled touch masks the text just like a release.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mPwdEditText.setCursorVisible(false);
                    // A null transformation method renders the raw characters.
                    mPwdEditText.setTransformationMethod(null);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mPwdEditText.setTransformationMethod(new PasswordTransformationMethod());
                    // Swapping the transformation can move the caret, so it is put back at the
                    // end; the length check skips the call on an empty field.
                    int length = mPwdEditText.length();
                    if (length > 0) {
                        mPwdEditText.setSelection(length);
                    }
                    mPwdEditText.setCursorVisible(true);
                    break;
            }
            return true;
        });
        // A phone number passed in the "number" extra pre-fills the field. setText fires the
        // watcher, so mPhoneIsNotEmpty becomes true here.
        String phoneNumber = getIntent().getStringExtra("number");
        if (!TextUtils.isEmpty(phoneNumber)) {
            mPhoneEditText.setText(phoneNumber);
            mPhoneEditText.setSelection(phoneNumber.length());
        }
    }

    /**
     * When a new intent reaches the running screen, a non-empty number replaces the phone text and
     * focus moves to the password field; an absent or empty extra leaves both fields unchanged.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            String number = intent.getStringExtra("number");
            if (!TextUtils.isEmpty(number)) {
                mPhoneEditText.setText(number);
                mPhoneEditText.setSelection(number.length());
                mPwdEditText.requestFocus();
            }
        }
    }

    /**
     * Click target for every view wired in LoginActivity_ViewBinding. Login, register and the
     * three social buttons return early with a toast while the privacy checkbox is unchecked;
     * forgot-password, close, clear and the agreement link are not gated.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                if (!mPrivacyCheckBox.isChecked()) {
                    ToastUtil.showMessage(this, "请确认隐私协议");
                    return;
                }
                loginWithPhoneNumber();
                break;

            case R.id.btn_register:
                if (!mPrivacyCheckBox.isChecked()) {
                    ToastUtil.showMessage(this, "请确认隐私协议");
                    return;
                }
                PhoneRegisterActivity.launchPhoneRegisterActivity(this);
                break;

            case R.id.btn_forgot:
                PhoneForgetActivity.launchPhoneForgetActivity(this);
                break;

            case R.id.login_close:
                onBackPressed();
                break;

            case R.id.clear_phone:
                if (mPhoneEditText != null) {
                    mPhoneEditText.setText("");
                    ViewUtil.showSoftKeyboard(mPhoneEditText);
                }
                break;

            case R.id.logon_weibo:
                if (!mPrivacyCheckBox.isChecked()) {
                    ToastUtil.showMessage(this, "请确认隐私协议");
                    return;
                }
                // The dialog is shown before the SDK helper starts, and the callbacks dismiss it
                // through onLoginSucceed, onLoginFailed or onLoginCancelled.
                showLoading();
                // A fresh helper is built on each tap, replacing any earlier one.
                mWeiboSDKService = new WeiboSDKServiceHelper(this);
                mWeiboSDKService.loginViaWeibo(this);
                break;

            case R.id.logon_qq:
                if (!mPrivacyCheckBox.isChecked()) {
                    ToastUtil.showMessage(this, "请确认隐私协议");
                    return;
                }
                showLoading();
                // onActivityResult hands the QQ result to this instance, so it is created before
                // the QQ login begins.
                mQQService = new QQSDKServiceHelper(this);
                mQQService.loginViaQQ();
                break;

            case R.id.logon_wechat:
                if (!mPrivacyCheckBox.isChecked()) {
                    ToastUtil.showMessage(this, "请确认隐私协议");
                    return;
                }
                // Set before starting so that onEvent accepts the auth event this request
                // produces.
                isWechatRequest = true;
                showLoading();
                mWechatService = new WechatSDKServiceHelper(this);
                mWechatService.loginViaWechat();
                break;

            case R.id.agreement_text_layout:
                MONORouter.startAgreementActivity(this);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard before finishing, then replaces the closing animation with a
        // fade-out. Social sign-in success, failure and cancel, and a successful phone login, all
        // leave the screen through here.
        ViewUtil.hideSoftKeyboard(mPhoneEditText);
        finish();
        overridePendingTransition(0, R.anim.abc_fade_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results carrying the QQ request code go to the Tencent SDK with mQQService as listener;
        // any other result goes to the Weibo API in mWBAPI, if one exists.
        super.onActivityResult(requestCode, resultCode, data);
        // 11101 is the QQ SDK login request code
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, mQQService);
        } else {
            if (mWBAPI != null) {
                mWBAPI.authorizeCallback(requestCode, resultCode, data);
            }
        }
    }

    /**
     * bindOpenID sends the provider type, the QQ openid, the access token and the nickname; the
     * callback acts only when the response carries user_info.
     */
    @Override
    public void onQQAuthSucceed(final QQAuthInfo qqAuthInfo, final QQUser qqUser) {
        bindOpenID("qq_login", qqAuthInfo.getOpenid(), qqAuthInfo.getAccessToken(), qqUser.getNickname(),
                (response) -> {
                    if (response != null && response.user_info != null) {
                        User user = response.user_info;
                        // The first save stores the server's user. When the profile update
                        // returns, its handler overwrites the name and avatar on the same object
                        // and saves it again.
                        AppUserContext.sharedContext().saveUser(user);
                        // New users take over the QQ nickname and avatar
                        if (!user.is_old_user) {
                            String figureurlQq2 = qqUser.getFigureurlQq2();
                            // Prefers figureurlQq2 and falls back to figureurlQq1 when it is null
                            // or empty.
                            String avatarUrl = TextUtils.isEmpty(figureurlQq2) ? qqUser.getFigureurlQq1() : figureurlQq2;
                            updateUserNickName(qqUser.getNickname(), avatarUrl, (response1) -> {
                                user.avatar_url = response1.avatar_url;
                                user.name = response1.name;
                                AppUserContext.sharedContext().saveUser(user);
                            });
                        }
                        // Runs without waiting for the profile update. A later failure of that
                        // update is only logged, since the login stands.
                        onLoginSucceed();
                    }
                });
    }

    @Override
    public void onWeiboAuthSucceed(Oauth2AccessToken accessToken, WeiboUser weiboUser) {
        bindOpenID("weibo_login", accessToken.getUid(), accessToken.getAccessToken(), weiboUser.screen_name,
                (response) -> {
                    if (response != null && response.user_info != null) {
                        User user = response.user_info;
                        // The Weibo token is attached before the first save, so the stored user
                        // keeps it.
                        user.weiboAuthInfo = accessToken;
                        AppUserContext.sharedContext().saveUser(user);
                        if (!user.is_old_user) {
                            // New Weibo users take screen_name and avatar_large as their name and
                            // avatar.
                            String avatarUrl = weiboUser.avatar_large;
                            updateUserNickName(weiboUser.screen_name, avatarUrl, (response1) -> {
                                user.avatar_url = response1.avatar_url;
                                user.name = response1.name;
                                AppUserContext.sharedContext().saveUser(user);
                            });
                        }
                        onLoginSucceed();
                    }
                });
    }

    @Override
    public void onWechatAuthSucceed(String accessToken, WechatUser wechatUser) {
        bindOpenID("wechat_login", wechatUser.openid, accessToken, wechatUser.nickname,
                (response) -> {
                    if (response != null && response.user_info != null) {
                        User user = response.user_info;
                        AppUserContext.sharedContext().saveUser(user);
                        if (!user.is_old_user) {
                            // New WeChat users take nickname and headimgurl, with the same save,
                            // update and resave order as QQ.
                            updateUserNickName(wechatUser.nickname, wechatUser.headimgurl, (response1) -> {
                                user.avatar_url = response1.avatar_url;
                                user.name = response1.name;
                                AppUserContext.sharedContext().saveUser(user);
                            });
                        }
                        onLoginSucceed();
                    }
                });
    }

    private void onLoginSucceed() {
        // Push setup and dialog dismissal come first. The profile editor opens only when the
        // preference reports a first login, and the screen then closes, leaving the editor in
        // front.
        PushHelper.getHelper().initMiPush(MONOApplication.getInstance());
        dismissLoading();

        ToastUtil.showMessage(this, "登录成功");
        if (mAppMiscPreference.isFirstTimeLoginMONO3()) {
            EditUserInfoActivity.launchEditUserInfoActivity(this, true);
        }
        onBackPressed();
    }

    @Override
    public void onLoginFailed() {
        // Failure and cancel both dismiss the dialog, show a toast and close the screen, returning
        // the user to the previous screen.
        dismissLoading();
        ToastUtil.showMessage(this, "登录失败，请重试");
        onBackPressed();
    }

    @Override
    public void onLoginCancelled() {
        dismissLoading();
        ToastUtil.showMessage(this, "取消登录");
        onBackPressed();
    }

    /**
     * A null name or avatar is sent as an empty string. The handler runs on the main thread, and
     * an error is only logged, since the login already stands.
     */
    public void updateUserNickName(String nickName, String avatarUrl, BaseUserActivity.OnUpdateUserHandler handler) {
        UserInfo info = new UserInfo();
        info.avatar_url = avatarUrl == null ? "" : avatarUrl;
        info.name = nickName == null ? "" : nickName;
        ApiClient.init()
                .updateUserNickName(info)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(handler::onUpdateUser,
                        new ErrorHandlerProxy((throwable) -> {
                            throwable.printStackTrace();
                        }));
    }

    public void showLoading() {
        try {
            // Dismissing first keeps at most one dialog referenced when taps repeat. Back cancels
            // the dialog, but an outside touch does not. Any error while building or showing it is
            // only logged, so the login itself goes on.
            dismissLoading();
            mProgressDialog = new ProgressDialog(this, 5);
            mProgressDialog.setMessage("登录MONO中...");
            mProgressDialog.setCancelable(true);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void dismissLoading() {
        try {
            // Clearing the reference turns repeated calls into no-ops, which matters because the
            // success, failure and cancel paths all call this.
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
        // Dismisses a dialog that is still showing when the window detaches.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onDestroy() {
        // Pairs with the register in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(WechatAuthResultEvent event) {
        // Consumes only the first event for each started request. The flag is cleared before the
        // code is exchanged, so a duplicate event, or one with no pending request, is dropped.
        if (isWechatRequest && mWechatService != null) {
            isWechatRequest = false;
            mWechatService.getUserAccessToken(event.code);
        }
    }

    private boolean mPhoneIsNotEmpty;
    private boolean mPwdIsNotEmpty;

    /**
     * The button is fully opaque and enabled only when both fields hold text; otherwise it is at
     * half opacity and disabled. Example: clearing the password after both fields were filled
     * drops the button to 0.5 and disables it.
     */
    public void updateRegisterState() {
        if (mPhoneIsNotEmpty && mPwdIsNotEmpty) {
            mLoginButton.setAlpha(1.0f);
            mLoginButton.setEnabled(true);
        } else {
            mLoginButton.setAlpha(0.5f);
            mLoginButton.setEnabled(false);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Maps the focused field to its underline view; any other view leaves view null and
        // nothing changes.
        View view = null;
        switch (v.getId()) {
            case R.id.et_phone:
                view = mPhoneLine;
                break;

            case R.id.et_password:
                view = mPasswordLine;
                break;
        }
        if (view != null) {
            // A focused line is 1 dp thick in the highlight colour, and an unfocused line is half
            // that, truncated to whole pixels. If dpToPx(1) gives 3, the unfocused height is (int)
            // 1.5 = 1.
            int lineHeight = ViewUtil.dpToPx(1);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (hasFocus) {
                view.setBackgroundColor(getResources().getColor(R.color.font_text_select_color));

                // A view without layout params gets only the colour change.
                if (params != null) {
                    params.height = lineHeight;
                    view.requestLayout();
                }

            } else {
                view.setBackgroundColor(getResources().getColor(R.color.default_black_color_10));
                if (params != null) {
                    params.height = (int) (1.0 * lineHeight / 2);
                    view.requestLayout();
                }
            }
        }
    }

    private void loginWithPhoneNumber() {
        // The phone number is trimmed, but the password is sent as typed, spaces included. The
        // checks run in order (empty phone, invalid phone, empty password), and each one shows a
        // warning dialog and stops before any request.
        String phoneNumber = mPhoneEditText.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            DialogUtil.showWarnTips(this, "登录失败", "手机号码不能为空，请输入手机号码");
            return;
        }

        if (!TextUtil.validPhoneNumber(phoneNumber)) {
            DialogUtil.showWarnTips(this, "手机号码错误", "你输入的是一个无效的手机号码");
            return;
        }

        String pwd = mPwdEditText.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            DialogUtil.showWarnTips(this, "登录失败", "密码不能为空，请输入密码");
            return;
        }
        // The request runs on an IO thread. Both callbacks run on the main thread and dismiss the
        // dialog first.
        showLoading();
        ApiClient.init()
                .loginWithPhone(new PhoneRequest(phoneNumber, pwd))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((response) -> {
                    dismissLoading();
                    // error_code 0 means success, 1 means the account does not exist, and 2 means
                    // a wrong password; 1 and 2 each get their own warning.
                    if (response.error_code == 0) {
                        User user = response.user_info;
                        if (user != null) {
                            AppUserContext.sharedContext().saveUser(user);
                            // Unlike social sign-in, the editor opens for any new user or for an
                            // account with an empty name, whatever the first-login preference
                            // says.
                            if (!user.is_old_user || TextUtils.isEmpty(user.name)) {
                                EditUserInfoActivity.launchEditUserInfoActivity(this, true);
                            }
                            PushHelper.getHelper().initMiPush(MONOApplication.getInstance());
                            onBackPressed();
                        }
                    } else if (response.error_code == 1) {
                        DialogUtil.showWarnTips(this, "登录失败", "用户不存在，快去注册吧");
                    } else if (response.error_code == 2) {
                        DialogUtil.showWarnTips(this, "登录失败", "密码错误，请重试");
                    }
                }, new ErrorHandlerProxy((throwable) -> {
                    dismissLoading();
                    ToastUtil.showMessage(this, "网络忙，请稍后再试");

                }));
    }
}
