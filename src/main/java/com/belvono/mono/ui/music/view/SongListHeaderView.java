/*
 * Header row for a song list: a click plays the bound playlist from the given index, or shows a
 * toast when no playlist with songs is bound.
 */
package com.belvono.mono.ui.music.view;

import android.content.Context;

import com.belvono.mono.R;
import com.belvono.mono.app.MONOApplication;
import com.belvono.mono.model.Playlist;
import com.belvono.mono.ui.music.MusicService;
import com.belvono.mono.util.ToastUtil;

public class SongListHeaderView extends BasePlayerItemView {

    private Playlist mPlaylist;

    public SongListHeaderView(Context context) {
        super(context);
    }

    public void inflateBlackView() {
        setContentView(R.layout.view_item_song_header_black);
    }

    public void bindPlaylistData(Playlist playlist) {
        mPlaylist = playlist;
    }

    private boolean isPlaylistHeader() {
        return this.mPlaylist != null && this.mPlaylist.hasSongList();
    }

    @Override
    public void onItemClick(int index) {
        // Covers both a playlist that was never bound and one with no songs.
        if (!isPlaylistHeader()) {
            ToastUtil.showMessage(getContext(), "列表中无歌曲");
            return;
        }

        // The service is read on each click, so one that starts later is still picked up; without
        // a service, the click does nothing.
        MusicService musicService = MONOApplication.getInstance().mMusicService;
        if (musicService != null) {
            musicService.setPlayerPlaylist(mPlaylist, index);
        }
    }
}
