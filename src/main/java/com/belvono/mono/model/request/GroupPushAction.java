/*
 * Pairs an int object_id with an object_type that, unlike in Action, is a String.
 */
package com.belvono.mono.model.request;

public class GroupPushAction {

    public GroupPushAction(int object_id, String object_type) {
        this.object_id = object_id;
        this.object_type = object_type;
    }

    public int object_id;
    public String object_type;
}
