/*
 * Carries one integer position, set by the constructor.
 */
package com.belvono.mono.model.event;

public class UpdateUserAlbumEvent {

    public int position;

    public UpdateUserAlbumEvent(int p) {
        position = p;
    }

}
