/*
 * Stand-in for the Weibo SDK's Oauth2AccessToken, which no registry serves in the version this
 * code calls: the Weibo user id, screen name and access token that a sign-in hands to
 * WbAuthListener.onComplete. A plain data holder (this stand-in's sign-in always ends in
 * onCancel, so it never makes one itself).
 */
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {

    private String mUid;
    private String mScreenName;
    private String mAccessToken;

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    public String getScreenName() {
        return mScreenName;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }
}
