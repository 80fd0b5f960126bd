/*
 * Base activity for third-party sign-in. It sets up the Weibo SDK, runs Weibo authorization and
 * routes results to empty hook methods that subclasses override; bindOpenID then sends a
 * provider's open id to the server. initWeiboSdk must run before startWeiboAuth, because
 * startWeiboAuth uses mWBAPI without a null check. Failures from both Weibo auth and bindOpenID
 * end in onLoginFailed.
 */
package com.belvono.mono.ui.user.activity;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.User;
import com.belvono.mono.model.UserResponse;
import com.belvono.mono.model.request.OpenId;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.user.qq.QQAuthInfo;
import com.belvono.mono.ui.user.qq.QQUser;
import com.belvono.mono.ui.user.sina.WeiboUser;
import com.belvono.mono.ui.user.wechat.WechatUser;
import com.belvono.mono.util.Encrypt;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BaseUserActivity extends BaseActivity {

    // QQ
    public static final String VENDER_NAME_QQ = "qq_login";

    // 微信
    public static final String VENDER_NAME_WECHAT = "wechat_login";

    // 微博
    public static final String VENDER_NAME_WEIBO = "weibo_login";
    public static final String WB_APP_KEY = "YOUR_WEIBO_APP_KEY";
    private static final String WB_REDIRECT_URL = "https://mono.example/oauth/sina_auth";
    public IWBAPI mWBAPI;

    /**
     * Runs its setup only once: the SDK is created and registered with the listed scope string
     * only while mWBAPI is null.
     */
    public void initWeiboSdk() {
        if (mWBAPI == null) {
            AuthInfo authInfo = new AuthInfo(this, WB_APP_KEY, WB_REDIRECT_URL, "follow_app_official_microblog, " + "email");
            mWBAPI = WBAPIFactory.createWBAPI(this);
            mWBAPI.registerApp(this, authInfo);
        }
    }

    /**
     * Each listener callback shows a toast first and then calls a hook; only the success path
     * passes data on, as a WeiboUser holding just the token's uid and screen name.
     */
    public void startWeiboAuth() {
        final BaseUserActivity context = this;
        mWBAPI.authorizeClient(new WbAuthListener() {
            @Override
            public void onComplete(Oauth2AccessToken oauth2AccessToken) {
                Toast.makeText(context, "微博授权成功", Toast.LENGTH_SHORT).show();
                WeiboUser user = new WeiboUser();
                user.id = oauth2AccessToken.getUid();
                user.name = oauth2AccessToken.getScreenName();
                onWeiboAuthSucceed(oauth2AccessToken, user);
            }

            @Override
            public void onError(UiError uiError) {
                Log.e("weibo", uiError.toString());
                Toast.makeText(context, "微博授权出错", Toast.LENGTH_SHORT).show();
                onLoginFailed();
            }

            @Override
            public void onCancel() {
                Toast.makeText(context, "微博授权取消", Toast.LENGTH_SHORT).show();
                onLoginCancelled();
            }
        });
    }

    /**
     * Hooks with empty bodies, so a subclass overrides only the outcomes it handles.
     */
    public void onQQAuthSucceed(QQAuthInfo authInfo, QQUser qqUser) {

    }

    public void onWechatAuthSucceed(String code, WechatUser wechatUser) {

    }

    public void onWeiboAuthSucceed(Oauth2AccessToken oauth2AccessToken, WeiboUser weiboUser) {

    }

    public void onLoginCancelled() {

    }

    public void onLoginFailed() {

    }

    /**
     * The plain openId goes to the API call, while the request body carries its encrypted form; if
     * encryption throws, the body's id is null and the request is still sent.
     */
    public void bindOpenID(String venderName, String openId, String userName, String weibo_user_name, final OnUserResponseHandler handler) {

        String oid;
        try {
            oid = Encrypt.encryptStringForMONO(openId);
        } catch (Exception e) {
            e.printStackTrace();
            oid = null;
        }

        OpenId wxOpenId = new OpenId(userName, oid);
        // weibo_user_name is copied into the field that matches venderName, so with qq_login it
        // goes into qq_user_name; an empty value or an unmatched vendor sets no extra field.
        if (!TextUtils.isEmpty(weibo_user_name)) {
            switch (venderName) {
                case VENDER_NAME_QQ:
                    wxOpenId.qq_user_name = weibo_user_name;
                    break;
                case VENDER_NAME_WECHAT:
                    wxOpenId.wechat_user_name = weibo_user_name;
                    break;
                case VENDER_NAME_WEIBO:
                    wxOpenId.weibo_user_name = weibo_user_name;
                    break;

            }
        }

        // The call runs on the io scheduler and delivers on the main thread: the response goes to
        // the caller's handler and any error goes to onLoginFailed.
        ApiClient.init()
                .bindOpenId(venderName, openId, wxOpenId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        handler::onResponseWithUser,
                        new ErrorHandlerProxy((error) -> {
                            onLoginFailed();
                        })
                );
    }

    public interface OnUserResponseHandler {
        void onResponseWithUser(UserResponse userResponse);
    }

    public interface OnUpdateUserHandler {
        void onUpdateUser(User user);
    }
}
