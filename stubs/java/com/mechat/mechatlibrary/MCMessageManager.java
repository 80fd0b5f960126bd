/*
 * Stand-in for the MeChat support-chat SDK's MCMessageManager, which no registry serves.
 * The support chat is not rebuilt: it never goes online, so no message ever arrives.
 */
package com.mechat.mechatlibrary;

import com.mechat.mechatlibrary.bean.MCMessage;

import java.util.HashMap;
import java.util.Map;

public class MCMessageManager {

    private static final MCMessageManager sInstance = new MCMessageManager();
    private final Map<String, MCMessage> mMessages = new HashMap<>();

    public static MCMessageManager getInstance() {
        return sInstance;
    }

    public String getNewMessageReceivedAction() {
        return "com.mechat.mechatlibrary.NEW_MESSAGE_RECEIVED";
    }

    public MCMessage getMessage(String msgId) {
        return mMessages.get(msgId);
    }
}
