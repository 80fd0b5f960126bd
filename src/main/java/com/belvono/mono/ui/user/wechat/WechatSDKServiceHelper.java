/*
 * Runs WeChat login in three steps and reports the result to the activity given at construction.
 * loginViaWechat sends an authorization request through the WeChat SDK. getUserAccessToken
 * exchanges the returned code for an access token and open id through WechatClient.
 * getWeChatUserInfo then loads the profile and calls onWechatAuthSucceed, or onLoginFailed on any
 * error. The network calls run on the IO scheduler and deliver on the main thread, so activity
 * callbacks happen on the UI thread.
 */
package com.belvono.mono.ui.user.wechat;

import android.util.Log;

import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.api.WechatClient;
import com.belvono.mono.ui.user.activity.BaseUserActivity;
import com.belvono.mono.util.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WechatSDKServiceHelper {

    private static final String TAG = WechatSDKServiceHelper.class.getName();

    public BaseUserActivity mActivityRef;

    private IWXAPI mWxApi;

    public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String WX_APP_SECRET = "YOUR_WECHAT_APP_SECRET";

    public static final String MONO_WECHAT_LOGIN = "mono_wechat_login";

    public WechatSDKServiceHelper(BaseUserActivity activityRef) {
        mActivityRef = activityRef;
    }

    public void loginViaWechat() {
        // The API object is created and registered on the first login call, then reused.
        if (mWxApi == null) {
            mWxApi = WXAPIFactory.createWXAPI(mActivityRef, WX_APP_ID, false);
            mWxApi.registerApp(WX_APP_ID);
        }

        // If the client app is not installed, login fails at once and a toast is shown.
        if (!mWxApi.isWXAppInstalled()) {
            mActivityRef.onLoginFailed();
            ToastUtil.showMessage(mActivityRef, "未安装微信客户端，请先安装");
            return;
        }

        final SendAuth.Req req = new SendAuth.Req();
        // The snsapi_userinfo scope requests access to the user's profile, and state tags the
        // request with MONO_WECHAT_LOGIN.
        req.scope = "snsapi_userinfo";
        req.state = MONO_WECHAT_LOGIN;
        mWxApi.sendReq(req);
    }

    /**
     * 获取用户access token
     */
    public void getUserAccessToken(String code) {
        // The authorization_code grant trades the code for a token; on success, the token and open
        // id go straight into getWeChatUserInfo.
        WechatClient.init().weChatInfo(WechatSDKServiceHelper.WX_APP_ID,
                WechatSDKServiceHelper.WX_APP_SECRET,
                code,
                "authorization_code")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> getWeChatUserInfo(response.access_token, response.openid),
                        new ErrorHandlerProxy(throwable -> {
                            mActivityRef.onLoginFailed();

                            Log.e(TAG, "getUserAccessToken: failure");
                        }));
    }

    /**
     * 获取微信用户信息
     */
    public void getWeChatUserInfo(final String accessToken, final String openId) {
        WechatClient.init().weChatUserInfo(accessToken, openId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(wechatUser -> {
                            // A null profile counts as a failed login.
                            if (wechatUser != null) {
                                mActivityRef.onWechatAuthSucceed(accessToken, wechatUser);
                            } else {
                                mActivityRef.onLoginFailed();
                            }
                        },
                        new ErrorHandlerProxy(throwable -> {
                            mActivityRef.onLoginFailed();

                            Log.e(TAG, "getWeChatUserInfo: failure");
                        }));
    }
}
