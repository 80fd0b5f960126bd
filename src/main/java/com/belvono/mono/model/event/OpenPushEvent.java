/*
 * Carries one integer group_id, set by the constructor.
 */
package com.belvono.mono.model.event;

public class OpenPushEvent {

    public int group_id;

    public OpenPushEvent(int groupId) {
        group_id = groupId;
    }

}
