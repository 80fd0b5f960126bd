/*
 * Runs a password-reset screen where the user enters a phone number, a new password and an SMS
 * verification code. Text watchers keep three non-empty flags, and updateRegisterState combines
 * them to enable the submit button; focus changes recolor and resize each field's underline.
 * requestVerifyCode checks the phone number, asks the server for a code through ApiClient, and on
 * success starts a 60-second countdown that keeps the code button disabled. registerToMONO checks
 * all three fields and posts the reset request; on success it saves the returned user and routes
 * back to the app's default screen. onDestroy cancels the stored code subscription and the
 * countdown.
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.app.MONOApplication;
import com.belvono.mono.model.PhoneRequest;
import com.belvono.mono.model.RegisterRequest;
import com.belvono.mono.model.User;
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

/**
 * Registers itself as the focus listener for all three input fields, so one onFocusChange serves
 * the phone, password and code underlines.
 */
public class PhoneForgetActivity extends BaseActivity implements View.OnFocusChangeListener {

    @BindView(R.id.head_title)
    TextView mHeadTitle;
    @BindView(R.id.et_phone)
    EditText mPhoneEditText;
    @BindView(R.id.et_password)
    EditText mPasswordEditText;
    @BindView(R.id.et_verify_code)
    EditText mVerifyCodeEditText;
    @BindView(R.id.action_verify_code)
    TextView mVerifyCodeButton;
    @BindView(R.id.action_password_show)
    ImageView mShowPasswordAction;
    @BindView(R.id.clear_phone)
    ImageView mClearPhone;
    @BindView(R.id.clear_verify_code)
    ImageView mClearVerifyCode;
    @BindView(R.id.phone_line)
    View mPhoneLine;
    @BindView(R.id.password_line)
    View mPasswordLine;
    @BindView(R.id.verify_code_line)
    View mVerifyCodeLine;
    @BindView(R.id.btn_register)
    FrameLayout mRegisterButton;
    @BindView(R.id.text_register)
    TextView mRegisterText;

    /**
     * Each flag is recomputed from the whole field content after every edit, and all three must be
     * true before the submit button is enabled.
     */
    private boolean mPhoneIsNotEmpty;
    private boolean mPwdIsNotEmpty;
    private boolean mVerifyCodeIsNotEmpty;
    /**
     * Holds only the verification-code request, so onDestroy can unsubscribe it if the activity
     * closes before the server answers.
     */
    private Subscription mVerifyCodeSubscription;
    /**
     * Created in showVerifyCodeLoading after each successful code request, and cancelled in
     * onDestroy.
     */
    private CountDownTimer mCountDownTimer;

    /**
     * pushInActivity runs only when the caller is an Activity, so a non-Activity context still
     * opens the screen, just without that step.
     */
    public static void launchPhoneForgetActivity(Context context) {
        context.startActivity(new Intent(context, PhoneForgetActivity.class));
        if (context instanceof Activity) pushInActivity((Activity) context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_forgot);
        ButterKnife.bind(this);

        initView();
    }

    private void initView() {
        mHeadTitle.setText("找回密码");
        // Posting with a 500 ms delay makes the keyboard request run after onCreate returns
        // instead of during view setup.
        mPhoneEditText.postDelayed(() -> ViewUtil.showSoftKeyboard(mPhoneEditText), 500L);

        mPhoneEditText.setOnFocusChangeListener(this);
        mPasswordEditText.setOnFocusChangeListener(this);
        mVerifyCodeEditText.setOnFocusChangeListener(this);

        mPhoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The clear icon is visible only while the phone field holds text, and it is
                // re-evaluated on every keystroke.
                mClearPhone.setVisibility(TextUtils.isEmpty(charSequence) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Reading the full Editable means pasting, deleting or clearing the text all
                // update the flag and the button state.
                mPhoneIsNotEmpty = !TextUtils.isEmpty(editable.toString());
                updateRegisterState();
            }
        });

        mVerifyCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                mClearVerifyCode.setVisibility(TextUtils.isEmpty(charSequence) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each of the three watchers sets a different flag, so together they cover every
                // field that updateRegisterState checks.
                mPwdIsNotEmpty = !TextUtils.isEmpty(editable.toString());
                updateRegisterState();
            }
        });

        mPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The press-to-show icon is hidden while the password is empty.
                mShowPasswordAction.setVisibility(TextUtils.isEmpty(charSequence) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                mVerifyCodeIsNotEmpty = !TextUtils.isEmpty(editable.toString());
                updateRegisterState();
            }
        });
        // Press and hold reveals the password: ACTION_DOWN removes masking, and ACTION_UP or
        // ACTION_CANCEL restores it. Returning true consumes the whole gesture, so this view also
        // receives the UP or CANCEL that ends the press it started.
        mShowPasswordAction.setOnTouchListener((view, motionEvent) -> {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The cursor stays hidden while the plain text is shown and comes back once
                    // masking is restored.
                    mPasswordEditText.setCursorVisible(false);
                    mPasswordEditText.setTransformationMethod(null);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mPasswordEditText.setTransformationMethod(new PasswordTransformationMethod());
                    // After re-masking, the cursor is placed at the end of the text. The length
                    // check skips setSelection when the field is empty.
                    int length = mPasswordEditText.length();
                    if (length > 0) {
                        mPasswordEditText.setSelection(length);
                    }
                    mPasswordEditText.setCursorVisible(true);
                    break;

                default:
                    break;
            }
            return true;
        });
    }

    /**
     * The button is enabled at full opacity only when all three flags are true; otherwise it is
     * disabled at half opacity, so the btn_register click cannot fire. For example, with phone and
     * code filled but the password empty, alpha is 0.5 and enabled is false.
     */
    public void updateRegisterState() {
        if (mPhoneIsNotEmpty && mPwdIsNotEmpty && mVerifyCodeIsNotEmpty) {
            mRegisterText.setAlpha(1.0F);
            mRegisterButton.setAlpha(1.0F);
            mRegisterButton.setEnabled(true);
        } else {
            mRegisterText.setAlpha(0.5F);
            mRegisterButton.setAlpha(0.5F);
            mRegisterButton.setEnabled(false);
        }
    }

    /**
     * Single handler for the five click targets that PhoneForgetActivity_ViewBinding wires up by
     * id.
     */
    @OnClick({R.id.action_verify_code, R.id.btn_register, R.id.btn_back, R.id.clear_phone, R.id.clear_verify_code})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.action_verify_code:
                requestVerifyCode();
                break;

            case R.id.btn_register:
                registerToMONO();
                break;

            case R.id.clear_phone:
                // Bound fields are set to null by the binding's unbind, hence the null checks
                // before touching them.
                if (mPhoneEditText != null) {
                    // Setting empty text fires the phone watcher, which hides the clear icon,
                    // clears the flag and disables submit.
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

    /**
     * Checks run in order: empty, format, rate limit. Each failure shows a message and returns
     * before any network call is made.
     */
    private void requestVerifyCode() {
        String phoneNumber = mPhoneEditText.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            DialogUtil.showWarnTips(this, "获取验证码失败", "手机号码不能为空，请输入手机号码");
            return;
        }

        if (!TextUtil.validPhoneNumber(phoneNumber)) {
            DialogUtil.showWarnTips(this, "获取验证码失败", "你输入的是一个无效的手机号码");
            return;
        }

        // The shared CutDownTimerManager decides whether requests are too frequent; if so, only a
        // tip is shown.
        if(CutDownTimerManager.getInstance().isForgetTooOften()){
            showTips("操作过于频繁，请稍后再试！");
            return;
        }

        // The request runs on the io scheduler and the result is delivered on the main thread, so
        // the callbacks can update views directly.
        mVerifyCodeSubscription = ApiClient.init().forgotPwdVerifyCode(new PhoneRequest(phoneNumber))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(commonResponse -> {
                    int errorCode = commonResponse.error_code;
                    switch (errorCode) {
                        // error_code 0 starts the countdown, 1 opens a dialog that clears and
                        // refocuses the phone field, and any other code is ignored without
                        // feedback. Network errors go to the ErrorHandlerProxy toast.
                        case 0://成功
                            showVerifyCodeLoading();
                            break;

                        case 1://账号不存在
                            new AlertDialog.Builder(PhoneForgetActivity.this)
                                .setTitle("找回密码失败")
                                .setMessage("账号不存在，请先注册")
                                .setPositiveButton("确定", (dialog, which) -> {
                                    dialog.dismiss();
                                    mPhoneEditText.setText("");
                                    ViewUtil.showSoftKeyboard(mPhoneEditText);
                                }).show();
                            break;

                        default:
                            break;
                    }
                }, new ErrorHandlerProxy(throwable -> ToastUtil.showMessage(PhoneForgetActivity.this, "网络忙，请稍后再试")));
    }

    /**
     * Disables the code button and counts down 60 s with 1 s ticks. The label shows whole seconds
     * left using integer division, so a tick at 58,990 ms shows 58. onFinish re-enables the button
     * and restores its label and color.
     */
    private void showVerifyCodeLoading() {
        mVerifyCodeButton.setEnabled(false);
        mVerifyCodeButton.setText("(60s)后重试");
        mVerifyCodeButton.setTextColor(getResources().getColor(R.color.default_black_color_10));

        mCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mVerifyCodeButton.setText(String.format(Locale.CHINA, "(%ds)后重试", millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                mVerifyCodeButton.setEnabled(true);
                mVerifyCodeButton.setText("获取验证码");
                mVerifyCodeButton.setTextColor(getResources().getColor(R.color.font_text_select_color));
            }
        }.start();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Maps the field to its underline. Any other view id leaves this null, and nothing
        // changes.
        View focusLineView = null;
        switch (v.getId()) {
            case R.id.et_phone:
                focusLineView = mPhoneLine;
                break;
            case R.id.et_password:
                focusLineView = mPasswordLine;
                break;
            case R.id.et_verify_code:
                focusLineView = mVerifyCodeLine;

                break;
        }
        if (focusLineView != null) {
            // A focused line is 1 dp tall in the highlight color; an unfocused line is half that,
            // truncated by the int cast. Where 1 dp is 3 px, it becomes 1 px.
            final int lineHeight = ViewUtil.dpToPx(1);
            ViewGroup.LayoutParams layoutParams = focusLineView.getLayoutParams();

            if (hasFocus) {
                focusLineView.setBackgroundColor(getResources().getColor(R.color.font_text_select_color));
                if (layoutParams != null) {
                    layoutParams.height = lineHeight;
                    // The LayoutParams are changed in place, so requestLayout is needed for the
                    // new height to be measured.
                    focusLineView.requestLayout();
                }
            } else {
                focusLineView.setBackgroundColor(getResources().getColor(R.color.default_black_color_10));
                if (layoutParams != null) {
                    layoutParams.height = (int) (lineHeight * 1.0 / 2);
                    focusLineView.requestLayout();
                }
            }
        }
    }

    /**
     * Checks phone, password and code in order, hides the keyboard, shows a loading fragment, then
     * posts forgotPwd with phone, new password and code wrapped in a RegisterRequest.
     */
    private void registerToMONO() {

        //验证电话号码
        String phoneNumber = mPhoneEditText.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            DialogUtil.showWarnTips(this, "找回密码失败", "手机号码不能为空，请输入手机号码");
            return;
        }

        if (!TextUtil.validPhoneNumber(phoneNumber)) {
            DialogUtil.showWarnTips(this, "手机号码错误", "你输入的是一个无效的手机号码");
            return;
        }

        //验证密码
        String pwStr = mPasswordEditText.getText().toString();
        if (TextUtils.isEmpty(pwStr)) {
            DialogUtil.showWarnTips(this, "找回密码失败", "新密码不能为空，请输入新密码");
            return;
        }
        if (!TextUtil.validPassword(pwStr)) {
            DialogUtil.showWarnTips(this, "找回密码失败", "密码必须是6-16位的数字、字符组合");
            return;
        }

        String vcodeStr = mVerifyCodeEditText.getText().toString().trim();
        if (TextUtils.isEmpty(vcodeStr)) {
            DialogUtil.showWarnTips(this, "找回密码失败", "请输入验证码");
            return;
        }

        //提交重置密码请求
        ViewUtil.hideSoftKeyboard(mVerifyCodeEditText);
        // The loading fragment is dismissed in both the success and the error callbacks.
        LoadingFragment.show(getSupportFragmentManager());

        ApiClient.init().forgotPwd(new RegisterRequest(phoneNumber, pwStr, vcodeStr))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(commonResponse -> {
                    LoadingFragment.dismissLoading();
                    int errorCode = commonResponse.error_code;

                    switch (errorCode) {
                        case 0://成功
                            // Only a non-null, non-anonymous user_info is saved. After saving,
                            // push is set up and the app returns to the default activity with
                            // argument 3. A null or anonymous user leads to no further action.
                            final User user = commonResponse.user_info;
                            if (user != null && !user.is_anonymous) {
                                AppUserContext.sharedContext().saveUser(user);

                                PushHelper.getHelper().initMiPush(MONOApplication.getInstance());

                                MONORouter.backToAppDefaultActivity(PhoneForgetActivity.this, 3);
                                // A new user, or one without a name, is sent to the profile editor
                                // after routing back.
                                if (!user.is_old_user || TextUtils.isEmpty(user.name)) {
                                    EditUserInfoActivity.launchEditUserInfoActivity(this, true);
                                }
                                showTips("登录成功");
                            }
                            break;

                        // Code 1 means the verification code is wrong or expired, and 2 means the
                        // password is rejected. Other codes give no feedback.
                        case 1:
                            DialogUtil.showWarnTips(this, "找回密码失败", "验证码错误或失效,请重新获取");
                            break;
                        case 2://密码非法
                            DialogUtil.showWarnTips(this, "找回密码失败", "密码必须是6-16位的数字、字符组合");
                            break;

                        default:
                            break;
                    }

                }, new ErrorHandlerProxy(throwable -> {
                    LoadingFragment.dismissLoading();
                    ToastUtil.showMessage(PhoneForgetActivity.this, "网络忙，请稍后再试");
                }));
    }

    @Override
    protected void onDestroy() {
        // Stops a pending code request and the countdown, so neither can touch the views after
        // destruction.
        if (mVerifyCodeSubscription != null) mVerifyCodeSubscription.unsubscribe();
        if (mCountDownTimer != null) mCountDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden before the default back handling closes the screen.
        ViewUtil.hideSoftKeyboard(mPhoneEditText);
        super.onBackPressed();
    }
}
