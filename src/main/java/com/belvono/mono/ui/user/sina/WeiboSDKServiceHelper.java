/*
 * Passes Weibo login to the activity. loginViaWeibo ignores its context argument and only calls
 * startWeiboAuth on the activity given at construction.
 */
package com.belvono.mono.ui.user.sina;

import android.content.Context;

import com.belvono.mono.ui.user.activity.BaseUserActivity;

public class WeiboSDKServiceHelper {

    private BaseUserActivity mActivityRef;

    private static final String TAG = WeiboSDKServiceHelper.class.getName();

    public static final String WB_APP_KEY = "YOUR_WEIBO_APP_KEY";

    public WeiboSDKServiceHelper(BaseUserActivity activityRef) {
        mActivityRef = activityRef;
    }

    public void loginViaWeibo(Context context) {
        mActivityRef.startWeiboAuth();
    }
}
