/*
 * Retrofit declarations for the two WeChat OAuth2 GET requests: exchanging an authorization code
 * for an access token, then fetching the user's profile.
 */
package com.belvono.mono.api;

import com.belvono.mono.model.WeChatInfoResponse;
import com.belvono.mono.ui.user.wechat.WechatUser;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 微信登录 所需 Retrofit定义
 */
public interface WechatService {
    @GET("oauth2/access_token")
    Observable<WeChatInfoResponse> weChatInfo(@Query("appid") String appId,
                                              @Query("secret") String secret,
                                              @Query("code") String code,
                                              @Query("grant_type") String grantType);

    /**
     * Takes the access token and open id that the code exchange returns; both are query parameters
     * on a relative path.
     */
    @GET("userinfo")
    Observable<WechatUser> weChatUserInfo(@Query("access_token") String accessToken,
                                          @Query("openid") String openId);

}
