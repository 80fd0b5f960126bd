/*
 * Holds one page of comments: the total count, the page number, the hot comments and the comment
 * list.
 */
package com.belvono.mono.model;

import java.util.ArrayList;

public class CommentListResponse {
    public int comment_count;
    public int page;
    public HotComments hot_comments;
    public ArrayList<CommentItem> comment_list;
}
