/*
 * Carries an optional Entity and an optional push string. The no-argument constructor leaves
 * glanceEntity null, and pushValue stays null until setPushValue is called.
 */
package com.belvono.mono.model.event;

import com.belvono.mono.model.Entity;

public class GoToFollowingEvent {

    public Entity glanceEntity;
    public String pushValue = null;

    public GoToFollowingEvent() {
    }

    public GoToFollowingEvent(Entity entity) {
        this.glanceEntity = entity;
    }

    public void setPushValue(String value) {
        this.pushValue = value;
    }

}
