/*
 * Carries one integer meowId, set by the constructor.
 */
package com.belvono.mono.model.event;

public class ScrollWebViewTopEvent {

    public int meowId;

    public ScrollWebViewTopEvent(int id) {
        this.meowId = id;
    }

}
