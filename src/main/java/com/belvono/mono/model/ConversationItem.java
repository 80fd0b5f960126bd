/*
 * Pairs a RongIM conversation with its user in one holder.
 */
package com.belvono.mono.model;

import io.rong.imlib.model.Conversation;

public class ConversationItem {

    public Conversation conversation;
    public User user;
}
