package com.belvono.mono.ui.user.qq;

/**
 * Result of a QQ login, read with Gson from the login response.
 */
public class QQAuthInfo {

    private String openid;
    private String access_token;
    /**
     * Seconds the token stays valid. Kept as text, which is how the SDK takes it back.
     */
    private String expires_in;

    public String getOpenid() {
        return openid;
    }

    public String getAccessToken() {
        return access_token;
    }

    public String getExpiresIn() {
        return expires_in;
    }
}
