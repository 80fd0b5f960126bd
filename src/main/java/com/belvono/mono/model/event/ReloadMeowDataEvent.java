/*
 * Carries one integer id, set by the constructor.
 */
package com.belvono.mono.model.event;

public class ReloadMeowDataEvent {

    public int id;

    public ReloadMeowDataEvent(int id) {
        this.id = id;
    }

}
