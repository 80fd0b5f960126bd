/*
 * Holds one comment item in its details field, as a plain data holder.
 */
package com.belvono.mono.model;

public class CommentDetail {
    public CommentItem details;
}
