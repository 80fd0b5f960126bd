/*
 * Carries one integer status, set by the constructor.
 */
package com.belvono.mono.model.event;

public class PushSettingEvent {

    public int status;

    public PushSettingEvent(int s) {
        status = s;
    }

}
