/*
 * Carries a list of Entity items, stored as given by the constructor.
 */
package com.belvono.mono.model.event;

import com.belvono.mono.model.Entity;

import java.util.List;

public class OrderPayUpdateEvent {
    public List<Entity> list;

    public OrderPayUpdateEvent(List<Entity> list) {
        this.list = list;
    }
}
