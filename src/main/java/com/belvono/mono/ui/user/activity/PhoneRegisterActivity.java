/*
 * Runs a phone-number sign-up screen with three inputs: phone, password and verification code.
 * Each input's TextWatcher sets an emptiness flag, and updateRegisterState enables the register
 * button only when all three flags are true. The code button checks the number, asks the server
 * for a code and, on success, starts a 60-second countdown that keeps the button disabled. The
 * register button checks all inputs again and posts them behind a loading overlay. The result
 * either stores the returned user and routes onward, or maps the server error code to a dialog or
 * a return to the default screen.
 */
package com.belvono.mono.ui.user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.app.MONOApplication;
import com.belvono.mono.model.PhoneRequest;
import com.belvono.mono.model.RegisterRequest;
import com.belvono.mono.model.User;
import com.belvono.mono.persistence.AppContentPreference;
import com.belvono.mono.persistence.AppPageCachePreference;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.common.vender.PushHelper;
import com.belvono.mono.ui.share.LoadingFragment;
import com.belvono.mono.util.CutDownTimerManager;
import com.belvono.mono.util.DialogUtil;
import com.belvono.mono.util.TextUtil;
import com.belvono.mono.util.ToastUtil;
import com.belvono.mono.util.ViewUtil;

import java.util.Locale;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PhoneRegisterActivity extends BaseActivity implements View.OnFocusChangeListener {
    /**
     * These view fields are filled by ButterKnife.bind in onCreate through
     * PhoneRegisterActivity_ViewBinding and set back to null by its unbind, so they are null
     * before binding.
     */
    TextView mHeadTitle;
    EditText mPhoneEditText;
    EditText mPasswordEditText;
    EditText mVerifyCodeEditText;
    TextView mVerifyCodeButton;
    ImageView mShowPasswordAction;
    ImageView mClearPhone;
    ImageView mClearVerifyCode;
    View mPhoneLine;
    View mPasswordLine;
    View mVerifyCodeLine;
    FrameLayout mRegisterButton;
    TextView mRegisterText;

    /**
     * Set by the three TextWatchers in initView and read only by updateRegisterState, which needs
     * every flag to be true before it enables registration.
     */
    private boolean mPhoneIsNotEmpty;
    private boolean mPwdIsNotEmpty;
    private boolean mVerifyCodeIsNotEmpty;
    /**
     * A new timer is created each time the server accepts a code request; it is kept so onDestroy
     * can cancel it and stop its callbacks from touching the views.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * Only the register call's subscription is kept, so that onDestroy can unsubscribe it and drop
     * a late response.
     */
    private Subscription mRegisterSubscription;

    /**
     * Starts this screen from any Context.
     */
    public static void launchPhoneRegisterActivity(Context context) {
        Intent intent = new Intent(context, PhoneRegisterActivity.class);
        context.startActivity(intent);
        // pushInActivity takes an Activity, so it is skipped for other contexts such as an
        // application context.
        if (context instanceof Activity) {
            pushInActivity((Activity) context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_register);
        // Binding must follow setContentView because ButterKnife looks the views up in the layout
        // that was just inflated.
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        mHeadTitle.setText("注册");
        // Opening the keyboard is posted on the phone field with a 500 ms delay rather than done
        // directly during onCreate.
        mPhoneEditText.postDelayed(() -> ViewUtil.showSoftKeyboard(mPhoneEditText), 500);

        // One listener, this activity, serves all three fields; onFocusChange picks the matching
        // underline by view id.
        mPhoneEditText.setOnFocusChangeListener(this);
        mPasswordEditText.setOnFocusChangeListener(this);
        mVerifyCodeEditText.setOnFocusChangeListener(this);

        mPhoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon shows only while the field holds text, so clearing an empty field
                // is never offered.
                mClearPhone.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged refreshes the button state after every edit, including the
                // setText("") calls made by the clear buttons and the error dialogs.
                mPhoneIsNotEmpty = !TextUtils.isEmpty(s.toString());
                updateRegisterState();
            }
        });

        mVerifyCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mClearVerifyCode.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }
            @Override
            public void afterTextChanged(Editable s) {
                mPwdIsNotEmpty = !TextUtils.isEmpty(s.toString());
                updateRegisterState();
            }
        });

        mPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mShowPasswordAction.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }
            @Override
            public void afterTextChanged(Editable s) {
                mVerifyCodeIsNotEmpty = !TextUtils.isEmpty(s.toString());
                updateRegisterState();
            }
        });

        // Press-and-hold reveal: the password is shown as plain text only while a finger is down
        // on the eye icon.
        mShowPasswordAction.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Removing the transformation method shows the raw characters; the cursor is
                    // hidden while they are visible.
                    mPasswordEditText.setCursorVisible(false);
                    mPasswordEditText.setTransformationMethod(null);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The mask is put back on release or cancel, and the cursor is moved to the
                    // end of the text.
                    mPasswordEditText.setTransformationMethod(new PasswordTransformationMethod());
                    int editLength = mPasswordEditText.length();
                    // setSelection is called only when there is text, so an empty field skips it.
                    if (editLength > 0) {
                        mPasswordEditText.setSelection(editLength);
                    }
                    mPasswordEditText.setCursorVisible(true);
                    break;
                default:
                    break;
            }
            // Returning true consumes every touch event on the icon.
            return true;
        });
    }

    public void updateRegisterState() {
        // Any false flag dims the button and disables it. For example, a filled phone and password
        // with an empty code leaves both views at alpha 0.5 and the button unclickable.
        if (!mPhoneIsNotEmpty || !mPwdIsNotEmpty || !mVerifyCodeIsNotEmpty) {
            mRegisterText.setAlpha(0.5f);
            mRegisterButton.setAlpha(0.5f);
            mRegisterButton.setEnabled(false);
        } else {
            mRegisterText.setAlpha(1.0f);
            mRegisterButton.setAlpha(1.0f);
            mRegisterButton.setEnabled(true);
        }
    }

    /**
     * Click handler for every bound clickable view; PhoneRegisterActivity_ViewBinding routes each
     * debounced click here, and the view id selects the action.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_verify_code:
                requestVerifyCode();
                break;
            case R.id.agreement_text_layout:
                MONORouter.startAgreementActivity(this);
                break;
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_register:
                registerToMONO();
                break;
            case R.id.clear_phone:
                // The null checks cover clicks that arrive after unbind has cleared the fields.
                if (mPhoneEditText != null) {
                    mPhoneEditText.setText("");
                    ViewUtil.showSoftKeyboard(mPhoneEditText);
                }
                break;
            case R.id.clear_verify_code:
                if (mVerifyCodeEditText != null) {
                    mVerifyCodeEditText.setText("");
                    ViewUtil.showSoftKeyboard(mVerifyCodeEditText);
                }
                break;
            default:
                break;
        }
    }

    private void requestVerifyCode() {
        // The number is trimmed before both checks, so surrounding spaces never make it invalid.
        String phoneStr = mPhoneEditText.getText().toString().trim();
        if (TextUtils.isEmpty(phoneStr)) {
            DialogUtil.showWarnTips(this, "获取验证码失败", "手机号码不能为空，请输入手机号码");
            return;
        }
        if (!TextUtil.validPhoneNumber(phoneStr)) {
            DialogUtil.showWarnTips(this, "获取验证码失败", "你输入的是一个无效的手机号码");
            return;
        }

        // The shared CutDownTimerManager decides whether requests are too frequent; when it says
        // so, no network call is made.
        if (CutDownTimerManager.getInstance().isRegisterTooOften()) {
            showTips("操作过于频繁，请稍后再试！");
            return;
        }

        // The request runs on the io scheduler and its result is handled on the main thread,
        // because the handlers touch views.
        ApiClient.init().registerOrBindPhoneVerifyCode(new PhoneRequest(phoneStr))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    int errorCode = response.error_code;
                    // Code 0 starts the countdown, code 1 shows a dialog that clears the phone
                    // field and reopens the keyboard, and code 2 shows a warning. Any other code
                    // gets no UI.
                    if (errorCode == 0) {
                        showVerifyCodeLoading();
                    } else if (errorCode == 1) {
                        new AlertDialog.Builder(this)
                                .setTitle("注册失败")
                                .setMessage("手机号码已被注册")
                                .setPositiveButton("确定", (dialog, which) -> {
                                    dialog.dismiss();
                                    mPhoneEditText.setText("");
                                    ViewUtil.showSoftKeyboard(mPhoneEditText);
                                })
                                .show();
                    } else if (errorCode == 2) {
                        DialogUtil.showWarnTips(this, "注册失败", "手机号已被绑定，请使用手机号码登录");
                    }
                }, new ErrorHandlerProxy(throwable -> ToastUtil.showMessage(this, "网络忙，请稍后再试")));
    }

    private void showVerifyCodeLoading() {
        // The button is disabled and its text set at once, before the timer's first tick arrives.
        mVerifyCodeButton.setEnabled(false);
        mVerifyCodeButton.setText("(60s)后重试");
        mVerifyCodeButton.setTextColor(getResources().getColor(R.color.default_black_color_10));
        // The countdown runs for 60 000 ms and ticks every 1 000 ms.
        long millisInFuture = 60 * 1000;
        long countDownInterval = 1000;
        mCountDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The remaining milliseconds are divided with integer division. For example, 45
                // 300 ms left gives 45, shown as "(45s)".
                mVerifyCodeButton.setText(String.format(Locale.CHINA,"(%ds)后重试", millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the button is re-enabled and gets back its original
                // label and color.
                mVerifyCodeButton.setEnabled(true);
                mVerifyCodeButton.setText("获取验证码");
                mVerifyCodeButton.setTextColor(getResources().getColor(R.color.font_text_select_color));
            }
        }.start();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        View lineView = null;
        switch (v.getId()) {
            case R.id.et_phone:
                lineView = mPhoneLine;
                break;
            case R.id.et_password:
                lineView = mPasswordLine;
                break;
            case R.id.et_verify_code:
                lineView = mVerifyCodeLine;
                break;
            default:
                break;
        }
        if (lineView != null) {
            // A focused field gets a 1 dp line in the select color; an unfocused field gets half
            // that height in the dim color.
            int realHeight = ViewUtil.dpToPx(1);
            ViewGroup.LayoutParams layoutParams = lineView.getLayoutParams();
            if (hasFocus) {
                lineView.setBackgroundColor(getResources().getColor(R.color.font_text_select_color));
                if (layoutParams != null) {
                    layoutParams.height = realHeight;
                    lineView.requestLayout();
                }
            } else {
                lineView.setBackgroundColor(getResources().getColor(R.color.default_black_color_10));
                if (layoutParams != null) {
                    // Halving truncates toward zero. For example, if 1 dp is 3 px, the unfocused
                    // line is (int) 1.5 = 1 px.
                    layoutParams.height = (int) ((realHeight * 1.0) / 2);
                    lineView.requestLayout();
                }
            }
        }
    }

    private void registerToMONO() {
        // The phone checks repeat those in requestVerifyCode, because registration can be
        // attempted without requesting a code first.
        String phoneStr = mPhoneEditText.getText().toString().trim();
        if (TextUtils.isEmpty(phoneStr)) {
            DialogUtil.showWarnTips(this, "注册失败", "手机号码不能为空，请输入手机号码");
            return;
        }
        if (!TextUtil.validPhoneNumber(phoneStr)) {
            DialogUtil.showWarnTips(this, "手机号码错误", "你输入的是一个无效的手机号码");
            return;
        }

        // The password is not trimmed, so leading and trailing spaces count toward validPassword
        // and are sent as typed.
        String passwordStr = mPasswordEditText.getText().toString();
        if (TextUtils.isEmpty(passwordStr)) {
            DialogUtil.showWarnTips(this, "注册失败", "密码不能为空，请输入密码");
            return;
        }
        if (!TextUtil.validPassword(passwordStr)) {
            DialogUtil.showWarnTips(this, "注册失败", "密码必须是6-16位的数字、字符组合");
            return;
        }

        String verifyCodeStr = mVerifyCodeEditText.getText().toString().trim();
        if (TextUtils.isEmpty(verifyCodeStr)) {
            DialogUtil.showWarnTips(this, "注册失败", "请输入验证码");
            return;
        }

        // The keyboard is hidden and the loading overlay shown before the call; both the response
        // and error paths dismiss the overlay first.
        ViewUtil.hideSoftKeyboard(mVerifyCodeEditText);
        LoadingFragment.show(getSupportFragmentManager());
        mRegisterSubscription = ApiClient.init().registerPhone(new RegisterRequest(phoneStr, passwordStr, verifyCodeStr))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    LoadingFragment.dismissLoading();
                    int errorCode = response.error_code;
                    if (errorCode == 0) {
                        User user = response.user_info;
                        // A null or anonymous user with code 0 leads to no save and no navigation;
                        // the screen simply stays open.
                        if ((user != null) && (!user.is_anonymous)) {
                            // The user is saved before push initialization and before routing away
                            // from this screen.
                            AppUserContext.sharedContext().saveUser(user);
                            PushHelper.getHelper().initMiPush(MONOApplication.getInstance());

                            boolean isOldUser = user.is_old_user;
                            String name = user.name;
                            // Every user goes back to the main screen; a new user, or an old one with
                            // no name, is also sent to edit their profile.
                            MONORouter.backToAppDefaultActivity(this, 3);
                            if (!(isOldUser && !TextUtils.isEmpty(name))) {
                                EditUserInfoActivity.launchEditUserInfoActivity(this, true);
                            }
                        }
                    } else {
                        // Every non-zero code is passed on to onRegisterError.
                        onRegisterError(errorCode);
                    }
                }, new ErrorHandlerProxy(throwable -> {
                    LoadingFragment.dismissLoading();
                    showTips("网络忙，请稍后再试");
                }));
    }

    /**
     * Maps a registration error code to the user's next step. Codes 1 to 4 show dialogs, 5 and 6
     * go back to the default screen, and 7 logs out first. Codes outside 1 to 7 show nothing.
     */
    public void onRegisterError(int errorCode) {
        switch (errorCode) {
            case 1:
                new AlertDialog.Builder(this)
                        .setTitle("注册失败")
                        .setMessage("手机号码已被注册")
                        .setPositiveButton("确定", (dialog, which) -> {
                            dialog.dismiss();
                            mPhoneEditText.setText("");
                            ViewUtil.showSoftKeyboard(mPhoneEditText);
                        })
                        .show();
                break;

            case 2:
                DialogUtil.showWarnTips(this, "注册失败", "手机号已被绑定，请使用手机号码登录");
                break;

            case 3:
                DialogUtil.showWarnTips(this, "注册失败", "验证码错误或失效,请重新获取");
                break;

            case 4:
                DialogUtil.showWarnTips(this, "注册失败", "密码必须是6-16位的数字、字符组合");
                break;

            case 5:
            case 6:
                onUnKnowError(false);
                break;

            case 7:
                onUnKnowError(true);
                break;
        }
    }

    /**
     * Returns to the app's default screen. When isLogout is true and the current user is not
     * anonymous, it first re-registers the device and then logs out and clears the page cache
     * inside that callback.
     */
    private void onUnKnowError(boolean isLogout) {
        AppUserContext context = AppUserContext.sharedContext();
        if (!context.isAnonymityUser() && isLogout) {
            context.registerDevice(() -> {
                // Failures in logout or cache clearing are swallowed, so the callback still
                // reaches the navigation below.
                try {
                    AppContentPreference.sharedContext().logout();
                    AppPageCachePreference.clearPageContentCache();
                } catch (Throwable e) {
                    // nothing to do
                }
                MONORouter.backToAppDefaultActivity(this);
            }, this);
        } else {
            // Anonymous users, and calls with isLogout false, go back at once without contacting
            // the device registration.
            MONORouter.backToAppDefaultActivity(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further onTick and onFinish calls from changing the button of a
        // destroyed screen.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        // Unsubscribing drops a register response that arrives after the activity is gone.
        if (mRegisterSubscription != null) {
            mRegisterSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden before the screen is left.
        ViewUtil.hideSoftKeyboard(mPhoneEditText);
        super.onBackPressed();
    }
}
