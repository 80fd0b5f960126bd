/*
 * Signs in as SHITOU, likes one meow from its card in the craft group's discussions and checks
 * that the tv_like count and the matching bangs records move together. A reopened list shows the
 * count as loaded again, and a second tap there takes the like back.
 */
package com.belvono.mono.ui.meow;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Liking ("bang") a meow with the like button of its card, and taking the like back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class LikeMeowTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    /**
     * Expected to go 0, 1, 0 through the test.
     */
    private static int bangs() {
        return Acting.stored("bangs", b -> Acting.is(b, "object_type", 3) && Acting.is(b, "object_id", 1202)
                && Acting.is(b, "user_id", Acting.SHITOU)).size();
    }

    @Test
    public void likesAMeowOnItsCardAndTakesItBack() {
        Acting.signIn(Acting.SHITOU);
        Activity list = Acting.discussions();
        View card = Acting.card(list, "周六的手作市集。");
        TextView count = card.findViewById(R.id.tv_like);
        // With no likes the count is a single space, not "0"; both states are compared as exact
        // strings.
        assertEquals(" ", count.getText().toString());

        Acting.tap(card.findViewById(R.id.btn_like));
        // Polled rather than asserted at once, since the text turns to "1" only after pending work
        // runs.
        Screens.waitUntil(() -> "1".equals(count.getText().toString()));
        assertEquals(1, bangs());

        // Another visit counts the like from the server, and the card knows it is the user's own.
        list.finish();
        Activity again = Acting.discussions();
        View sameCard = Acting.card(again, "周六的手作市集。");
        TextView sameCount = sameCard.findViewById(R.id.tv_like);
        assertEquals("1", sameCount.getText().toString());

        Acting.tap(sameCard.findViewById(R.id.btn_like));
        Screens.waitUntil(() -> " ".equals(sameCount.getText().toString()));
        assertEquals(0, bangs());
    }
}
