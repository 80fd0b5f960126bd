/*
 * Same shape as Action except object_id is a String, so the id is not limited to an int.
 */
package com.belvono.mono.model.request;

public class ActionString {

    public ActionString(String object_id, int object_type, String action) {
        this.object_id = object_id;
        this.object_type = object_type;
        this.action = action;
    }

    public String object_id;
    public int object_type;
    public String action;
}
