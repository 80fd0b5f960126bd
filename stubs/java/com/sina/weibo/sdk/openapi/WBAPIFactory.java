/*
 * Stand-in for the Weibo SDK's WBAPIFactory, which no registry serves in the version this code
 * calls. Weibo sign-in and share are not rebuilt: Weibo counts as not installed, so sign-in ends
 * at once in the caller's WbAuthListener.onCancel(), and a share starts nothing (the app waits
 * for no share result).
 */
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WbAuthListener;

public class WBAPIFactory {

    public static IWBAPI createWBAPI(Context context) {
        return new NotInstalledWBAPI();
    }

    private static class NotInstalledWBAPI implements IWBAPI {

        private AuthInfo mAuthInfo;

        @Override
        public void registerApp(Context context, AuthInfo authInfo) {
            mAuthInfo = authInfo;
        }

        @Override
        public void authorizeClient(WbAuthListener listener) {
            listener.onCancel();
        }

        /** No activity of Weibo was started, so there is no result to hand on. */
        @Override
        public void authorizeCallback(int requestCode, int resultCode, Intent data) {
        }

        /** Weibo is not installed: nothing is sent. */
        @Override
        public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        }
    }
}
