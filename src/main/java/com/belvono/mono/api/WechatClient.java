/*
 * Lazily builds one Retrofit service for the WeChat sns endpoints and keeps it in a static field,
 * so later calls to init reuse that instance.
 */
package com.belvono.mono.api;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit service for the WeChat sign-in calls once and keeps it.
 */
public class WechatClient {

    /**
     * Relative paths in WechatService resolve against this base, and Retrofit requires the
     * trailing slash.
     */
    private static final String WECHAT_API_BASE_URL = "https://api.weixin.qq.com/sns/";

    private static WechatService mWechatService;

    public static WechatService init() {
        if (mWechatService == null) {
            // Gson turns JSON bodies into the response types, and the RxJava adapter lets service
            // methods return Observables.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(WECHAT_API_BASE_URL)
                    .client(new OkHttpClient.Builder().build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
            mWechatService = retrofit.create(WechatService.class);
        }
        return mWechatService;
    }
}
