/*
 * Like CommentAction but with a String object_id and no magazine_id; the constructor leaves
 * img_url null until it is assigned.
 */
package com.belvono.mono.model.request;

public class CommentActionString {

    public CommentActionString(String object_id, int object_type, String text) {
        this.object_id = object_id;
        this.object_type = object_type;
        this.text = text;
    }

    public String object_id;
    public int object_type;
    public String text;
    public String img_url;
}
