/*
 * Signs in as user 1001, opens the recommended playlists screen and waits until its list holds
 * exactly two items. Rows are then checked by title: one shows its song count as 2首, another is
 * present, and a playlist the backend does not recommend is absent.
 */
package com.belvono.mono.ui.music.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.ui.meow.Acting;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Recommended playlists: the screen lists the playlists the backend recommends, with their songs counted. */
@RunWith(RobolectricTestRunner.class)
public class RecommendPlaylistTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    @Test
    public void listsRecommendedPlaylists() {
        Acting.signIn("1001");
        Activity screen = Acting.open(RecommendPlaylistActivity::launchRecommendPlaylist);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // An exact count is awaited, so a third item would keep the condition false.
        Screens.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertTrue(Screens.texts(Acting.find(list, "雨夜慢歌")).contains("2首"));
        assertTrue(Acting.find(list, "清晨的钢琴") != null);
        assertTrue(Acting.find(list, "今日读物的歌") == null);
    }
}
