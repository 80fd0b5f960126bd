/*
 * Holds reply text plus reply and comment ids as strings.
 */
package com.belvono.mono.model.request;

public class ReplyAction {

    public ReplyAction(String text, String replyId, String commentId) {
        this.text = text;
        this.reply_id = replyId;
        this.comment_id = commentId;
    }

    /**
     * Leaves every field null.
     */
    public ReplyAction() {

    }

    public String text;
    public String reply_id;
    public String comment_id;
}
