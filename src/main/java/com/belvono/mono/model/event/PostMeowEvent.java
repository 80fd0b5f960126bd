/*
 * Bundles an id, a key, a Meow and an integer kind from the constructor. Field r is never set
 * there, so it stays 0 unless assigned later.
 */
package com.belvono.mono.model.event;

import com.belvono.mono.model.Meow;

public class PostMeowEvent {
    public int event_id;

    public String event_key;

    public Meow meow;

    public int r;

    public int kind;

    public PostMeowEvent(int id, String key, Meow m, int k) {
        event_id = id;
        event_key = key;
        meow = m;
        kind = k;
    }
}
