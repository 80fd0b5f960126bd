/*
 * Collects a verification code and a password for the phone number passed in the launch intent,
 * then sends them to bind that number to the account. Two text watchers keep one flag per field,
 * and updateRegisterState enables the bind button only when both flags are set. The verify-code
 * button's countdown comes from CutDownTimerManager, keyed by the phone number. It starts on
 * creation and again after each successful code request. Both network calls run on the io
 * scheduler and deliver results on the main thread. A bind result with a non-zero error code goes
 * to onRegisterError, and codes 5 to 7 end in onUnKnowError, which returns to the default
 * activity.
 */
package com.belvono.mono.ui.user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.PhoneRequest;
import com.belvono.mono.model.RegisterRequest;
import com.belvono.mono.model.User;
import com.belvono.mono.persistence.AppContentPreference;
import com.belvono.mono.persistence.AppPageCachePreference;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.share.LoadingFragment;
import com.belvono.mono.util.CutDownTimerManager;
import com.belvono.mono.util.DialogUtil;
import com.belvono.mono.util.TextUtil;
import com.belvono.mono.util.ToastUtil;
import com.belvono.mono.util.ViewUtil;

import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BindPhoneVerifyCodeActivity extends BaseActivity implements View.OnFocusChangeListener {

    @BindView(R.id.head_title)
    TextView mHeadTitle;
    @BindView(R.id.action_verify_code)
    TextView mVerifyCodeButton;
    @BindView(R.id.et_verify_code)
    EditText mVerifyCodeEditText;
    @BindView(R.id.clear_verify_code)
    ImageView mClearVerifyCodeButton;
    @BindView(R.id.verify_code_line)
    View mVerifyCodeLine;
    @BindView(R.id.et_password)
    EditText mPwdEditText;
    @BindView(R.id.action_password_show)
    ImageView mShowPwdButton;
    @BindView(R.id.password_line)
    View mPasswordLine;
    @BindView(R.id.btn_bind)
    TextView mBindButton;

    /**
     * Read from the "phoneNumber" extra and may be null. Both network actions check it first: they
     * toast and go back, without sending anything, when it is empty or fails
     * TextUtil.validPhoneNumber.
     */
    private String mPhoneNumber;
    /**
     * Set only by the afterTextChanged callbacks, so both start false until the user types in each
     * field.
     */
    private boolean mVerifyCodeIsNotEmpty;
    private boolean mPwdIsNotEmpty;

    /**
     * pushInActivity is called only when the context is an Activity, because it takes one; a
     * non-Activity context just starts the screen.
     */
    public static void launchBindPhoneVerifyCodeActivity(Context context, String phoneNumber) {
        Intent intent = new Intent(context, BindPhoneVerifyCodeActivity.class);
        intent.putExtra("phoneNumber", phoneNumber);
        context.startActivity(intent);
        if (context instanceof Activity) {
            BindPhoneVerifyCodeActivity.pushInActivity((Activity) context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be read before initView, because showVerifyCodeLoading uses it as the countdown
        // key.
        mPhoneNumber = getIntent().getStringExtra("phoneNumber");
        setContentView(R.layout.activity_bind_phone_verify_code);
        // Binding must come before initView, since the annotated fields stay null until then.
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        // Starts the countdown as soon as the screen opens, so the code button is disabled until
        // the timer for this number finishes.
        showVerifyCodeLoading();
        mHeadTitle.setText("绑定手机号");
        // set focus listener
        mPwdEditText.setOnFocusChangeListener(this);
        mVerifyCodeEditText.setOnFocusChangeListener(this);
        // add listener
        mVerifyCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows only while the field has text; emptying it, for example
                // through the clear button, hides it again.
                mClearVerifyCodeButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputes the flag from the final text and re-evaluates the bind button on
                // every edit.
                mVerifyCodeIsNotEmpty = !TextUtils.isEmpty(s.toString());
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
        // Press-and-hold reveal: on DOWN the transformation is removed and the cursor hidden; on
        // UP or CANCEL masking is restored and the caret moved to the end, skipped when the field
        // is empty. Returning true consumes every event, so the icon never receives a click.
        mShowPwdButton.setOnTouchListener((v, event) -> {
            int action = event.getAction();
            switch(action) {
                case MotionEvent.ACTION_DOWN:
                    mPwdEditText.setCursorVisible(false);
                    mPwdEditText.setTransformationMethod(null);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mPwdEditText.setTransformationMethod(new PasswordTransformationMethod());
                    int length = mPwdEditText.length();
                    if (length > 0) {
                        mPwdEditText.setSelection(length);
                    }
                    mPwdEditText.setCursorVisible(true);
                    break;
            }
            return true;
        });
    }

    /**
     * Example: code "1234" with an empty password leaves the button at alpha 0.5 and disabled.
     * Until either field changes, the button keeps whatever state the layout gives it.
     */
    public void updateRegisterState() {
        if (mPwdIsNotEmpty && mVerifyCodeIsNotEmpty) {
            mBindButton.setAlpha(1f);
            mBindButton.setEnabled(true);
        } else {
            mBindButton.setAlpha(.5f);
            mBindButton.setEnabled(false);
        }
    }

    /**
     * One handler for four views; clicks reach it through the listeners set by the view binding.
     */
    @OnClick({R.id.btn_back, R.id.action_verify_code, R.id.clear_verify_code, R.id.btn_bind})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.clear_verify_code:
                if (mVerifyCodeEditText != null) {
                    mVerifyCodeEditText.setText("");
                    ViewUtil.showSoftKeyboard(mVerifyCodeEditText);
                }
                break;
            case R.id.action_verify_code:
                // 获取验证码
                requestVerifyCode();
                break;
            case R.id.btn_bind:
                bindPhoneToMONO();
                break;
        }
    }

    private void bindPhoneToMONO() {
        // Checks run in this order: phone number, trimmed code, non-empty password, then password
        // format. The first failure stops the method before any request is sent, and only the
        // phone check leaves the screen.
        if (TextUtils.isEmpty(mPhoneNumber) || !TextUtil.validPhoneNumber(mPhoneNumber)) {
            ToastUtil.showMessage(this, "手机号码错误，请返回重新输入");
            onBackPressed();
            return;
        }
        String verifyCode = mVerifyCodeEditText.getText().toString().trim();
        if (TextUtils.isEmpty(verifyCode)) {
            DialogUtil.showWarnTips(this, "绑定失败", "请输入验证码");
            return;
        }
        String pwd = mPwdEditText.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            DialogUtil.showWarnTips(this, "绑定失败", "密码不能为空，请输入密码");
            return;
        } else if (!TextUtil.validPassword(pwd)) {
            DialogUtil.showWarnTips(this, "绑定失败", "密码必须是6-16位的数字、字符组合");
            return;
        }
        // The loading fragment shown here is dismissed in both the result and the error callback.
        ViewUtil.hideSoftKeyboard(mVerifyCodeEditText);
        LoadingFragment.show(getSupportFragmentManager());
        ApiClient.init().bindPhone(new RegisterRequest(mPhoneNumber, pwd, verifyCode))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> {
                    LoadingFragment.dismissLoading();
                    int errorCode = resp.error_code;
                    User user = resp.user_info;
                    // Binding counts as a success only when error_code is 0 and the returned user
                    // is not anonymous. A 0 code with an anonymous user goes to onRegisterError,
                    // which matches no case and shows nothing.
                    if (errorCode == 0 && !user.is_anonymous) {
                        showTips("绑定成功");
                        // save user
                        AppUserContext.sharedContext().saveUser(user);
                        // close self and open main activity
                        MONORouter.backToAppDefaultActivity(this);
                    } else {
                        onRegisterError(errorCode);
                    }
                }, new ErrorHandlerProxy(error -> {
                    LoadingFragment.dismissLoading();
                    ToastUtil.showMessage(this, "网络忙，请稍后再试");
                }));
    }

    /**
     * Codes 1 to 4 choose a warning dialog. Codes 5 and 6 call onUnKnowError(true) and code 7
     * calls onUnKnowError(false), both returning early. Any other code, including 0, leaves
     * toastMessage null, so no dialog appears.
     */
    public void onRegisterError(int errorCode) {
        String toastMessage = null;
        switch (errorCode) {
            case 1:
                toastMessage = "手机号码已被注册";
                break;
            case 2:
                toastMessage = "手机号已被绑定，请使用手机号码登录";
                break;
            case 3:
                toastMessage = "验证码错误或失效,请重新获取";
                break;
            case 4:
                toastMessage = "密码必须是8-16位的数字或字符";
                break;
            case 5:
            case 6:
                onUnKnowError(true);
                return;
            case 7:
                onUnKnowError(false);
                return;
        }
        if (!TextUtils.isEmpty(toastMessage)) {
            DialogUtil.showWarnTips(this, "绑定失败", toastMessage);
        }
    }

    private void onUnKnowError(boolean needRegisterDevice) {
        AppUserContext userContext = AppUserContext.sharedContext();
        // An anonymous user, or a code that needs no device registration, goes straight back to
        // the default activity.
        if (userContext.isAnonymityUser() || !needRegisterDevice) {
            MONORouter.backToAppDefaultActivity(this);
        } else {
            // After device registration completes, the callback logs out content preferences and
            // clears the page cache. Any Throwable from those steps is swallowed, so navigation
            // still happens.
            userContext.registerDevice(() -> {
                try {
                    //do logout
                    AppContentPreference.sharedContext().logout();
                    AppPageCachePreference.clearPageContentCache();
                } catch (Throwable e) {
                    //do nothing
                }
                MONORouter.backToAppDefaultActivity(BindPhoneVerifyCodeActivity.this);
            }, this);
        }
    }

    private void requestVerifyCode() {
        if (TextUtils.isEmpty(mPhoneNumber) || !TextUtil.validPhoneNumber(mPhoneNumber)) {
            ToastUtil.showMessage(this, "手机号码错误，请返回重新输入");
            onBackPressed();
            return;
        }
        // Result codes: 0 restarts the countdown, 1 shows a dialog whose confirm button reopens
        // the keyboard on the code field, and 2 shows a warning. Other codes and errors leave the
        // button as it was, apart from the error toast.
        ApiClient.init().registerOrBindPhoneVerifyCode(new PhoneRequest(mPhoneNumber))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> {
                    int errorCode = resp.error_code;

                    // 开始倒计时
                    if (errorCode == 0) {
                        showVerifyCodeLoading();
                    } else if (errorCode == 1) {
                        new android.support.v7.app.AlertDialog.Builder(this)
                                .setTitle("绑定失败")
                                .setMessage("手机号码已被注册")
                                .setPositiveButton("确定", (dialog1, which) -> {
                                    dialog1.dismiss();
                                    ViewUtil.showSoftKeyboard(mVerifyCodeEditText);
                                }).show();
                    } else if (errorCode == 2) {
                        DialogUtil.showWarnTips(this, "绑定失败", "手机号已被绑定，请使用手机号码登录");
                    }
                }, new ErrorHandlerProxy(error -> ToastUtil.showMessage(this, "网络忙，请稍后再试")));
    }

    /**
     * 显示获取验证码页面加载
     */
    private void showVerifyCodeLoading() {
        // getCutDownTimer gives the value still pending for this number, which is shown as
        // seconds. Zero or less means no countdown is running, so a fresh one of 60 is used. For
        // example, 0 becomes 60 and the label reads "(60s)后重试".
        CutDownTimerManager timerManager = CutDownTimerManager.getInstance();
        int timeNeedCutDown = timerManager.getCutDownTimer(mPhoneNumber);
        if (timeNeedCutDown <= 0) {
            timeNeedCutDown = 60;
        }
        mVerifyCodeButton.setEnabled(false);
        mVerifyCodeButton.setText(String.format(Locale.CHINA, "(%ds)后重试", timeNeedCutDown));
        mVerifyCodeButton.setTextColor(getResources().getColor(R.color.default_black_color_10));
        // Each tick rewrites the label with the value it receives. onFinish re-enables the button
        // and restores its text and colour, the only point at which a new code can be requested.
        timerManager.updateCutDownTime(mPhoneNumber, new CutDownTimerManager.OnCutDownTimerUpdateListener() {
            @Override
            public void onTick(int millisUntilFinished) {
                mVerifyCodeButton.setText(String.format(Locale.CHINA, "(%ds)后重试", millisUntilFinished));
            }

            @Override
            public void onFinish() {
                mVerifyCodeButton.setEnabled(true);
                mVerifyCodeButton.setText("获取验证码");
                mVerifyCodeButton.setTextColor(getResources().getColor(R.color.font_text_select_color));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard for the password field before the normal back handling finishes the
        // screen.
        ViewUtil.hideSoftKeyboard(mPwdEditText);
        super.onBackPressed();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only the two edit fields have underlines. Any other view leaves focusLine null and
        // nothing changes.
        View focusLine = null;
        switch (v.getId()) {
            case R.id.et_verify_code:
                focusLine = mVerifyCodeLine;
                break;
            case R.id.et_password:
                focusLine = mPasswordLine;
                break;
        }
        if (focusLine != null) {
            // Focused lines get the select colour at dpToPx(1). Unfocused lines turn grey at half
            // that, truncated to an int: if dpToPx(1) is 3, the unfocused height is (int) 1.5 = 1.
            int height = ViewUtil.dpToPx(1);
            ViewGroup.LayoutParams layoutParams = focusLine.getLayoutParams();
            if (hasFocus) {
                focusLine.setBackgroundColor(getResources().getColor(R.color.font_text_select_color));
                // The height is changed only when layout params exist, and requestLayout makes the
                // new height take effect.
                if (layoutParams != null) {
                    layoutParams.height = height;
                    focusLine.requestLayout();
                }
            } else {
                focusLine.setBackgroundColor(getResources().getColor(R.color.default_black_color_10));
                if (layoutParams != null) {
                    layoutParams.height = (int) (height * 1d / 2d);
                    focusLine.requestLayout();
                }
            }
        }
    }
}
