/*
 * Carries one boolean hasFocus, set by the constructor.
 */
package com.belvono.mono.model.event;

public class WindowFocusChangeEvent {
    public boolean hasFocus;

    public WindowFocusChangeEvent(boolean hasFocus) {
        this.hasFocus = hasFocus;
    }
}
