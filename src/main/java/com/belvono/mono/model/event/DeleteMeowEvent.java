/*
 * Bundles an integer id, a string key and a Meow, all three set directly from the constructor
 * arguments.
 */
package com.belvono.mono.model.event;

import com.belvono.mono.model.Meow;

public class DeleteMeowEvent {
    public int event_id;

    public String event_key;

    public Meow meow;

    public DeleteMeowEvent(int id, String key, Meow m) {
        event_id = id;
        event_key = key;
        meow = m;
    }
}
