/*
 * Opens collection 1201 as SHITOU, follows its playlist button and waits for the playlist's
 * check_fav request before its favourite icon shows as favourited, then toggles it off and on.
 * Each toggle is checked by its tip, the icon's drawable resource and the count of matching favs
 * records.
 */
package com.belvono.mono.ui.meow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.ui.tabMono.activity.CollectionContentActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The playlist of a collection asks the server whether the user has it among
 * their favourites before its button works, then takes it out and puts it back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class FavouriteRulesTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    private static int favs() {
        return Acting.stored("favs", f -> Acting.is(f, "object_type", 54) && Acting.is(f, "object_id", 1201)
                && Acting.is(f, "user_id", Acting.SHITOU)).size();
    }

    /**
     * Returns 0 while the button has no drawable yet, so waitUntil can poll before the check_fav
     * answer without the shadow lookup failing on null.
     */
    private static int icon(Activity playlist) {
        ImageView button = playlist.findViewById(R.id.icon_fav);
        return button.getDrawable() == null ? 0 : shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aPlaylistShowsTheServersAnswerAndToggles() {
        Acting.signIn(Acting.SHITOU);
        Activity collection = Acting.open(from -> CollectionContentActivity.launchCollectionContentActivity(from, 1201, -1));
        View playlistButton = collection.findViewById(R.id.playlist_view);
        Screens.waitUntil(() -> playlistButton.getVisibility() == View.VISIBLE);
        // Marked before the click so waitForRequest only looks at requests made after it, such as
        // the playlist's check_fav.
        int mark = Acting.mark();
        playlistButton.performClick();
        Activity playlist = Screens.next(collection);
        Acting.waitForRequest(mark, "/check_fav/");
        Screens.waitUntil(() -> icon(playlist) == R.drawable.icon_bar_faved);

        playlist.findViewById(R.id.icon_fav).performClick();
        Acting.waitForTip("取消收藏成功");
        // Unfavourited, the playlist uses icon_bar_fav_selector, not the white selector the meow
        // cards use.
        assertEquals(R.drawable.icon_bar_fav_selector, icon(playlist));
        assertEquals(0, favs());

        playlist.findViewById(R.id.icon_fav).performClick();
        Acting.waitForTip("收藏成功");
        assertEquals(R.drawable.icon_bar_faved, icon(playlist));
        assertEquals(1, favs());
    }
}
