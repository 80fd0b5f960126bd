/*
 * Signs in as SHITOU, opens the craft group's discussions and taps one card's favourite button,
 * checking the tip, the icon's drawable and the matching favs records. The second half reopens the
 * list after finishing the first, so it needs the favourite the first half stored.
 */
package com.belvono.mono.ui.meow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Favouriting a meow with the favourite button of its card, and taking it back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class FavouriteMeowTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    /**
     * Compares the icon by the drawable resource it was created from, not by pixels; the cast
     * fails if icon_fav is not an ImageView.
     */
    static int icon(View card) {
        return shadowOf(((ImageView) card.findViewById(R.id.icon_fav)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Counts favs for this object and SHITOU; expected to be 1 after favouriting and 0 after
     * taking it back.
     */
    private static int favs() {
        return Acting.stored("favs", f -> Acting.is(f, "object_type", 3) && Acting.is(f, "object_id", 1202)
                && Acting.is(f, "user_id", Acting.SHITOU)).size();
    }

    @Test
    public void favouritesAMeowOnItsCardAndTakesItBack() {
        Acting.signIn(Acting.SHITOU);
        Activity list = Acting.discussions();
        View card = Acting.card(list, "周六的手作市集。");
        assertEquals(R.drawable.icon_bar_fav_white_selector, icon(card));

        Acting.tap(card.findViewById(R.id.btn_fav));
        Acting.waitForTip("收藏成功");
        assertEquals(R.drawable.icon_bar_faved, icon(card));
        assertEquals(1, favs());

        // The card remembers it on another visit; tapping there takes the favourite back.
        list.finish();
        // The new list waits for its group content request again, so the icon here reflects the
        // stored favourite rather than the finished card.
        Activity again = Acting.discussions();
        View sameCard = Acting.card(again, "周六的手作市集。");
        assertEquals(R.drawable.icon_bar_faved, icon(sameCard));
        Acting.tap(sameCard.findViewById(R.id.btn_fav));
        Acting.waitForTip("取消收藏成功");
        assertEquals(R.drawable.icon_bar_fav_white_selector, icon(sameCard));
        assertEquals(0, favs());
    }
}
