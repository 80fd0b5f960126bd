/*
 * Pairs a CommentItem with a State marking its role in a list; the constructor stores both as
 * given.
 */
package com.belvono.mono.model;

public class MagazineCommentItem {
    // Comment item state
    public enum State {
        STATE_HEADER,
        STATE_FOOTER,
        STATE_CONTENT,
        STATE_FULL
    }

    public State state;
    public CommentItem comment;

    public MagazineCommentItem(State state, CommentItem comment) {
        this.state = state;
        this.comment = comment;
    }
}
