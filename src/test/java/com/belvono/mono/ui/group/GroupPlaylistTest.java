/*
 * Opens group 1, waits for its playlist button, clicks it, and checks that the playlist request is
 * made and that the playlist's title and songs appear.
 */
package com.belvono.mono.ui.group;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.belvono.mono.R;
import com.belvono.mono.Screens;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The music button of a group with a playlist opens that playlist. */
@RunWith(RobolectricTestRunner.class)
public class GroupPlaylistTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void theGroupsMusicButtonOpensItsPlaylist() {
        Member.signIn("1002", "bob-token-0002");
        Activity page = Member.openGroup(1);
        // The button becomes visible only once the group's playlist is known, so clicking before
        // this wait could miss it.
        Screens.waitUntil(() -> page.findViewById(R.id.playlist_view).getVisibility() == View.VISIBLE);

        int mark = Member.mark();
        Member.click(page, R.id.playlist_view);
        Activity playlist = Screens.next(page);
        // Only the path and the start of the query are matched, so any query parameters pass.
        Member.waitForRequest(mark, "/playlist/?");
        Screens.waitUntil(() -> Member.texts(playlist).contains("夜航"));

        assertTrue(Member.texts(playlist).contains("今日读物的歌"));
        assertTrue(Member.texts(playlist).contains("旧书"));
    }
}
