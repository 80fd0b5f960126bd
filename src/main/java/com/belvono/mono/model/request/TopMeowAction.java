/*
 * Holds meow_kind, group_meow_id and an action; the constructor's meow_id argument is stored as
 * group_meow_id.
 */
package com.belvono.mono.model.request;

public class TopMeowAction {

    public TopMeowAction(int meow_kind, int meow_id, String action) {
        this.meow_kind = meow_kind;
        this.group_meow_id = meow_id;
        this.action = action;
    }

    public int meow_kind;
    public int group_meow_id;
    public String action;
}
