/*
 * Drives the full-screen player against the seeded backend. Each test signs in as user 1002,
 * connects the music service with Music.connect(), then uses player() to start the first song of
 * playlist 1401 and open the player on it. After each click on the player's controls the test
 * checks three things: the service's playing state and song, the requests logged since a mark, and
 * the texts of the screens the player starts, which Screens.next hands back.
 */
package com.belvono.mono.ui.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.model.PlayMode;
import com.belvono.mono.ui.music.activity.CurrentPlaylistActivity;
import com.belvono.mono.ui.music.activity.HistoryPlaylistActivity;
import com.belvono.mono.ui.music.activity.PlayerActivity;
import com.belvono.mono.ui.music.activity.PlayerFavoriteActivity;
import com.belvono.mono.ui.tabMono.Me;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The full-screen player and the lists it opens. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    /**
     * Collects every text under the screen's decor view, so the checks below see toolbar titles
     * and list rows alike.
     */
    static List<String> texts(Activity screen) {
        return Screens.texts(screen.getWindow().getDecorView());
    }

    /** Plays the playlist's first song, then opens the player as the music dot does. */
    static Activity player(MusicService service) {
        // Needs a service already connected with Music.connect(); the player is opened only once
        // waitPlaying has seen 晨雾 playing, so it opens on a known song.
        Activity playlist = Music.playlist(1401, "晨雾");
        Music.row(playlist, R.id.recycler_view, "晨雾").performClick();
        Music.waitPlaying(service, "晨雾");
        Activity player = Me.open(PlayerActivity::launchPlayer);
        // The player fills its views after it starts, so the song name is awaited before any
        // button is clicked.
        Screens.waitUntil(() -> texts(player).contains("晨雾"));
        return player;
    }

    /** The player shows the song, goes to the next, pauses, and lists the queue and the history. */
    @Test
    public void playsPausesAndSkips() {
        Me.signIn("1002", "bob-token-0002");
        MusicService service = Music.connect();
        Activity player = player(service);

        // The mark taken before the click lets waitForRequest look only at later requests; the
        // next song, 1402, is fetched before it plays.
        int mark = Me.mark();
        player.findViewById(R.id.btn_next).performClick();
        Me.waitForRequest(mark, "/g/meow/1402/");
        Music.waitPlaying(service, "潮汐");
        Screens.waitUntil(() -> texts(player).contains("潮汐"));

        // The condition is true at once, so this only runs pending main-thread work, letting the
        // screen settle before the next click.
        Screens.waitUntil(() -> true);
        player.findViewById(R.id.btn_play).performClick();
        Screens.waitUntil(() -> !service.isPlaying());

        Screens.waitUntil(() -> true);
        player.findViewById(R.id.current_list).performClick();
        // Screens.next gives the activity the player just started; the queue lists the whole
        // playlist, including 夜读, which has not played.
        Activity queue = Screens.next(player);
        assertTrue(queue instanceof CurrentPlaylistActivity);
        Screens.waitUntil(() -> texts(queue).containsAll(List.of("晨雾", "潮汐", "夜读")));

        Screens.waitUntil(() -> true);
        player.findViewById(R.id.history).performClick();
        Activity history = Screens.next(player);
        assertTrue(history instanceof HistoryPlaylistActivity);
        // The history holds only the songs that have played; 夜读, third in the queue, never
        // started, so it must be absent.
        Screens.waitUntil(() -> texts(history).containsAll(List.of("晨雾", "潮汐")));
        assertFalse(texts(history).contains("夜读"));
    }

    /** The play mode turns on each tap; clearing the queue keeps only the song playing; my favourites open in two tabs. */
    @Test
    public void switchesModeClearsTheQueueAndOpensFavourites() {
        Me.signIn("1002", "bob-token-0002");
        MusicService service = Music.connect();
        Activity player = player(service);

        // switchMode gives the mode that follows the current one, so a single tap must move the
        // service exactly one step.
        PlayMode mode = service.getCurrentPlayMode();
        player.findViewById(R.id.btn_play_mode).performClick();
        assertEquals(PlayMode.switchMode(mode), service.getCurrentPlayMode());

        Screens.waitUntil(() -> true);
        player.findViewById(R.id.current_list).performClick();
        Activity queue = Screens.next(player);
        Screens.waitUntil(() -> texts(queue).contains("夜读"));
        // Clearing drops the songs that are not playing; 晨雾 is still playing and stays listed.
        queue.findViewById(R.id.btn_clear).performClick();
        Screens.waitUntil(() -> !texts(queue).contains("夜读"));
        assertTrue(texts(queue).contains("晨雾"));
        assertEquals(2, ((RecyclerView) queue.findViewById(R.id.song_list)).getAdapter().getItemCount());

        Screens.waitUntil(() -> true);
        player.findViewById(R.id.my_favorite).performClick();
        Activity favourites = Screens.next(player);
        assertTrue(favourites instanceof PlayerFavoriteActivity);
        // Both tab titles, songs and playlists, must be shown as soon as the favourites screen
        // starts, with no wait.
        assertTrue(texts(favourites).containsAll(List.of("收藏的歌曲", "收藏的歌单")));
    }
}
