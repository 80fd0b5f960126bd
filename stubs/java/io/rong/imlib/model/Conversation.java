/*
 * Stand-in for the Rong IM chat SDK's Conversation, which no registry serves.
 * A conversation as the service lists it: with whom, when, and how many are unread.
 */
package io.rong.imlib.model;

public class Conversation {

    public enum ConversationType {
        PRIVATE
    }

    private String targetId;
    private long sentTime;
    private int unreadMessageCount;

    public String getTargetId() {
        return targetId;
    }

    public long getSentTime() {
        return sentTime;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }
}
