/*
 * Carries a deleted meow with an event id and key; the constructor assigns all three arguments to
 * public fields.
 */
package com.belvono.mono.model;

public class DeleteMeowEvent {
    public int event_id;
    public String event_key;
    public Meow meow;

    public DeleteMeowEvent(int eventId, String eventKey, Meow deletedMeow) {
        this.event_id = eventId;
        this.event_key = eventKey;
        this.meow = deletedMeow;
    }
}
