/*
 * Stand-in for the QQ open SDK's QQToken, which no registry serves.
 * Holds the app id, openid and access token that the app sets on its Tencent instance.
 */
package com.tencent.connect.auth;

public class QQToken {

    private String mAppId;
    private String mOpenId;
    private String mAccessToken;
    private String mExpiresIn;

    public QQToken(String appId) {
        mAppId = appId;
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        mAccessToken = accessToken;
        mExpiresIn = expiresIn;
    }
}
