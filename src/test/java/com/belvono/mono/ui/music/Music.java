package com.belvono.mono.ui.music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belvono.mono.Screens;
import com.belvono.mono.app.MONOApplication;
import com.belvono.mono.model.Entity;
import com.belvono.mono.ui.music.activity.PlaylistActivity;
import com.belvono.mono.ui.tabMono.Me;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** What the music tests share: the music service as the phone binds it, the seeded songs' media, a playlist and its rows. */
public final class Music {
    /** The songs of the seed, by the file their music_url names; each plays three minutes. */
    static final String[] FILES = {"morning", "tide", "night", "gone"};
    static final int DURATION = 180000;

    private Music() {
    }

    /**
     * Connects the music service the application binds at its start (the system creates it and
     * hands its binder to the application's connection), lets the player's media be known to the
     * platform's player, and prepares the player as the main screen does when it opens.
     */
    public static MusicService connect() {
        Application app = RuntimeEnvironment.getApplication();
        for (String file : FILES) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Screens.backend().root() + "/static/" + file + ".mp3"),
                    new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        }
        Screens.waitUntil(() -> true);
        MusicService service = Robolectric.buildService(MusicService.class, new Intent(app, MusicService.class)).create().get();
        IBinder binder = service.onBind(new Intent(app, MusicService.class));
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceConnected(new ComponentName(app, MusicService.class), binder);
        }
        MONOApplication.getInstance().mMusicService.initPlayer();
        return service;
    }

    /** The playlist screen, as a playlist row or a group's music button opens it, once its songs are shown. */
    public static Activity playlist(int playlistId, String firstSong) {
        Activity playlist = Me.open(from -> PlaylistActivity.launchPlaylist(from, playlistId));
        Screens.waitUntil(() -> Screens.texts(playlist.getWindow().getDecorView()).contains(firstSong));
        return playlist;
    }

    /** The row of the song in a song list (the playlist header is row 0). */
    public static View row(Activity screen, int listId, String song) {
        RecyclerView list = screen.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (Screens.texts(row).contains(song) && row instanceof com.belvono.mono.ui.music.view.SongItemView) {
                return row;
            }
        }
        throw new AssertionError(song + " is not among " + Screens.texts(list));
    }

    /** The name of the song the service has, or null. */
    public static String song(MusicService service) {
        Entity song = service.getSong();
        return song == null || song.meow == null ? null : song.meow.song_name;
    }

    /** Waits until the service plays the song. */
    public static void waitPlaying(MusicService service, String song) {
        Me.await(() -> song.equals(song(service)) && service.isPlaying());
    }
}
