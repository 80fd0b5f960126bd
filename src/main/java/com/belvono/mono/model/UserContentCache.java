/*
 * Serializable record linking a user_id and a content string to moment, comment and reply ids and
 * a numeric itemId, with no behavior.
 */
package com.belvono.mono.model;

import java.io.Serializable;
import java.util.ArrayList;

public class UserContentCache implements Serializable {
    public String user_id;
    public String momentId;
    public ArrayList<String> commentIdList;
    public ArrayList<String> momentCommentIdList;
    public String commentId;
    public String replyId;
    public String content;
    public long itemId;

}
