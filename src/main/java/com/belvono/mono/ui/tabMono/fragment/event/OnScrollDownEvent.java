/*
 * Carries one public flag, isShown, set by its constructor and readable or writable afterwards.
 */
package com.belvono.mono.ui.tabMono.fragment.event;

public class OnScrollDownEvent {

    public boolean isShown;

    public OnScrollDownEvent(boolean isShown){
        this.isShown = isShown;
    }

}
