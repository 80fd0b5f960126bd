/*
 * Pairs an action string with a list of user id strings, storing the list reference as given.
 */
package com.belvono.mono.model.request;

import java.util.List;

public class ConversationUser {

    public ConversationUser(String action, List<String> userIds) {
        this.action = action;
        this.user_ids = userIds;
    }

    public String action;
    public List<String> user_ids;
}
