/*
 * Stand-in for the Xiaomi push SDK's MiPushMessage, which no registry serves.
 * A push message as PushMessageReceiver hands it on: its payload, its notification id and whether
 * it was shown as a notification.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {

    private String content;
    private int notifyId;
    private boolean notified;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(int notifyId) {
        this.notifyId = notifyId;
    }

    public boolean isNotified() {
        return notified;
    }

    public void setNotified(boolean notified) {
        this.notified = notified;
    }

    @Override
    public String toString() {
        return "MiPushMessage{notifyId=" + notifyId + ", notified=" + notified + ", content=" + content + "}";
    }
}
