/*
 * Lets a user sign in through Weibo, QQ or WeChat and turns that vendor identity into a MONO user.
 * Tapping a vendor button creates that vendor's helper with this fragment, and the onQQ, onWeibo
 * and onWechat AuthSucceed callbacks pass the vendor id and token to bindOpenID. bindOpenID posts
 * them to ApiClient with the id encrypted and delivers a User on the main thread. That user is
 * cached in AppUserContext and, for new users, renamed from the vendor profile through
 * updateUserNickName, while onLoginSucceed fades the fragment out and tells the listener. WeChat
 * results arrive separately as an EventBus event, so the fragment registers in onCreate and
 * unregisters in onDestroy.
 */
package com.belvono.mono.ui.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.model.User;
import com.belvono.mono.model.request.OpenId;
import com.belvono.mono.model.request.UserInfo;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.base.BaseFragment;
import com.belvono.mono.ui.user.qq.QQAuthInfo;
import com.belvono.mono.ui.user.qq.QQSDKServiceHelper;
import com.belvono.mono.ui.user.qq.QQUser;
import com.belvono.mono.ui.user.sina.WeiboSDKServiceHelper;
import com.belvono.mono.ui.user.sina.WeiboUser;
import com.belvono.mono.ui.user.wechat.WechatAuthResultEvent;
import com.belvono.mono.ui.user.wechat.WechatSDKServiceHelper;
import com.belvono.mono.ui.user.wechat.WechatUser;
import com.belvono.mono.util.Encrypt;
import com.belvono.mono.util.ToastUtil;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginFragment extends BaseFragment {
    private final static String TAG = LoginFragment.class.getName();

    /**
     * These vendor keys are the first argument of bindOpenID and go unchanged to
     * ApiClient.bindOpenId along with the vendor's id.
     */
    private final static String VENDER_NAME_WEIBO = "weibo";
    private final static String VENDER_NAME_QQ = "qq";
    private final static String VENDER_NAME_WECHAT = "wechat";

    /**
     * Each helper is null until its button is tapped and is replaced by a new one on every tap;
     * only mWeiboSDKService is cleared in onDetach.
     */
    private WeiboSDKServiceHelper mWeiboSDKService;
    private QQSDKServiceHelper mQQService;
    private WechatSDKServiceHelper mWechatService;

    private ProgressDialog mProgressDialog;
    private AlertDialog mAlertDialog;

    /////////////////////////////////////////////////////////////
    // 以下是所有第三方授权登录成功的回调
    /////////////////////////////////////////////////////////////

    public void onQQAuthSucceed(QQAuthInfo authInfo, QQUser qqUser) {

        // The user is cached before the profile update starts, and that update only prints its
        // errors, so the bound user stays saved whatever the update does.
        bindOpenID(VENDER_NAME_QQ, authInfo.getOpenid(), authInfo.getAccessToken(), monoUser -> {
            // cache auth_info user
            AppUserContext.sharedContext().saveUser(monoUser);

            // then update nickname and avatar url to match the QQ account if possible
            if (qqUser != null && !monoUser.id_old_user) {
                // logic to get QQ avatar url
                String avatarURL = qqUser.getFigureurlQq2();
                // The second figure URL is tried first; for example, if figureurlQq2 is null or
                // "", figureurlQq1 is used, and a null result becomes "" inside
                // updateUserNickName.
                if (TextUtils.isEmpty(avatarURL)) avatarURL = qqUser.getFigureurlQq1();

                // The update is asynchronous and onLoginSucceed below runs without waiting, so
                // this callback may land after the fragment has faded out; it copies only
                // avatar_url and name onto the cached user and saves it again.
                updateUserNickName(qqUser.getNickname(), avatarURL, updated_user -> {
                    // matching most recent user account info
                    monoUser.avatar_url = updated_user.avatar_url;
                    monoUser.name = updated_user.name;

                    // refresh user info
                    AppUserContext.sharedContext().saveUser(monoUser);
                });
            }

            // final code to dismiss the current login window
            onLoginSucceed();
        });
    }

    public void onWeiboAuthSucceed(Oauth2AccessToken authInfo, WeiboUser weiboUser) {

        // Weibo uses its uid as the open id, and the profile update is skipped when weiboUser is
        // null or the server sets id_old_user on the returned user.
        bindOpenID(VENDER_NAME_WEIBO, authInfo.getUid(), authInfo.getToken(), monoUser -> {
            // cache auth_info user
            AppUserContext.sharedContext().saveUser(monoUser);

            // then update nickname and avatar url to match the Weibo account if possible
            if (weiboUser != null && !monoUser.id_old_user) {
                String avatarURL = weiboUser.avatar_large;

                updateUserNickName(weiboUser.screen_name, avatarURL, updated_user -> {
                    // matching most recent user account info
                    monoUser.avatar_url = updated_user.avatar_url;
                    monoUser.name = updated_user.name;

                    // refresh user info
                    AppUserContext.sharedContext().saveUser(monoUser);
                });
            }

            // final exit point
            onLoginSucceed();
        });
    }

    public void onWechatAuthSucceed(String accessToken, WechatUser wechatUser) {

        // The open id comes from wechatUser rather than from the token, and only id_old_user
        // decides whether the profile is updated.
        bindOpenID(VENDER_NAME_WECHAT, wechatUser.openid, accessToken, monoUser -> {
            // cache auth_info user
            AppUserContext.sharedContext().saveUser(monoUser);

            // then update nickname and avatar url to match the WeChat account if possible
            if (!monoUser.id_old_user) {
                updateUserNickName(wechatUser.nickname, wechatUser.headimgurl, updated_user -> {
                    // matching most recent user account info
                    monoUser.avatar_url = updated_user.avatar_url;
                    monoUser.name = updated_user.name;

                    // refresh user info
                    AppUserContext.sharedContext().saveUser(monoUser);
                });
            }

            // final exit point
            onLoginSucceed();
        });
    }


    private void onLoginSucceed() {
        // Returning early when detached keeps the toast and the handler work from running without
        // an activity or context.
        if (getActivity() == null) {
            return;
        }
        // 获取融云token并显示登录成功提示
        new Handler().post(() -> AppUserContext.sharedContext().getRongIMToken(false));
        ToastUtil.showMessage(getContext(), "登录成功");
        // 退出Fragment
        new Handler().postDelayed(() -> {
            fadeOut();
            if (mListener != null) {
                mListener.onLoginSucceed();
            }
        }, 500);
    }

    /**
     * Failure reaches the listener through onLoginCancelled, since that interface has no separate
     * failure callback.
     */
    public void onLoginFailed() {
        if (getActivity() == null) {
            return;
        }
        // show login failed message
        ToastUtil.showMessage(getContext(), "登录失败");
        if (mListener != null) {
            mListener.onLoginCancelled();
        }
    }


    public void onLoginCancelled() {

    }
    /////////////////////////////////////////////////////////////////////////////////////////
    // 调用加密的openID和第三方的openID去服务器换取MONO的用户
    /////////////////////////////////////////////////////////////////////////////////////////

    public interface OnUserResponseHandler {
        /**
         * bindOpenID and updateUserNickName both call this on the Android main thread, because
         * their observables use observeOn(AndroidSchedulers.mainThread()).
         */
        void onResponseWithUser(User user);
    }

    public void bindOpenID(String vender, String openID, String accessToken, OnUserResponseHandler userResponseHandler) {
        // 将获取到的openID加密
        String ts = null;
        try {
            // If encryption throws, the stack trace is printed and the request is still sent with
            // ts left null.
            ts = Encrypt.encryptStringForMONO(openID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Network work runs on the io scheduler; on error the loading dialog is dismissed and
        // onLoginFailed runs, and on success the user goes straight to the handler.
        ApiClient.init().bindOpenId(vender, openID, new OpenId(accessToken, ts))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userResponseHandler::onResponseWithUser, throwable -> {
                    dismissLoading();
                    onLoginFailed();
                });
    }

    public void updateUserNickName(String nickname, String avaterURL, OnUserResponseHandler userResponseHandler) {
        // Null values become empty strings, so UserInfo always carries both fields; errors are
        // only printed, so on failure the handler never runs and the caller's cached user keeps
        // its bound values.
        if (avaterURL == null) avaterURL = "";
        if (nickname == null) nickname = "";

        UserInfo userInfo = new UserInfo();

        userInfo.avatar_url = avaterURL;
        userInfo.name = nickname;

        ApiClient.init().updateUserNickName(userInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userResponseHandler::onResponseWithUser, Throwable::printStackTrace);
    }


    public void showLoading() {
        // 确保界面上只有一个dialog在显示
        dismissLoading();
        mProgressDialog = new ProgressDialog(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        mProgressDialog.setMessage("登录MONO中...");
        // The dialog cannot be cancelled by the user, so it stays up until dismissLoading runs,
        // for example from a bindOpenID error.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.show();
    }

    public void dismissLoading() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Clearing the field turns a repeated dismissLoading into a no-op.
            mProgressDialog = null;
        }
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    ///   以下为UI相关布局
    /////////////////////////////////////////////////////////////////////////////////////////////////

    private OnFragmentInteractionListener mListener;

    public LoginFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate rather than onCreateView keeps WechatAuthResultEvent delivery
        // alive for the whole fragment lifetime, and the unregister in onDestroy matches it.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        fadeIn();

        LinearLayout btnWeibo = (LinearLayout) view.findViewById(R.id.logon_weibo);
        // Each tap builds a new helper bound to this fragment and starts that vendor's login; the
        // QQ and WeChat buttons below follow the same pattern.
        btnWeibo.setOnClickListener(v -> {
            mWeiboSDKService = new WeiboSDKServiceHelper(LoginFragment.this);
            mWeiboSDKService.loginViaWeibo();
        });

        LinearLayout btnQQ = (LinearLayout) view.findViewById(R.id.logon_qq);
        btnQQ.setOnClickListener(v -> {
            mQQService = new QQSDKServiceHelper(LoginFragment.this);
            mQQService.loginViaQQ();
        });

        LinearLayout btnWechat = (LinearLayout) view.findViewById(R.id.logon_wechat);
        btnWechat.setOnClickListener(v -> {
            mWechatService = new WechatSDKServiceHelper(LoginFragment.this);
            mWechatService.loginViaWechat();
        });

        ImageView btnClose = (ImageView) view.findViewById(R.id.login_close);
        // Closing hands off to the activity's back handling instead of calling the listener.
        btnClose.setOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });

        View agreementV = view.findViewById(R.id.agreement_text_layout);
        agreementV.setOnClickListener(v -> {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/privacy"));
            startActivity(browserIntent);
        });

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public void setOnFragmentInteractionListener(OnFragmentInteractionListener listener) {
        mListener = listener;
    }

    @Override
    public void onDetach() {
        // The progress dialog is dismissed before detaching, and the listener and Weibo helper are
        // then cleared, so the listener null checks in onLoginSucceed and onLoginFailed skip the
        // callback afterwards.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        super.onDetach();
        mListener = null;
        mWeiboSDKService = null;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(WechatAuthResultEvent event) {
        // mWechatService is assigned only when the WeChat button is tapped, so this event is
        // ignored when no tap happened in this instance.
        if (mWechatService == null) {
            return;
        }
        mWechatService.getUserAccessToken(event.code);
    }

    /**
     * Receives the result of the login flow; set via
     * {@link #setOnFragmentInteractionListener(OnFragmentInteractionListener)}.
     */
    public interface OnFragmentInteractionListener {

        void onLoginSucceed();

        void onLoginCancelled();
    }

}
