/*
 * Carries a posted meow with event id, key and kind; the constructor sets those four, so r stays
 * at its default 0.
 */
package com.belvono.mono.model;

public class PostMeowEvent {
    public int event_id;
    public String event_key;
    public Meow meow;
    public int kind;
    public int r;

    public PostMeowEvent(int id, String key, Meow meow, int kind) {
        this.event_id = id;
        this.event_key = key;
        this.meow = meow;
        this.kind = kind;
    }
}
