/*
 * Stand-in for the MeChat support-chat SDK's MCUserConfig, which no registry serves.
 * The support chat is not rebuilt: it never goes online, so no message ever arrives.
 */
package com.mechat.mechatlibrary;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MCUserConfig {

    private final Map<String, String> mUserInfo = new HashMap<>();
    private final Map<String, String> mUserInfoExtra = new HashMap<>();

    public void setUserInfo(Context context, Map<String, String> userInfo, Map<String, String> userInfoExtra, Object callback) {
        mUserInfo.putAll(userInfo);
        mUserInfoExtra.putAll(userInfoExtra);
    }
}
