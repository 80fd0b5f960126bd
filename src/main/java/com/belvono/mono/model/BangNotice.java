/*
 * One notice with its id, type, target user and the related comment, meow, moment and user.
 */
package com.belvono.mono.model;

public class BangNotice {

    public int id;
    public int object_type;
    public String to_user_id;

    public CommentItem comment;
    public Meow meow;
    public Moment moment;
    public User user;
}
