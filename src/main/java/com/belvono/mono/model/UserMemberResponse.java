/*
 * Carries two User lists, users and members, plus a start string.
 */
package com.belvono.mono.model;

import java.util.List;

public class UserMemberResponse {

    public List<User> users;

    public List<User> members;

    public String start;

}
