/*
 * Stand-in for the Xiaomi push SDK's MiPushMessage, which no registry serves.
 * A push message as PushMessageReceiver hands it on: its payload and notification id.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {

    private String content;
    private int notifyId;

    public String getContent() {
        return content;
    }

    public int getNotifyId() {
        return notifyId;
    }

    @Override
    public String toString() {
        return "MiPushMessage{notifyId=" + notifyId + ", content=" + content + "}";
    }
}
