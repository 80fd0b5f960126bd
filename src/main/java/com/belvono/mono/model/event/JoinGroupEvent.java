/*
 * Carries one integer group_id, set by the constructor.
 */
package com.belvono.mono.model.event;

public class JoinGroupEvent {

    public int group_id;

    public JoinGroupEvent(int id) {
        group_id = id;
    }

}
