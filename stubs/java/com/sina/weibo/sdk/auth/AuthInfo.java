/*
 * Stand-in for the Weibo SDK's AuthInfo, which no registry serves in the version this code
 * calls: the app key, redirect URL and scopes that the app registers with IWBAPI.registerApp.
 * A plain data holder.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    private final String mAppKey;
    private final String mRedirectUrl;
    private final String mScope;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        mAppKey = appKey;
        mRedirectUrl = redirectUrl;
        mScope = scope;
    }
}
