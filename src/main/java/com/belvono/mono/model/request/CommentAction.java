/*
 * Comment payload keyed by an int object id and type; the constructor sets only those and text,
 * leaving magazine_id 0 and img_url null.
 */
package com.belvono.mono.model.request;

public class CommentAction {

    public CommentAction(int object_id, int object_type, String text) {
        this.object_id = object_id;
        this.object_type = object_type;
        this.text = text;
    }

    public int object_id;
    public int object_type;
    public String text;
    public int magazine_id;
    public String img_url;
}
