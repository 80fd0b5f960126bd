/*
 * A phone-and-password login screen that keeps the login button enabled only while both fields
 * hold text, and validates the input before sending it. On success it hands the returned user to
 * AppUserContext and closes itself, opening the profile editor first for a new user or one without
 * a name. Text watchers on the two fields set the two flags that updateRegisterState reads. Focus
 * changes restyle the underline below each field. The one network call runs through an RxJava
 * Subscription that onDestroy cancels.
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
import com.belvono.mono.model.User;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.share.LoadingFragment;
import com.belvono.mono.util.DialogUtil;
import com.belvono.mono.util.TextUtil;
import com.belvono.mono.util.ToastUtil;
import com.belvono.mono.util.ViewUtil;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PhoneLoginActivity extends BaseActivity implements View.OnFocusChangeListener {

    @BindView(R.id.head_title) TextView mHeadTitle;
    @BindView(R.id.et_phone) EditText mPhoneEditText;
    @BindView(R.id.et_password) EditText mPwdEditText;
    @BindView(R.id.clear_phone) ImageView mClearPhone;
    @BindView(R.id.action_password_show) ImageView mShowPwdButton;
    @BindView(R.id.btn_login) TextView mLoginButton;
    @BindView(R.id.phone_line) View mPhoneLine;
    @BindView(R.id.password_line) View mPasswordLine;

    /**
     * set by the phone field's afterTextChanged; together with mPwdIsNotEmpty it decides whether
     * login is enabled
     */
    private boolean mPhoneIsNotEmpty;
    private boolean mPwdIsNotEmpty;

    /**
     * holds the pending login call so onDestroy can cancel it; it is reassigned on every login
     * attempt
     */
    private Subscription mLoginSubscription;

    /**
     * plain launch with no prefilled number, so initView focuses the phone field
     */
    public static void launchPhoneLoginActivity(Context context) {
        Intent intent = new Intent(context, PhoneLoginActivity.class);
        context.startActivity(intent);

        if (context instanceof Activity) {
            pushInActivity((Activity) context);
        }
    }

    /**
     * prefills the phone field through the "number" extra; FLAG_ACTIVITY_NEW_TASK lets a
     * non-Activity context start it, and CLEAR_TOP finishes any activities above an existing
     * instance of this screen
     */
    public static void launchPhoneLoginActivity(Context context, String number) {
        Intent intent = new Intent(context, PhoneLoginActivity.class);
        intent.putExtra("number", number);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);

        if (context instanceof Activity) {
            pushInActivity((Activity) context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);
        // binding must run after setContentView and before initView, because every view field is
        // null until it does
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        mHeadTitle.setText("登录");

        mPhoneEditText.setOnFocusChangeListener(this);
        mPwdEditText.setOnFocusChangeListener(this);

        mPhoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // the clear button is shown only while the phone field has text
                mClearPhone.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                mPhoneIsNotEmpty = !TextUtils.isEmpty(s.toString());
                // setText on this field, as in initView or onNewIntent, also goes through here, so
                // the flags stay in step with prefilled text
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

        // press-and-hold reveal: while the finger is down the password is shown as plain text with
        // the caret hidden, and release or cancel masks it again; returning true consumes every
        // event
        mShowPwdButton.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mPwdEditText.setCursorVisible(false);
                    mPwdEditText.setTransformationMethod(null);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mPwdEditText.setTransformationMethod(new PasswordTransformationMethod());
                    // after the transformation method is swapped, the caret is put back at the end
                    // of the text; setSelection is skipped when the text is empty
                    int pos = mPwdEditText.length();
                    if (pos > 0) {
                        mPwdEditText.setSelection(pos);
                    }
                    mPwdEditText.setCursorVisible(true);
            }
            return true;
        });

        String number = getIntent().getStringExtra("number");
        if (!TextUtils.isEmpty(number)) {
            mPhoneEditText.setText(number);
            mPhoneEditText.setSelection(number.length());
            // with a prefilled number the keyboard is raised for the password field instead, 500
            // ms later on the UI thread
            mPhoneEditText.postDelayed(() -> ViewUtil.showSoftKeyboard(mPwdEditText), 500);
        } else {
            mPhoneEditText.postDelayed(() -> ViewUtil.showSoftKeyboard(mPhoneEditText), 500);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // only a non-empty number replaces the phone text; the password field is left as it is and
        // gets focus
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
     * the button is at half alpha and disabled unless both fields are non-empty, so an empty-field
     * login attempt cannot start from the button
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

    @OnClick({R.id.btn_back, R.id.btn_login, R.id.btn_register, R.id.btn_forgot, R.id.clear_phone})
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.clear_phone:
                // clearing through setText("") fires the watcher, which hides this button and
                // disables login
                if (mPhoneEditText != null) {
                    mPhoneEditText.setText("");
                    ViewUtil.showSoftKeyboard(mPhoneEditText);
                }
                break;
            case R.id.btn_login:
                loginWithPhoneNumber();
                break;
            case R.id.btn_register:
                PhoneRegisterActivity.launchPhoneRegisterActivity(this);
                break;
            case R.id.btn_forgot:
                PhoneForgetActivity.launchPhoneForgetActivity(this);
                break;
            default:
                break;
        }
    }

    /**
     * the focused field gets a 1 dp highlighted underline, the unfocused one half that height in a
     * muted colour
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        View lineView = null;
        switch (view.getId()) {
            case R.id.et_phone:
                lineView = mPhoneLine;
                break;
            case R.id.et_password:
                lineView = mPasswordLine;
                break;
            default:
                break;
        }
        if (lineView != null) {
            int px = ViewUtil.dpToPx(1);
            ViewGroup.LayoutParams params = lineView.getLayoutParams();
            if (hasFocus) {
                lineView.setBackgroundColor(getResources().getColor(R.color.font_text_select_color));
                if (params != null) {
                    params.height = px;
                    lineView.requestLayout();
                }
            } else {
                lineView.setBackgroundColor(getResources().getColor(R.color.default_black_color_10));
                if (params != null) {
                    // the half height is truncated toward zero, e.g. dpToPx(1) = 3 gives (int) 1.5
                    // = 1 px, and dpToPx(1) = 1 gives 0
                    params.height = (int) (px * 1.0 / 2);
                    lineView.requestLayout();
                }
            }
        }
    }

    private void loginWithPhoneNumber() {
        // the phone number is trimmed before it is checked and sent, but the password is sent
        // exactly as typed
        final String phoneNumber = mPhoneEditText.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            DialogUtil.showWarnTips(this, "登录失败", "手机号码不能为空，请输入手机号码");
            return;
        }
        // checks run in order phone empty, phone format, password empty, and the first failure
        // shows a warning dialog and stops
        if (!TextUtil.validPhoneNumber(phoneNumber)) {
            DialogUtil.showWarnTips(this, "手机号码错误", "你输入的是一个无效的手机号码");
            return;
        }

        final String password = mPwdEditText.getText().toString();
        if (TextUtils.isEmpty(password)) {
            DialogUtil.showWarnTips(this, "登录失败", "密码不能为空，请输入密码");
            return;
        }

        // the loading overlay is dismissed in both the success and the error callback
        LoadingFragment.show(getSupportFragmentManager());

        // start login after input validate
        mLoginSubscription = ApiClient.init().loginWithPhone(new PhoneRequest(phoneNumber, password))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userInfo -> {
                            LoadingFragment.dismissLoading();
                            // only codes 0, 1 and 2 are handled; any other code, or code 0 with a
                            // null user_info, only dismisses the loading overlay
                            if (userInfo.error_code == 0) {
                                // login success
                                User user = userInfo.user_info;
                                if (user != null) {
                                    // the user is saved before the token request and before any
                                    // screen is launched
                                    AppUserContext.sharedContext().saveUser(user);
                                    AppUserContext.sharedContext().getRongIMToken(false);
                                    // a user who is not an old user, or has an empty name, is sent
                                    // to the profile editor; onBackPressed then closes this screen
                                    // either way, so back from the editor skips the login form
                                    if (!user.is_old_user || TextUtils.isEmpty(user.name)) {
                                        EditUserInfoActivity.launchEditUserInfoActivity(PhoneLoginActivity.this, true);
                                    }
                                    onBackPressed();
                                }
                            } else if (userInfo.error_code == 1) {
                                // not exist user
                                DialogUtil.showWarnTips(this, "登录失败", "用户不存在，快去注册吧");
                            } else if (userInfo.error_code == 2) {
                                // incorrect password
                                DialogUtil.showWarnTips(this, "登录失败", "密码错误，请重试");
                            }
                        },
                        new ErrorHandlerProxy(throwable -> {
                            LoadingFragment.dismissLoading();
                            ToastUtil.showMessage(PhoneLoginActivity.this, "网络忙，请稍后再试");
                        })
                );

    }

    @Override
    public void onBackPressed() {
        // the keyboard is hidden through the phone field before the activity finishes, including
        // after a successful login
        ViewUtil.hideSoftKeyboard(mPhoneEditText);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // unsubscribing stops the login callbacks from running against this destroyed activity and
        // its views
        if (mLoginSubscription != null && !mLoginSubscription.isUnsubscribed()) {
            mLoginSubscription.unsubscribe();
        }
        super.onDestroy();
    }
}
