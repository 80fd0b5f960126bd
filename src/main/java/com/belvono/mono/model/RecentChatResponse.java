/*
 * Response listing the users of recent chats.
 */
package com.belvono.mono.model;

import java.util.List;

public class RecentChatResponse
{

    public List<User> users;

}
