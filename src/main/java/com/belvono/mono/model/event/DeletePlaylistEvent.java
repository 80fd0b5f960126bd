/*
 * Carries one Playlist, stored in mDeletedPlaylist by the constructor.
 */
package com.belvono.mono.model.event;

import com.belvono.mono.model.Playlist;

public class DeletePlaylistEvent {

    public Playlist mDeletedPlaylist;

    public DeletePlaylistEvent(Playlist deletedPlaylist) {
        mDeletedPlaylist = deletedPlaylist;
    }

}
