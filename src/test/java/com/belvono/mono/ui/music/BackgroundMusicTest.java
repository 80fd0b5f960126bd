package com.belvono.mono.ui.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.model.Entity;
import com.belvono.mono.persistence.FileCacheUtil;
import com.belvono.mono.ui.tabMono.Me;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Music plays on in the music service after its screen is left. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundMusicTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    /** A song tapped in a playlist plays on after the screen closes, goes on to the next, and stops when the headphones come out. */
    @Test
    public void playsOnInTheBackground() {
        Me.signIn("1002", "bob-token-0002");
        MusicService service = Music.connect();
        Activity playlist = Music.playlist(1401, "晨雾");
        int mark = Me.mark();
        Music.row(playlist, R.id.recycler_view, "晨雾").performClick();
        Me.waitForRequest(mark, "/g/meow/1401/");
        Music.waitPlaying(service, "晨雾");
        assertTrue(FileCacheUtil.getInstance("cache_history").get("1401_meow") instanceof Entity);

        playlist.finish();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(service.isPlaying());

        // At the end of the song the next of the list follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Music.DURATION));
        Music.waitPlaying(service, "潮汐");

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        Screens.waitUntil(() -> !service.isPlaying());
        assertEquals("潮汐", Music.song(service));
    }

    /** A song taken down is reported and not played; the list goes on from the one the user taps next. */
    @Test
    public void aSongTakenDownIsNotPlayed() {
        Me.signIn("1002", "bob-token-0002");
        MusicService service = Music.connect();
        Activity playlist = Music.playlist(1402, "旧梦");
        int mark = Me.mark();
        Music.row(playlist, R.id.recycler_view, "旧梦").performClick();
        Me.waitForRequest(mark, "/g/meow/1404/");
        Screens.waitUntil(() -> "歌曲已失效".equals(Me.tip()));
        assertFalse(service.isPlaying());
        assertNull(Music.song(service));

        Music.row(playlist, R.id.recycler_view, "晨雾").performClick();
        Music.waitPlaying(service, "晨雾");
    }
}
