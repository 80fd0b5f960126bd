/*
 * Holds an id string and a name string, with no behavior.
 */
package com.belvono.mono.model;

public class WeiboFriendUser {

    public String id;
    public String name;

}
