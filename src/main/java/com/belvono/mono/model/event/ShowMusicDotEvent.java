/*
 * Carries one boolean show, copied from the constructor argument.
 */
package com.belvono.mono.model.event;

public class ShowMusicDotEvent {

    public boolean show;

    public ShowMusicDotEvent(boolean update) {
        show = update;
    }

}
