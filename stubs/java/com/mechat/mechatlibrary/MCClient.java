/*
 * Stand-in for the MeChat support-chat SDK's MCClient, which no registry serves.
 * The support chat is not rebuilt: it never goes online, so no message ever arrives.
 */
package com.mechat.mechatlibrary;

import android.content.Context;

import com.mechat.mechatlibrary.callback.UserOnlineCallback;

public class MCClient {

    private static MCClient sInstance;

    public static void init(Context context, String appKey, Object initCallback) {
        if (sInstance == null) {
            sInstance = new MCClient();
        }
    }

    public static MCClient getInstance() {
        return sInstance;
    }

    public void letUserOnline(UserOnlineCallback callback, MCOnlineConfig config) {
        callback.onFailure("not connected");
    }

    public void letUserOffline() {
    }

    public void startMCConversationActivity(MCOnlineConfig config) {
    }
}
