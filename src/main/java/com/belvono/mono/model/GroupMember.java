/*
 * Lists of members and admins plus a start string.
 */
package com.belvono.mono.model;

import java.util.List;

public class GroupMember {
    public List<User> members;
    public List<User> admins;
    public String start;
}
