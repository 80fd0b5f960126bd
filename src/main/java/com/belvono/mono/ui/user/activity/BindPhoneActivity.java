/*
 * Screen where the user enters a phone number to bind to the account. The Next button is enabled
 * only while the field holds text. Tapping it runs bindPhoneToMONO, which validates the number and
 * then either opens BindPhoneVerifyCodeActivity at once or first asks the server for a
 * verification code and branches on its error_code. The request's Subscription is kept so that
 * onDestroy can unsubscribe it.
 */
package com.belvono.mono.ui.user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.share.LoadingFragment;
import com.belvono.mono.util.CutDownTimerManager;
import com.belvono.mono.util.DialogUtil;
import com.belvono.mono.util.TextUtil;
import com.belvono.mono.util.ToastUtil;
import com.belvono.mono.util.ViewUtil;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BindPhoneActivity extends BaseActivity {

    /**
     * Starts the screen from any Context; the pushInActivity transition is applied only when that
     * context is an Activity.
     */
    public static void launchBindPhoneActivity(Context context) {
        Intent intent = new Intent(context, BindPhoneActivity.class);
        context.startActivity(intent);
        if (context instanceof Activity) {
            pushInActivity((Activity) context);
        }
    }

    @BindView(R.id.head_title)
    TextView mHeadTitle;
    @BindView(R.id.phone_edit_text)
    EditText mPhoneEditText;
    @BindView(R.id.clear_phone)
    ImageView mClearPhoneButton;
    @BindView(R.id.phone_line)
    View mPhoneLine;
    @BindView(R.id.btn_next)
    TextView mNextButton;

    /**
     * Set only when a code request is actually sent, so that onDestroy can cancel it if it is
     * still pending.
     */
    private Subscription mVerifyCodeSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);

        ButterKnife.bind(this);

        initView();
    }

    private void initView() {
        mHeadTitle.setText("绑定手机号");

        mPhoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows only while the field is non-empty, matching the Next
                // button state set in afterTextChanged.
                mClearPhoneButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checks the untrimmed text, so a field of only spaces enables Next;
                // bindPhoneToMONO trims the text and then rejects it with the empty-number dialog.
                if (TextUtils.isEmpty(s.toString())) {
                    mNextButton.setAlpha(.5f);
                    mNextButton.setEnabled(false);
                } else {
                    mNextButton.setAlpha(1f);
                    mNextButton.setEnabled(true);
                }
            }
        });

        mPhoneEditText.setOnFocusChangeListener((v, hasFocus) -> {
            // The underline is one dp high when focused and half that when not, truncated to int:
            // if dpToPx(1) returns 3, the unfocused height is (int)1.5 = 1 px; if it returns 1,
            // the height becomes 0. The null checks skip resizing when the line has no layout
            // params.
            int lineWidth = ViewUtil.dpToPx(1);
            ViewGroup.LayoutParams params = mPhoneLine.getLayoutParams();
            if (hasFocus) {
                mPhoneLine.setBackgroundColor(getResources().getColor(R.color.font_text_select_color));
                if (params != null) {
                    params.height = lineWidth;
                    mPhoneLine.requestLayout();
                }
            } else {
                mPhoneLine.setBackgroundColor(getResources().getColor(R.color.default_black_color_10));
                if (params != null) {
                    params.height = (int) ((double) lineWidth * 1.0f / 2f);
                    mPhoneLine.requestLayout();
                }
            }
        });
    }

    @OnClick({R.id.btn_back, R.id.btn_next, R.id.clear_phone, R.id.agreement_text_layout})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_next:
                bindPhoneToMONO();
                break;
            case R.id.clear_phone:
                // Clearing the text also fires the watcher, which hides this button and disables
                // Next.
                mPhoneEditText.setText("");
                ViewUtil.showSoftKeyboard(mPhoneEditText);
                break;
            case R.id.agreement_text_layout:
                MONORouter.startAgreementActivity(this);
                break;
            default:
                break;
        }
    }

    private void bindPhoneToMONO() {
        // Checks run in order, first for an empty number and then for format with
        // TextUtil.validPhoneNumber, and each stops with a warning dialog before any network call.
        String phone = mPhoneEditText.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            DialogUtil.showWarnTips(this, "绑定失败", "手机号码不能为空，请输入手机号码");
            return;
        }
        if (!TextUtil.validPhoneNumber(phone)) {
            DialogUtil.showWarnTips(this, "绑定失败", "你输入的是一个无效的手机号码");
            return;
        }
        // When CutDownTimerManager reports isOldCutDown for this number, no new code is requested
        // and the verify screen opens directly with the same number.
        if (CutDownTimerManager.getInstance().isOldCutDown(phone)) {
            BindPhoneVerifyCodeActivity.launchBindPhoneVerifyCodeActivity(this, phone);
            return;
        }
        // The loading overlay is dismissed in both the success and the error callbacks.
        LoadingFragment.show(getSupportFragmentManager());
        mVerifyCodeSubscription = ApiClient.init()
                .registerOrBindPhoneVerifyCode(new PhoneRequest(phone))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (response) -> {
                            LoadingFragment.dismissLoading();
                            int error_code = response.error_code;
                            // Code 0 opens the verify screen; 1 shows a dialog whose button clears
                            // the field and reopens the keyboard; 2 shows a warning; any other
                            // code only dismisses the loading overlay.
                            if (error_code == 0) {
                                BindPhoneVerifyCodeActivity.launchBindPhoneVerifyCodeActivity(this, phone);
                            } else if (error_code == 1) {
                                new AlertDialog.Builder(this)
                                        .setTitle("注册失败")
                                        .setMessage("手机号码已被其他账号绑定")
                                        .setPositiveButton("确定", (dialog, which) -> {
                                            dialog.dismiss();
                                            mPhoneEditText.setText("");
                                            ViewUtil.showSoftKeyboard(mPhoneEditText);
                                        })
                                        .show();
                            } else if (error_code == 2) {
                                DialogUtil.showWarnTips(this, "注册失败", "手机号已被绑定，请使用手机号码登录");
                            }
                        },
                        new ErrorHandlerProxy((error) -> {
                            LoadingFragment.dismissLoading();
                            ToastUtil.showMessage(this, "网络忙，请稍后再试");
                        })
                );
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing drops a pending response, so its callbacks don't run against this
        // destroyed activity.
        if (mVerifyCodeSubscription != null) {
            mVerifyCodeSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden before the default back handling runs.
        ViewUtil.hideSoftKeyboard(mPhoneEditText);
        super.onBackPressed();
    }
}
