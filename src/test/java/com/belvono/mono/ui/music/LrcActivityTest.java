package com.belvono.mono.ui.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.ui.tabMono.Me;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The lyrics player: the song the music service plays, with its lyrics, and its play button. */
@RunWith(RobolectricTestRunner.class)
public class LrcActivityTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    /** Opened on a playing song, it shows artist and song, the song's lyrics and its length; its button pauses the song. */
    @Test
    public void showsThePlayingSongWithItsLyricsAndPauses() {
        Me.signIn("1002", "bob-token-0002");
        MusicService service = Music.connect();
        Activity playlist = Music.playlist(1401, "晨雾");
        Music.row(playlist, R.id.recycler_view, "晨雾").performClick();
        Music.waitPlaying(service, "晨雾");

        Activity lrc = Me.open(from -> LrcActivity.launch(from, new ImageView(from)));
        assertTrue(lrc instanceof LrcActivity);
        Screens.waitUntil(() -> true);
        assertEquals("林间-晨雾", ((TextView) lrc.findViewById(R.id.music_name)).getText().toString());
        String lyrics = ((TextView) lrc.findViewById(R.id.music_lrc)).getText().toString();
        assertTrue(lyrics, lyrics.contains("雾还没有散") && lyrics.contains("我们走向河边"));
        assertEquals("", ((TextView) lrc.findViewById(R.id.tv_lrc)).getText().toString());
        assertEquals("03:00", ((TextView) lrc.findViewById(R.id.music_duration)).getText().toString());

        lrc.findViewById(R.id.btn_music_play).performClick();
        Screens.waitUntil(() -> !service.isPlaying());
        assertFalse(service.isPlaying());
    }
}
