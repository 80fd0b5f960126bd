/*
 * Callbacks for a comment menu: copy receives the comment text, report and delete receive the
 * comment id.
 */
package com.belvono.mono.ui.comment;

public interface CommentMenuItemClickListener {

    void copyClick(String commentText);
    void reportClick(String commentId);
    void deleteClick(String commentId);

}
