/*
 * Pairs a moment_id string with an integer type. DELETE_MOMENT (0) is the only type constant
 * declared here.
 */
package com.belvono.mono.model.event;

public class MomentEvent {

    public static final int DELETE_MOMENT = 0;

    public String moment_id;
    public int type;

    public MomentEvent(String momentId, int eventType) {
        moment_id = momentId;
        type = eventType;
    }

}
