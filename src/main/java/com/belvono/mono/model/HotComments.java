/*
 * Serializable list of CommentItem entries plus a more_hot_comments flag.
 */
package com.belvono.mono.model;

import java.io.Serializable;
import java.util.ArrayList;

public class HotComments implements Serializable {
    public boolean more_hot_comments;
    public ArrayList<CommentItem> hot_comment_list;
}
