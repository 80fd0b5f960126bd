/*
 * Carries one PhotoAlbum in photoAlbum, set by the constructor.
 */
package com.belvono.mono.model.event;

import com.belvono.mono.model.PhotoAlbum;

public class UpdateSelectImageEvent {

    public PhotoAlbum photoAlbum;

    public UpdateSelectImageEvent(PhotoAlbum album) {
        photoAlbum = album;
    }

}
