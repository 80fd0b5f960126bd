package com.belvono.mono.ui.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.ui.music.activity.PlaylistActivity;
import com.belvono.mono.ui.music.manager.PlaylistDataHelper;
import com.belvono.mono.ui.tabMono.Me;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** A playlist with its songs, kept among my favourites. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    static int favs(String userId, int playlistId) {
        return Me.stored("favs", f -> Me.is(f, "user_id", userId) && Me.is(f, "object_type", 54) && Me.is(f, "object_id", playlistId)).size();
    }

    /** The playlist shows its songs; the heart keeps it among my favourites, here and on the backend. */
    @Test
    public void opensAPlaylistAndKeepsIt() {
        Me.signIn("1002", "bob-token-0002");
        Activity playlist = Music.playlist(1401, "晨雾");
        List<String> screen = Screens.texts(playlist.getWindow().getDecorView());
        assertTrue(screen.toString(), screen.contains("一天的三首歌") && screen.contains("潮汐") && screen.contains("夜读"));
        // The heart answers once the check of the favourite state has come back.
        Screens.waitUntil(() -> ReflectionHelpers.getField(playlist, "canClickFavBtn"));

        playlist.findViewById(R.id.icon_fav).performClick();
        Screens.waitUntil(() -> "收藏成功".equals(Me.tip()));
        assertEquals(1, favs("1002", 1401));
        assertTrue(PlaylistDataHelper.getHelper().isFavedPlaylist(1401));
    }

    /** A playlist found by its collection, already kept, is let go by the heart; an unknown one shows nothing. */
    @Test
    public void findsByCollectionUnkeepsAndShowsNothingUnknown() {
        Me.signIn("1203", "shitou-token-1203");
        Activity kept = Me.open(from -> PlaylistActivity.launchCollectionPlaylist(from, "1201"));
        Screens.waitUntil(() -> Screens.texts(kept.getWindow().getDecorView()).contains("木纹"));
        assertTrue(Screens.texts(kept.getWindow().getDecorView()).contains("做手工时听的歌"));
        // Already among his favourites: the heart takes it out.
        Screens.waitUntil(() -> ReflectionHelpers.getField(kept, "canClickFavBtn"));
        kept.findViewById(R.id.icon_fav).performClick();
        Screens.waitUntil(() -> "取消收藏成功".equals(Me.tip()));
        assertEquals(0, favs("1203", 1201));

        int mark = Me.mark();
        Activity unknown = Me.open(from -> PlaylistActivity.launchPlaylist(from, 9999));
        Me.waitForRequest(mark, "playlist_id=9999");
        Screens.waitUntil(() -> true);
        assertFalse(Screens.texts(unknown.getWindow().getDecorView()).contains("晨雾"));
    }
}
