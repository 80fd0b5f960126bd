/*
 * Confirms a QR-code login to a group's web site. The launcher passes the scanned token, the group
 * id and a result code, and initView sets the texts and the login button's action from that code.
 * Result 0 sends the token to the confirm API. Result 1 opens the scanner again for the same
 * group. Close finishes the activity and calls popOutActivity.
 */
package com.belvono.mono.ui.ugc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.request.QrCodeConfirm;
import com.belvono.mono.ui.base.BaseActivity;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GroupLoginConfirmActivity extends BaseActivity implements View.OnClickListener{

    public static void launchGroupLoginConfirmActivity(Context context, String token, int groupId, int result){
        Intent intent = new Intent(context, GroupLoginConfirmActivity.class);
        intent.putExtra("token", token);
        intent.putExtra("result", result);
        intent.putExtra("groupId", groupId);
        context.startActivity(intent);
        if(context instanceof Activity){
            pushInActivity((Activity)context);
        }
    }

    @BindView(R.id.btn_close) TextView mCloseButton;
    @BindView(R.id.btn_login) TextView mLoginButton;
    @BindView(R.id.login_info) TextView mLoginInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_login_confirm);

        ButterKnife.bind(this);

        initView();
    }

    private void initView(){

        mCloseButton.setOnClickListener(this);

        String token = getIntent().getStringExtra("token");
        int groupId = getIntent().getIntExtra("groupId", 0);
        // The result defaults to -1. Any value other than 0 or 1 leaves the login button with its
        // layout text and no listener.
        int result = getIntent().getIntExtra("result", -1);

        if(result == 0){
            mLoginInfo.setText("我的小站登录确认");
            mLoginButton.setText("登入");
            mLoginButton.setOnClickListener(view -> {
                loginGroupWebSite(token);
            });
        } else if(result == 1){
            mLoginInfo.setText("无法登录，请重新尝试");
            mLoginButton.setText("重新扫描QR Code登入");
            mLoginButton.setOnClickListener(view -> {
                // Finishing here keeps this confirm screen from staying under the new scanner
                // screen.
                ScanBarcodeActivity.launchScanBarcodeActivity(this, groupId);
                finish();
            });
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_close){
            finish();
            // Called after finish on this activity, as the counterpart to the pushInActivity call
            // in the launcher.
            popOutActivity(this);
        }
    }

    private void loginGroupWebSite(String token){

        QrCodeConfirm request = new QrCodeConfirm(token);

        // On success a tip is shown and the screen closes. On failure ErrorHandlerProxy's callback
        // shows a tip and leaves the screen open, so the user can tap login again.
        ApiClient.init()
                .qrCodeLoginConfirm(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    showTips("登录成功");
                    finish();
                }, new ErrorHandlerProxy(throwable -> showTips("登录失败，请重试!")));
    }

}
