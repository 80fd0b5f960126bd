/*
 * Notice of a reply, with its content, user, meow and comment.
 */
package com.belvono.mono.model;

public class ReplyNotice
{

    public String content;

    public int id;

    public String reply_id;

    public User user;

    public Meow meow;

    public Comment comment;
}
