/*
 * Stand-in for the MeChat support-chat SDK's UserOnlineCallback, which no registry serves.
 * The support chat is not rebuilt: it never goes online, so no message ever arrives.
 */
package com.mechat.mechatlibrary.callback;

import com.mechat.mechatlibrary.bean.MCService;

public interface UserOnlineCallback {
    void onSuccess(boolean isOnline, MCService service);

    void onFailure(String msg);
}
