/*
 * Holds a list of WeiboFriendUser objects in users, with no behavior.
 */
package com.belvono.mono.model;

import java.util.List;

public class WeiboResponse {

    public List<WeiboFriendUser> users;

}
