/*
 * Carries an int object id and type with an action string, all set together by the constructor.
 */
package com.belvono.mono.model.request;

public class Action {

    public Action(int object_id, int object_type, String action) {
        this.object_id = object_id;
        this.object_type = object_type;
        this.action = action;
    }

    public int object_id;
    public int object_type;
    public String action;
}
