/*
 * Carries one Entity in song, set by the constructor.
 */
package com.belvono.mono.model.event;

import com.belvono.mono.model.Entity;

public class DeleteSongEvent {

    public Entity song;

    public DeleteSongEvent(Entity e) {
        song = e;
    }

}
