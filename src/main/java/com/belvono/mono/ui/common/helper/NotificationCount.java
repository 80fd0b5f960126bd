/*
 * Keeps one lazily created, process-wide counter object built with double-checked locking, and
 * reports unread conversations by comparing the conversation notification count with zero.
 */
package com.belvono.mono.ui.common.helper;

public class NotificationCount {


    private int mReplyCount = 0;
    private int mConversationCount = 0;

    private static NotificationCount instance;
    public static NotificationCount getInstance() {
        if (instance == null) {
            synchronized (NotificationCount.class) {
                if (instance == null) {
                    instance = new NotificationCount();
                }
            }
        }
        return instance;
    }

    private NotificationCount() {
    }

    public boolean hasUnread() {
        return getConversationNotificationCount() != 0;
    }

    public int getConversationNotificationCount() {
        return 0;
    }
}
