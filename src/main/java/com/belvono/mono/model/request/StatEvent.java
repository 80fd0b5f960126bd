/*
 * Pairs an event name with one StatEventItem as its data.
 */
package com.belvono.mono.model.request;

public class StatEvent {

    public StatEvent(String event, StatEventItem data) {
        this.event = event;
        this.data = data;
    }

    public String event;
    public StatEventItem data;
}
