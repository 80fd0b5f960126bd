/*
 * Runs QQ login through the Tencent SDK in two steps and reports the outcome to the activity given
 * at construction. loginViaQQ builds the Tencent instance and starts login with this object as the
 * listener. onComplete parses the auth JSON with Gson, stores the open id and token on that
 * instance, then calls getUserInfo. getUserInfo fetches the profile with its own listener and ends
 * in onQQAuthSucceed, onLoginFailed or onLoginCancelled on the activity.
 */
package com.belvono.mono.ui.user.qq;

import com.google.gson.Gson;
import com.belvono.mono.ui.user.activity.BaseUserActivity;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QQSDKServiceHelper implements IUiListener {

    /**
     * Receives every success, failure and cancel callback from both listeners.
     */
    public BaseUserActivity mActivityRef;

    /**
     * Set by loginViaQQ and read by getUserInfo and onComplete, so loginViaQQ must run before
     * either of them.
     */
    private Tencent mTencent;

    public static final String QQ_API_ID = "YOUR_QQ_APP_ID";

    public QQSDKServiceHelper(BaseUserActivity activityRef) {
        mActivityRef = activityRef;
    }

    public void loginViaQQ() {
        // Each login call creates a new instance, which replaces the previous one.
        mTencent = Tencent.createInstance(QQ_API_ID, mActivityRef);

        // A stale session is logged out before a fresh login is requested.
        if (!mTencent.isSessionValid()) {
            mTencent.logout(mActivityRef);
        }

        // The comma-separated string lists the requested scopes; this object receives the login
        // result in onComplete, onError or onCancel.
        mTencent.login(mActivityRef,
                "get_user_info,get_simple_userinfo,get_user_profile", this);
    }

    public void getUserInfo(final QQAuthInfo authInfo) {
        if (authInfo == null) {
            mActivityRef.onLoginFailed();
            return;
        }

        // Reuses the token held by mTencent and overwrites its open id and app id with the values
        // from the auth result.
        QQToken qqToken = mTencent.getQQToken();
        qqToken.setOpenId(authInfo.getOpenid());
        qqToken.setAppId(QQ_API_ID);

        UserInfo info = new UserInfo(mActivityRef, qqToken);
        try {
            info.getUserInfo(new IUiListener() {
                @Override
                public void onComplete(Object response) {
                    if (response == null) {
                        mActivityRef.onLoginFailed();
                        return;
                    }
                    try {
                        // A response that is not a JSONObject throws ClassCastException, which the
                        // catch below reports as a failure.
                        JSONObject json = (JSONObject) response;

                        // ret 0 means success. Any other value, or a null result from Gson, falls
                        // through to onLoginFailed.
                        if (json.getInt("ret") == 0) {
                            Gson gson = new Gson();
                            QQUser qqUserInfo = gson.fromJson(json.toString(), QQUser.class);
                            if (qqUserInfo != null) {
                                mActivityRef.onQQAuthSucceed(authInfo, qqUserInfo);
                                return;
                            }
                        }
                        mActivityRef.onLoginFailed();
                    } catch (Throwable e) {
                        e.printStackTrace();
                        mActivityRef.onLoginFailed();
                    }
                }

                @Override
                public void onError(UiError uiError) {
                    mActivityRef.onLoginFailed();
                }

                @Override
                public void onCancel() {
                    mActivityRef.onLoginCancelled();
                }

                @Override
                public void onWarning(int i) {

                }
            });
        } catch (Exception e) {
            // Errors thrown while starting the profile request are also reported as failures.
            e.printStackTrace();
            mActivityRef.onLoginFailed();
        }
    }

    @Override
    public void onComplete(Object o) {
        if (o == null) {
            mActivityRef.onLoginFailed();
            return;
        }
        JSONObject json = (JSONObject) o;
        // ret starts at 0, so a response with no ret key is treated as success.
        int ret = 0;
        try {
            ret = json.getInt("ret");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (ret == 0) {
            Gson gson = new Gson();
            QQAuthInfo qqAuthInfo = gson.fromJson(json.toString(), QQAuthInfo.class);

            // The open id and token are stored on the SDK instance first, because getUserInfo
            // builds its request from mTencent's token.
            mTencent.setOpenId(qqAuthInfo.getOpenid());
            mTencent.setAccessToken(qqAuthInfo.getAccessToken(), qqAuthInfo.getExpiresIn());

            getUserInfo(qqAuthInfo);
        } else {
            mActivityRef.onLoginFailed();
        }
    }

    @Override
    public void onError(UiError uiError) {
        // Failure is reported only while the activity is still alive; onCancel has no such check.
        if (mActivityRef != null && !mActivityRef.isFinishing()) {
            mActivityRef.onLoginFailed();
        }
    }

    @Override
    public void onCancel() {
        mActivityRef.onLoginCancelled();
    }

    @Override
    public void onWarning(int i) {

    }
}
